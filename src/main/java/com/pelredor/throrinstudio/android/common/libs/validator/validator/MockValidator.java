/*
 * Validator that passes every input; it gives the superclass a fixed message because isValid never
 * fails.
 */
package com.pelredor.throrinstudio.android.common.libs.validator.validator;

import android.content.Context;

import com.pelredor.throrinstudio.android.common.libs.validator.AbstractValidator;

/**
 * Validator that accepts any value.
 */
public class MockValidator extends AbstractValidator {

    private static final String DEFAULT_ERROR_MESSAGE_RESOURCE = "NO ERROR";

    public MockValidator(Context context) {
        super(context, DEFAULT_ERROR_MESSAGE_RESOURCE);
    }

    @Override
    public boolean isValid(String source) {
        // Returns true for any source, including an empty string.
        return true;
    }
}
