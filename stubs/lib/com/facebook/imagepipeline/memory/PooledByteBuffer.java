/* Stand-in for Fresco's PooledByteBuffer (the 0.1-era image pipeline, not served by any
 * registry): the bytes of one fetched image, kept in memory until closed. */
package com.facebook.imagepipeline.memory;

import java.io.Closeable;

public class PooledByteBuffer implements Closeable {

	private byte[] mBytes;

	PooledByteBuffer(byte[] bytes) {
		mBytes = bytes;
	}

	public synchronized int size() {
		// A closed buffer gives 0; Fresco's size throws.
		return mBytes == null ? 0 : mBytes.length;
	}

	/** 图片的全部字节；关闭后抛出 IllegalStateException */
	public synchronized byte[] getBytes() {
		if (mBytes == null) {
			throw new IllegalStateException("buffer is closed");
		}
		return mBytes;
	}

	@Override
	public synchronized void close() {
		mBytes = null;
	}
}
