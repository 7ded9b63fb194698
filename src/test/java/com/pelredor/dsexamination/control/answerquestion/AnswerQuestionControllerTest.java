/*
 * Drives AnswerQuestionController with four-option questions and a proxy in place of its
 * AnswerQuestion listener. It checks per-question scores, totals, counts and the order of
 * navigation callbacks. In getAnswerScore a question gets its score when right, -1 when wrong and
 * 0 when unanswered, and only right answers add to the total.
 */
package com.pelredor.dsexamination.control.answerquestion;

import com.pelredor.dsexamination.control.domin.Options;
import com.pelredor.dsexamination.control.domin.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Scoring and moving in AnswerQuestionController (its Handler needs a main looper). */
@RunWith(RobolectricTestRunner.class)
public class AnswerQuestionControllerTest {

	/**
	 * Holds each listener call as the method name, plus the id of its first argument's Question
	 * when it has arguments.
	 */
	private final List<String> calls = new ArrayList<String>();

	private static Question question(String id, String answer, String score, String checked) {
		Question q = new Question();
		q.setId(id);
		q.setAnswer(answer);
		q.setScore(score);
		List<Options> options = new ArrayList<Options>();
		for (String no : new String[] {"A", "B", "C", "D"}) {
			Options o = new Options();
			o.setOptionNo(no);
			o.setChecked(checked.contains(no));
			options.add(o);
		}
		q.setOptions(options);
		return q;
	}

	/**
	 * The proxy implements AnswerQuestion, records every call in calls and returns null.
	 */
	private AnswerQuestionController controller(Question... questions) {
		AnswerQuestionController c = new AnswerQuestionController();
		c.setAnQuestion((AnswerQuestionController.AnswerQuestion) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {AnswerQuestionController.AnswerQuestion.class},
				(proxy, method, args) -> {
					calls.add(method.getName() + (args == null ? "" : " " + ((Question) args[0]).getId()));
					return null;
				}));
		c.setQuestions(Arrays.asList(questions));
		return c;
	}

	/**
	 * Scores the given answer for the question at that position and replaces any earlier score for
	 * it.
	 */
	private static void answer(AnswerQuestionController c, int position, String given) {
		c.setPosition(position);
		c.setAnswer(given);
		c.computeScoreCurrentQuestion();
	}

	@Test
	public void scoresRightWrongAndEmptyAnswersAndStopsAtTheEnds() {
		AnswerQuestionController c = controller(question("1", "B", "1", ""), question("2", "ABD", "2", ""),
				question("3", "C", "1", ""), question("4", "AC", "2", ""));
		// DBA counts for ABD because letter order is ignored, A for C is wrong and "" is
		// unanswered: 1 + 2 = 3, with two right and one unanswered.
		answer(c, 0, "B");
		answer(c, 1, "DBA");
		answer(c, 2, "A");
		answer(c, 3, "");
		assertArrayEquals(new int[] {1, 2, -1, 0}, c.getAnswerScore());
		assertEquals(3, c.getScore());
		assertEquals(2, c.getAnswerRightNum());
		assertEquals(1, c.getNotAnsweredNum());

		// AB for ABD is only part of the answer and counts wrong, and "" makes question 3
		// unanswered, which leaves 1 point.
		answer(c, 1, "AB");
		answer(c, 2, "");
		assertArrayEquals(new int[] {1, -1, 0, 0}, c.getAnswerScore());
		assertEquals(1, c.getScore());
		assertEquals(1, c.getAnswerRightNum());
		assertEquals(2, c.getNotAnsweredNum());
		c.clearAnswer();
		assertArrayEquals(new String[] {"", "", "", ""}, c.getAnswers());

		calls.clear();
		// The positions -1 and 4 are out of range for four questions and leave the position at 0,
		// so the next step shows question 2. Previous at the first question gives
		// noPreviousQuestion, and next at the last gives noNextQuestion.
		c.setPosition(0);
		c.previousQuestion();
		c.setPosition(-1);
		c.setPosition(4);
		c.nextQustion();
		c.setPosition(3);
		c.nextQustion();
		assertEquals(Arrays.asList("showQuestion 1", "noPreviousQuestion", "showQuestion 2", "showQuestion 4",
				"noNextQuestion"), calls);
		assertEquals(3, c.getPosition());
	}

	@Test
	public void aRestoredPaperScoresItsCheckedOptionsAsAnsweringDoes() {
		// No answer is given here; scores come from the options already checked when the questions
		// are set. C and A checked for AC gives 2, and only A for ABD gives -1, so the total is 1
		// + 2 = 3.
		AnswerQuestionController c = controller(question("1", "B", "1", "B"), question("2", "ABD", "2", "CD"),
				question("3", "ABD", "2", "A"), question("4", "C", "1", ""), question("5", "AC", "2", "CA"),
				question("6", "A", "1", "B"));
		assertArrayEquals(new int[] {1, -1, -1, 0, 2, -1}, c.getAnswerScore());
		assertEquals(3, c.getScore());
		assertEquals(1, c.getNotAnsweredNum());
	}
}
