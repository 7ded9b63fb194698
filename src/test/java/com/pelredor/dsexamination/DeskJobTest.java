/*
 * End-to-end tests of the study desk and the member gates, run against the stub server. They cover
 * collecting a question, the desk counts and the screen behind each entry, and the collected,
 * wrong, done, rate and not-covered lists opening practice. Each practice is checked for the
 * expected controller mode flag and questions. A non-member is refused. Most tests log in a fresh
 * member and build state either through the UI (submitPaper) or by calling the server directly.
 * Assertions read the shared answering controller, the local DbService and the on-screen texts.
 */
package com.pelredor.dsexamination;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.control.answerquestion.AnswerQuestionController;
import com.pelredor.dsexamination.control.db.DbService;
import com.pelredor.dsexamination.control.domin.KnowCollected;
import com.pelredor.dsexamination.ui.activity.AnswerQuestionActivity;
import com.pelredor.dsexamination.ui.activity.BaseTitleBarActivity;
import com.pelredor.dsexamination.ui.activity.CollectedQuestionActivity;
import com.pelredor.dsexamination.ui.activity.CorrectOrErrorRateActivity;
import com.pelredor.dsexamination.ui.activity.MyDeskActivity;
import com.pelredor.dsexamination.ui.activity.NotCoveredActivity;
import com.pelredor.dsexamination.ui.activity.QuestionsListActivity;
import com.pelredor.dsexamination.ui.activity.WrongQuestionActivity;
import com.pelredor.dsexaminationyao.R;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeskJobTest extends AppTestCase {

	/**
	 * The controller that the answering screens use; tests read its flag and questions after each
	 * navigation.
	 */
	private static AnswerQuestionController controller() {
		return MyApplication.getmInstance().getAnswerQuestionController();
	}

	private static String userId() {
		return MyApplication.getmInstance().getCurrentUser().getUserId();
	}

	/**
	 * A raw GET on the stub's DataInterface that returns the whole body, so tests can set or
	 * inspect server state without the app.
	 */
	private static String call(String action) throws Exception {
		InputStream in = new URL(server.baseUrl() + "DataInterface/" + action).openStream();
		String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return answer;
	}

	/**
	 * Only the position matters; the view is null and the id is 0.
	 */
	private static void tapItem(Activity activity, int listId, int position) {
		((AdapterView<?>) activity.findViewById(listId)).performItemClick(null, position, 0);
		settle();
	}

	/** Taps an option; a single choice moves on by itself 500 ms later. */
	private static void choose(Activity answering, int option) throws Exception {
		tapItem(answering, R.id.lvQuestion, option);
		// Waiting 600 ms outlasts the 500 ms auto-advance delay, and the following settle runs the
		// move that was posted.
		Thread.sleep(600);
		settle();
	}

	/**
	 * Opens the past-paper list from the main screen and returns the paper opened from the item at
	 * index.
	 */
	private Activity pastPaper(Activity main, int index) throws Exception {
		click(main, R.id.zhentiTraining);
		Activity list = next(main);
		tapItem(list, R.id.lvInformation, index);
		return next(list);
	}

	/** Paper 502 (1002 C, 1004 ABD, 1006 B, 1008 AC): 1002 answered wrong, 1006 right, submitted. */
	private void submitPaper(Activity main) throws Exception {
		Activity paper = pastPaper(main, 1);
		// The single-choice question 1002 moves on by itself to 1004, a multiple choice that
		// nextQuestion skips unanswered. The second choice therefore lands on 1006, leaving 1004
		// and 1008 unanswered at submission.
		choose(paper, 1);
		click(paper, R.id.nextQuestion);
		choose(paper, 2);
		click(paper, R.id.submit);
		// Confirms the submission dialog.
		clickInDialog("确定");
	}

	/**
	 * Opens My Desk, taps one entry and returns the screen that entry started.
	 */
	private Activity desk(Activity main, int entry) throws Exception {
		click(main, R.id.myDesk);
		MyDeskActivity desk = next(main);
		click(desk, entry);
		return next(desk);
	}

	@Test
	public void starCollectsAndUncollectsLocallyAndOnServer() throws Exception {
		Activity paper = pastPaper(loginAsMember(), 1);
		DbService db = DbService.getInstance(context);
		// The star acts on the paper's first question, 1002. Each tap is checked both locally and
		// in the server's collection list.
		click(paper, R.id.collection);
		assertTrue(db.isQuestionCollected("1002"));
		assertTrue(call("getCollectionQuestion.ashx?userId=" + userId()).contains("\"id\":\"1002\""));
		// A second tap undoes the collection in both places.
		click(paper, R.id.collection);
		assertFalse(db.isQuestionCollected("1002"));
		assertFalse(call("getCollectionQuestion.ashx?userId=" + userId()).contains("\"id\":\"1002\""));
	}

	@Test
	public void deskShowsCountsAndOpensEachEntry() throws Exception {
		Activity main = loginAsMember();
		// A simulated exam first asks for a course in a dialog; the first grid item is picked.
		click(main, R.id.simulatedExam);
		AlertDialog courses = (AlertDialog) dialog();
		((AdapterView<?>) courses.findViewById(R.id.dialog_course_grid)).performItemClick(null, 0, 0);
		settle();
		Activity exam = next(main);
		// One question is collected. Backing out and confirming leaves the exam as the single
		// undone paper, which gives the two counts of 1 on the desk.
		click(exam, R.id.collection);
		exam.onBackPressed();
		clickInDialog("是");

		click(main, R.id.myDesk);
		MyDeskActivity desk = next(main);
		assertEquals("1", ((TextView) desk.findViewById(R.id.tvUndonePaperNum)).getText().toString());
		assertEquals("1", ((TextView) desk.findViewById(R.id.tvCollectedQuestionNum)).getText().toString());
		int[] entries = {R.id.btnCollectedQuestion, R.id.btnWrongQuestion, R.id.btnDonePaper,
				R.id.btnHighestRateCorrect, R.id.btnLowestRateCorrect, R.id.btnNotCovered, R.id.btnUndonePaper};
		Class<?>[] opens = {CollectedQuestionActivity.class, WrongQuestionActivity.class, QuestionsListActivity.class,
				CorrectOrErrorRateActivity.class, CorrectOrErrorRateActivity.class, NotCoveredActivity.class,
				AnswerQuestionActivity.class};
		// All entries are clicked on the same desk. Each started intent is consumed to check its
		// target class, but it is never built into an activity.
		for (int i = 0; i < entries.length; i++) {
			click(desk, entries[i]);
			Intent intent = shadowOf(desk).getNextStartedActivity();
			assertEquals(opens[i].getName(), intent.getComponent().getClassName());
		}
		// Checked after the loop, so both assertions reflect the last entry clicked, the undone
		// paper.
		assertEquals(103, controller().getQuestionFlag());
		assertFalse(DbService.getInstance(context).isSavedUnFinishedQuestion());
	}

	@Test
	public void collectedQuestionsAreCountedPerPointAndPractised() throws Exception {
		Activity main = loginAsMember();
		// Collected directly on the server with type=1 before the desk opens, so the app must read
		// these collections from the server.
		for (String id : new String[]{"1001", "1002", "1003"}) {
			call("collectionQuestion.ashx?type=1&userId=" + userId() + "&questionId=" + id);
		}
		Activity collected = desk(main, R.id.btnCollectedQuestion);
		String shown = screen(collected);
		// Each knowledge point appears as its name line followed by its count line: 2 and 1 here,
		// 3 in total.
		assertTrue(shown, shown.contains("药物效应动力学\n2\n") && shown.contains("抗菌药物\n1\n"));
		assertEquals(3, DbService.getInstance(context).getCollectedQuestionNum());
		// The first row is captured before tapping, so the practice it opens can be compared with
		// it: mode 5, as many questions as the row's count, and its name on screen.
		KnowCollected row = (KnowCollected) ((AdapterView<?>) collected.findViewById(R.id.lvKnow)).getItemAtPosition(0);
		tapItem(collected, R.id.lvKnow, 0);
		Activity practice = next(collected);
		assertEquals(5, controller().getQuestionFlag());
		// row.num is a String, hence the size is turned into one.
		assertEquals(row.num, controller().getQuestions().size() + "");
		assertTrue(screen(practice).contains(row.name));
	}

	@Test
	public void wrongQuestionsAreTheOnesAnsweredWrong() throws Exception {
		Activity main = loginAsMember();
		submitPaper(main);
		Activity wrong = desk(main, R.id.btnWrongQuestion);
		// Only 1002 was answered wrong, so past-paper wrong practice holds one question; the
		// unanswered 1004 and 1008 are not counted.
		click(wrong, R.id.zhentiExamination);
		Activity practice = next(wrong);
		assertEquals(101, controller().getQuestionFlag());
		assertEquals(1, controller().getQuestions().size());
		assertEquals("1002", controller().getQuestion().getId());
		assertTrue(screen(practice).contains("错题练习"));
	}

	@Test
	public void donePaperIsListedAndReviewed() throws Exception {
		Activity main = loginAsMember();
		submitPaper(main);
		Activity done = desk(main, R.id.btnDonePaper);
		assertTrue(screen(done).contains("2022年药学(士)真题"));
		tapItem(done, R.id.lvInformation, 0);
		Activity review = next(done);
		assertEquals(102, controller().getQuestionFlag());
		// Review mode 102 loads all four questions of the paper, answered or not.
		assertEquals(4, controller().getQuestions().size());
		assertTrue(screen(review).contains("2022年药学(士)真题"));
	}

	@Test
	public void correctRatesFollowSubmittedAnswersAndPractiseAPoint() throws Exception {
		Activity main = loginAsMember();
		submitPaper(main);
		Activity highest = desk(main, R.id.btnHighestRateCorrect);
		// Rates are computed from the submitted answers and listed from highest to lowest.
		assertTrue(screen(highest), screen(highest).contains("解热镇痛药\n100%\n药物效应动力学\n0%\n"));
		((BaseTitleBarActivity) highest).contentView.getChildAt(0).performClick();
		settle();
		// Tapping the top row opens practice for that point: mode 1, chapter 2121, starting at
		// question 1005.
		next(highest);
		assertEquals(1, controller().getQuestionFlag());
		assertEquals("1005", controller().getQuestions().get(0).getId());
		assertEquals("2121", controller().getChapterID());
	}

	@Test
	public void notCoveredListsUnansweredPointsToPractise() throws Exception {
		Activity notCovered = desk(loginAsMember(), R.id.btnNotCovered);
		assertTrue(screen(notCovered).contains("片剂"));
		// The second unit is tapped, then the first choice in its dialog, which opens practice for
		// point 2111.
		tapItem(notCovered, R.id.lvUnitExam, 1);
		((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
		settle();
		next(notCovered);
		assertEquals(1, controller().getQuestionFlag());
		assertEquals("2111", controller().getQuestion().getKnowId());
		assertEquals("2111", controller().getChapterID());
	}

	@Test
	public void nonMembersAreStoppedAtTheGates() throws Exception {
		// A plain registered user who has not been made a member.
		Activity main = login(newUser(), "123456");
		Activity paper = pastPaper(main, 1);
		click(paper, R.id.collection);
		// The star is refused with a toast, and nothing is stored locally.
		assertEquals("请升级会员", toast());
		assertFalse(DbService.getInstance(context).isQuestionCollected("1002"));
		click(main, R.id.myDesk);
		MyDeskActivity desk = next(main);
		click(desk, R.id.btnCollectedQuestion);
		// The desk entry starts no screen and shows a members-only dialog instead.
		assertNull(shadowOf(desk).getNextStartedActivity());
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("只有会员才可以有使用该功能哦"));
	}
}
