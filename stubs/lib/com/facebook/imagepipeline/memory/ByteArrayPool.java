/* Stand-in for Fresco's ByteArrayPool (the 0.1-era image pipeline, not served by any registry):
 * hands out read buffers of one size and keeps released ones for reuse. */
package com.facebook.imagepipeline.memory;

import java.util.ArrayList;
import java.util.List;

public class ByteArrayPool {

	private static final int BUFFER_SIZE = 16 * 1024;
	/** 最多留下的空闲缓冲区个数 */
	private static final int MAX_FREE = 3;

	private final List<byte[]> mFree = new ArrayList<byte[]>();

	public synchronized byte[] get() {
		if (!mFree.isEmpty()) {
			return mFree.remove(mFree.size() - 1);
		}
		// Always 16 KiB; Fresco's get takes a size.
		return new byte[BUFFER_SIZE];
	}

	public synchronized void release(byte[] buffer) {
		if (buffer != null && buffer.length == BUFFER_SIZE && mFree.size() < MAX_FREE) {
			mFree.add(buffer);
		}
	}
}
