/* Stand-in for Umeng's share platform constants (a remote service, not served by any registry). */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, SINA
}
