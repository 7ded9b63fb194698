/* Stand-in for xUtils' RequestParams (xUtils is not served by any registry): query-string
 * parameters (sent in the URL) and file body parameters (sent as multipart/form-data). */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {

	private final List<Map.Entry<String, String>> queryParams = new ArrayList<Map.Entry<String, String>>();
	private final List<Map.Entry<String, File>> bodyParams = new ArrayList<Map.Entry<String, File>>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new AbstractMap.SimpleImmutableEntry<String, String>(name, value));
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new AbstractMap.SimpleImmutableEntry<String, File>(name, file));
	}

	/** name=value pairs, in the order added (toString gives [a=1, b=2]). */
	public List<Map.Entry<String, String>> getQueryStringParams() {
		return queryParams;
	}

	/** File parameters for the multipart body; read by HttpUtils. */
	public List<Map.Entry<String, File>> getBodyParams() {
		return bodyParams;
	}
}
