/*
 * Second registration step: checks an 18-digit ID number, then posts it together with the mobile
 * and password held on the host RegisterActivity to the verifyIdentifierNumber endpoint. A zero
 * result code logs in with those same held credentials, so the earlier step must have stored them
 * on the activity before this page is submitted.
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
import android.widget.EditText;

import com.vellavex.utilslibrary.utils.IdcardUtils;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.activity.RegisterActivity;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonCallback;

/**
 * 注册-填写用户信息
 * 填写身份证号码
 */
public class RegisterUserInfoFragment extends Fragment  {

	EditText idcardEdit;
	Button submitButton;
	RegisterActivity registerActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires a RegisterActivity host, whose username and password fields are read
		// when submitting.
		registerActivity = (RegisterActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_user_info, container, false);
		initViews(view);
		initListeners();
		return view;
	}

	private void initViews(View view) {
		idcardEdit = (EditText)view.findViewById(R.id.idcar_number);
		submitButton = (Button)view.findViewById(R.id.submit);
	}

	private void initListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final String idcard = idcardEdit.getText().toString();

				// A failed format check stops here with a toast; no request is sent.
				if(!IdcardUtils.validateIdCard18(idcard)){
					ToastUtil.show("身份证格式不正确!");
					return;
				}

				JSONObject params = new JSONObject();
				try {
					params.put("idNumber", idcard);
					params.put("mobile", registerActivity.username);
					// Whatever the activity holds is sent unchanged; the phone step stores an MD5
					// digest there via setCredentials, not the plain password.
					params.put("password", registerActivity.password);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				new JsonRequest(ServerUrls.getUserApiUrl()+"verifyIdentifierNumber", params, new JsonCallback() {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							// Only result 0 leads to login; any other code leaves the page as it
							// is.
							if(response.getInt("resultCode") == 0) {
								registerActivity.login(registerActivity.username, registerActivity.password);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String error) {
						ToastUtil.show("注册失败!" + (TextUtils.isEmpty(error)?"":error));
					}
				});
			}
		});
	}
}
