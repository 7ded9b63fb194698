/* Stand-in for Fresco's NfpRequestState (the 0.1-era image pipeline, not served by any
 * registry): one network fetch, its consumer and its context. */
package com.facebook.imagepipeline.producers;

import android.net.Uri;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.memory.PooledByteBuffer;

public class NfpRequestState {

	private final Consumer<CloseableReference<PooledByteBuffer>> mConsumer;
	private final ProducerContext mContext;

	public NfpRequestState(Consumer<CloseableReference<PooledByteBuffer>> consumer, ProducerContext context) {
		mConsumer = consumer;
		mContext = context;
	}

	public Consumer<CloseableReference<PooledByteBuffer>> getConsumer() {
		return mConsumer;
	}

	public Uri getUri() {
		return mContext.getUri();
	}
}
