/*
 * Bottom sheet with three invitation options: share a webpage card to WeChat chat, share it to
 * WeChat Moments, or open the SMS composer with a prefilled invitation. Both WeChat paths use the
 * same guard order, checking first for the fixed package and then for network availability. If
 * either check fails, they stop with a toast and keep the dialog open. On success each builds
 * ShareSDK parameters with a fixed title, text, link and the launcher icon as thumbnail, hands
 * them to WechatShare, and dismisses. The SMS path has no guards and dismisses right after
 * launching the composer.
 */
package com.dalrerio.android.driver.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.vellavex.utilslibrary.utils.ContextUtil;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.utils.NetworkUtils;
import com.vellavex.utilslibrary.utils.ScreenTools;

import java.util.List;

import rallevia.sharesdklibrary.wechat.WechatShare;

public class ShareDialog  extends Dialog {
    Context context;
    TextView weixinView;
    TextView friendsCircleView;
    TextView messageView;
    public ShareDialog(Context context) {
        super(context,R.style.ReceivePassengerDialog);
        this.context=context;
        initWindow();
        initViews();
        this.setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        View view= LayoutInflater.from(context).inflate(R.layout.share_dialog,null);
        this.setContentView(view);
        weixinView=(TextView)view.findViewById(R.id.weixin);
        friendsCircleView=(TextView)view.findViewById(R.id.pengyouquan);
        messageView=(TextView)view.findViewById(R.id.message);
        weixinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isWeChatInstalled()){
                    ToastUtil.show("您没有安装微信!");
                    return;
                }
                // Network state is checked with the application-wide ContextUtil.context rather
                // than the dialog's own context.
                if(!NetworkUtils.isNetworkAvailable(ContextUtil.context)){
                    ToastUtil.show("请检查您的网络!");
                    return;
                }
                String title="哈尔滨车租车专用打车软件";
                String content ="一个为出租车行业定制的网络约车平台。" ;
                shareToWeChat(title, content);
                dismiss();
            }
        });
        friendsCircleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isWeChatInstalled()){
                    ToastUtil.show("您没有安装微信!");
                    return;
                }
                if(!NetworkUtils.isNetworkAvailable(ContextUtil.context)){
                    ToastUtil.show("请检查您的网络!");
                    return;
                }
                String title="哈尔滨车租车专用打车软件";
                String content ="一个为出租车行业定制的网络约车平台。" ;
                shareToMoments(title,content);
                dismiss();
            }
        });
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An smsto: URI with no number leaves the recipient for the user to pick, and
                // sms_body is the extra that messaging apps read to prefill the text.
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                // The user name is read from the UserEntity singleton when the button is pressed,
                // so the body reflects the value held at that moment.
                String body ="您的朋友"+UserEntity.getInstance().getUserName()+"邀请您使用安途，的士出行安途，让我们一起出发吧！点击http://m.taxi-app.example下载安途客户端尽情体验吧!";
                intent.putExtra("sms_body", body);
                context.startActivity(intent);
                dismiss();
            }
        });
    }
    private void initWindow(){
        Window window=this.getWindow();
        WindowManager.LayoutParams params=window.getAttributes();
        params.x=0;
        // Full width and a fixed height of 70 dp converted to pixels, anchored to the bottom edge
        // of the screen.
        params.width= ViewGroup.LayoutParams.MATCH_PARENT;
        params.height=(int)ScreenTools.dip2px(context,70f);
        params.alpha=1.0f;
        params.gravity= Gravity.BOTTOM;
        window.setAttributes(params);
    }
    private void shareToWeChat(String title, String content){
        ShareSDK.initSDK(context);
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setTitle(title);
        // The thumbnail is decoded from the launcher icon afresh on every share and passed as raw
        // image data.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        sp.setImageData(thumb);
        // With SHARE_WEBPAGE, the title, text and thumbnail form a card that opens the URL set
        // below.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setText(content);
        sp.setUrl("http://m.taxi-app.example");
        WechatShare.shareToWechat(sp,null);
    }
    private void shareToMoments(String title, String content){
        ShareSDK.initSDK(context);
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.setTitle(title);
        // Same parameters as shareToWeChat, built on the Moments parameter type and sent through
        // the Moments entry point.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        sp.setImageData(thumb);
        sp.setText(content);
        sp.setUrl("http://m.taxi-app.example");
        WechatShare.shareToWechatMoments(sp,null);
    }
    private boolean isWeChatInstalled() {
        boolean isInstalled=false;
        // Flag 0 requests no extra package details. The scan stops at the first package whose name
        // matches and returns false if the list is null or has no match.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if(packageInfos!=null){
            for (int i = 0; i < packageInfos.size(); i++) {
                if (packageInfos.get(i).packageName
                        .equals("com.tencent.mm")) {
                    isInstalled=true;
                    break;
                }
            }
        }
        return isInstalled;
    }
}
