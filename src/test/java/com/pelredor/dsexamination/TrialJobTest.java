/*
 * Checks trial entry: btnTry lists exactly three courses, and choosing one opens the main screen
 * with a user whose id is "0" and whose subject fields match the choice.
 */
package com.pelredor.dsexamination;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListAdapter;

import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.control.db.User;
import com.pelredor.dsexamination.ui.activity.MainActivity;
import com.pelredor.dsexaminationyao.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TrialJobTest extends AppTestCase {

	@Test
	public void trialChoosesACourseOfThisAppAndOpensMainScreen() throws Exception {
		Activity login = launch();
		click(login, R.id.btnTry);
		ListAdapter items = ((AlertDialog) dialog()).getListView().getAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < items.getCount(); i++) {
			// Building "a;b;c;" checks the names, their count and their order in one assertion.
			names.append(items.getItem(i)).append(';');
		}
		assertEquals("药学(士);药学(师);主管药师;", names.toString());
		// choose taps the item and settles the looper before the next screen is read.
		RegisterJobTest.choose("药学(师)");

		assertTrue(next(login) instanceof MainActivity);
		User user = MyApplication.getmInstance().getCurrentUser();
		assertEquals("0", user.getUserId());
		// The test expects subject "22" for 药学(师).
		assertEquals("22", user.getSubject());
		assertEquals("药学(师)", user.getSubjectName());
	}
}
