/*
 * Exercises the main screen and the screens it opens, each test logging in a new user first.
 * waitUntil sleeps and runs the looper through settle until a condition holds, so work finished on
 * other threads reaches the UI. The ad rotation, news paging, refresh and image checks depend on
 * this. The tests cover the shortcut buttons, the ad gallery and its dots, rotation stopping and
 * restarting with the home fragment, and joining a class and reading its notices. They also cover
 * the news list and detail page, the exam info list, advisory and feedback submission, and the
 * member upgrade path.
 */
package com.pelredor.dsexamination;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.ui.activity.AboutExaminationActivity;
import com.pelredor.dsexamination.ui.activity.AboutExaminationDetailActivity;
import com.pelredor.dsexamination.ui.activity.ClassNotificationActivity;
import com.pelredor.dsexamination.ui.activity.CourseAdvisoryActivity;
import com.pelredor.dsexamination.ui.activity.FeedbackActivity;
import com.pelredor.dsexamination.ui.activity.InformationActivity;
import com.pelredor.dsexamination.ui.activity.InformationDetailActivity;
import com.pelredor.dsexamination.ui.activity.MainActivity;
import com.pelredor.dsexamination.ui.activity.MemberServiceActivity;
import com.pelredor.dsexamination.ui.activity.MyAccountActivity;
import com.pelredor.dsexamination.ui.activity.MyClassActivity;
import com.pelredor.dsexamination.ui.activity.fragment.HomeFragment;
import com.pelredor.dsexaminationyao.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import medusa.theone.waterdroplistview.view.WaterDropListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenJobsTest extends AppTestCase {

	/** Runs the main looper until the condition holds (threads outside HttpUtils included). */
	static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// The condition is checked before each wait, so one that already holds returns at once.
		// After ten seconds of false results, the assertion fails with the given label.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
			settle();
		}
	}

	static boolean hasImage(ImageView view) {
		// An image view counts as loaded once any drawable is set on it.
		return view.getDrawable() != null;
	}

	@Test
	public void mainScreenShowsHomeAndReachesItsScreens() throws Exception {
		MainActivity main = login(newUser(), "123456");
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HomeFragment);
		assertTrue(screen(main).contains("单元练习"));
		// ids and screens are parallel arrays: clicking ids[i] must start screens[i], matched by
		// the class name of the started intent's component.
		int[] ids = {R.id.main_information, R.id.main_about_exam, R.id.main_course_advisory,
				R.id.main_feedback, R.id.main_my_account, R.id.main_my_class};
		Class<?>[] screens = {InformationActivity.class, AboutExaminationActivity.class,
				CourseAdvisoryActivity.class, FeedbackActivity.class, MyAccountActivity.class, MyClassActivity.class};
		for (int i = 0; i < ids.length; i++) {
			click(main, ids[i]);
			// getNextStartedActivity takes the recorded intent off the queue, so each click is
			// checked against its own start.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void homeShowsEachAdWithADotAndRotates() throws Exception {
		MainActivity main = login(newUser(), "123456");
		final Gallery gallery = (Gallery) main.findViewById(R.id.gallery_showimg);
		final RadioGroup dots = (RadioGroup) main.findViewById(R.id.rg_abs);
		// subject 21 sees the two ads for all subjects and its own one
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// The first dot starts checked, before any rotation.
		assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
		// Images load asynchronously, so the test waits until the first gallery item's image view
		// has a drawable.
		waitUntil("ad image", new Callable<Boolean>() {
			public Boolean call() {
				return gallery.getChildCount() > 0
						&& hasImage((ImageView) gallery.getChildAt(0).findViewById(R.id.iv_gallery_photo));
			}
		});
		waitUntil("rotation", new Callable<Boolean>() {
			public Boolean call() {
				return gallery.getSelectedItemPosition() > 0;
			}
		});
		// After a rotation, the dot at the selected position must be checked and the first dot no
		// longer, so the dots follow the gallery.
		assertTrue(((RadioButton) dots.getChildAt(gallery.getSelectedItemPosition())).isChecked());
		assertFalse(((RadioButton) dots.getChildAt(0)).isChecked());
	}

	@Test
	public void adRotationStopsWithTheHomeViewAndStartsWithItAgain() throws Exception {
		final MainActivity main = login(newUser(), "123456");
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		Gallery gallery = (Gallery) main.findViewById(R.id.gallery_showimg);
		// Detaching the home fragment and running the transaction at once removes its view. The
		// selected ad must then stay the same across a 3.5 second wait with the looper settled.
		main.getSupportFragmentManager().beginTransaction().detach(home).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		int shown = gallery.getSelectedItemPosition();
		Thread.sleep(3500);
		settle();
		assertEquals(shown, gallery.getSelectedItemPosition());

		// Reattaching brings the view back. The condition looks the gallery up again instead of
		// reusing the earlier reference.
		main.getSupportFragmentManager().beginTransaction().attach(home).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		settle();
		waitUntil("rotation again", new Callable<Boolean>() {
			public Boolean call() {
				return ((Gallery) main.findViewById(R.id.gallery_showimg)).getSelectedItemPosition() > 0;
			}
		});
	}

	@Test
	public void myClassFindsByNameJoinsAndListsNotices() throws Exception {
		MainActivity main = login(newUser(), "123456");
		click(main, R.id.main_my_class);
		MyClassActivity myClass = next(main);
		// A name with no match gives a toast. The toast record is then reset, so the next search
		// can be checked for showing no toast at all.
		type(myClass, R.id.className, "没有这个班");
		click(myClass, R.id.searchClass);
		assertEquals("未找到该班级", toast());
		ShadowToast.reset();
		type(myClass, R.id.className, "药学士冲刺一班");
		click(myClass, R.id.searchClass);
		assertNull(toast());
		// Joining is refused with an empty code, then with a wrong one, before the right code
		// succeeds and closes the class screen.
		click(myClass, R.id.btnJoinClass);
		assertEquals("请输入邀请码", toast());
		type(myClass, R.id.invitationCode, "654321");
		click(myClass, R.id.btnJoinClass);
		assertEquals("邀请码错误", toast());
		type(myClass, R.id.invitationCode, "123456");
		click(myClass, R.id.btnJoinClass);
		assertEquals("加入班级成功", toast());
		assertTrue(myClass.isFinishing());

		// Once the user has joined, opening my class again finishes that screen at once and starts
		// the class notices screen instead.
		click(main, R.id.main_my_class);
		MyClassActivity again = next(main);
		assertTrue(again.isFinishing());
		ClassNotificationActivity notices = next(again);
		assertTrue(screen(notices).contains("药学士冲刺一班班级通知"));
		ListView list = (ListView) notices.findViewById(R.id.lvInformation);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 opens the second notice, whose title and body must appear on the detail
		// screen.
		list.performItemClick(null, 1, 1);
		AboutExaminationDetailActivity detail = next(notices);
		String shown = screen(detail);
		assertTrue(shown, shown.contains("第一次模拟考试通知") && shown.contains("请于本周日前完成一次模拟考试并提交答案。"));
	}

	@Test
	public void newsListRefreshesLoadsMoreAndOpensDetailWithImage() throws Exception {
		MainActivity main = login(newUser(), "123456");
		click(main, R.id.main_information);
		InformationActivity news = next(main);
		final WaterDropListView list = (WaterDropListView) news.findViewById(R.id.waterdrop_listview);
		assertEquals(10, list.getAdapter().getCount());
		// scrolled to the end by the user: the list asks for page 2 (12 articles in all)
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// A touch-scroll state, then onScroll with first 0, visible 10 and total 10, puts the last
		// row on screen; the list must then load page 2.
		list.onScroll(list, 0, 10, 10);
		waitUntil("page 2", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 12;
			}
		});
		// pulled down at the top: back to page 1
		long t = SystemClock.uptimeMillis();
		// A down at y 10 and an up at y 600, 300 ms later, make a downward pull. The count
		// returning to ten shows that page 1 was reloaded.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 600, 0));
		waitUntil("refresh", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 10;
			}
		});
		// Position 2 opens the third article. Its body reaches the WebView through
		// loadDataWithBaseURL, which the shadow records.
		list.performItemClick(null, 2, 2);
		final InformationDetailActivity detail = next(news);
		assertTrue(screen(detail).contains("信息快讯"));
		WebView page = (WebView) detail.findViewById(R.id.hongdong_webview);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("药学(士)考试包括基础知识"));
		waitUntil("article image", new Callable<Boolean>() {
			public Boolean call() {
				return hasImage((ImageView) detail.findViewById(R.id.daimajia_slider_image));
			}
		});
	}

	@Test
	public void newsPulledWithoutNetworkSaysSoEachTime() throws Exception {
		MainActivity main = login(newUser(), "123456");
		click(main, R.id.main_information);
		InformationActivity news = next(main);
		WaterDropListView list = (WaterDropListView) news.findViewById(R.id.waterdrop_listview);
		// Mobile and wifi are both marked disconnected in the shadow connectivity manager, so the
		// app sees no network.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		// Pulling twice, with the toast record reset each time, checks that the warning appears on
		// every pull and that the list keeps its ten articles.
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 600, 0));
			waitUntil("no network toast", new Callable<Boolean>() {
				public Boolean call() {
					return "请检查网络连接".equals(toast());
				}
			});
		}
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void aboutTheExamListsTheMenuAndOpensDetail() throws Exception {
		MainActivity main = login(newUser(), "123456");
		click(main, R.id.main_about_exam);
		AboutExaminationActivity about = next(main);
		ListView list = (ListView) about.findViewById(R.id.lvInformation);
		// The exam info list has four rows; position 2 opens the entry on exam time.
		assertEquals(4, list.getAdapter().getCount());
		list.performItemClick(null, 2, 2);
		AboutExaminationDetailActivity detail = next(about);
		String shown = screen(detail);
		assertTrue(shown, shown.contains("考试时间") && shown.contains("每科考试时间为90分钟"));
	}

	@Test
	public void courseAdvisoryIsSent() throws Exception {
		MainActivity main = login(newUser(), "123456");
		click(main, R.id.main_course_advisory);
		CourseAdvisoryActivity advisory = next(main);
		// Empty text gives a toast and leaves the screen open; with text, submission shows success
		// and finishes the screen.
		click(advisory, R.id.btnSubmit);
		assertEquals("请输入咨询内容", toast());
		assertFalse(advisory.isFinishing());
		type(advisory, R.id.etFeedback, "冲刺班什么时候开课？");
		click(advisory, R.id.btnSubmit);
		assertEquals("提交成功", toast());
		assertTrue(advisory.isFinishing());
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() throws Exception {
		MainActivity main = login(newUser(), "123456");
		click(main, R.id.main_feedback);
		FeedbackActivity feedback = next(main);
		click(feedback, R.id.btnFeedback);
		assertEquals("请输入反馈信息", toast());
		// No progress dialog may be left after empty feedback is refused.
		assertNull(dialog());
		type(feedback, R.id.etFeedback, "题目解析很详细");
		click(feedback, R.id.btnFeedback);
		assertEquals("提交成功", toast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void nonMemberIsOfferedUpgradeButActivationIsRefused() throws Exception {
		MainActivity main = login(newUser(), "123456");
		click(main, R.id.myDesk);
		Activity desk = next(main);
		// For a non-member, the wrong-questions button starts nothing and shows a dialog. The
		// dialog's upgrade button leads to the member service screen.
		click(desk, R.id.btnWrongQuestion);
		assertNull(shadowOf(desk).getNextStartedActivity());
		clickInDialog("升级会员");
		MemberServiceActivity member = next(desk);
		assertTrue(screen(member).contains("非会员"));
		click(member, R.id.member_activate);
		assertEquals("请输入激活码", toast());
		type(member, R.id.member_code, "ABCD-1234");
		// An invalid activation code keeps the screen at non-member and the application's member
		// flag false.
		click(member, R.id.member_activate);
		assertEquals("激活码无效", toast());
		assertTrue(screen(member).contains("非会员"));
		assertFalse(MyApplication.getmInstance().isMember());
	}
}
