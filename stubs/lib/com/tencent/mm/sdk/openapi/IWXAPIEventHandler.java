/* Stand-in for the WeChat SDK's IWXAPIEventHandler (a remote service, not served by any
 * registry): what handleIntent gives a request or an answer from WeChat to. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
