/*
 * Collects the first page of a bank card binding: the holder name (prefilled from UserEntity and
 * locked), the card number, and a bank picked from a server list. The Next button validates those
 * fields, writes them into the host BindCardActivity's bindParams as a new JSONObject, and then
 * switches the host to page 1. bankName and bankCode are set only by the bank dialog's selection
 * callback, so the Next check on bankName forces a bank to be chosen. The host must be a
 * BindCardActivity, because onAttach casts to it.
 */
package com.dalrerio.android.driver.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.ToastUtil;
import com.jalretor.dialog.MaterialDialog;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.activity.BindCardActivity;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.SelectDialog;
import com.dalrerio.android.driver.widget.TextEditView;

import org.json.JSONException;
import org.json.JSONObject;

public class BindCardFragment extends Fragment {
    TextEditView usernameEdit;
    TextEditView cardNumberEdit;
    TextEditView bankNameEdit;
    LinearLayout bankTypeLayout;
    TextView bankTypeText;
    Button nextButton;

    /**
     * Host activity saved in onAttach. The dialogs use it as their context, and Next writes into
     * its bindParams and changes its page.
     */
    BindCardActivity bindActivity;

    /**
     * Both stay null until an item is picked in the bank dialog, and a later pick overwrites them.
     */
    String bankName;
    String bankCode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        bindActivity = (BindCardActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_card, container, false);
        bindViews(view);

        return view;
    }

    private void bindViews(View view) {
        usernameEdit = (TextEditView) view.findViewById(R.id.username);
        // The holder name is read-only and filled from UserEntity, so the name sent for binding is
        // the logged-in user's.
        usernameEdit.setEnabled(false);
        usernameEdit.setContent(UserEntity.getInstance().getUserName());

        cardNumberEdit = (TextEditView) view.findViewById(R.id.card_number);
        cardNumberEdit.setNumericInput();
        //最长输入19位
        cardNumberEdit.setMaxLength(19);
        bankNameEdit = (TextEditView) view.findViewById(R.id.bank_name);

        bankTypeLayout = (LinearLayout) view.findViewById(R.id.bank_type_layout);
        bankTypeText = (TextView) view.findViewById(R.id.bank_type);

        nextButton = (Button) view.findViewById(R.id.next);

        usernameEdit.setIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String noteString = getResources().getString(R.string.bindcard_note);
                // The link covers the last 13 characters of the note string, so the resource text
                // has to end with the number to be linked.
                SpannableString spannableString = new SpannableString(noteString);
                //添加点击链接
                spannableString.setSpan(new URLSpan("tel:4001234567"), noteString.length() - 13, noteString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                final MaterialDialog dialog = new MaterialDialog(bindActivity, "持卡人说明", noteString);
                // Tapping the message starts ACTION_CALL to the same tel: number, which dials
                // directly and needs the CALL_PHONE permission.
                dialog.setClickableMessage(spannableString, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567"));
                        startActivity(intent);
                    }
                });
                dialog.setButtonText("确定");
                dialog.show();
            }
        });

        bankTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectDialog dialog = new SelectDialog(bindActivity, new SelectDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(JSONObject object) {
                        // Keys are read in order, so an item that has bankName but no bankCode
                        // updates bankName while leaving bankCode and the label unchanged. The
                        // exception is only logged.
                        try {
                            bankName = object.getString("bankName");
                            bankCode = object.getString("bankCode");
                            bankTypeText.setText(bankName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, false);
                // The list is fetched from the server on every tap of the row, and its items are
                // labelled by their bankName key.
                String url = ServerUrls.getBaseUrl() + "/api/bank/list";
                dialog.requestData(url, null);
                dialog.setDisplayKey("bankName");
                dialog.show();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameEdit.getContent();
                // An empty name returns without any message.
                if (TextUtils.isEmpty(username)) {
                    return;
                }

                String cardNumber = cardNumberEdit.getContent();
                // Together with the 19-digit cap, this accepts 16 to 19 characters. For example,
                // 15 digits shows the toast and stays on this page.
                if (TextUtils.isEmpty(cardNumber) || cardNumber.length() < 16) {
                    ToastUtil.show("请输入正确的卡号");
                    return;
                }

                if (TextUtils.isEmpty(bankName)) {
                    ToastUtil.show("请选择银行");
                    return;
                }

                // A fresh object replaces the parameters from any earlier Next press, so no stale
                // keys carry over.
                bindActivity.bindParams = new JSONObject();
                try {
                    bindActivity.bindParams.put("username", username);
                    bindActivity.bindParams.put("account", cardNumber);
                    bindActivity.bindParams.put("bankName", bankName);
                    bindActivity.bindParams.put("bankCode", bankCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                bindActivity.setPage(1);
            }
        });
    }
}
