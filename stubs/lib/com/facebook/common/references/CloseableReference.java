/* Stand-in for Fresco's CloseableReference (the 0.1-era image pipeline, not served by any
 * registry): holds one Closeable value until close() is called, which closes the value. */
package com.facebook.common.references;

import java.io.Closeable;
import java.io.IOException;

public final class CloseableReference<T extends Closeable> implements Closeable {

	private T mValue;

	private CloseableReference(T value) {
		mValue = value;
	}

	public static <T extends Closeable> CloseableReference<T> of(T value) {
		// Null is wrapped too; Fresco's of(null) returns null.
		return new CloseableReference<T>(value);
	}

	/** 关闭后返回 null */
	public synchronized T get() {
		return mValue;
	}

	@Override
	public synchronized void close() {
		if (mValue != null) {
			try {
				mValue.close();
			} catch (IOException e) {
				// 内存中的缓冲区关闭不会失败
			}
			mValue = null;
		}
	}
}
