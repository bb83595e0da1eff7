/*
 * Shows the signed-in driver's profile (avatar, real name and a star rating rounded to one
 * decimal), plus three menu items and an avatar tap that open other screens through the host
 * MainActivity. Each time the view is created it fetches the profile from the server. It writes
 * the fields into the UserEntity singleton, updates the views and, for some car statuses, asks
 * MainActivity to stop its socket task. Every click goes through the MainActivity cached in
 * onAttach. onResume redraws the avatar from the bitmap cached in UserEntity.
 */
package com.dalrerio.android.driver.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.LogUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.activity.InfoChangeActivity;
import com.dalrerio.android.driver.activity.MainActivity;
import com.dalrerio.android.driver.activity.MyMoneyActivity;
import com.dalrerio.android.driver.activity.OrderListActivity;
import com.dalrerio.android.driver.utils.ImageUtils;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.CircleImageView;
import com.dalrerio.android.driver.widget.ImgTextItemView;
import com.dalrerio.android.driver.widget.MGradeView;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonCallback;

public class UserInfoFragment extends Fragment implements View.OnClickListener{

    /**
     * View references filled by initViews from fragment_user_info; they hold views only after
     * onCreateView has run.
     */
    CircleImageView avatarView;
    ImageView pictureView;
    TextView nameText;
    TextView certificationText;
    TextView ratingText;
    MGradeView gradeView;
    ImgTextItemView moneyItem;
    ImgTextItemView tripItem;
    ImgTextItemView infoItem;

    /**
     * Host activity cached in onAttach and used to start screens and to control the socket task.
     */
    MainActivity mainActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        container.setBackgroundResource(R.color.color_transparent);
        // Inflated without attaching, because the fragment manager adds the returned view itself;
        // listeners are bound only after initViews has set every field.
        View rootView = inflater.inflate(R.layout.fragment_user_info, container, false);
        initViews(rootView);
        bindClickListeners();
        // A fresh server request is sent every time the view is recreated, not only on first
        // creation.
        loadUserInfo();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException under any other host, so the fragment may only be
        // added to MainActivity.
        mainActivity = (MainActivity)activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up an avatar bitmap stored in UserEntity while another screen was in front; with
        // none cached the view keeps what loadUserInfo put there.
        if(UserEntity.getInstance().getAvatar() != null){
            avatarView.setImageBitmap(UserEntity.getInstance().getAvatar());
        }
    }

    private void initViews(View rootView) {

        avatarView = (CircleImageView) rootView.findViewById(R.id.user_icon);
        pictureView = (ImageView) rootView.findViewById(R.id.imageView);
        nameText = (TextView) rootView.findViewById(R.id.user_name);
        certificationText = (TextView) rootView.findViewById(R.id.renzehng);
        ratingText = (TextView) rootView.findViewById(R.id.ratingBar_text);
        gradeView = (MGradeView) rootView.findViewById(R.id.ratingBar);
        moneyItem = (ImgTextItemView) rootView.findViewById(R.id.my_money);
        tripItem = (ImgTextItemView) rootView.findViewById(R.id.my_xingcheng);
        infoItem = (ImgTextItemView) rootView.findViewById(R.id.my_info);

    }

    /**
     * 绑定点击事件监听器
     */
    private void bindClickListeners() {

        moneyItem.setOnClickListener(this);
        tripItem.setOnClickListener(this);
        infoItem.setOnClickListener(this);
        avatarView.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.my_money:
                mainActivity.startActivity(new Intent(mainActivity, MyMoneyActivity.class));
                break;
            case R.id.my_xingcheng:
                mainActivity.startActivity(new Intent(mainActivity, OrderListActivity.class));
                break;
            case R.id.my_info:
                Intent intent = new Intent(mainActivity, InfoChangeActivity.class);
                // Started on the activity rather than the fragment, so the result for request code
                // 2 arrives in MainActivity's onActivityResult.
                mainActivity.startActivityForResult(intent, 2);
                break;
            case R.id.user_icon:
                // Tapping the avatar takes the same path as the info item.
                infoItem.performClick();
                break;
        }
    }

    public void loadUserInfo(){

        new JsonRequest(ServerUrls.getBaseUrl() + "/api/user/load", null, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtil.YJJOut(jsonObject.toString());

                try {
                    // Only resultCode 0 updates anything. A missing key makes getString or
                    // getDouble throw JSONException, which ends the update at that point, so
                    // fields already written stay written.
                    int resultCode = jsonObject.getInt("resultCode");
                    if(resultCode == 0){
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        String status = dataObj.getString("carStatus");
                        UserEntity user = UserEntity.getInstance();
                        // JSONObject.getString returns the text "null" for a JSON null, which is
                        // treated here as status "0".
                        if(status.equals("null"))status = "0";
                        // Falls back to getActivity when the cached host is still null.
                        if(mainActivity == null){
                            mainActivity = (MainActivity)getActivity();
                        }
                        user.setCarStatus(status);
                        // Statuses "0" and "2" stop the socket task, and only when MainActivity
                        // reports its service connected.
                        if(status.equals("0") || status.equals("2")){
                            if(mainActivity.isServiceConnected()){
                                mainActivity.stopSocketTask();
                            }
                        }

                        String phone = dataObj.getString("mobile");
                        String realName = dataObj.getString("realName");
                        String driverId = dataObj.getString("userId");
                        double rating = dataObj.getDouble("evaluationLevel");

                        // Example: evaluationLevel 4.25 rounds to 4.3, so the grade view gets 4.3f
                        // and the label reads "4.3星".
                        gradeView.setGrade((float)roundScore(rating));
                        ratingText.setText(roundScore(rating) + "星");
                        user.setMobile(phone);
                        // The real name is stored through setUserName; nameText shows it.
                        user.setPlateNumber(dataObj.getString("plateNumber"));
                        user.setUserName(realName);
                        nameText.setText(UserEntity.getInstance().getUserName());
                        user.setDriverId(driverId);
                        if(user.getAvatar() != null){
                            avatarView.setImageBitmap(user.getAvatar());
                        }else{
                            // Without a cached bitmap the avatar is loaded from the driver icon
                            // URL, with the driver id as the last path segment.
                            String imgUrl = ServerUrls.getDriverIconUrl() + "/" + driverId;
                            ImageUtils.loadAvatar(imgUrl, avatarView);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String s) {

            }
        });

    }
    

    /**
     * Rounds to one decimal, with halves going away from zero. new BigDecimal(double) keeps the
     * exact binary value of the double, so rounding works on that value, not on its printed
     * decimal form.
     */
    public double roundScore(double source){
        BigDecimal b = new BigDecimal(source);
        return b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}
