/* Stand-in for xUtils' ResponseInfo (xUtils is not served by any registry): carries the result of
 * a finished request (the body as a String, or the downloaded File). */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	/**
	 * No status code or headers, unlike xUtils.
	 */
	public ResponseInfo(T result) {
		this.result = result;
	}
}
