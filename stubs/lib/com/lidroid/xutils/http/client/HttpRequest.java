/* Stand-in for xUtils' HttpRequest (xUtils is not served by any registry): only its HttpMethod
 * enum is used, to pick GET or POST in HttpUtils.send. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		/**
		 * xUtils also has PUT, DELETE and HEAD.
		 */
		GET, POST
	}
}
