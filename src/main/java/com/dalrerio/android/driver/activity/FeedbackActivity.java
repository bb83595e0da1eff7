/*
 * Sends free-text feedback from the driver to the suggestion endpoint and closes the screen when
 * the server accepts it.
 */
package com.dalrerio.android.driver.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonCallback;

/*
意见反馈*/
public class FeedbackActivity extends SocketBaseActivity {
    EditText feedbackEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    @Override
    protected void initViews() {
        TextView titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText("意见反馈");

        feedbackEdit = (EditText) findViewById(R.id.feedback);
    }

    public void back(View view) {
        finish();
    }

    /*
    提交反馈*/
    public void feedback(View view) {
        String feedback = feedbackEdit.getText().toString();
        // Empty text is rejected locally with a toast, and no request is sent.
        if(TextUtils.isEmpty(feedback)) {
            ToastUtil.show("写点什么吧");
        } else {
            JSONObject requestObject = new JSONObject();
            try {
                // suggestType is fixed to DRIVER, and createdBy is the driver id from UserEntity.
                requestObject.put("suggestType", "DRIVER");
                requestObject.put("createdBy", UserEntity.getInstance().getDriverId());
                requestObject.put("content", feedback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The endpoint is built from getBaseUrl at call time, so a base URL set through the
            // debug screen applies here.
            new JsonRequest(ServerUrls.getBaseUrl() + "/api/suggest/submit", requestObject, new JsonCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Only resultCode 0 closes the screen. Any other code shows nothing and
                        // keeps the text so it can be sent again.
                        if(response.getInt("resultCode") == 0) {
                            ToastUtil.show("提交成功");
                            finish();
                        }
                    } catch (JSONException e) {
                        // A response without a readable resultCode counts as a failed submission.
                        e.printStackTrace();
                        ToastUtil.show("提交失败");
                    }
                }

                @Override
                public void onFailure(String error) {
                    // A network failure adds the error text to the failure toast and leaves the
                    // screen open.
                    ToastUtil.show("提交失败" + error);
                }
            });
        }
    }
}
