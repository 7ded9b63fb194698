/* Stand-in for the WeChat SDK's BaseResp (a remote service, not served by any registry): an
 * answer from WeChat, which reaches WXEntryActivity only in an Intent (see
 * WXAPIFactory.EXTRA_ERR_CODE). */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		/**
		 * Only three codes are defined here; the WeChat SDK also has others, such as ERR_COMM
		 * (-1).
		 */
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;
}
