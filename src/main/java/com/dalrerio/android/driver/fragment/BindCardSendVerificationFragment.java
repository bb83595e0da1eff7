/*
 * Second page of the bank card binding: it sends an SMS code to the registered mobile and then
 * submits the binding. Send code checks the mobile format, disables its button and posts a
 * request. On resultCode 0, countdownTask runs on the handler; on any other outcome the button is
 * re-enabled. Submit adds mobile and verifyCode to the host's bindParams, which the card page
 * filled, and posts them to the account API path named by bindType. When the server returns
 * resultCode 0, WaitBindCardResultActivity opens with that type and the host closes.
 */
package com.dalrerio.android.driver.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.vellavex.utilslibrary.utils.IdcardUtils;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.activity.BindCardActivity;
import com.dalrerio.android.driver.activity.WaitBindCardResultActivity;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.TextEditView;

import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonCallback;

public class BindCardSendVerificationFragment extends Fragment {
    EditText phoneEdit;
    Button sendCodeButton;
    TextEditView codeEdit;
    Button submitButton;

    /**
     * Set only when send code is tapped, from the locked phone field. Submit sends this value, not
     * the field's text.
     */
    String mobile;

    BindCardActivity bindActivity;

    int countdown = 60;
    Handler handler = new Handler();
    /**
     * One post runs the task 61 times, a second apart. The first run turns 60 into 59 and shows
     * "59", and so on down to "0". The next run sees 0, re-enables the button as resend and resets
     * to 60, so the button stays disabled for about 60 seconds.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdown == 0) {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText("重新发送");
                countdown = 60;
            }
            else {
                countdown--;
                sendCodeButton.setText("" + countdown);
                handler.postDelayed(countdownTask, 1000);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Removes pending ticks so the task cannot touch the button after the fragment is
        // destroyed.
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        bindActivity = (BindCardActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_card_send_verification, container, false);
        bindViews(view);

        // The phone field is locked to the registered mobile, so codes go only to that number.
        phoneEdit.setEnabled(false);
        phoneEdit.setText(UserEntity.getInstance().getMobile());

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobile = phoneEdit.getText().toString();
                if (!IdcardUtils.isMobileNO(mobile)) {
                    ToastUtil.show("手机号码格式不正确!");
                }
                else {
                    // Disabled before the request to prevent repeat sends. Every failure path
                    // below re-enables it, while success leaves that to the countdown.
                    sendCodeButton.setEnabled(false);

                    JSONObject params = new JSONObject();
                    try {
                        params.put("mobile", mobile);//司机注册的手机号码
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    new JsonRequest(ServerUrls.getUserApiUrl() + "requestAccountVerificationCode", params, new JsonCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            LogUtil.YJJOut("请求成功：" + response.toString());
                            try {
                                // A resultCode other than 0, or a response without one, re-enables
                                // the button with no message.
                                if (response.getInt("resultCode") == 0) {
                                    handler.post(countdownTask);
                                    ToastUtil.show("验证码已经发送!");
                                }
                                else
                                    sendCodeButton.setEnabled(true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sendCodeButton.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            LogUtil.YJJOut("请求失败：" + errMsg);
                            sendCodeButton.setEnabled(true);
                        }
                    });
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Writes into the object created by the card page's Next, so the username,
                    // account and bank keys go in the same request.
                    bindActivity.bindParams.put("mobile", mobile);
                    bindActivity.bindParams.put("verifyCode", codeEdit.getContent());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // bindType is appended directly to the account API base, so it has to be the exact
                // endpoint path.
                String url = ServerUrls.getAccountApiUrl() + bindActivity.bindType;
                new JsonRequest(url, bindActivity.bindParams, new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // Only resultCode 0 moves on. Other codes, parse errors and network
                            // failures leave the user on this page silently.
                            if (response.getInt("resultCode") == 0) {
                                Intent intent = new Intent(bindActivity, WaitBindCardResultActivity.class);
                                intent.putExtra("type", bindActivity.bindType);
                                bindActivity.startActivity(intent);

                                // Runs after startActivity, so the waiting screen is launched
                                // before the host closes.
                                bindActivity.closeActivity(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {

                    }
                });
            }
        });

        return view;
    }

    private void bindViews(View view) {
        phoneEdit = (EditText) view.findViewById(R.id.edit_phone);
        sendCodeButton = (Button) view.findViewById(R.id.verification);

        // The code field uses the card_number id inside this fragment's own layout.
        codeEdit = (TextEditView) view.findViewById(R.id.card_number);
        submitButton = (Button) view.findViewById(R.id.send);
    }
}
