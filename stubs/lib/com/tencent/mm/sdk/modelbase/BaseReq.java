/* Stand-in for the WeChat SDK's BaseReq (a remote service, not served by any registry): a
 * request sent to WeChat, or one that reached WXEntryActivity in an Intent. */
package com.tencent.mm.sdk.modelbase;

public class BaseReq {

	public String transaction;
}
