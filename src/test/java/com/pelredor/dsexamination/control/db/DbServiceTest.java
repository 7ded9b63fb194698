/*
 * Runs DbService against the app database and switches the current user's id between calls. It
 * checks that collected questions, counts per knowledge point and the saved unfinished paper are
 * stored and read for that user alone.
 */
package com.pelredor.dsexamination.control.db;

import com.pelredor.dsexamination.AppTestCase;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.control.domin.KnowCollected;
import com.pelredor.dsexamination.control.domin.Options;
import com.pelredor.dsexamination.control.domin.Question;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DbServiceTest extends AppTestCase {

	/**
	 * Changing the id here changes whose rows DbService sees on its next call.
	 */
	private static void as(String userId) {
		MyApplication.getmInstance().getCurrentUser().setUserId(userId);
	}

	/**
	 * Carries one option whose content must come back when the question is read again.
	 */
	private static Question question(String id, String bigType, String know) {
		Question q = new Question();
		q.setId(id);
		q.setBigQuesID(bigType);
		q.setKnowName(know);
		q.setAnswer("B");
		Options option = new Options();
		option.setOptionNo("B");
		option.setOptionContent("LD50/ED50");
		q.setOptions(Arrays.asList(option));
		return q;
	}

	@Test
	public void collectionsAndTheirCountsBelongToTheirUser() {
		DbService db = DbService.getInstance(context);
		as("a");
		db.insertQuestion(question("1", "B1", "P"));
		db.insertQuestion(question("2", "B1", "P"));
		db.insertQuestion(question("3", "B1", "Q"));
		db.insertQuestion(question("4", "B2", "P"));
		as("b");
		db.insertQuestion(question("1", "B1", "P"));
		// b has also saved question 1, yet counts only its own one, while a has four.
		assertEquals(1, db.getCollectedQuestionNum());

		as("a");
		assertEquals(4, db.getCollectedQuestionNum());
		// Counts per knowledge point within big type B1 come back as strings, P first: P has 2
		// (questions 1 and 2) and Q has 1. Question 4 is in B2 and is not counted.
		List<KnowCollected> know = db.getKnow("B1");
		assertEquals(2, know.size());
		assertEquals("P", know.get(0).name);
		assertEquals("2", know.get(0).num);
		assertEquals("1", know.get(1).num);
		List<Question> p = db.getQuestionByKnow("P", "B1");
		assertEquals(2, p.size());
		assertEquals("LD50/ED50", p.get(0).getOptions().get(0).getOptionContent());
		assertTrue(p.get(0).isCollected());

		// Deleting removes only a's copy, so b's question 1 stays.
		db.deleteQuestionById("1");
		assertFalse(db.isQuestionCollected("1"));
		assertEquals("1", db.getKnow("B1").get(0).num);
		as("b");
		assertTrue(db.isQuestionCollected("1"));
		assertFalse(db.isQuestionCollected("2"));
	}

	@Test
	public void unfinishedPaperIsKeptOnePerUser() {
		DbService db = DbService.getInstance(context);
		as("a");
		assertFalse(db.isSavedUnFinishedQuestion());
		// With nothing saved, the text is empty and the time is 0.
		assertEquals("", db.getUnfinishedQuestion());
		assertEquals(0, db.getUnfinishedQuestionTime());
		// The second save replaces the first: one row holds the second text, time 65000 and
		// position 3.
		db.saveUnFinishedQuestion("[first]", 1000, 1);
		db.saveUnFinishedQuestion("[second]", 65000, 3);
		assertEquals(1, db.unFinishedQuestionsDao.count());
		assertEquals("[second]", db.getUnfinishedQuestion());
		assertEquals(65000, db.getUnfinishedQuestionTime());
		assertEquals(3, db.getUnfinishedQuestionPosition());

		as("b");
		assertFalse(db.isSavedUnFinishedQuestion());
		db.saveUnFinishedQuestion("[b]", 5, 0);
		// b's paper is deleted while a's is left untouched.
		db.deleteUnFinishedQuestion();
		assertFalse(db.isSavedUnFinishedQuestion());
		assertEquals(0, db.getUnfinishedQuestionPosition());
		as("a");
		assertEquals("[second]", db.getUnfinishedQuestion());
	}
}
