package com.pelredor.throrinstudio.android.common.libs.validator;

import android.content.Context;

/**
 * A validator for the text of a field; {@link Validate} shows {@link #getMessage()} as the
 * field's error when {@link #isValid(String)} fails.
 */
public abstract class AbstractValidator {

    protected Context mContext;
    protected String mErrorMessage;

    /**
     * Context and message are kept for subclasses. getMessage returns this message unchanged.
     */
    public AbstractValidator(Context context, String errorMessage) {
        mContext = context;
        mErrorMessage = errorMessage;
    }

    /**
     * Checks the text of the field.
     *
     * @param source the field's text
     * @return true when the text passes
     * @throws ValidatorException when the check itself cannot be made
     */
    public abstract boolean isValid(String source) throws ValidatorException;

    /**
     * The message shown when the text does not pass.
     */
    public String getMessage() {
        return mErrorMessage;
    }
}
