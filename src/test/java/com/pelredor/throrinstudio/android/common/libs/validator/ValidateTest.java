/*
 * Checks that Validate runs its validators in order on the field's text and sets the message of
 * the first one that fails or throws as the EditText's error, clearing the error when all of them
 * pass.
 */
package com.pelredor.throrinstudio.android.common.libs.validator;

import android.content.Context;
import android.widget.EditText;

import com.pelredor.dsexamination.AppTestCase;
import com.pelredor.throrinstudio.android.common.libs.validator.validator.MockValidator;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ValidateTest extends AppTestCase {

	/**
	 * Accepts text of at least length characters; text with "?" throws a ValidatorException whose
	 * message must become the field error.
	 */
	private static AbstractValidator minLength(Context context, final int length, String message) {
		return new AbstractValidator(context, message) {
			@Override
			public boolean isValid(String source) throws ValidatorException {
				if (source.contains("?")) {
					throw new ValidatorException("无法检查");
				}
				return source.length() >= length;
			}
		};
	}

	@Test
	public void firstFailingValidatorSetsTheFieldError() {
		EditText field = new EditText(context);
		Validate validate = new Validate(field);
		validate.addValidator(new MockValidator(context));
		validate.addValidator(minLength(context, 2, "太短"));
		validate.addValidator(minLength(context, 4, "不够长"));

		field.setText("a");
		assertFalse(validate.isValid());
		assertEquals("太短", field.getError().toString());
		// abc passes the 2-character check but not the 4-character one, so the second message
		// shows.
		field.setText("abc");
		assertFalse(validate.isValid());
		assertEquals("不够长", field.getError().toString());
		field.setText("ab?");
		assertFalse(validate.isValid());
		assertEquals("无法检查", field.getError().toString());
		field.setText("abcd");
		assertTrue(validate.isValid());
		assertNull(field.getError());

		Validate onlyMock = new Validate(field);
		onlyMock.addValidator(new MockValidator(context));
		// MockValidator accepts even empty text.
		field.setText("");
		assertTrue(onlyMock.isValid());
		assertNull(field.getError());
	}
}
