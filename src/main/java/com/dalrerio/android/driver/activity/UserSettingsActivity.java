/*
 * Lets the driver view and change the order-taking distance and the location mode. initViews fills
 * two index-aligned lists, one of picker labels and one of distances in metres. onCreate then asks
 * the server for the current distance. Choosing in the picker posts the matching value back, and
 * the item updates only on a zero resultCode. The location mode lives in SharedPreferences under
 * LocationType: initViews reads it once, and the selection dialog rewrites it and then sends a
 * broadcast.
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.SharedPreferencesUtil;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.SelectDialog;
import com.dalrerio.android.driver.widget.SetItemView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rallevia.viewlibrary.pickerview.OptionsPickerView;
import rallevia.volley_library.request.JsonCallback;

/**
 * 用户设置
 */

public class UserSettingsActivity extends SocketBaseActivity implements View.OnClickListener, OptionsPickerView.OnOptionsSelectListener {
    SetItemView distanceItem;
    SetItemView locationTypeItem;
    OptionsPickerView distancePicker;
    /**
     * Display strings for the picker; index i here must stay paired with index i of
     * distanceValues.
     */
    ArrayList<String> distanceLabels = new ArrayList<>();
    /**
     * Distances in metres, aligned with distanceLabels; for example, index 2 holds 1500 for
     * "1.5km".
     */
    ArrayList<Integer> distanceValues = new ArrayList<>();
    SharedPreferencesUtil preferences;
    /**
     * These strings are both the text shown in the item and the dialog choices. The selection
     * handler compares the chosen type with mixedLocationText to decide which number to store.
     */
    final String gpsOnlyText = "仅GPS定位";
    final String mixedLocationText = "混合定位";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_range);
        initViews();
        // Runs after initViews because its callback looks up distanceValues and writes to
        // distanceItem, and both are set up there.
        loadDistanceLimit();
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void initViews() {
        preferences = new SharedPreferencesUtil(this);
        ((TextView)findViewById(R.id.title_text)).setText("个人设置");
        distanceItem = (SetItemView)findViewById(R.id.juli);
        locationTypeItem = (SetItemView)findViewById(R.id.location_type);

        // -100 marks mixed location mode
        if(preferences.getIntContent("LocationType") == -100) {
            locationTypeItem.setContent(mixedLocationText);
        } else {
            // Any stored value other than -100 shows GPS only.
            locationTypeItem.setContent(gpsOnlyText);
        }

        distanceItem.setOnClickListener(this);
        locationTypeItem.setOnClickListener(this);

        distancePicker = new OptionsPickerView<String>(this);
        distanceLabels.add("0.5km");
        distanceLabels.add("1km");
        distanceLabels.add("1.5km");
        distanceLabels.add("2km");
        distanceLabels.add("3km");
        distanceLabels.add("5km");
        distanceLabels.add("10km");

        // Values are appended in the same order as the labels above, so one picker index picks out
        // both.
        distanceValues.add(500);
        distanceValues.add(1000);
        distanceValues.add(1500);
        distanceValues.add(2000);
        distanceValues.add(3000);
        distanceValues.add(5000);
        distanceValues.add(10000);

        distancePicker.setPicker(distanceLabels);
        distancePicker.setOnOptionsSelectListener(this);
        distancePicker.setCyclic(false);
        distancePicker.setTitle("设置接单距离");
    }

    @Override
    public void onOptionsSelect(int option1, int option2, int option3) {
        // Only the first column index is read; it selects both label and value, e.g. option1 = 4
        // gives "3km" and 3000.
        final String label = distanceLabels.get(option1);
        final int value = distanceValues.get(option1);
        saveDistanceLimit(value,label);
    }

    private void loadDistanceLimit() {
        new JsonRequest(ServerUrls.getBaseUrl()+"/api/driver/getDriverProfile", null, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                try {
                    // A non-zero resultCode leaves the item unchanged and shows nothing.
                    if(jsonObj.getInt("resultCode") == 0)
                    {
                        JSONObject data = jsonObj.getJSONObject("data");
                        int distanceLimit = data.getInt("distanceLimit");
                        // The server value is matched exactly. For example, 3000 gives index 4 and
                        // "3km", while 2500, which is not in the list, gives -1 and the failure
                        // toast.
                        int pos = distanceValues.indexOf(distanceLimit);
                        if(pos != -1) {
                            String label = distanceLabels.get(pos);
                            // Two trailing spaces are added to the label, both here and after a
                            // save.
                            distanceItem.setContent(label+"  ");
                        } else {
                            ToastUtil.show("获取接单距离失败");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show("获取接单距离失败");
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Sends the value as distanceLimit and updates the shown label only once the server answers
     * with resultCode 0. The label is final so the callback can use it.
     */
    private void saveDistanceLimit(int value, final String label) {
        JSONObject json = new JSONObject();
        try {
            json.put("distanceLimit",value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new JsonRequest(ServerUrls.getBaseUrl()+"/api/driver/setDriverProfile",json, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                try {
                    if(jsonObj.getInt("resultCode") == 0)
                    {
                        ToastUtil.show("设置接单距离为"+label);
                        distanceItem.setContent(label+"  ");
                    } else {
                        ToastUtil.show("设置接单距离失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show("设置接单距离失败");
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.juli:
                distancePicker.show();
                break;
            case R.id.location_type:
                SelectDialog dialog = new SelectDialog(this, new SelectDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(JSONObject data) {
                        try {
                            final String type = data.getString("type");
                            // Mixed mode is stored as -100, the value initViews checks for; any
                            // other choice stores 1.
                            if(type.equals(mixedLocationText)) {
                                preferences.setIntContent("LocationType", -100);
                            } else {
                                preferences.setIntContent("LocationType", 1);
                            }
                            locationTypeItem.setContent(type);
                            // The broadcast goes out only after the preference is written and the
                            // item text updated.
                            Intent changeLocationIntent = new Intent("com.dalrerio.android.driver.change_gaode_location");
                            sendBroadcast(changeLocationIntent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },true);

                try {
                    dialog.setTitleText("选择定位模式");
                    // Each choice is a JSON object with a single type key, and setDisplayKey names
                    // that key. The selection handler above reads the same key back.
                    JSONArray array = new JSONArray();
                    JSONObject item1 = new JSONObject();
                    item1.put("type",mixedLocationText);
                    JSONObject item2 = new JSONObject();
                    item2.put("type",gpsOnlyText);
                    array.put(item1);
                    array.put(item2);
                    dialog.setData(array);
                    dialog.setDisplayKey("type");
                    dialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
