/* Stand-in for the WeChat SDK's IWXAPI (a remote service, not served by any registry). */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/** 保留请求（WXAPIFactory.sentRequests），不发往任何地方 */
	boolean sendReq(BaseReq req);

	/** 把 Intent 里的请求或回答交给 handler；Intent 里没有时返回 false */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
