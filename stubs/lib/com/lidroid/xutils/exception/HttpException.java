/* Stand-in for xUtils' HttpException (xUtils is not served by any registry): the error handed to
 * RequestCallBack.onFailure when a request fails (I/O error or a non-2xx status). */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	/**
	 * xUtils's HttpException also carries a status code.
	 */
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
