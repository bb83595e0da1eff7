/*
 * Shows the driver's balance and the state of the linked bank card, and routes to the withdraw,
 * bind-card and Alipay-binding screens. loadBalance runs on every onResume, so returning from any
 * screen launched here reloads the data; it fills balance, bankName and cardType from the
 * queryBalanceBankStatus reply. onClick reads those fields, so the withdraw and bind-card buttons
 * do nothing until a reply has set cardType. Every error path goes through showError, which
 * disables both buttons and clears the amount text.
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.LogUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.BankInfoView;

import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonCallback;

public class MyMoneyActivity extends SocketBaseActivity implements View.OnClickListener {

    Button withdrawButton, bindCardButton, bindAlipayButton;
    TextView moneyText;
    BankInfoView bankCardView, alipayView;
    /**
     * The last parsed accountMoney; it is passed as "yue" to the withdraw screen and copied into
     * UserEntity.
     */
    double balance;

    /**
     * cardType stays null until a reply sets it and gates two buttons in onClick; it also becomes
     * the "type" extra for BindCardActivity.
     */
    String cardType, bankName, alipayType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_money);

        initViews();

        bindCardButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        bindAlipayButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on each resume, so a card bound or money withdrawn on a launched screen shows up
        // when the user returns.
        loadBalance();
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void initViews() {

        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.my_money);
        bindCardButton = (Button) findViewById(R.id.bind_card);
        withdrawButton = (Button) findViewById(R.id.ti_xian);


        bindAlipayButton = (Button) findViewById(R.id.bind_zhifubao);
        moneyText = (TextView) findViewById(R.id.money);
        bankCardView = (BankInfoView) findViewById(R.id.bind_bank_text);
        alipayView = (BankInfoView) findViewById(R.id.bind_zhifubao_text);

        // The right-hand title text opens the billing details screen.
        TextView rightText = (TextView) findViewById(R.id.title_right_text);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyMoneyActivity.this, BillingdetailsActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ti_xian:
                if (cardType != null) {
                    Intent intent = new Intent(MyMoneyActivity.this, WithdeawActivity.class);
                    intent.putExtra("yue", balance);
                    intent.putExtra("bank_type", bankName);
                    intent.putExtra("alipay_type", alipayType);
                    // All three launches use request code 1; the refresh on return comes from
                    // onResume's loadBalance.
                    startActivityForResult(intent, 1);
                }
                break;

            case R.id.bind_zhifubao:
                Intent intent = new Intent(MyMoneyActivity.this, BindALiPayActivity.class);
                intent.putExtra("type", "");
                startActivityForResult(intent, 1);

                break;

            case R.id.bind_card:
                if (cardType != null) {
                    Intent bindCardIntent = new Intent(MyMoneyActivity.this, BindCardActivity.class);
                    bindCardIntent.putExtra("type", cardType);
                    startActivityForResult(bindCardIntent, 1);
                }
                break;


        }

    }


    private void loadBalance() {

        JSONObject params = new JSONObject();
        try {
            // The driver id comes from the shared UserEntity singleton and must already be set.
            params.put("driverId", UserEntity.getInstance().getDriverId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new JsonRequest(ServerUrls.getAccountApiUrl() + "queryBalanceBankStatus", params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                LogUtil.YJJOut("getMoney:" + jsonObject.toString());
                try {
                    if (jsonObject.getInt("resultCode") == 0) {
                        // Re-enabled here because an earlier showError may have disabled it.
                        bindCardButton.setEnabled(true);
                        JSONObject data = jsonObject.getJSONObject("data");
                        balance = Double.parseDouble(data.getString("accountMoney"));
                        // A zero or negative balance disables withdraw, but a positive one does
                        // not enable it here; only the second status branch below turns it back
                        // on.
                        if (balance <= 0) {
                            withdrawButton.setEnabled(false);
                        }
                        // Uses Double's own text form, e.g. 12.5 shows "12.5" and 10 shows "10.0".
                        moneyText.setText(balance + "");
                        UserEntity.getInstance().setBalance(balance);

                        String checkStatus = data.getString("checkStatus");

                        // First status branch: withdraw off, cardType set to the bind mode, and
                        // the card view hidden.
                        if (checkStatus.equals("") || checkStatus.equals("")) {
                            withdrawButton.setEnabled(false);
                            cardType = "bindBankCard";
                            bindCardButton.setText("");
                            bankCardView.setVisibility(View.GONE);
                        } else if (checkStatus.equals("")) {
                            String bankCardnum = data.optString("account");
                            // Needs at least four characters; a shorter account leaves this
                            // branch's views unchanged and cardType at its previous value.
                            if (bankCardnum.length() >= 4) {
                                // Takes the last four characters, e.g. account "6222001234" gives
                                // "1234", so bankName becomes the bank name followed by "(1234)"
                                // for the withdraw screen.
                                String lastCardnum = bankCardnum.substring(bankCardnum.length() - 4,
                                        bankCardnum.length());
                                bankName = data.getString("bankName") + "(" + lastCardnum + ")";
                                String bankInfo = "(" + lastCardnum + "" + data.getString("bankName");
                                // In this branch withdraw is enabled exactly when the balance is
                                // positive.
                                withdrawButton.setEnabled(balance > 0);
                                cardType = "EditBankCard ";
                                bindCardButton.setVisibility(View.GONE);
                                bankCardView.setVisibility(View.VISIBLE);
                                bankCardView.setContent(String.format(getResources().getString(
                                        R.string.bank_text), bankInfo));

                                // The listener reads cardType when clicked, so it uses the value
                                // held at that moment.
                                bankCardView.setButton("", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(MyMoneyActivity.this, BindCardActivity.class);
                                        intent.putExtra("type", cardType);
                                        startActivityForResult(intent, 1);
                                    }
                                });
                            }
                        } else if (checkStatus.equals("")) {
                            String bankCardnum = data.optString("account");
                            if (bankCardnum.length() >= 4) {
                                withdrawButton.setEnabled(false);
                                bindCardButton.setVisibility(View.GONE);
                                String bankCard = "(" + bankCardnum.substring(bankCardnum.length() - 4, bankCardnum.length()) + ""
                                        + data.getString("bankName");
                                bankCardView.setVisibility(View.VISIBLE);
                                bankCardView.setVisibility(false);
                                bankCardView.setContent(String.format(getResources()
                                        .getString(R.string.bank_text), bankCard) + "");
                            }
                        }

                    } else {
                        showError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showError();
                }
            }

            @Override
            public void onFailure(String s) {
                showError();
            }
        });
    }

    /**
     * Shared by result-code errors, JSON errors and network failures.
     */
    private void showError() {
        withdrawButton.setEnabled(false);
        bindCardButton.setEnabled(false);
        moneyText.setText("");
    }


}
