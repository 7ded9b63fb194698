/*
 * Checks the video rules end to end against the app's database and test server. It covers resumed
 * and queued downloads in FileDownloader, the mobile-network prompt and file check in the video
 * list, and XOR decoding and sampled MD5 in EncryptFile and MD5Util. It also covers ranged HTTP
 * answers from StreamMediaServer, an import that cannot move its file, and play progress saved
 * when the player stops. The static helpers build seeded random bytes and write or read files, and
 * video() inserts the VideoItem row that each test then drives through the real classes. Download
 * status is read straight from the rows: here 1 is waiting, 3 finished and 4 failed.
 */
package com.pelredor.dsexamination;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.VideoView;

import com.galvivia.dsexamination.activity.CourseListActivity;
import com.galvivia.dsexamination.activity.VideoListActivity;
import com.galvivia.dsexamination.activity.VideoViewActivity;
import com.galvivia.dsexamination.db.FileDownloadProgress;
import com.galvivia.dsexamination.db.FileDownloadProgressDao;
import com.galvivia.dsexamination.db.MyDatabase;
import com.galvivia.dsexamination.db.VideoItem;
import com.galvivia.dsexamination.db.VideoItemDao;
import com.galvivia.dsexamination.net.FileDownloader;
import com.galvivia.dsexamination.video.EncryptFile;
import com.galvivia.dsexamination.video.MD5Util;
import com.galvivia.dsexamination.video.MySocket;
import com.galvivia.dsexamination.video.StreamMediaServer;
import com.pelredor.dsexaminationyao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoRulesTest extends AppTestCase {

	/**
	 * The same size and seed always give the same bytes, because java.util.Random is deterministic
	 * for a given seed, so a test can rebuild exactly what it wrote.
	 */
	private static byte[] bytes(int size, int seed) {
		byte[] data = new byte[size];
		new Random(seed).nextBytes(data);
		return data;
	}

	/**
	 * Creates missing parent folders and overwrites any existing file; the MD5 checks rely on this
	 * when they rewrite the same file with changed bytes.
	 */
	private static File write(File file, byte[] data) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	private static byte[] read(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * Inserts the row at once with the given id, URL or path, and third value; the tests set that
	 * value to "-" or to the MD5 of a file on disk, and every other column gets a fixed default.
	 */
	private VideoItem video(long id, String path, String crmId) {
		VideoItem item = new VideoItem(id, 1, crmId, "v" + id, "0", "", "", 0, 0, path, "", 0, 0, null, 0, 0);
		MyDatabase.getDaoSession(context).getVideoItemDao().insert(item);
		return item;
	}

	@Test
	public void downloaderResumesSavedBlocksQueuesAndMarksFailures() throws Exception {
		VideoJobTest.wifi(context, true);
		String url = server.baseUrl() + "files/video/3001.dse";
		byte[] served = readAll(new URL(url).openStream());
		// Downloads land in the external files folder under "1", named after the file in the URL,
		// so 3001.dse here is the file the downloader resumes.
		File dir = new File(context.getExternalFilesDir(null), "1");
		// Every byte is 0x55 and the file is as long as the served one: a byte the downloader
		// skips keeps 0x55, and a byte it fetches takes the served value.
		byte[] marks = new byte[served.length];
		Arrays.fill(marks, (byte) 0x55);
		File resumed = write(new File(dir, "3001.dse"), marks);
		video(3001, url, "-");
		// One progress row per fifth of the file records bytes already done in that block: 1000 in
		// block 0, all of block 2, none elsewhere. With 5185 served bytes, block is 1037, so bytes
		// 0-999 and 2074-3110 must come out unchanged.
		int block = served.length / 5;
		for (int i = 0; i < 5; i++) {
			MyDatabase.getDaoSession(context).getFileDownloadProgressDao().insert(
					new FileDownloadProgress(null, 3001, i, i == 0 ? 1000 : i == 2 ? block : 0));
		}
		// Its URL names 9999.dse, and the test expects this download to end failed; the 3002.dse
		// written next is where 3003 downloads to, and 3003's row stores that file's MD5.
		video(3002, server.baseUrl() + "files/video/9999.dse", "-");
		File whole = write(new File(dir, "3002.dse"), bytes(served.length, 3));
		video(3003, server.baseUrl() + "files/video/3002.dse", MD5Util.getMD5(whole));

		FileDownloader downloader = FileDownloader.getInstance(context);
		// While 3001 is running, a second request returns false and leaves 3002 at status 1; it
		// runs afterwards and ends at 4, while 3001 ends at 3.
		assertTrue(downloader.downloadFile(3001));
		assertFalse(downloader.downloadFile(3002));
		VideoItemDao dao = MyDatabase.getDaoSession(context).getVideoItemDao();
		assertEquals(1, (int) dao.load(3002L).getDownloadStatus());
		VideoJobTest.awaitDownload(context, 3001);
		VideoJobTest.awaitDownload(context, 3002);
		assertEquals(3, (int) dao.load(3001L).getDownloadStatus());
		assertEquals(4, (int) dao.load(3002L).getDownloadStatus());
		byte[] got = read(resumed);
		// The result must equal the served file except in the ranges the progress rows marked
		// done, which keep 0x55; a full refetch would put served bytes there and fail the compare.
		byte[] expected = served.clone();
		System.arraycopy(marks, 0, expected, 0, 1000);
		System.arraycopy(marks, 2 * block, expected, 2 * block, block);
		assertArrayEquals(expected, got);
		// A finished download leaves no progress rows behind.
		assertEquals(0, MyDatabase.getDaoSession(context).getFileDownloadProgressDao().queryBuilder()
				.where(FileDownloadProgressDao.Properties.VideoId.eq(3001L)).count());

		// 3003's target file already matches the MD5 on its row, so it finishes at 3 and the file
		// keeps its bytes.
		byte[] before = read(whole);
		assertTrue(downloader.downloadFile(3003));
		assertEquals(3, (int) VideoJobTest.awaitDownload(context, 3003).getDownloadStatus());
		assertArrayEquals(before, read(whole));
	}

	@Test
	public void videoListAsksBeforeMobileDownloadAndRefusesAChangedFile() throws Exception {
		login(newUser(), "123456");
		VideoJobTest.wifi(context, false);
		Intent intent = new Intent(context, VideoListActivity.class).putExtra("stageId", 1L).putExtra("stageName", "基础精讲");
		VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
		settle();
		ListView list = (ListView) videos.findViewById(R.id.lvVideoList);
		// With Wi-Fi off, tapping the video passes through two dialogs: confirming the first opens
		// a second that warns of a non-WIFI network, and only confirming that one starts the
		// download of 3001.
		VideoJobTest.tap(list, "药理学总论");
		clickInDialog("确定");
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("当前为非WIFI网络环境，您确定要立即下载吗？"));
		clickInDialog("确定");
		VideoItem item = VideoJobTest.awaitDownload(context, 3001);
		assertEquals(3, (int) item.getDownloadStatus());

		// Writing the byte 1 at the start changes the downloaded file, so the next tap must show
		// the verification-failed dialog.
		RandomAccessFile file = new RandomAccessFile(new File(context.getExternalFilesDir(null), "1/" + item.getFileName()), "rw");
		file.write(1);
		file.close();
		VideoJobTest.tap(list, "药理学总论");
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("视频文件验证失败，请重新下载？"));
		// No activity is started, so the player is not opened for the changed file.
		assertNull(shadowOf(videos).getNextStartedActivity());
	}

	@Test
	public void encryptFileDecodesDseAtAnyOffsetAndMd5SamplesLargeFiles() throws Exception {
		File dir = Files.createTempDirectory("enc").toFile();
		byte[] plain = bytes(1037 * 5, 1);
		EncryptFile dse = new EncryptFile(write(new File(dir, "a.DSE"), plain));
		// The buffer is 10 bytes longer than the 5185-byte file, yet readRange returns 5185. The
		// name's upper-case .DSE is still decoded, each byte coming back as the stored byte XOR 5.
		byte[] all = new byte[plain.length + 10];
		assertEquals(plain.length, dse.readRange(all, 0));
		for (int i = 0; i < plain.length; i++) {
			assertEquals(plain[i] ^ 5, all[i]);
		}
		byte[] part = new byte[100];
		assertEquals(100, dse.readRange(part, 12));
		assertArrayEquals(Arrays.copyOfRange(all, 12, 112), part);
		// At an offset equal to the file length nothing is left, so the count is 0.
		assertEquals(0, dse.readRange(part, plain.length));
		// An .mp4 file is read back exactly as stored, with no XOR.
		EncryptFile mp4 = new EncryptFile(write(new File(dir, "a.mp4"), plain));
		assertEquals(100, mp4.readRange(part, 12));
		assertArrayEquals(Arrays.copyOfRange(plain, 12, 112), part);
		assertEquals("video/mp4", mp4.getMimeType());

		// For a small file MD5Util gives the middle 16 characters of the upper-case hex digest,
		// characters 8 to 23 of the 32.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(plain);
		StringBuilder hex = new StringBuilder();
		for (byte b : md5) {
			hex.append(String.format("%02X", b));
		}
		assertEquals(hex.substring(8, 24), MD5Util.getMD5(new File(dir, "a.mp4")));
		// For a 100000-byte file only samples are hashed: changing byte 30000 leaves the hash as
		// it was, while changing byte 55000 alters it. A missing file gives null.
		byte[] large = bytes(100000, 2);
		String hash = MD5Util.getMD5(write(new File(dir, "b"), large));
		large[30000]++;
		assertEquals(hash, MD5Util.getMD5(write(new File(dir, "b"), large)));
		large[55000]++;
		assertNotEquals(hash, MD5Util.getMD5(write(new File(dir, "b"), large)));
		assertNull(MD5Util.getMD5(new File(dir, "missing")));
	}

	@Test
	public void streamServerAnswersRangesWithDecodedBytesOnLoopback() throws Exception {
		File dir = Files.createTempDirectory("videos").toFile();
		// The stored file is the plain bytes XOR 20, so only decoded bytes match plain; 20740 is
		// the total length that Content-Range must report.
		byte[] plain = bytes(20740, 4);
		byte[] stored = plain.clone();
		for (int i = 0; i < stored.length; i++) {
			stored[i] ^= 20;
		}
		write(new File(dir, "7/v.dse"), stored);
		write(new File(dir, "7/a.mp4"), bytes(300, 5));
		// A v.dse in a sibling folder outside VideoDir, used by the path-escape request at the
		// end.
		write(new File(dir.getParentFile(), dir.getName() + "x/v.dse"), stored);
		// The static VideoDir is set before the server starts; request paths are given relative to
		// it.
		MySocket.VideoDir = dir.getPath();
		StreamMediaServer streamServer = new StreamMediaServer();
		streamServer.start();
		// All requests share one keep-alive connection, so each body must be read in full before
		// the next request, or its bytes would be taken for the next header.
		Socket socket = new Socket("127.0.0.1", StreamMediaServer.getPort());
		try {
			socket.setSoTimeout(5000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			String head = request(in, out, "/7/v.dse", "bytes=100-199");
			assertTrue(head, head.startsWith("HTTP/1.1 206") && head.contains("Content-Range: bytes 100-199/20740"));
			byte[] body = new byte[100];
			in.readFully(body);
			assertArrayEquals(Arrays.copyOfRange(plain, 100, 200), body);
			// A suffix range asks for the last 10 bytes, 20730 to 20739.
			head = request(in, out, "/7/v.dse", "bytes=-10");
			assertTrue(head.split("\r\n")[0], head.startsWith("HTTP/1.1 206") && head.contains("Content-Length: 10"));
			body = new byte[10];
			in.readFully(body);
			assertArrayEquals(Arrays.copyOfRange(plain, plain.length - 10, plain.length), body);
			// A shorter request after a longer one takes no Range left over from it.
			assertTrue(request(in, out, "/7/missing-video-name.dse", "bytes=0-99").startsWith("HTTP/1.1 404"));
			// The 404 just before must have carried no body, since this answer's header is read
			// straight after it.
			head = request(in, out, "/7/a.mp4", null);
			assertTrue(head, head.startsWith("HTTP/1.1 200") && head.contains("Content-Length: 300"));
			in.readFully(new byte[300]);
			// 30000 is past the 20740-byte end, so the range cannot be served and the answer is
			// 416.
			assertTrue(request(in, out, "/7/v.dse", "bytes=30000-").startsWith("HTTP/1.1 416"));
			// The path climbs out of VideoDir with ".."; the file exists there, yet the answer
			// must be 404.
			assertTrue(request(in, out, "/../" + dir.getName() + "x/v.dse", null).startsWith("HTTP/1.1 404"));
		} finally {
			// Closing the socket and stopping the server in finally frees the port even when an
			// assertion fails.
			socket.close();
			streamServer.stop();
		}
	}

	@Test
	public void importFromAnotherVolumeIsRefused() throws Exception {
		// /dev/shm is another volume than the app's folders: the file can't be moved from there
		File src = write(File.createTempFile("import", ".dse", new File("/dev/shm")), bytes(5000, 6));
		// The row's third value is the MD5 of the file to be imported.
		video(3005, "", MD5Util.getMD5(src));
		// A VIEW intent with the file's URI on the course list starts the import.
		Robolectric.buildActivity(CourseListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(src))).setup();
		assertEquals("无法导入视频文件:" + src.getName(), toast());
		VideoItemDao dao = MyDatabase.getDaoSession(context).getVideoItemDao();
		// The refused import leaves the status at 0, and the source file is still in place, as the
		// delete that follows shows.
		assertEquals(0, (int) dao.load(3005L).getDownloadStatus());
		assertTrue(src.delete());
	}

	@Test
	public void playerLeftWithHomeKeepsItsProgress() throws Exception {
		video(3005, "", "-");
		VideoItemDao dao = MyDatabase.getDaoSession(context).getVideoItemDao();
		ActivityController<VideoViewActivity> player = Robolectric.buildActivity(VideoViewActivity.class,
				new Intent(context, VideoViewActivity.class).putExtra("videoId", 3005L)).setup();
		VideoView view = (VideoView) player.get().findViewById(R.id.vv_videoview);
		// With a duration of 600000 ms, seeking to 120000 ms and then pausing and stopping must
		// save the position in seconds, 120, and set the study status to 1.
		shadowOf(view).setDuration(600000);
		view.seekTo(120000);
		player.pause().stop();
		assertEquals(120, (int) dao.load(3005L).getStudyPos());
		assertEquals(1, dao.load(3005L).getStudyStatus());
	}

	/** Sends a keep-alive GET on the connection and returns the answer's header lines. */
	private static String request(DataInputStream in, OutputStream out, String path, String range) throws Exception {
		out.write(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: keep-alive\r\n"
				+ (range == null ? "" : "Range: " + range + "\r\n") + "\r\n").getBytes("US-ASCII"));
		out.flush();
		// The header is read one byte at a time, so no byte after the blank line, where the body
		// starts, is taken from the stream; ISO-8859-1 maps each byte to one char.
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
			head.write(in.readUnsignedByte());
		}
		return head.toString("ISO-8859-1");
	}

	/**
	 * Reads until end of stream and closes the stream.
	 */
	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
