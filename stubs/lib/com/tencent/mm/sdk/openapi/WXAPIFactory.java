/* Stand-in for the WeChat SDK's WXAPIFactory (a remote service, not served by any registry):
 * the api it makes sends nothing. sendReq keeps each request in sentRequests, where a test can
 * read it. WeChat's answer is never made up here: it reaches WXEntryActivity only as an Intent,
 * whose extras (the EXTRA_* keys below) handleIntent turns into a BaseResp for onResp, or into a
 * BaseReq for onReq. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	/** 回答：int 错误码（BaseResp.ErrCode）；有这个键的 Intent 交给 onResp */
	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	/** 回答：错误说明 */
	public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
	/** 回答：对应请求的 transaction */
	public static final String EXTRA_RESP_TRANSACTION = "_wxapi_baseresp_transaction";
	/** 请求：transaction；有这个键（且没有错误码）的 Intent 交给 onReq */
	public static final String EXTRA_REQ_TRANSACTION = "_wxapi_basereq_transaction";

	/** 所有 sendReq 过的请求 */
	public static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * appId and checkSignature are ignored here, while the WeChat SDK uses checkSignature to
	 * decide whether to verify the WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean sendReq(BaseReq req) {
				synchronized (sentRequests) {
					sentRequests.add(req);
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null) {
					return false;
				}
				if (intent.hasExtra(EXTRA_ERR_CODE)) {
					BaseResp resp = new BaseResp();
					resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
					resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
					resp.transaction = intent.getStringExtra(EXTRA_RESP_TRANSACTION);
					handler.onResp(resp);
					return true;
				}
				if (intent.hasExtra(EXTRA_REQ_TRANSACTION)) {
					BaseReq req = new BaseReq();
					req.transaction = intent.getStringExtra(EXTRA_REQ_TRANSACTION);
					handler.onReq(req);
					return true;
				}
				return false;
			}
		};
	}
}
