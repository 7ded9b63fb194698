/* Stand-in for Fresco's NetworkFetchProducer (the 0.1-era image pipeline, not served by any
 * registry): the base that the project's HttpURLConnectionNetworkFetchProducer extends. A
 * subclass makes the request state and fetches; processResult reads the fetched stream into a
 * PooledByteBuffer (with a read buffer from the ByteArrayPool) and gives it to the consumer;
 * onFailure passes the error on. */
package com.facebook.imagepipeline.producers;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.memory.ByteArrayPool;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public abstract class NetworkFetchProducer<RS extends NfpRequestState> {

	private final PooledByteBufferFactory mPooledByteBufferFactory;
	private final ByteArrayPool mByteArrayPool;

	protected NetworkFetchProducer(PooledByteBufferFactory pooledByteBufferFactory, ByteArrayPool byteArrayPool) {
		mPooledByteBufferFactory = pooledByteBufferFactory;
		mByteArrayPool = byteArrayPool;
	}

	/** 开始一次请求：结果或失败交给 consumer */
	public void produceResults(Consumer<CloseableReference<PooledByteBuffer>> consumer, ProducerContext context) {
		fetchImage(newRequestState(consumer, context));
	}

	protected abstract RS newRequestState(Consumer<CloseableReference<PooledByteBuffer>> consumer,
			ProducerContext context);

	protected abstract void fetchImage(RS requestState);

	/**
	 * 在调用线程上把流读完，整张图片作为最后结果交给 consumer。读取出错时抛出，由调用者走 onFailure。
	 *
	 * @param contentLength 已知的长度，不知道时为 0
	 * @param propagateIntermediateResults 是否先交出读到一半的结果；这里只交出完整的结果（项目传 false）
	 */
	protected void processResult(RS requestState, InputStream responseData, int contentLength,
			boolean propagateIntermediateResults) throws IOException {
		PooledByteBuffer buffer;
		byte[] readBuffer = mByteArrayPool.get();
		try {
			buffer = mPooledByteBufferFactory.newByteBuffer(responseData, contentLength, readBuffer);
		} finally {
			mByteArrayPool.release(readBuffer);
		}
		CloseableReference<PooledByteBuffer> ref = CloseableReference.of(buffer);
		try {
			requestState.getConsumer().onNewResult(ref, true);
		} finally {
			ref.close();
		}
	}

	protected void onFailure(RS requestState, Throwable e, Map<String, String> extraMap) {
		// extraMap is dropped here; Fresco also reports it, with the error, to the request
		// listener.
		requestState.getConsumer().onFailure(e);
	}
}
