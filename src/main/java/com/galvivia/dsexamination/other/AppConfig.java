/*
 * Looks up the app type string, stored as a resource, for the given Android context.
 */
package com.galvivia.dsexamination.other;

import android.content.Context;

import com.pelredor.dsexaminationyao.R;

public class AppConfig {


	public static String getAppType(Context context) {
		return context.getResources().getString(R.string.app_type);
	}

}
