/*
 * Holds the logged-in driver's profile as a lazily created process-wide singleton. getInstance
 * restores token, mobile, user name and driver ID from SharedPreferences. Setting the driver ID
 * while no avatar is held starts an asynchronous Volley image request, whose success callback
 * saves the bitmap to a file and keeps it as the avatar. Plate number, car status and balance are
 * not restored from storage.
 */
package com.dalrerio.android.driver;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.vellavex.utilslibrary.utils.ContextUtil;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.SharedPreferencesUtil;
import com.dalrerio.android.driver.utils.ImageUtils;
import com.dalrerio.android.driver.utils.ServerUrls;

import rallevia.volley_library.request.RequestManager;

public class UserEntity {

    /**
     * This is null until the first getInstance call, and nothing in this class resets it.
     */
    private static UserEntity instance;

    String userName;        // 用户名
    String mobile;          // 手机号码
    String token;           // 用户token
    double balance;         // 账户余额
    String driverId;        // 司机ID
    String plateNumber;        // 车牌号
    String carStatus;         // 车辆状态
    Bitmap avatar;          // 司机头像

    public static UserEntity getInstance() {
        if (null == instance) {
            // 初始化实例
            LogUtil.YJJOut("UserEntity == NULL");
            instance = new UserEntity();
            // setDriverId runs last, so a stored ID starts the avatar request at once. Any
            // exception is printed, and the instance is still returned with whatever fields were
            // set.
            try {
                // 尝试从SharedPreferences中读取上次保存的用户信息
                SharedPreferencesUtil util = new SharedPreferencesUtil(ContextUtil.context);
                instance.setToken(util.getStringContent("token"));
                instance.setMobile(util.getStringContent("mobile"));
                instance.setUserName(util.getStringContent("userName"));
                instance.setDriverId(util.getStringContent("driverId"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(String carStatus) {
        this.carStatus = carStatus;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public void setAvatar(Bitmap avatar) {
        // 释放原有的资源
        if (this.avatar != null) {
            // After this call the previous bitmap's pixel memory is freed, so callers must not
            // keep using it.
            this.avatar.recycle();
            this.avatar = null;
        }
        this.avatar = avatar;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
        // A fetch happens only when no avatar is held, so a later ID change keeps the old avatar
        // until setAvatar(null) clears it.
        if (this.avatar == null) {
            loadAvatar();
        }
    }

    private UserEntity() {
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * For driverId "42" this requests <driver image server>/42_small, decoded to at most 300x300
     * ARGB_8888, and saves it as "42.jpg".
     */
    private void loadAvatar() {
        // driverId is read once when the URL is built. The callback reads the field again when it
        // runs, so the saved file name follows the ID current at that moment.
        ImageRequest imageRequest = new ImageRequest(
                ServerUrls.getDriverIconUrl() + "/" + this.driverId + "_small",
                new Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // The file is written first. avatar is then assigned directly rather than
                        // through setAvatar, so no bitmap is recycled here.
                        if (response != null) {
                            // 使用ImageUtils保存头像图片
                            ImageUtils.saveBitmap(response, driverId + ".jpg");
                            LogUtil.YJJOut("获取头像成功");
                            avatar = response;
                        }
                    }
                }, 300, 300, Config.ARGB_8888, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure is only logged and avatar stays null, so a later setDriverId call
                // retries the request.
                LogUtil.YJJOut("头像获取：" + error.getMessage());
            }
        });
        // The request goes on the shared queue that APP.onCreate created through
        // RequestManager.init, and this method returns before the image arrives.
        RequestManager.getInstance().addRequest(imageRequest);
    }
}
