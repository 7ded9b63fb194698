/* Stand-in for Umeng's UMShareAPI (a remote service, not served by any registry): no platform
 * app is started by ShareAction here, so no activity result belongs to a share and
 * onActivityResult has nothing to pass on. */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

	private static UMShareAPI sInstance;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (sInstance == null) {
			sInstance = new UMShareAPI();
		}
		return sInstance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 没有发出过分享，结果不属于任何分享
	}
}
