/* Stand-in for Fresco's ProducerContext (the 0.1-era image pipeline, not served by any
 * registry): the request a producer works on, here only the image's Uri. */
package com.facebook.imagepipeline.producers;

import android.net.Uri;

public class ProducerContext {

	private final Uri mUri;

	public ProducerContext(Uri uri) {
		mUri = uri;
	}

	public Uri getUri() {
		return mUri;
	}
}
