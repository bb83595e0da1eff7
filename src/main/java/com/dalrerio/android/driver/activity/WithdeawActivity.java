/*
 * Lets the driver request a cash withdrawal of part or all of the balance passed in by the caller,
 * to a bank card or an Alipay account. onCreate reads the account labels and the balance from the
 * intent extras before initViews uses them to fill the screen. Submitting checks the amount
 * against the balance and posts it with a payment type chosen from the shown label. On success it
 * finishes with result code 100. MoneyTextWatcher undoes edits that contain a decimal point and
 * fail the money check.
 */
package com.dalrerio.android.driver.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.IdcardUtils;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonCallback;

public class WithdeawActivity extends SocketBaseActivity implements View.OnClickListener{
    TextView bankNameText,balanceText,withdrawAllText;
    EditText amountEdit;
    Button submitButton;
    /**
     * Account labels from the extras. Either may be null when that account isn't bound; the alipay
     * label gets a prefix in onCreate.
     */
    String bankType;
    String alipayType;
    /**
     * Upper bound for a withdrawal, read from the "yue" extra; Bundle.getDouble returns 0.0 when
     * the key is absent.
     */
    double balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras. They are read before setContentView because
        // initViews writes them into the views.
        Bundle bundle = getIntent().getExtras();
        bankType=bundle.getString("bank_type");
        alipayType=bundle.getString("alipay_type");
        if(alipayType!=null){
            alipayType="支付宝"+alipayType;
        }
        balance = bundle.getDouble("yue");
        setContentView(R.layout.activity_withdeaw);
        initViews();
        withdrawAllText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
       ((TextView)findViewById(R.id.title_text)).setText(R.string.ti_xian);
        bankNameText= (TextView) findViewById(R.id.bankname);
        amountEdit= (EditText) findViewById(R.id.money);
        balanceText= (TextView) findViewById(R.id.yue);
        withdrawAllText= (TextView) findViewById(R.id.tixian_all);
        submitButton= (Button) findViewById(R.id.tixian_btn);
        balanceText.setText(String.format(getResources().getString(
                R.string.ti_xian_yue), balance));
        // The bank label is preferred; the alipay label shows only when no bank type was passed.
        if(bankType!=null){
            bankNameText.setText(bankType);
        }else {
            bankNameText.setText(alipayType);
        }
       amountEdit.addTextChangedListener(new MoneyTextWatcher());
    }

    public void back(View view){
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Toggles the shown account between the two labels, but only when both are bound. The
            // label shown decides payType on submit.
            case R.id.bankname:
                if(TextUtils.isEmpty(alipayType)){
                    ToastUtil.show("您还没有绑定支付宝账号，无法切换");
                }else if(TextUtils.isEmpty(bankType)){
                    ToastUtil.show("您还没有绑定银行卡，无法切换");
                }else {
                    if(bankNameText.getText().toString().equals(bankType)){
                        bankNameText.setText(alipayType);
                    }else if(bankNameText.getText().toString().equals(alipayType)){
                        bankNameText.setText(bankType);
                    }
                }
                break;
            case R.id.tixian_all:
                // Fills in the full balance through string concatenation of the double, so 12.5
                // gives "12.5" and 100 gives "100.0".
                amountEdit.setText(balance+"");
                break;
            case R.id.tixian_btn:
                String amountStr=amountEdit.getText().toString();
                // Checks in order: isMoney first, then the amount must be above 0 and not above
                // the balance. With a balance of 80, 80 passes and 80.01 is refused.
                if(!IdcardUtils.isMoney(amountStr)){
                    ToastUtil.show("金额不合法");
                }else{
                    double amount=Double.parseDouble(amountStr);
                    if(amount<=0){
                        ToastUtil.show("提现金额不能为0");
                    }else if(amount>balance){
                        ToastUtil.show("余额不足");
                    }else {
                        JSONObject jsonObject=new JSONObject();
                        try {
                            // The amount is sent as a string built from the parsed double, so an
                            // input of "50" is sent as "50.0".
                            jsonObject.put("money",""+amount);
                            // Any label other than the bank label, including the alipay label, is
                            // sent as ALIPAY.
                            if(bankNameText.getText().toString().equals(bankType)){
                                jsonObject.put("payType","UNIONPAY");
                            }else{
                                jsonObject.put("payType","ALIPAY");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new JsonRequest(ServerUrls.getBaseUrl()+
                                "/api/driverCashApplyController/withdrawalsApplication", jsonObject, new JsonCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    if(response.getInt("resultCode")==0){
                                        ToastUtil.show("申请成功");
                                        // Result code 100 tells the calling screen that a
                                        // withdrawal was requested.
                                        setResult(100);
                                        finish();
                                    }else{
                                        ToastUtil.show("申请失败");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.show("申请失败");
                                }
                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                ToastUtil.show("申请失败");
                            }
                        });
                    }
                }
                break;
        }

    }

    /**
     * Reverts edits to the amount field that isMoney rejects once the text contains a decimal
     * point; text without a point is not checked here.
     */
    class MoneyTextWatcher implements TextWatcher {
        /**
         * Last text containing a point that passed isMoney; it is null when none has been seen
         * since the point was deleted.
         */
        private String lastValidAmount;
        private String allowedChars = "0123456789.";
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String content = s.toString();
            // count is 0 only when nothing was inserted, that is, a deletion. Removing the point
            // forgets the saved value, so a later point starts fresh.
            if (count == 0) {
                if (!content.contains(".")) {
                    lastValidAmount = null;
                }
            } else {
                // A field holding only one of these symbols is cleared, so a point alone can't
                // start an amount.
                if (content.equals(".")
                        || content.equals("+")
                        || content.equals("-")
                        || content.equals("(")
                        || content.equals(")")
                        || content.equals("*")
                        || content.equals("#")) {
                    amountEdit.setText("");
                } else if (content.contains(".")) {
                    if (!IdcardUtils.isMoney(content)) {
                        if (lastValidAmount != null) {
                            // setText re-enters this watcher with the restored text, and the
                            // cursor is moved to the end. If no value was saved, the rejected text
                            // stays.
                            amountEdit.setText(lastValidAmount);
                            amountEdit.setSelection(lastValidAmount.length());
                        }
                    } else {
                        lastValidAmount = content;
                    }
                }
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
