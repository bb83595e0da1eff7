/*
 * Shares content to WeChat, either to a friend or to Moments: each public method looks up its
 * ShareSDK platform by name and passes it, with the caller's share parameters and optional
 * listener, to one helper that attaches the listener and starts the share.
 */
package rallevia.sharesdklibrary.wechat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class WechatShare {
	
	/**
	 * 微信分享给好友
	 * @param shareParams
	 * @param platformActionListener
	 */
	public static void shareToWechat(Platform.ShareParams shareParams, PlatformActionListener platformActionListener) {
		Platform platform = ShareSDK.getPlatform(Wechat.NAME);
		sendShare(platform, shareParams, platformActionListener);
	}

	/**
	 * 微信分享到朋友圈
	 * @param shareParams
	 * @param platformActionListener
	 */
	public static void shareToWechatMoments(Platform.ShareParams shareParams, PlatformActionListener platformActionListener) {
		Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
		sendShare(platform, shareParams, platformActionListener);
	}

	private static void sendShare(Platform platform, Platform.ShareParams shareParams, PlatformActionListener platformActionListener) {
		// A null listener skips setPlatformActionListener, so the platform object's existing
		// listener is left unchanged.
		if(null != platformActionListener) {
			platform.setPlatformActionListener(platformActionListener);
		}
		// The listener is attached before this call so that it is in place when the share starts.
		platform.share(shareParams);
	}
}
