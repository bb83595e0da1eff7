/*
 * Profile editing screen that shows the driver's avatar, phone number and car-status action,
 * refreshed from the server on every resume. Tapping the avatar offers camera or gallery. Both
 * write into one fixed file on external storage, which onActivityResult decodes at reduced size
 * and uploads as a multipart request with the session token. The avatar is previewed at once, but
 * the UserEntity avatar and its saved copy change only when the server returns resultCode 0.
 * loadUserInfo fills carStatus, which picks both the car label and the screen the car action
 * opens.
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.jalretor.b.b;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.utils.ImageUtils;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.CircleImageView;
import com.dalrerio.android.driver.widget.SelectDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.FilePart;
import rallevia.volley_library.request.JsonCallback;
import rallevia.volley_library.request.MultipartRequest;

public class InfoChangeActivity extends SocketBaseActivity {
    /**
     * The single scratch file under external storage shared by the camera and crop intents and by
     * decodeSampledBitmap.
     */
    private final String tempFileName = "/temp.jpg";
    String imagePath;
    Uri imageUri;
    /**
     * Request codes that tell onActivityResult whether the image came from the gallery crop or the
     * camera.
     */
    final int pickRequestCode = 1;
    final int captureRequestCode = 2;

    CircleImageView userIcon;
    TextView phoneText;
    TextView carText;
    RelativeLayout iconLayout;

    /**
     * Empty until loadUserInfo succeeds, so cardChange does nothing if tapped before the first
     * load returns.
     */
    String carStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_change);
        imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + tempFileName;
        imageUri = Uri.fromFile(new File(imagePath));
        initViews();

        // Shows the cached avatar right away; loadUserInfo may replace it or fetch one later.
        if (UserEntity.getInstance().getAvatar() != null) {
            userIcon.setImageBitmap(UserEntity.getInstance().getAvatar());
        }
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.title_text)).setText("信息修改");
        userIcon = (CircleImageView) findViewById(R.id.user_icon);
        carText = (TextView) findViewById(R.id.car_change);
        iconLayout = (RelativeLayout) findViewById(R.id.iconChange);
        phoneText = (TextView) findViewById(R.id.phonenubmer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the phone or car screens shows the updated data.
        loadUserInfo();
    }

    public void back(View v) {
        // The on-screen back action and the Back key both send this same broadcast before
        // finishing.
        sendBroadcast(new Intent("reload_info_action"));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendBroadcast(new Intent("reload_info_action"));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void iconChange(View v) {
        // Items use the key "bankName" because the dialog is told to display that key. The chosen
        // item is recognised by its label, so the labels here and in the listener must match.
        JSONArray data = new JSONArray();
        JSONObject cameraItem = new JSONObject();
        JSONObject albumItem = new JSONObject();
        try {
            cameraItem.put("bankName", "拍照");
            albumItem.put("bankName", "相册");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        data.put(cameraItem);
        data.put(albumItem);

        SelectDialog selectDialog = new SelectDialog(InfoChangeActivity.this, new SelectDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(JSONObject data) {
                try {
                    if (data.getString("bankName").equals("拍照")) {
                        startImageIntent(MediaStore.ACTION_IMAGE_CAPTURE);

                    } else {
                        startImageIntent(Intent.ACTION_PICK);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, true);
        selectDialog.setTitleText("请选择打开方式");
        selectDialog.setDisplayKey("bankName");
        selectDialog.setData(data);

        selectDialog.show();
    }

    public void phoneChange(View v) {
        //修改手机号
        Intent intent = new Intent(this, PhoneChangeActivity.class);
        startActivity(intent);
    }

    public void cardChange(View v) {
        //车辆信息修改
        if (carStatus.equals("2") || carStatus.equals("3")) {
            Intent intent = new Intent(this, CarResultActivity.class);
            intent.putExtra("bindtype", carText.getText().toString());
            startActivity(intent);
        } else if (carStatus.equals("0") || carStatus.equals("1")) {
            Intent intent = new Intent(this, CarRegisterAndLogoutActivity.class);
            intent.putExtra("type", carText.getText().toString());
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored. In both cases the image is read from imagePath, since
        // both intents were told to write there.
        if (resultCode == RESULT_OK) {
            Bitmap bitmap = decodeSampledBitmap();
            FilePart bitmapPart = null;
            // Gallery results are uploaded straight from the file; the decoded bitmap is used only
            // for the preview.
            if (requestCode == pickRequestCode) {
                bitmapPart = new FilePart("file", imagePath, "temp.jgp",
                        "application/octet-stream");

            } else if (requestCode == captureRequestCode) {

                // Camera images are rotated by the angle ImageUtils reads for the file, and the
                // rotated bitmap itself is uploaded. For example, a reading of 90 turns a 400x300
                // bitmap into 300x400.
                Matrix matrix = new Matrix();
                matrix.setRotate(ImageUtils.readRotation(imagePath));
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);

                bitmapPart = new FilePart("file", bitmap,
                        "temp.jgp", "application/octet-stream");
            }

            if (bitmapPart != null) {
                List<FilePart> list = new ArrayList<FilePart>();
                list.add(bitmapPart);
                // Final copy for the callback, so the avatar stored on success is the same bitmap
                // shown in the preview below.
                final Bitmap uploaded = bitmap;

                final b dialog = new b(this, "上传中...");
                dialog.show();

                MultipartRequest request = new MultipartRequest(ServerUrls.getBaseUrl() + "/api/user/uploadPortraitImage", list, new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        dialog.dismiss();
                        LogUtil.YJJOut("图片上传" + obj.toString());
                        try {
                            int result = obj.getInt("resultCode");
                            if (result == 0) {
                                ToastUtil.show("上传头像成功");
                                UserEntity.getInstance().setAvatar(uploaded);
                                ImageUtils.saveBitmap(uploaded, UserEntity.getInstance().getDriverId() + ".jpg");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            ToastUtil.show("图片上传失败");
                        }
                    }

                    @Override
                    public void onFailure(String str) {
                        dialog.dismiss();
                        LogUtil.YJJOut("图片上传失败：" + str);
                        ToastUtil.show("图片上传失败");
                    }
                });

                // The upload is authorised with the session token saved at login.
                request.addHeader("Authorization", UserEntity.getInstance().getToken());
                request.send();

                // The preview updates without waiting for the server. If the upload fails, the
                // view keeps the new image while UserEntity keeps the old one.
                userIcon.setImageBitmap(bitmap);

            }
        }
    }

    // 拍照或从相册选择图片
    private void startImageIntent(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // With return-data false the result is expected in the EXTRA_OUTPUT file rather than
        // inside the returned intent.
        intent.putExtra("return-data", false);

        // Gallery picks ask for a square crop with a 300x300 output.
        if (action.equals(Intent.ACTION_PICK)) {
            intent.putExtra("aspectX", 1); // 裁剪框比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 300); // 输出图片大小
            intent.putExtra("outputY", 300);
            intent.putExtra("crop", "true");
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intent, pickRequestCode);

        } else
            startActivityForResult(intent, captureRequestCode);

    }

    /**
     * Decodes imagePath in two passes: first bounds only, then pixels with a sample size equal to
     * the average of the width and height ratios to 300. For example, 1200x900 gives ratios 4 and
     * 3 and a sample size of 3. An image under 300 on both sides gives 0, which BitmapFactory
     * treats as 1.
     */
    private Bitmap decodeSampledBitmap() {
        if (imagePath == null)
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int width = options.outWidth;
        int height = options.outHeight;

        // Setting parameters
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        int sampleSize = 1;
        options.inSampleSize = sampleSize;

        int reqWidth = 300;
        int reqHeight = 300;
        // Zero bounds mean the file could not be read, so the sample size stays at 1.
        if (width != 0 && height != 0) {
            int widthRatio = width / reqWidth;
            int heightRatio = height / reqHeight;
            options.inSampleSize = (heightRatio + widthRatio) / 2;
        }

        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(imagePath, options);
    }

    private void loadUserInfo() {
        new JsonRequest(ServerUrls.getBaseUrl() + "/api/user/load", null, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                LogUtil.YJJOut(obj.toString());
                try {
                    int result = obj.getInt("resultCode");

                    if (result == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        UserEntity.getInstance().setPlateNumber(data.getString("plateNumber"));

                        carStatus = data.getString("carStatus");
                        UserEntity.getInstance().setCarStatus(carStatus);
                        // The raw value, which may be the text "null", is stored in UserEntity
                        // first. Only the local copy is mapped to "0", so the label and cardChange
                        // treat it as status "0".
                        if (carStatus.equals("null")) {
                            carStatus = "0";
                        }

                        // Statuses 0 and 2 show the change label, 1 and 3 the log-out label; any
                        // other value keeps the layout's text.
                        if (carStatus.equals("0") || carStatus.equals("2")) {
                            carText.setText(R.string.car_change);
                        } else if (carStatus.equals("1") || carStatus.equals("3")) {
                            carText.setText(R.string.car_log_out);
                        }

                        String mobile = data.getString("mobile");
                        String userName = data.getString("realName");
                        String id = data.getString("userId");
                        UserEntity user = UserEntity.getInstance();
                        user.setMobile(mobile);
                        user.setUserName(userName);
                        user.setDriverId(id);

                        // A cached avatar is used first; otherwise it is fetched by driver id.
                        if (user.getAvatar() != null) {
                            userIcon.setImageBitmap(user.getAvatar());
                        } else {
                            ImageUtils.loadAvatar(ServerUrls.getDriverIconUrl() + "/" + id, userIcon);
                        }
                        String phone = user.getMobile();
                        phoneText.setText(phone + "  ");
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

            }

            @Override
            public void onFailure(String str) {

            }
        });
    }
}
