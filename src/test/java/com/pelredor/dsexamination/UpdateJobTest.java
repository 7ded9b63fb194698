/*
 * Checks the version check on the login screen. In the first test the server offers 2.0; accepting
 * starts a download that must end with the failure toast, progress at its maximum, no apk left
 * behind and no activity started. The second test sets the installed version to 10.0 and expects
 * no offer. That holds only if versions are compared as numbers, since as text "10.0" sorts before
 * "2.0".
 */
package com.pelredor.dsexamination;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.pelredor.dsexamination.ui.activity.LoginActivity;
import com.pelredor.dsexaminationyao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateJobTest extends AppTestCase {

	@Test
	public void newerVersionIsOfferedAndForeignPackageRefused() throws Exception {
		// Mounted external storage is set before the screen starts the check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The login screen is started with the launcher intent.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
		settle();
		assertNotNull((TextView) login.findViewById(R.id.etUserName));
		AlertDialog offer = (AlertDialog) dialog();
		assertNotNull("no update offer", offer);
		assertTrue(texts(offer.getWindow().getDecorView()).contains("2.0"));

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the positive button, which shows the progress dialog.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The download runs off the main thread; polling every 30 ms for up to 10 s, while idling
		// the looper, lets its posted toast appear.
		long end = System.currentTimeMillis() + 10000;
		while (!"下载新版本失败".equals(toast()) && System.currentTimeMillis() < end) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("下载新版本失败", toast());
		// Progress at a non-zero maximum shows the whole file arrived before it was refused.
		assertTrue(progress.getMax() > 0);
		assertEquals(progress.getMax(), progress.getProgress());
		assertFalse(new File(login.getFilesDir(), "updata.apk").exists());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void versionsCompareByNumber() throws Exception {
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "10.0";
		Robolectric.buildActivity(LoginActivity.class).setup();
		settle();
		assertNull("2.0 is offered over 10.0", dialog());
	}
}
