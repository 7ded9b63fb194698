package com.pelredor.throrinstudio.android.common.libs.validator;

/**
 * An abstract class representing a validate for a {@link android.widget.TextView}.
 */
public abstract class AbstractValidate {

    /**
     * Is the field valid, according to the validator and its validators.
     *
     * @return Boolean indicating field validity
     */
    public abstract boolean isValid();
}
