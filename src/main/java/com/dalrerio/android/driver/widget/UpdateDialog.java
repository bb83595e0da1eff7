/*
 * Shows an update prompt, downloads the new APK through the file-downloader library to a fixed
 * path on external storage, and then launches the system installer on it. Callers fill in the text
 * and URL through setUpdateInfo before the user taps update, because the click handler reads the
 * downloadUrl field at that moment. Clicking update hides cancel, locks the update button and
 * reveals the progress bar, which the download listener then drives. On completion the installer
 * is started and the dialog closes.
 */
package com.dalrerio.android.driver.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.FileUtils;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.c;
import com.liulishuo.filedownloader.n;
import com.jalretor.views.ProgressBarDeterminate;
import com.dalrerio.android.driver.R;
import com.vellavex.utilslibrary.utils.ScreenTools;

import java.io.File;

public class UpdateDialog extends Dialog {
    Context context;
    TextView titleView;
    TextView contentView;
    TextView versionView;
    String downloadUrl;
    ProgressBarDeterminate progressBar;
    Button cancelButton,updateButton;
    String apkPath;
    public UpdateDialog(Context context) {
        super(context,R.style.Dialog);
        this.context=context;
        initWindow();
        initViews();
        // The APK path is a folder named after the package under the SD-card directory, e.g.
        // package com.example.app gives <sdcard>/com.example.app/app.apk. Any file already there
        // is deleted so a leftover APK does not remain at the path the new download writes to.
        apkPath= FileUtils.getSDcardDirectory()+"/"+context.getPackageName()+"/app.apk";
        File file=new File(apkPath);
        if(file.exists()){
            file.delete();
        }
    }
    private void initWindow(){
        Window window =this.getWindow();
        WindowManager.LayoutParams params=window.getAttributes();
        params.x=0;
        params.width= ScreenTools.GetIntScreenWidth(context) * 4 / 5;
        params.height=WindowManager.LayoutParams.WRAP_CONTENT;
        params.alpha=1.0f;
        params.gravity= Gravity.CENTER;
        window.setAttributes(params);
    }
    private void initViews(){
        View view= LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
        this.setContentView(view);
        titleView=(TextView)view.findViewById(R.id.title);
        versionView=(TextView)view.findViewById(R.id.version);
        contentView=(TextView)view.findViewById(R.id.content);
        progressBar=(ProgressBarDeterminate)view.findViewById(R.id.progressBarDeterminate);
        // Progress is shown as a percentage, so the maximum is 100 to match the values computed in
        // the progress callback.
        progressBar.setMax(100);
        cancelButton=(Button)view.findViewById(R.id.cancel);
        updateButton=(Button)view.findViewById(R.id.update);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download is started before the buttons change. The update button is disabled
                // so repeated taps cannot call downloadApk again; only the error callback enables
                // it again.
                downloadApk(downloadUrl);
                cancelButton.setVisibility(View.GONE);
                updateButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                updateButton.setText("正在更新");
            }
        });
    }
    public void setUpdateInfo(String updateInfo,String newVersion,String downloadUrl){
        contentView.setText(updateInfo);
        versionView.setText(newVersion);
        this.downloadUrl=downloadUrl;
    }
    // true hides the cancel button, false shows it
    public void setCancelButtonVisible(boolean visible){
        if(visible){
            cancelButton.setVisibility(View.GONE);
        }else{
            cancelButton.setVisibility(View.VISIBLE);
        }
    }
    private void downloadApk(String downloadUrl){
        a_2 task=n.a().a(downloadUrl);
        task.a(apkPath);
        task.a(new c() {
            @Override
            protected void a(a_2 task, long soFarBytes, long totalBytes) {
                LogUtil.YJJOut("等待，已经进入下载队列");
            }
            @Override
            protected void b(a_2 task, long soFarBytes, long totalBytes) {
                // Skipped while the total is 0, which would turn the ratio into NaN or infinity;
                // e.g. 3,000,000 of 12,000,000 bytes gives 0.25*100 = 25.
                if(totalBytes!=0){
                    progressBar.setProgress((int)Math.floor(((float)soFarBytes/totalBytes)*100.0));
                }
            }
            @Override
            protected void a(a_2 task) {
                LogUtil.YJJOut("在完成前同步调用该方法，此时已经下载完成");
            }
            @Override
            protected void b(a_2 task) {
                LogUtil.YJJOut("完成整个下载过程");
                // Completion handler: opens the saved file with the APK MIME type so the system
                // installer handles it. FLAG_ACTIVITY_NEW_TASK is needed because the context
                // passed in may not be an Activity.
                Intent intent= new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
                context.startActivity(intent);
                dismiss();
            }

            @Override
            protected void c(a_2 task, long soFarBytes, long totalBytes) {
                LogUtil.YJJOut("暂停下载");

            }
            @Override
            protected void a(a_2 task, Throwable e) {
                LogUtil.YJJOut("下载出现错误");
                // On an error the update button is re-enabled with its original label so the user
                // can retry, while the cancel button stays hidden and the progress bar keeps its
                // last value.
                updateButton.setEnabled(true);
                updateButton.setText("立即更新");
            }
            @Override
            protected void c(a_2 task) {
                LogUtil.YJJOut("在下载队列中(正在等待/正在下载)已经存在相同下载连接与相同存储路径的任务");

            }
            @Override
            protected void a(a_2 task, int soFarBytes, int totalBytes) {
                LogUtil.YJJOut("等待2");
            }

            @Override
            protected void b(a_2 task, int soFarBytes, int totalBytes) {
                LogUtil.YJJOut("进度2");
            }

            @Override
            protected void c(a_2 task, int soFarBytes, int totalBytes) {
                LogUtil.YJJOut("暂停下载2");
            }
        });
        task.d();
    }
}
