/*
 * Declares one static share method taking a context, content text, platform, image URL, link and
 * invitation code.
 */
package com.pelredor.dsexamination.other;

import android.content.Context;

public class ThreeShareUtil {
	public static void shareContent(Context context, String shareConten,
			String platform, String imaageurl, String url, String getInvitationcode) {
	}
}
