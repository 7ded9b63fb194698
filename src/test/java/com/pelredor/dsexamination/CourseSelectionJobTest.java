/*
 * Checks the course selection screen. Its three grids list the expected subjects by group. Tapping
 * the third pharmacy subject and confirming finishes the screen with RESULT_OK and a "subject"
 * extra whose id is "23".
 */
package com.pelredor.dsexamination;

import android.app.Activity;
import android.widget.GridView;

import com.pelredor.dsexamination.control.domin.Subject;
import com.pelredor.dsexamination.ui.activity.CourseSelection;
import com.pelredor.dsexaminationyao.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CourseSelectionJobTest extends AppTestCase {

	/**
	 * Each name is followed by ';', so a grid with one subject gives "name;".
	 */
	private static String names(GridView grid) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.append(((Subject) grid.getAdapter().getItem(i)).getSubjectName()).append(';');
		}
		return out.toString();
	}

	@Test
	public void tappedSubjectIsReturnedAfterConfirming() throws Exception {
		// Built directly rather than through launch(), so no login or server account is needed.
		Activity choice = Robolectric.buildActivity(CourseSelection.class).setup().get();
		settle();
		GridView medicine = (GridView) choice.findViewById(R.id.course_medicine);
		assertEquals("护士执业资格;", names((GridView) choice.findViewById(R.id.course_nurse)));
		assertEquals("药学(士);药学(师);主管药师;", names(medicine));
		assertEquals("中医执业医师;", names((GridView) choice.findViewById(R.id.course_treatment)));

		// Position 2 is the third subject in the grid; the view is null and the id is 2.
		medicine.performItemClick(null, 2, 2);
		settle();
		clickInDialog("确认");
		// The result is read from the shadow because the confirmation finished the activity.
		assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
		Subject subject = (Subject) shadowOf(choice).getResultIntent().getSerializableExtra("subject");
		assertEquals("23", subject.getSubjectId());
	}
}
