/*
 * Queues an APK download from the given URL with the system DownloadManager, then logs the
 * returned download id and stores it under the key "downlaodID" through SharedPreferencesUtil.
 */
package com.vellavex.utilslibrary.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class UpdataAPK {

    Context context;
    String url;

    public UpdataAPK(Context ct,String url){
        context = ct;
        this.url = url;
    }

    public void update(){
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedOverRoaming(true);

        // The notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //设置文件类型
        request.setMimeType("application/vnd.android.package-archive");

        //在通知栏中显示
        request.setTitle("更新下载");
        request.setDescription("APK正在下载");
        request.setAllowedOverRoaming(false);


        // The file is saved as Downloads/<package name>/app.apk in external public storage.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, context.getPackageName() + "/app.apk");
        DownloadManager downloadManager= (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long id=downloadManager.enqueue(request);
        LogUtil.YJJOut("id:"+id);
        new SharedPreferencesUtil(context).setLongContent("downlaodID", id);
    }
}
