/* Stand-in for Umeng's share UMImage (a remote service, not served by any registry): the address
 * of the picture attached to a share; nothing is downloaded. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String mImageUrl;

	public UMImage(Context context, String imageUrl) {
		mImageUrl = imageUrl;
	}

	public String getImageUrl() {
		return mImageUrl;
	}
}
