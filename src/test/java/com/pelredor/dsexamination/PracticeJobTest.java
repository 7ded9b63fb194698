/*
 * Drives the answering screen through unit practice, the timed mock exam, past and pre-exam
 * papers, submission and the score report. The helpers read the AnswerQuestionController held by
 * the application and tap rows of the question list, whose first row is the header and last row
 * the analysis footer. stopClock cancels the controller's timer after each test. Assertions mix
 * screen text, the controller's answers and scores, the local progress table and what the server
 * reports back.
 */
package com.pelredor.dsexamination;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivia.dsexamination.db.MyDatabase;
import com.galvivia.dsexamination.db.UnitExercisesProgress;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.control.answerquestion.AnswerQuestionController;
import com.pelredor.dsexamination.control.domin.Question;
import com.pelredor.dsexamination.ui.activity.AnswerQuestionActivity;
import com.pelredor.dsexamination.ui.activity.AnswerScoreActivity;
import com.pelredor.dsexamination.ui.activity.QuestionsListActivity;
import com.pelredor.dsexamination.ui.activity.UnitActivity;
import com.pelredor.dsexamination.ui.widget.question.OptionView;
import com.pelredor.dsexaminationyao.R;

import org.junit.After;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9–13: unit practice, mock exam, past and pre-exam papers, answering, submit and score. */
public class PracticeJobTest extends AppTestCase {

	private AnswerQuestionController controller() {
		return MyApplication.getmInstance().getAnswerQuestionController();
	}

	@After
	public void stopClock() {
		// Cancelling after every test keeps a running exam clock from outliving the test that
		// started it.
		controller().cancelTiming();
	}

	private static void tap(AdapterView<?> list, int position) {
		// The row view is built by the adapter and passed with its position and id, so a listener
		// reading the clicked view gets a real one. settle then runs the resulting UI work.
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
		settle();
	}

	private static ListView questionList(Activity answer) {
		return (ListView) answer.findViewById(R.id.lvQuestion);
	}

	/** Taps the option row (1 = A) of the question on show. */
	private static void choose(Activity answer, int row) {
		tap(questionList(answer), row);
	}

	/** Waits for the move on to the next question that a single-choice tap schedules. */
	private static void moveOn() throws InterruptedException {
		// The sleep lets the delay pass in real time before settle runs the posted move.
		Thread.sleep(700);
		settle();
	}

	private static String header(Activity answer) {
		ListView list = questionList(answer);
		// Row 0 of the question list is the header, holding the number, the type and the question
		// text.
		return texts(list.getAdapter().getView(0, null, list));
	}

	private static View footer(Activity answer) {
		ListView list = questionList(answer);
		// The adapter's last row is the footer, which holds the analysis button and text.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** The colour of an option row's text: checked, right (analysis) or plain. */
	private static int color(Activity answer, int row) {
		ListView list = questionList(answer);
		ViewGroup option = (ViewGroup) list.getAdapter().getView(row, null, list);
		// The option row's second child is read as its text view.
		return ((TextView) option.getChildAt(1)).getCurrentTextColor();
	}

	private List<String> ids() {
		List<String> ids = new ArrayList<String>();
		for (Question q : controller().getQuestions()) {
			ids.add(q.getId());
		}
		return ids;
	}

	private static void swipe(View view, float fromX, float toX) {
		// A down, a midpoint move and an up along y 100 form a horizontal swipe. Going from 500 to
		// 50 moves to the next question, and from 50 to 500 goes back, as the answering test
		// shows.
		long t = System.currentTimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
		settle();
	}

	private static void menu(AnswerQuestionActivity answer, int item) {
		// The title bar's right image opens a popup, and the item is clicked in the latest popup
		// window Robolectric recorded.
		answer.titleBar.getNavRightImg().performClick();
		shadowOf(answer.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		settle();
	}

	private static String ask(String endpoint) throws Exception {
		InputStream in = new URL(server.baseUrl() + "DataInterface/" + endpoint).openStream();
		// The \A delimiter makes Scanner return the whole stream as one token.
		String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return answer;
	}

	private AnswerQuestionActivity unitChapterOne(Activity main) throws Exception {
		click(main, R.id.moduleExercise);
		UnitActivity unit = next(main);
		ListView chapters = (ListView) unit.findViewById(R.id.lvUnitExam);
		// Row 1 is the first chapter, whose label carries its count of 4 questions.
		assertTrue(texts(chapters.getAdapter().getView(1, null, chapters)).contains("第一章 药理学\n4题"));
		tap(chapters, 1);
		// Sequential practice is picked in the dialog that the chapter tap shows.
		clickInDialog("顺序练习");
		return next(unit);
	}

	private AnswerQuestionActivity paper(Activity main, int button, String list, int row) throws Exception {
		click(main, button);
		QuestionsListActivity papers = next(main);
		assertTrue(screen(papers), screen(papers).contains(list));
		tap((AdapterView<?>) papers.findViewById(R.id.lvInformation), row);
		return next(papers);
	}

	@Test
	public void unitPracticeOpensTheChapterAndResumesAfterTheLastAnswered() throws Exception {
		Activity main = login(newUser(), "123456");
		AnswerQuestionActivity answer = unitChapterOne(main);
		// Flag 1 marks unit practice. The mock exam gives 2, past papers 3, pre-exam papers 4, and
		// a resumed saved paper 103.
		assertEquals(1, controller().getQuestionFlag());
		assertEquals(Arrays.asList("1001", "1002", "1003", "1004"), ids());
		assertTrue(screen(answer).contains("药物效应动力学"));
		assertTrue(header(answer).contains("1/4题【单项选择】药物的治疗指数是指"));

		// Answering question 1 stores a progress row: subject 21, chapter 211, last id 1001, one
		// finished. Reopening the chapter then starts after 1001, so the list holds three
		// questions and the header reads 1/3.
		choose(answer, 2);
		moveOn();
		UnitExercisesProgress progress = MyDatabase.getDaoSession(answer).getUnitExercisesProgressDao().loadAll().get(0);
		assertEquals("21", progress.getSubjectId());
		assertEquals("211", progress.getChapterID());
		assertEquals("1001", progress.getLastQuestionId());
		assertEquals(1, (int) progress.getFinishCount());

		AnswerQuestionActivity again = unitChapterOne(main);
		assertEquals(Arrays.asList("1002", "1003", "1004"), ids());
		assertTrue(header(again).contains("1/3题"));
	}

	@Test
	public void mockExamIsTimedAndASavedPaperResumes() throws Exception {
		Activity main = login(newUser(), "123456");
		click(main, R.id.simulatedExam);
		// The mock exam first asks for a course in a dialog; grid cell 0 picks the first course.
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("基础知识\n专业知识"));
		tap((AdapterView<?>) dialog().findViewById(R.id.dialog_course_grid), 0);
		AnswerQuestionActivity answer = next(main);
		assertEquals(2, controller().getQuestionFlag());
		assertEquals(6, ids().size());
		assertTrue(screen(answer).contains("模拟练习(基础知识)"));
		// Every question of this mock exam belongs to big question 2101.
		for (Question q : controller().getQuestions()) {
			assertEquals("2101", q.getBigQuesID());
		}

		View pause = answer.findViewById(R.id.pause);
		// While paused, the shown time must stay the same across 1.3 s; after resuming, it must
		// grow.
		pause.performClick();
		long paused = controller().getShowTime();
		Thread.sleep(1300);
		settle();
		assertEquals(paused, controller().getShowTime());
		pause.performClick();
		Thread.sleep(1300);
		settle();
		assertTrue(controller().getShowTime() > paused);

		List<String> order = ids();
		Question first = controller().getQuestion();
		// Each letter of the correct answer maps to its option row: 'A' gives row 1, 'C' gives row
		// 3.
		for (char letter : first.getAnswer().toCharArray()) {
			choose(answer, letter - 'A' + 1);
		}
		moveOn();
		click(answer, R.id.nextQuestion);
		int at = controller().getPosition();
		// Backing out of an unfinished paper offers to save it. Continuing later must restore flag
		// 103, the question order, the position, the first answer with its score, and the checked
		// option.
		answer.onBackPressed();
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("您未完成该试卷，是否保存本次做题纪录"));
		clickInDialog("是");
		assertTrue(answer.isFinishing());

		click(main, R.id.simulatedExam);
		clickInDialog("继续作答");
		AnswerQuestionActivity resumed = next(main);
		assertEquals(103, controller().getQuestionFlag());
		assertEquals(order, ids());
		assertEquals(at, controller().getPosition());
		assertTrue(header(resumed).contains((at + 1) + "/6题"));
		assertEquals(Integer.parseInt(first.getScore()), controller().getAnswerScore()[0]);
		assertEquals(first.getAnswer(), controller().getAnswers()[0]);
		assertTrue(controller().getQuestions().get(0).getOptions().get(first.getAnswer().charAt(0) - 'A').isChecked());
	}

	@Test
	public void pastAndPreExamPapersOpenTimedWithoutPause() throws Exception {
		// Pre-exam papers refuse non-members, as the last test shows, so this test logs in as a
		// member.
		Activity main = loginAsMember();
		AnswerQuestionActivity past = paper(main, R.id.zhentiTraining, "2023年药学(士)真题(一)\n来源：2023年全国卫生专业技术资格考试\n2022年药学(士)真题", 1);
		assertEquals(3, controller().getQuestionFlag());
		assertEquals(Arrays.asList("1002", "1004", "1006", "1008"), ids());
		assertTrue(screen(past).contains("真题训练(2022年药学(士)真题)"));
		// Both paper kinds hide the pause button.
		assertEquals(View.GONE, past.findViewById(R.id.pause).getVisibility());

		AnswerQuestionActivity pre = paper(main, R.id.denseExamQuestions, "考前密卷(一)", 0);
		assertEquals(4, controller().getQuestionFlag());
		assertEquals(Arrays.asList("1002", "1006", "1010", "1012"), ids());
		assertTrue(screen(pre).contains("考前密题(考前密卷(一))"));
		assertEquals(View.GONE, pre.findViewById(R.id.pause).getVisibility());
	}

	@Test
	public void answeringChoosesMovesJumpsAndShowsAnalysis() throws Exception {
		AnswerQuestionActivity answer = unitChapterOne(login(newUser(), "123456"));
		// A on question 1 moves on to 2. Going back and tapping B replaces the choice, leaving A
		// plain and B checked.
		choose(answer, 1);
		moveOn();
		assertTrue(header(answer).contains("2/4题"));
		click(answer, R.id.previousQuestion);
		assertTrue(header(answer).contains("1/4题"));
		choose(answer, 2);
		assertEquals(OptionView.COLOR_TEXT, color(answer, 1));
		assertEquals(OptionView.COLOR_CHECKED, color(answer, 2));
		assertEquals("B", controller().getAnswer());
		moveOn();
		assertTrue(header(answer).contains("2/4题"));
		choose(answer, 1);
		moveOn();
		assertTrue(header(answer).contains("3/4题"));

		// Swiping left from question 3 shows question 4, a multiple choice whose taps add up to
		// ABD without moving on.
		swipe(questionList(answer), 500, 50);
		assertTrue(header(answer).contains("4/4题【多项选择】"));
		choose(answer, 1);
		choose(answer, 2);
		choose(answer, 4);
		assertEquals("ABD", controller().getAnswer());
		assertEquals(OptionView.COLOR_CHECKED, color(answer, 1));
		click(answer, R.id.nextQuestion);
		assertEquals("没有下一题了", toast());
		assertTrue(header(answer).contains("4/4题"));
		// The score array reads 1, -1, 0 and 2 for questions 1 to 4; question 3 was skipped by the
		// swipe.
		assertTrue(Arrays.equals(new int[] {1, -1, 0, 2}, controller().getAnswerScore()));
		swipe(questionList(answer), 50, 500);
		assertTrue(header(answer).contains("3/4题"));

		click(answer, R.id.answerCard);
		Activity card = next(answer);
		// The answer card's first cell closes the card and jumps back to question 1.
		tap((AdapterView<?>) card.findViewById(R.id.gvAnswerCard), 0);
		assertTrue(card.isFinishing());
		assertTrue(header(answer).contains("1/4题"));
		View footer = footer(answer);
		// The analysis stays hidden until its button is pressed, then shows reference answer B.
		assertEquals(View.GONE, footer.findViewById(R.id.questionAnalyse).getVisibility());
		footer.findViewById(R.id.btnAnalyse).performClick();
		assertEquals(View.VISIBLE, footer.findViewById(R.id.questionAnalyse).getVisibility());
		assertTrue(texts(footer).contains("参考答案：B\n治疗指数为半数致死量"));

		click(answer, R.id.nextQuestion);
		// Restart returns to question 1, clears every answer and score, and leaves option B plain
		// again.
		menu(answer, R.id.restart);
		assertTrue(header(answer).contains("1/4题"));
		for (String given : controller().getAnswers()) {
			assertEquals("", given);
		}
		assertTrue(Arrays.equals(new int[4], controller().getAnswerScore()));
		assertEquals(OptionView.COLOR_TEXT, color(answer, 2));

		// Sprint mode disables submit and colours option B as right. Taps are ignored, so the
		// answer stays empty.
		menu(answer, R.id.sprint);
		assertTrue(screen(answer).contains("冲刺模式"));
		assertFalse(answer.findViewById(R.id.submit).isEnabled());
		assertEquals(OptionView.COLOR_RIGHT, color(answer, 2));
		choose(answer, 3);
		assertEquals("", controller().getAnswer());
	}

	@Test
	public void submitSendsTheAnswersAndShowsTheReport() throws Exception {
		Activity main = loginAsMember();
		String userId = MyApplication.getmInstance().getCurrentUser().getUserId();
		AnswerQuestionActivity answer = paper(main, R.id.zhentiTraining, "2022年药学(士)真题", 1);
		// Answers given: C for question 1, AB for question 2, none for question 3 after two next
		// clicks, and AC for question 4. The controller totals these as 3.
		choose(answer, 3);
		moveOn();
		choose(answer, 1);
		choose(answer, 2);
		click(answer, R.id.nextQuestion);
		click(answer, R.id.nextQuestion);
		choose(answer, 1);
		choose(answer, 3);
		assertEquals(3, controller().getScore());

		// With a question unanswered, submit asks for confirmation. After it, the report shows 2
		// right out of 4, and the server lists a 3/6 score with question 1004 among the wrong
		// ones.
		click(answer, R.id.submit);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("还有题目未作答，确定提交？"));
		clickInDialog("确定");
		AnswerScoreActivity report = next(answer);
		assertTrue(screen(report).contains("共4道题，您答对了\n2\n道"));
		assertTrue(ask("getFinishedQuestionList.ashx?userId=" + userId).contains("得分 3/6"));
		assertTrue(ask("getWrongQuestion.ashx?type=3&courseID=21&userId=" + userId).contains("1004"));

		AdapterView<?> cards = (AdapterView<?>) report.findViewById(R.id.gvAnswerScore);
		assertEquals(4, cards.getAdapter().getCount());
		// The second report card closes the report and shows question 2 with its reference answer
		// ABD.
		tap(cards, 1);
		assertTrue(report.isFinishing());
		assertTrue(header(answer).contains("2/4题"));
		assertTrue(texts(footer(answer)).contains("参考答案：ABD"));
	}

	@Test
	public void nonMembersGetNoPreExamPaperAndSendNoAnswers() throws Exception {
		Activity main = login(newUser(), "123456");
		String userId = MyApplication.getmInstance().getCurrentUser().getUserId();
		// For a non-member, the pre-exam paper row shows a members-only dialog and starts nothing.
		click(main, R.id.denseExamQuestions);
		QuestionsListActivity papers = next(main);
		tap((AdapterView<?>) papers.findViewById(R.id.lvInformation), 0);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("只有会员才可以有使用该功能哦"));
		assertNull(shadowOf(papers).getNextStartedActivity());

		AnswerQuestionActivity answer = paper(main, R.id.zhentiTraining, "2022年药学(士)真题", 1);
		// A non-member can still answer and see a report, but the server's finished list gains no
		// 2022 paper.
		choose(answer, 3);
		click(answer, R.id.submit);
		clickInDialog("确定");
		assertTrue(screen(next(answer)).contains("共4道题，您答对了\n1\n道"));
		assertFalse(ask("getFinishedQuestionList.ashx?userId=" + userId).contains("2022"));
	}
}
