/*
 * Runs the first registration step: the user requests an SMS code for a phone number, then submits
 * the number, the code and a password to the register endpoint. Tapping the code button validates
 * the number, records it in sentPhone and, once the server accepts, starts a 60-second countdown
 * on the button. submitRegister only goes ahead while the phone field still equals sentPhone. On
 * result 0 the host RegisterActivity logs in directly; on 131078 the hashed credentials are handed
 * to the activity and page 1 is shown.
 */
package com.dalrerio.android.driver.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.IdcardUtils;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.MD5Utils;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.activity.LoginActivity;
import com.dalrerio.android.driver.activity.RegisterActivity;
import com.dalrerio.android.driver.utils.ErrorMessages;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.HeaderJsonRequest;
import rallevia.volley_library.request.JsonCallback;

/**
 * 注册-填写手机号码
 */
public class RegisterPhoneInfoFragment extends Fragment implements View.OnClickListener {

	EditText phoneEdit;
	EditText verificationEdit;
	EditText pwdEdit;
	Button verificationButton;
	Button nextButton;
	CheckBox showPwdCheck;
	TextView loginText;
	TextView noteText;
	/**
	 * Number typed when the code button was last tapped; it is set before format validation and
	 * kept even if the code request fails, so the submit check only proves a request was attempted
	 * for this number.
	 */
	String sentPhone;

	RegisterActivity registerActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to RegisterActivity; any other host throws
		// ClassCastException here, before the view exists.
		registerActivity = (RegisterActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_phone_info, container, false);
		initViews(view);
		initListeners();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Pre-fills the phone field from the activity's "user" extra when one is present and
		// non-empty.
		Bundle bundle = registerActivity.getIntent().getExtras();
		if(bundle != null){
			String user = bundle.getString("user", null);
			if(!TextUtils.isEmpty(user)){
				phoneEdit.setText(user);
			}
		}
	}

	private void initViews(View view) {
		loginText = (TextView)view.findViewById(R.id.login);
		noteText = (TextView)view.findViewById(R.id.note);
		nextButton = (Button)view.findViewById(R.id.next);
		phoneEdit = (EditText)view.findViewById(R.id.edit_phone);
		verificationEdit = (EditText)view.findViewById(R.id.verification_edit);
		pwdEdit = (EditText)view.findViewById(R.id.pwd_edit);
		verificationButton = (Button)view.findViewById(R.id.verification);
		showPwdCheck = (CheckBox)view.findViewById(R.id.show_pwd);
		nextButton.setText("下一步");
	}

	private void initListeners(){
		loginText.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		verificationButton.setOnClickListener(this);
		showPwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switching the input type changes how pwdEdit renders its existing text without
				// clearing it.
				if(isChecked){
					pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else{
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Changing the input type can move the cursor, so it is put back at the end of the
				// text.
				Editable editable = pwdEdit.getText();
				Selection.setSelection(editable, editable.length());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.login:
				startActivity(new Intent(registerActivity, LoginActivity.class));
				// The new activity is started first, then the registration activity closes itself.
				registerActivity.closeActivity(false);
				break;
			case R.id.next:
				submitRegister();
				break;
			case R.id.verification:
				// Read before validation, so even an invalid number overwrites the previously
				// requested one.
				sentPhone = phoneEdit.getText().toString();
				if(!IdcardUtils.isMobileNO(sentPhone)){
					ToastUtil.show("手机号码格式不正确!");
					break;
				}
				//发起请求
				verificationButton.setEnabled(false);
				JSONObject params = new JSONObject();
				try {
					params.put("mobile", sentPhone);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The button stays disabled until a callback re-enables it or the countdown
				// reaches zero, which blocks duplicate code requests.
				new JsonRequest(ServerUrls.getSystemMessageUrl()+"requestAccountVerificationCode", params, new JsonCallback() {
					@Override
					public void onSuccess(JSONObject response) {
						LogUtil.YJJOut("请求成功：" + response.toString());
						try {
							if(response.getInt("resultCode") == 0){	//请求验证码成功，开始倒计时
								handler.post(countdownTask);
								ToastUtil.show("验证码已经发送!");
							}else{
								// A non-zero result re-enables the button at once so the user can
								// retry without waiting.
								verificationButton.setEnabled(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							verificationButton.setEnabled(true);
						}
					}

					@Override
					public void onFailure(String error) {
						verificationButton.setEnabled(true);
						ToastUtil.show("请求失败：" + (TextUtils.isEmpty(error)?"":error));
					}
				});
				break;
		}
	}

	/**
	 * Seconds left on the code button. Each run of countdownTask decrements and shows it, then
	 * reschedules one second later: 60 becomes "59", and so on down to "0"; the next run sees 0,
	 * re-enables the button and resets to 60, about 61 seconds after the request succeeded.
	 */
	int countdown = 60;
	Handler handler = new Handler();
	Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			if(countdown == 0){
				verificationButton.setEnabled(true);
				verificationButton.setText("重新发送");
				countdown = 60;
			}else{
				--countdown;
				verificationButton.setText(countdown+"");
				handler.postDelayed(countdownTask, 1000);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so the task never touches the button after the fragment is
		// destroyed.
		handler.removeCallbacks(countdownTask);
	}

	//提交注册信息
	private void submitRegister() {
		final String phone = phoneEdit.getText().toString();
		if(!IdcardUtils.isMobileNO(phone)){
			ToastUtil.show("手机号码格式不正确!");
			return;
		}

		// Refuses to submit when the number was edited after the code was requested, because the
		// code was sent to sentPhone.
		if(!phone.equals(sentPhone)){
			ToastUtil.show("请先发送验证码!");
			return;
		}

		//手机验证码
		final String verificationCode = verificationEdit.getText().toString();
		if(verificationCode.isEmpty()){
			ToastUtil.show("验证码为空!");
			return;
		}

		final String password = pwdEdit.getText().toString();
		// Accepts 6 to 12 characters inclusive; a 5- or 13-character password is rejected before
		// any request.
		if(password.length() < 6 || password.length() > 12){
			ToastUtil.show("请输入6-12位密码");
			return;
		}

		JSONObject params = new JSONObject();
		try {
			params.put("mobile", phone);
			// Only the salted MD5 digest is sent; the same digest is rebuilt below for login and
			// for the ID step, so all three must use the same suffix.
			params.put("password", MD5Utils.MD5(password+ "{PASSWORD_SALT}"));
			params.put("verifyCode", verificationCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HeaderJsonRequest request = new HeaderJsonRequest(ServerUrls.getUserApiUrl()+"register", params, new JsonCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				LogUtil.YJJOut("请求成功：" + response.toString());
				try {
					if(response.getInt("resultCode") == 0){
						registerActivity.login(phone, MD5Utils.MD5(password+ "{PASSWORD_SALT}"));	//注册成功，直接登录

					}else if(response.getInt("resultCode") == 131078){ // 身份证信息需要完善
						// Hands the hashed credentials to the activity so the ID-number page can
						// send them; the button text is reset before switching to page 1.
						registerActivity.setCredentials(phone, MD5Utils.MD5(password+ "{PASSWORD_SALT}"));
						nextButton.setText("下一步");
						registerActivity.showPage(1);

					}else{
						ErrorMessages.getMessage(response.getInt("resultCode"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {
				LogUtil.YJJOut("请求失败：" + error);
				ToastUtil.show("请求失败!" + error);
			}
		});
		request.send();

	}
}
