/* Stand-in for Fresco's entry point (not served by any registry): initialize builds the one
 * network fetch producer, the project's HttpURLConnectionNetworkFetchProducer, that every
 * SimpleDraweeView loads its image through. */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.memory.ByteArrayPool;
import com.facebook.imagepipeline.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.producers.HttpURLConnectionNetworkFetchProducer;
import com.facebook.imagepipeline.producers.NetworkFetchProducer;

public class Fresco {

	private static NetworkFetchProducer<?> sNetworkFetchProducer;

	private Fresco() {
	}

	public static synchronized void initialize(Context context) {
		if (sNetworkFetchProducer == null) {
			sNetworkFetchProducer = new HttpURLConnectionNetworkFetchProducer(
					new PooledByteBufferFactory(), new ByteArrayPool());
		}
	}

	/** SimpleDraweeView 用它取图；还没 initialize 时先初始化 */
	public static synchronized NetworkFetchProducer<?> getNetworkFetchProducer() {
		if (sNetworkFetchProducer == null) {
			// Fresco fails if used before initialize; this stub initializes itself and ignores the
			// context.
			initialize(null);
		}
		return sNetworkFetchProducer;
	}
}
