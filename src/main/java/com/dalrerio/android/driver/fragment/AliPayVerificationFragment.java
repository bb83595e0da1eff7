/*
 * Second step of binding an Alipay account. The user types the amount received, and the click
 * handler sends it with two other values to a validation endpoint. The other values are the
 * account that ALiPayInfoFragment stored on the host activity and the user's name from UserEntity.
 * The request carries the user's token in an Authorization header. resultCode 0 shows a success
 * dialog whose close action sets result 100 and finishes the activity. Any other code shows a
 * failure dialog and leaves the form open for another try. The host must be a BindALiPayActivity,
 * since onAttach casts to it.
 */
package com.dalrerio.android.driver.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.activity.BindALiPayActivity;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.TextEditView;
import com.dalrerio.android.driver.widget.ConfirmProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.HeaderJsonRequest;
import rallevia.volley_library.request.JsonCallback;

public class AliPayVerificationFragment extends Fragment {

    TextEditView amountView;
    Button submitButton;
    ConfirmProgressDialog dialog;
    BindALiPayActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BindALiPayActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ali_pay_verification, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        amountView = (TextEditView) view.findViewById(R.id.pay_jine);
        // Restricts the field to numbers; the value is still read back and sent as a string.
        amountView.setNumericInput();
        submitButton = (Button) view.findViewById(R.id.verification);
        dialog = new ConfirmProgressDialog(getActivity());
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the amount is sent exactly as typed, without
                // parsing.
                String amount = amountView.getContent();
                if (TextUtils.isEmpty(amount)) {
                    ToastUtil.show("请输入金额");
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("validateMoney", amount);
                    // Reads the value set by the previous fragment's Next button, so this step
                    // depends on that one having run first.
                    jsonObject.put("alipayAccount",activity.getAlipayAccount());
                    jsonObject.put("alipayName", UserEntity.getInstance().getUserName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HeaderJsonRequest request = new HeaderJsonRequest(ServerUrls.getBaseUrl() + "/api/alipayAccountLog/validateAlipayLogMoney", jsonObject,
                        new JsonCallback() {
                            @Override
                            public void onSuccess(JSONObject obj) {
                                try {
                                    // Both branches reuse the one dialog and change its icon, text
                                    // and loading state before showing it.
                                    if (obj.getInt("resultCode") == 0) {
                                        dialog.setContent("恭喜您，验证成功！");
                                        dialog.setIconRes(R.drawable.success);
                                        dialog.setLoading(false);
                                        dialog.setSubmitAction("关闭", new ConfirmProgressDialog.OnSubmitListener() {
                                            @Override
                                            public void onSubmit() {
                                                activity.setResult(100);
                                                activity.finish();
                                            }
                                        });
                                        dialog.show();
                                    } else {
                                        // No submit listener is set in this branch, so the
                                        // activity stays open and the user can edit the amount and
                                        // submit again.
                                        dialog.setContent("验证失败！请重新输入。");
                                        dialog.setIconRes(R.drawable.fail);
                                        dialog.setLoading(false);
                                        dialog.setSubmitText("返回");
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
                // The header is added before send and the token is read at click time, so a token
                // refreshed since the view was built is still used.
                request.addHeader("Authorization", UserEntity.getInstance().getToken());
                request.send();
            }
        });
    }
}
