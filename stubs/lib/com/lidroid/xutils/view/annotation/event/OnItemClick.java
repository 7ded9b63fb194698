/* Stand-in for xUtils' @OnItemClick (xUtils is not served by any registry): ViewUtils.inject makes
 * the annotated method (AdapterView<?>, View, int, long) the item click listener of these views. */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
	int[] value();
}
