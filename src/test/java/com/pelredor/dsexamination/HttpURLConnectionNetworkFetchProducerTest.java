/*
 * Checks the network fetch producer against the test server. fetch runs one request through
 * produceResults and turns the callback into a single value: the final bytes, or the Throwable
 * given to onFailure. The test first reads an image's bytes directly through URL and compares them
 * with what the producer delivers. It then checks that a missing file and a malformed address both
 * end in onFailure.
 */
package com.pelredor.dsexamination;

import android.net.Uri;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.memory.ByteArrayPool;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.HttpURLConnectionNetworkFetchProducer;
import com.facebook.imagepipeline.producers.ProducerContext;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

public class HttpURLConnectionNetworkFetchProducerTest extends AppTestCase {

	private final HttpURLConnectionNetworkFetchProducer producer =
			new HttpURLConnectionNetworkFetchProducer(new PooledByteBufferFactory(), new ByteArrayPool());

	/** The bytes handed to the consumer, or the Throwable given to onFailure. */
	private Object fetch(String url) throws InterruptedException {
		// Capacity two leaves room for a stray second callback, so that the isEmpty check below
		// catches it instead of add throwing on a full queue.
		final BlockingQueue<Object> result = new ArrayBlockingQueue<Object>(2);
		producer.produceResults(new Consumer<CloseableReference<PooledByteBuffer>>() {
			public void onNewResult(CloseableReference<PooledByteBuffer> newResult, boolean isLast) {
				// Only the last result carries bytes. An intermediate one is queued as a marker
				// string, which would fail the array comparison or the one-answer check.
				result.add(isLast ? newResult.get().getBytes().clone() : "not last");
			}

			public void onFailure(Throwable t) {
				result.add(t);
			}
		}, new ProducerContext(Uri.parse(url)));
		Object answer = result.poll(10, TimeUnit.SECONDS);
		// The short pause lets a late second callback arrive before the queue is checked for
		// exactly one answer.
		Thread.sleep(100);
		assertTrue("one answer only", result.isEmpty());
		return answer;
	}

	@Test
	public void imageBytesReachTheConsumerAndBadUrlsReachOnFailure() throws Exception {
		String url = server.baseUrl() + "files/img/ad-2.png";
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		InputStream in = new URL(url).openStream();
		for (int b = in.read(); b != -1; b = in.read()) {
			expected.write(b);
		}
		in.close();
		assertArrayEquals(expected.toByteArray(), (byte[]) fetch(url));
		assertTrue(fetch(server.baseUrl() + "files/img/ad-999.png") instanceof Throwable);
		assertTrue(fetch("no address") instanceof Throwable);
	}
}
