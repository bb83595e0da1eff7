/*
 * Reacts to a download broadcast by comparing its download id with the id stored under
 * "downlaodID". On a match, it opens the downloaded file with the package-archive MIME type in a
 * new task. Any other download is ignored.
 */
package com.dalrerio.android.driver.Broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellavex.utilslibrary.utils.SharedPreferencesUtil;

public class UpdateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is used when the extra is missing, so such a broadcast matches only a stored value of
        // -1.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        SharedPreferencesUtil sharedPreferencesUtil=new SharedPreferencesUtil(context);
        if(sharedPreferencesUtil.getLongContent("downlaodID")==downloadId) {
            // 下载完成之后，如果需要立即执行一些逻辑操作，可在这里实现。
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            //自动安装apk
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(downloadManager.getUriForDownloadedFile(downloadId), "application/vnd.android.package-archive");
            /***在广播中启动新的意图要添加以下句子***/
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The NEW_TASK flag added above is needed because a receiver's context is not an
            // activity.
            context.startActivity(install);
        }

    }
}
