/* Stand-in for the WeChat SDK's WXWebpageObject (a remote service, not served by any
 * registry): the web page a shared message points to. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

	public String webpageUrl;
}
