/*
 * Exercises the video part: the my-courses list, download with an MD5 check, the purchase screen
 * of a paid video, playback through the local HTTP server, and the bought-courses list. openStage
 * navigates to a stage, row and tap find list rows by their text, awaitDownload polls the database
 * while running the main looper, and wifi sets the connectivity state. Videos 3001 and 3002 are
 * the rows loaded from MyDatabase.
 */
package com.pelredor.dsexamination;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.galvivia.dsexamination.activity.CourseListActivity;
import com.galvivia.dsexamination.activity.VideoListActivity;
import com.galvivia.dsexamination.activity.VideoPurchaseActivity;
import com.galvivia.dsexamination.activity.VideoViewActivity;
import com.galvivia.dsexamination.db.MyDatabase;
import com.galvivia.dsexamination.db.VideoItem;
import com.galvivia.dsexamination.net.FileDownloader;
import com.galvivia.dsexamination.video.MD5Util;
import com.galvivia.dsexamination.video.StreamMediaServer;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexaminationyao.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.DataInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoJobTest extends AppTestCase {

	/** 我的课程 on the main screen, then the stage with this name. */
	private VideoListActivity openStage(Activity main, String stage) throws Exception {
		// Assumes main is the screen with myClass, i.e. the one returned by login.
		click(main, R.id.myClass);
		CourseListActivity courses = next(main);
		ListView list = (ListView) courses.findViewById(R.id.lvCourseList);
		tap(list, stage);
		return next(courses);
	}

	static View row(View list, String text) {
		View view = find(list, text);
		assertTrue("no row " + text + " in " + texts(list), view != null);
		// Climbs from the text view to the child of a ListView. When list is itself a ListView, it
		// must be that list; otherwise, for example with a dialog's decor view, the first ListView
		// parent is accepted.
		while (!(view.getParent() instanceof ListView) || list instanceof ListView && view.getParent() != list) {
			view = (View) view.getParent();
		}
		return view;
	}

	static void tap(ListView list, String text) {
		View row = row(list, text);
		// The position comes from the row view, and the id passed is always 0.
		list.performItemClick(row, list.getPositionForView(row), 0);
		settle();
	}

	/** Waits for the download threads to end, running the main looper meanwhile. */
	static VideoItem awaitDownload(Context context, long id) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		VideoItem item;
		// Loops while the downloader is busy or the status is 1 or 2, for at most 30 s; a missing
		// row would throw NullPointerException on getDownloadStatus.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			item = MyDatabase.getDaoSession(context).getVideoItemDao().load(id);
		} while ((FileDownloader.getInstance(context).isDownloading() || item.getDownloadStatus() == 1 || item.getDownloadStatus() == 2)
				&& System.currentTimeMillis() < end);
		// One more idle delivers UI updates posted after the last poll.
		shadowOf(Looper.getMainLooper()).idle();
		return item;
	}

	static void wifi(Context context, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replaces the TYPE_WIFI info with a connected or disconnected state.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void tapOnAVideoDownloadsItWithItsMd5() throws Exception {
		wifi(context, true);
		VideoListActivity videos = openStage(login(newUser(), "123456"), "基础精讲");
		ListView list = (ListView) videos.findViewById(R.id.lvVideoList);
		tap(list, "药理学总论");
		// Confirms the dialog shown after tapping a video that is not yet downloaded.
		clickInDialog("确定");
		VideoItem item = awaitDownload(context, 3001);
		assertEquals(3, (int) item.getDownloadStatus());
		assertEquals("已下载", ((TextView) row(list, "药理学总论").findViewById(R.id.status)).getText().toString());
		// The file lives in subfolder "1" of the external files directory.
		File file = new File(context.getExternalFilesDir(null), "1/" + item.getFileName());
		assertEquals(150000, file.length());
		// The stored crmID must equal the MD5 of the downloaded file.
		assertEquals(item.getCrmID(), MD5Util.getMD5(file));
		// Progress rows are removed once the download completes.
		assertEquals(0, MyDatabase.getDaoSession(context).getFileDownloadProgressDao().count());
	}

	@Test
	public void paidVideoOpensThePurchaseScreenWhichStaysUnpaid() throws Exception {
		VideoListActivity videos = openStage(login(newUser(), "123456"), "冲刺串讲");
		tap((ListView) videos.findViewById(R.id.lvVideoList), "抗菌药物专题");
		VideoPurchaseActivity purchase = next(videos);
		String screen = screen(purchase);
		assertTrue(screen, screen.contains("抗菌药物专题") && screen.contains("价格：29"));
		click(purchase, R.id.purchase_buy);
		assertEquals("订单未支付，购买未完成", toast());
		assertFalse(purchase.isFinishing());
		// The refused payment leaves isBuy at 0 for 3002.
		assertEquals(0, (int) MyDatabase.getDaoSession(context).getVideoItemDao().load(3002L).getIsBuy());
	}

	@Test
	public void downloadedVideoPlaysThroughTheLoopbackServer() throws Exception {
		wifi(context, true);
		VideoListActivity videos = openStage(login(newUser(), "123456"), "基础精讲");
		ListView list = (ListView) videos.findViewById(R.id.lvVideoList);
		row(list, "药理学总论").performLongClick();
		settle();
		// The long press opens a dialog whose list holds "下载 药理学总论"; its row's parent is that
		// list.
		tap((ListView) row(dialog().getWindow().getDecorView(), "下载 药理学总论").getParent(), "下载 药理学总论");
		assertEquals(3, (int) awaitDownload(context, 3001).getDownloadStatus());
		// The flag is cleared so that the check below proves tapping a downloaded video verifies
		// the device again.
		MyApplication.getmInstance().setDeviceVerified(false);
		tap(list, "药理学总论");
		assertTrue(MyApplication.getmInstance().getDeviceVerified());
		VideoViewActivity player = next(videos);
		VideoView view = (VideoView) player.findViewById(R.id.vv_videoview);
		String url = shadowOf(view).getVideoURIString();
		// The port comes from StreamMediaServer and the path is folder 1 plus the video id with
		// ".dse".
		assertEquals("http://127.0.0.1:" + StreamMediaServer.getPort() + "/1/3001.dse", url);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("Connection", "close");
		assertEquals(200, connection.getResponseCode());
		byte[] head = new byte[32];
		new DataInputStream(connection.getInputStream()).readFully(head);
		connection.disconnect();
		// Read after disconnect, the header still gives the full 150000 bytes, the same as the
		// downloaded file.
		assertEquals(150000, connection.getContentLength());
		// The served bytes begin as an MP4 file: "ftyp" box brand "isom" at offset 4, and "mdat"
		// at offset 28.
		assertEquals("ftypisom", new String(head, 4, 8, "US-ASCII"));
		assertEquals("mdat", new String(head, 28, 4, "US-ASCII"));

		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Leaving playback with back sets the study status to 1.
		assertEquals(1, (int) MyDatabase.getDaoSession(context).getVideoItemDao().load(3001L).getStudyStatus());
		// The player's result is handed back manually, so the list refreshes its status text.
		shadowOf(videos).receiveResult(new Intent(videos, VideoViewActivity.class), Activity.RESULT_OK,
				shadowOf(player).getResultIntent());
		settle();
		assertEquals("正在学 (0%)", ((TextView) row(list, "药理学总论").findViewById(R.id.status)).getText().toString());
	}

	@Test
	public void myCoursesListStagesTheirVideosAndTheBoughtOnes() throws Exception {
		Activity main = login(newUser(), "123456");
		VideoListActivity videos = openStage(main, "基础精讲");
		String screen = screen(videos);
		assertTrue(screen, screen.contains("药理学总论") && screen.contains("45分钟") && screen.contains("未下载"));

		// Marks 3002 as bought for this user on the server, so the stage list shows it.
		server.buyVideo(MyApplication.getmInstance().getCurrentUser().getUserId(), "3002");
		click(main, R.id.myClass);
		CourseListActivity courses = next(main);
		assertTrue(screen(courses), screen(courses).contains("冲刺串讲\n总数：1"));
		click(courses, R.id.navRightImg);
		// The navRightImg popup holds the "已购买的课程" entry that opens the bought list.
		find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "已购买的课程").performClick();
		settle();
		VideoListActivity bought = next(courses);
		screen = screen(bought);
		assertTrue(screen, screen.contains("已购买的课程") && screen.contains("抗菌药物专题") && !screen.contains("药理学总论"));
	}
}
