/* Stand-in for xUtils' @ViewInject (xUtils is not served by any registry): ViewUtils.inject sets
 * the annotated field to root.findViewById(value). */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/**
	 * No parentId, unlike xUtils.
	 */
	int value();
}
