/*
 * Checks one TextView's current text against its validators in the order they were added and
 * reports the first failure as the view's error. A validator that returns false sets its own
 * message; a ValidatorException sets the exception's message instead. Passing every validator, or
 * having none, clears the error and returns true.
 */
package com.pelredor.throrinstudio.android.common.libs.validator;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Validate specifying common methods for manage {@link AbstractValidator}.
 */
public class Validate extends AbstractValidate {

    private TextView mSourceView;
    private List<AbstractValidator> mValidators = new ArrayList<>();

    public Validate(TextView sourceView) {
        mSourceView = sourceView;
    }

    public void addValidator(AbstractValidator validator) {
        mValidators.add(validator);
    }

    @Override
    public boolean isValid() {
        for (AbstractValidator aValidator : mValidators) {
            try {
                // The text is read again for each validator, and the first failure returns at
                // once, so later validators do not run.
                if (!aValidator.isValid(mSourceView.getText().toString())) {
                    mSourceView.setError(aValidator.getMessage());
                    return false;
                }
            } catch (ValidatorException e) {
                e.printStackTrace();
                mSourceView.setError(e.getMessage());
                return false;
            }
        }

        mSourceView.setError(null);
        return true;
    }

    public TextView getSource() {
        return mSourceView;
    }
}
