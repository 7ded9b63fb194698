/* Stand-in for Fresco's PooledByteBufferFactory (the 0.1-era image pipeline, not served by any
 * registry): reads a stream to its end into a PooledByteBuffer. */
package com.facebook.imagepipeline.memory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PooledByteBufferFactory {

	/**
	 * @param expectedSize 预计长度，不知道时传 0
	 * @param readBuffer 读流用的缓冲区（来自 ByteArrayPool）
	 */
	public PooledByteBuffer newByteBuffer(InputStream is, int expectedSize, byte[] readBuffer) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(expectedSize > 0 ? expectedSize : readBuffer.length);
		int n;
		while ((n = is.read(readBuffer)) != -1) {
			out.write(readBuffer, 0, n);
		}
		return new PooledByteBuffer(out.toByteArray());
	}
}
