/*
 * Fetches a small variant of an avatar image over the network, saves it as a JPEG in the SD card
 * directory and shows it in an ImageView. loadAvatar derives the file name from the last URL
 * segment, queues an asynchronous request, and on success calls saveBitmap before setting the
 * image. readRotation separately turns a photo's EXIF orientation into degrees.
 */
package com.dalrerio.android.driver.utils;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.vellavex.utilslibrary.utils.FileUtils;
import com.vellavex.utilslibrary.utils.LogUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import rallevia.volley_library.request.RequestManager;

public class ImageUtils {

    public static void loadAvatar(String uri, final ImageView view) {
        LogUtil.YJJOut("IconURL："+uri);

        // For "a/b/c.png" the last segment is "c.png", so the image is saved as "c.png.jpg".
        String[] uriString = uri.split("/");
        // split never returns null, and only an input made entirely of slashes gives an empty
        // array.
        if (uriString == null || uriString.length <= 0) {
            return;
        }
        final String fileName = uriString[uriString.length - 1];
        LogUtil.YJJOut("头像不存在 从网络获取");
            // Requests the URL with "_small" appended, decoded to at most 300 by 300 pixels in
            // ARGB_8888.
            ImageRequest request = new ImageRequest(uri + "_small", new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    // A null bitmap is ignored, so neither saving nor display happens.
                    if (response != null) {
                        saveBitmap(response, fileName + ".jpg");
                        LogUtil.YJJOut("获取头像成功");
                        view.setImageBitmap(response);
                    }

                }
            }, 300, 300, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.YJJOut("头像获取失败："+error.getMessage());
                }

            });

            // The request runs asynchronously, so the method returns before the image arrives.
            RequestManager.getInstance().addRequest(request);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the SD card directory under the given name,
     * replacing any existing file.
     */
    public static void saveBitmap(Bitmap bitmap, String name) {
        String path = FileUtils.getSDcardDirectory();
        LogUtil.YJJOut(path);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path + "/" + name);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // If the file could not be opened, nothing is written.
        if (out == null) {
            return;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
        // Flush and close each have their own try, so a failed flush still lets close run.
        try {
            out.flush();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 照片旋转角度
     */

    public static int readRotation(String filePath) {
        // Only the three plain rotations map to degrees; normal, mirrored or unknown orientations,
        // and unreadable files, give 0.
        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
            }
            LogUtil.YJJOut("照片旋转角度" + rotation);
            return rotation;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotation;
    }
}
