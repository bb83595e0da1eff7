/*
 * Registers or cancels a vehicle on the server depending on the "type" extra. A type equal to the
 * car_change string posts to the register path; any other type posts to the cancellation path,
 * with the current plate prefilled and locked behind a confirm dialog. submit sends "黑A" plus the
 * entered characters as plateNumber. resultCode 0 opens CarResultActivity. Code 393221 on
 * cancellation shows a success dialog that returns to MainActivity and broadcasts
 * "reload_info_action".
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.AppManager;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.jalretor.dialog.MaterialDialog;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.TextEditView;

import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonCallback;

public class CarRegisterAndLogoutActivity extends SocketBaseActivity {
    String type;
    TextView noteText;
    TextEditView cardNumberInput;
    Button actionButton;

    String actionUrl;
    String registerPath = "/api/car/registerVehicle";
    String logoutPath = "/api/car/cancellationVehicle";

    MaterialDialog confirmDialog;

    String plateNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_register_and_logout);
        // Read before initViews, which uses the raw type string as the screen title.
        type=getIntent().getExtras().getString("type");
        initViews();
        // Five characters, because the input holds only the part after the two-character prefix
        // that submit adds.
        cardNumberInput.setMaxLength(5);
        if(type.equals(getResources().getString(R.string.car_change))){
            actionUrl = registerPath;
            noteText.setText("注册车辆之后就可以抢单了");
            actionButton.setText(R.string.register);
        }else{
            actionUrl = logoutPath;
            noteText.setText("注销车辆之后就不能抢单了");
            actionButton.setText("注销");
            plateNumber=UserEntity.getInstance().getPlateNumber();
            // Drops the first two characters of the stored plate, so "黑A12345" becomes "12345",
            // matching the prefix that submit puts back.
            cardNumberInput.setContent(plateNumber.substring(2,plateNumber.length()));
            cardNumberInput.setEnabled(false);
            // The dialog is created only in this branch, and the click handler below tells the two
            // modes apart by whether it is null.
            confirmDialog = new MaterialDialog(this, "注销", "注销车辆之后就不能抢单了");
            confirmDialog.setPositiveButton("注销", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submit();
                }
            });
            confirmDialog.setNegativeButton("取消");
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty input is ignored without any message.
                if (!TextUtils.isEmpty(cardNumberInput.getContent())) {
                   if(confirmDialog!=null){
                       confirmDialog.show();

                   }else {
                       submit();
                   }
                }
            }
        });
    }

    private void submit(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("plateNumber","黑A"+cardNumberInput.getContent());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        new JsonRequest(ServerUrls.getBaseUrl() + actionUrl,jsonObject, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("resultCode") == 0) {
                        Intent intent=new Intent(CarRegisterAndLogoutActivity.this,CarResultActivity.class);
                        intent.putExtra("bindname",("黑A"+cardNumberInput.getContent()));
                        intent.putExtra("bindtype",type);
                        startActivity(intent);
                        // false skips the back slide so the result screen's own enter transition
                        // is kept.
                        closeActivity(false);
                    } else if(result.getInt("resultCode")==393221) {
                        if(actionUrl.equals(logoutPath)){
                            MaterialDialog materialDialog=new MaterialDialog(CarRegisterAndLogoutActivity.this,"注销成功","车辆注销成功");
                            materialDialog.setPositiveButton("确定",new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Closes the InfoChangeActivity instance held by AppManager,
                                    // opens MainActivity, and broadcasts "reload_info_action" so
                                    // listeners can refresh.
                                    AppManager.getAppManager().finishActivity(InfoChangeActivity.class);
                                    startActivity(new Intent(CarRegisterAndLogoutActivity.this,MainActivity.class));
                                    sendBroadcast(new Intent("reload_info_action"));
                                    finish();
                                }
                            });
                            materialDialog.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String error) {
                // Any request failure only shows a toast; the screen stays as it was.
                ToastUtil.show("操作失败");
            }
        });
    }

    public void back(View v) {
        finish();
    }


    @Override
    protected void initViews() {
        TextView topTitleBarText = (TextView) findViewById(R.id.title_text);
        topTitleBarText.setText(type);
        noteText=(TextView)findViewById(R.id.note);
        cardNumberInput=(TextEditView) findViewById(R.id.card_number);
        actionButton=(Button)findViewById(R.id.registerorlogout);

    }
}
