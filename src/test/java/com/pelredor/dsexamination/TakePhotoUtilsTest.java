package com.pelredor.dsexamination;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelredor.frame.dialog.TakePhotoUtils;
import com.pelredor.frame.crop.Crop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TakePhotoUtilsTest extends AppTestCase {

	/** The system's media store: a picked image's DATA column; a scanned file keeps its file Uri. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Returning true reports that the provider loaded.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns exactly one row whatever the projection; .../media/42 yields
			// "/sdcard/DCIM/42.jpg".
			MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
			return cursor;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Ignores the method and returns the file Uri of arg under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Writes change nothing and report no rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * JUnit makes a new instance for each test, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * The same shared instance is used in both tests.
	 */
	private final TakePhotoUtils utils = TakePhotoUtils.getTakePhotoUtils();

	@Test
	public void chooserDialogForwardsGalleryAndCameraAndCancelOnlyCloses() {
		final List<String> chosen = new ArrayList<String>();
		TakePhotoUtils.TakePhotoInterface callback = new TakePhotoUtils.TakePhotoInterface() {
			public void takePhotoFromGallery() {
				chosen.add("gallery");
			}

			public void takePhotoFromCamera() {
				chosen.add("camera");
			}
		};
		// The dialog is shown again each round because any button, cancel included, closes it.
		for (String button : new String[]{"从相册选择", "拍照", "取消"}) {
			utils.showDialog(activity, callback);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			clickInDialog(button);
			assertFalse(dialog.isShowing());
		}
		// Cancel adds nothing, and the order of the list proves which button fired which callback.
		assertEquals("[gallery, camera]", chosen.toString());
	}

	@Test
	public void galleryCameraAndCropIntentsAndTheirResults() {
		// Registered before any call, so the data Uri resolved by getPhotoPath below finds this
		// provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ShadowActivity shadow = shadowOf(activity);
		utils.picFromSD(activity, 1);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

		File dir = activity.getCacheDir();
		utils.photo(activity, 2, "shot.jpg", dir);
		ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
		assertEquals(2, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera writes to the given file name in the given directory.
		assertEquals(Uri.fromFile(new File(dir, "shot.jpg")), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		Uri picked = Uri.parse("content://media/external/images/media/42");
		utils.beginCrop(activity, picked, 3);
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals(3, crop.requestCode);
		assertEquals(Crop.ACTION_CROP, crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		// A 1:1 aspect ratio is requested, i.e. a square crop.
		assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
		assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop output is a fixed file named "cropped" in the cache directory.
		assertEquals(Uri.fromFile(new File(activity.getCacheDir(), "cropped")), output);
		// handleCrop returns the EXTRA_OUTPUT Uri of the crop result.
		assertEquals(output, utils.handleCrop(new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output)));

		// A result with a data Uri is resolved through the provider's DATA column.
		assertEquals("/sdcard/DCIM/42.jpg", utils.getPhotoPath(activity, new Intent().setData(picked)));
		// With no data Uri, only a "data" bitmap, getPhotoPath writes the bitmap and returns a
		// name relative to external storage.
		Intent thumbnail = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		String saved = utils.getPhotoPath(activity, thumbnail);
		assertTrue(saved, saved.startsWith("camare"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), saved).length() > 0);
	}
}
