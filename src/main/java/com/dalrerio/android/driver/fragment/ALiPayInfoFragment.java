/*
 * First step of binding an Alipay account. It shows the logged-in user's name and mobile from the
 * UserEntity singleton as read-only fields, requests a verification code for that mobile, then
 * submits the code together with the typed account. Sending a code disables its button and starts
 * a 60-second countdown, driven by a runnable that reposts itself through a Handler. Paths that
 * end without success re-enable the button at once. The Next button stores the account on the host
 * activity before its request. A successful reply opens a dialog whose close action sets result
 * 100 and finishes the activity. The host must be a BindALiPayActivity, because onAttach casts to
 * it.
 */
package com.dalrerio.android.driver.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.activity.BindALiPayActivity;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.TextEditView;
import com.dalrerio.android.driver.widget.ConfirmProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonCallback;

public class ALiPayInfoFragment extends Fragment {

    TextEditView nameView;
    TextEditView phoneView;
    TextEditView alipayView;
    EditText codeEdit;
    Button sendCodeButton;
    Button nextButton;
    BindALiPayActivity activity;
    ConfirmProgressDialog dialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException on any other host activity; the field lets the
        // callbacks call setAlipayAccount, setResult and finish.
        this.activity = (BindALiPayActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ali_pay_info, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        nameView = (TextEditView) view.findViewById(R.id.username);
        phoneView = (TextEditView) view.findViewById(R.id.phone);
        alipayView = (TextEditView) view.findViewById(R.id.a_li_pay);
        codeEdit = (EditText) view.findViewById(R.id.edit_phone);
        sendCodeButton = (Button) view.findViewById(R.id.verification);
        nextButton = (Button) view.findViewById(R.id.next);
        // One dialog per created view, reused by the Next button's success callback.
        dialog = new ConfirmProgressDialog(getActivity());
        nameView.setContent(UserEntity.getInstance().getUserName());
        phoneView.setContent(UserEntity.getInstance().getMobile());
        // Disabling these fields means the code request always uses the stored mobile, not an
        // edited value.
        nameView.setEnabled(false);
        phoneView.setEnabled(false);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first to block repeat taps; the error paths below turn it back on,
                // while success keeps it off until the countdown reaches zero.
                sendCodeButton.setEnabled(false);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mobile", UserEntity.getInstance().getMobile());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new JsonRequest(ServerUrls.getAccountApiUrl() + "requestAccountVerificationCode", jsonObject,
                        new JsonCallback() {
                            @Override
                            public void onSuccess(JSONObject obj) {
                                LogUtil.YJJOut("请求成功：" + obj.toString());
                                try {
                                    // resultCode 0 is the only value treated as success; any other
                                    // value just re-enables the button.
                                    if (obj.getInt("resultCode") == 0) {
                                        // Runs the first tick right away, so the label changes
                                        // from the button text to "59" with no delay.
                                        handler.post(countdownTask);
                                        ToastUtil.show("验证码已经发送!");
                                    } else {
                                        sendCodeButton.setEnabled(true);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply without an integer resultCode ends here and also
                                    // frees the button.
                                    sendCodeButton.setEnabled(true);
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                LogUtil.YJJOut("请求失败：" + error);
                                sendCodeButton.setEnabled(true);
                            }
                        });
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are checked in order, code first and then account; the first empty one
                // shows a toast and stops before any request.
                String code = codeEdit.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show("验证码不能为空");
                    return;
                }
                String alipay = alipayView.getContent();
                if (TextUtils.isEmpty(alipay)) {
                    ToastUtil.show("支付宝账号不能为空");
                    return;
                }
                // Stored on the activity before the request so the verification fragment can read
                // it with getAlipayAccount.
                activity.setAlipayAccount(alipay);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("verifyCode", code);
                    // The account string is sent under the key driverEmail.
                    jsonObject.put("driverEmail", alipay);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This path is appended to the base URL, while the code request above uses the
                // account API prefix.
                new JsonRequest(ServerUrls.getBaseUrl() + "/api/alipayCash/verifyAlipay", jsonObject,
                        new JsonCallback() {
                            @Override
                            public void onSuccess(JSONObject obj) {
                                try {
                                    if (obj.getInt("resultCode") == 0) {
                                        // Only resultCode 0 opens the dialog; it switches from
                                        // loading to a single close button that ends the flow.
                                        dialog.setLoading(false);
                                        dialog.setSubmitVisible(true);
                                        dialog.setSubmitAction("关闭", new ConfirmProgressDialog.OnSubmitListener() {
                                            @Override
                                            public void onSubmit() {
                                                // Result code 100 goes to whichever component
                                                // started this activity for a result.
                                                activity.setResult(100);
                                                activity.finish();
                                            }
                                        });
                                        dialog.setContent("为验证您的支付宝账户，我们将会向您的账户转账一定的金额，" +
                                                "转账结果我们将于短信的形式通知您。");
                                        dialog.show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(String error) {

                            }
                        });
            }
        });
    }

    /**
     * Seconds left in the countdown. It is reset to 60 when the countdown ends, so the next send
     * starts over. The click callback and the runnable share it, and both run on the Handler's
     * thread.
     */
    int countdownSeconds = 60;

    /**
     * Trace: each run decrements and reposts itself after 1000 ms, so the label shows 59, 58 … 0.
     * The run that finds 0 re-enables the button, shows the resend text and does not repost, about
     * 60 seconds after the first tick.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds == 0) {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText("重新发送");
                countdownSeconds = 60;
            } else {
                countdownSeconds--;
                sendCodeButton.setText("" + countdownSeconds);
                handler.postDelayed(countdownTask, 1000);
            }
        }
    };

    /**
     * Created during field initialisation, so it binds to the Looper of the thread that constructs
     * the fragment, normally the main thread, where the button can be touched.
     */
    Handler handler = new Handler();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending posts stops the countdown from updating the button after the fragment
        // is destroyed.
        handler.removeCallbacks(countdownTask);
    }
}
