/* Stand-in for Fresco's Consumer (the 0.1-era image pipeline, not served by any registry): what
 * a producer hands its result or its failure to. */
package com.facebook.imagepipeline.producers;

public interface Consumer<T> {

	void onNewResult(T newResult, boolean isLast);

	/**
	 * Fresco's Consumer also has onCancellation.
	 */
	void onFailure(Throwable t);
}
