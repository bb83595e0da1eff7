package cn.sharesdk.framework;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Stand-in for a ShareSDK platform (a social sharing service, not rebuilt): sharing hands the
 * title, text and link to the WeChat app with a plain send intent and reports it done.
 */
public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setPackage("com.tencent.mm")
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.title)
                .putExtra(Intent.EXTRA_TEXT, params.text + " " + params.url)
                .putExtra("platform", name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ShareSDK.context.startActivity(send);
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, null);
        }
    }

    public static class ShareParams {
        String title;
        String text;
        String url;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageData(Bitmap image) {
        }

        public void setShareType(int type) {
        }
    }
}
