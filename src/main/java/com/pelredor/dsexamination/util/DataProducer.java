/*
 * Builds five placeholder news items with ids "1" to "5", titles and contents numbered to match,
 * and empty image and url strings.
 */
package com.pelredor.dsexamination.util;

import com.pelredor.dsexamination.control.domin.Information;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地生成的示例数据
 */
public class DataProducer {

	/**
	 * 生成几条示例信息快讯
	 */
	public static List<Information> newInformation() {
		List<Information> list = new ArrayList<Information>();
		// The loop counts from 1 to 5 inclusive, so ids and titles start at 1, not 0.
		for (int i = 1; i <= 5; i++) {
			Information information = new Information();
			information.setId(String.valueOf(i));
			information.setTitle("信息快讯" + i);
			information.setContent("信息快讯" + i + "的内容");
			information.setImageview("");
			information.setUrl("");
			list.add(information);
		}
		return list;
	}
}
