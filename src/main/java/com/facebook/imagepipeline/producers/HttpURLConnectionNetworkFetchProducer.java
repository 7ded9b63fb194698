/*
 * Fetches image bytes over the network with HttpURLConnection on a fixed pool of three background
 * threads. newRequestState wraps the consumer and context in an NfpRequestState. fetchImage queues
 * a task that opens a connection to that state's URI and hands the response stream to
 * processResult. Any exception goes to onFailure instead, and the connection is disconnected once
 * the task ends, whether it succeeded or failed.
 */
package com.facebook.imagepipeline.producers;

import android.net.Uri;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.memory.ByteArrayPool;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpURLConnectionNetworkFetchProducer extends
        NetworkFetchProducer<NfpRequestState> {

    private static final int NUM_NETWORK_THREADS = 3;
    /**
     * Created once per producer instance, so all fetches share it; requests beyond three running
     * fetches wait in the pool's queue.
     */
    private final Executor mExecutor = Executors.newFixedThreadPool(NUM_NETWORK_THREADS);

    public HttpURLConnectionNetworkFetchProducer(
            PooledByteBufferFactory pooledByteBufferFactory,
            ByteArrayPool byteArrayPool) {
        super(pooledByteBufferFactory, byteArrayPool);
    }

    @Override
    protected NfpRequestState newRequestState(
            Consumer<CloseableReference<PooledByteBuffer>> consumer,
            ProducerContext context) {
        return new NfpRequestState(consumer, context);
    }

    @Override
    protected void fetchImage(final NfpRequestState requestState) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    Uri uri = requestState.getUri();
                    URL url = new URL(uri.toString());
                    conn = (HttpURLConnection) url.openConnection();
                    InputStream is = conn.getInputStream();
                    // The stream is handed over while the connection is still open; the finally
                    // block disconnects only after processResult returns.
                    processResult(requestState, is, 0, false);
                } catch (Exception e) {
                    // Catches any exception, such as a malformed URL or an I/O error raised by
                    // getInputStream.
                    onFailure(requestState, e, null);
                } finally {
                    // conn is still null if building the URL or opening the connection failed, so
                    // disconnect is skipped.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

}
