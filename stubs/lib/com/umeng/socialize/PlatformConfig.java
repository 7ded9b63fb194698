/* Stand-in for Umeng's share PlatformConfig (a remote service, not served by any registry): only
 * keeps the keys the app configures, where a test can read them. */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

	/** 每个平台配置的 key 和 secret */
	public static final Map<SHARE_MEDIA, String[]> configs = new HashMap<SHARE_MEDIA, String[]>();

	private PlatformConfig() {
	}

	public static synchronized void setSinaWeibo(String appKey, String appSecret) {
		configs.put(SHARE_MEDIA.SINA, new String[] { appKey, appSecret });
	}

	public static synchronized void setQQZone(String appId, String appKey) {
		configs.put(SHARE_MEDIA.QZONE, new String[] { appId, appKey });
	}
}
