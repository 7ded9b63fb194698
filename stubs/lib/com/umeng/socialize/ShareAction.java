/* Stand-in for Umeng's ShareAction (a remote service, not served by any registry): share() sends
 * nothing; it keeps the share in lastShare and shared, where a test can read it, and reports
 * onError to the callback, since no platform app (QQ, Qzone, Sina) is installed here. */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {

	/** 最近一次 share() 的内容 */
	public static ShareAction lastShare;
	/** 所有 share() 过的内容 */
	public static final List<ShareAction> shared = new ArrayList<ShareAction>();

	private SHARE_MEDIA mPlatform;
	private UMShareListener mCallback;
	private String mText;
	private String mTitle;
	private String mTargetUrl;
	private UMImage mMedia;

	public ShareAction(Activity activity) {
		// 不保留 activity：lastShare 是静态的
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		mPlatform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		mCallback = callback;
		return this;
	}

	public ShareAction withText(String text) {
		mText = text;
		return this;
	}

	public ShareAction withTitle(String title) {
		mTitle = title;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		mMedia = media;
		return this;
	}

	public void share() {
		synchronized (ShareAction.class) {
			lastShare = this;
			shared.add(this);
		}
		if (mCallback != null) {
			mCallback.onError(mPlatform, new IllegalStateException(
					"no " + mPlatform + " app installed, nothing was shared"));
		}
	}

	public SHARE_MEDIA getPlatform() {
		return mPlatform;
	}

	public String getText() {
		return mText;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}

	public UMImage getMedia() {
		return mMedia;
	}
}
