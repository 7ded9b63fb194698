package com.pelredor.throrinstudio.android.common.libs.validator;

/**
 * Thrown by a validator that cannot check the text; {@link Validate} shows its message as the
 * field's error.
 */
public class ValidatorException extends Exception {

    /**
     * A fixed serial version keeps serialized instances compatible while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    public ValidatorException(String message) {
        super(message);
    }
}
