/* Part of the stand-in for the app's backend server and SMS gateway (neither reachable from here):
 * the data and the logic behind each DataInterface/<name>.ashx endpoint and sms.aspx. Seed data is
 * read from stubserver/*.json on the classpath (stubs/server/data); what the app sends (users,
 * answers, collections, class members, feedback, devices, SMS) is kept in memory. Answers carry the
 * JSON keys that the app's parsers read; every answer has Return's keys checkedOk and retMsg. */
package com.pelredor.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Backend {

	/** A registered user and what the server keeps for them. */
	static class User {
		String userId;
		String userName;
		String password;
		String phone;
		String subject;
		String email = "";
		String sex = "0";
		String birthday = "";
		String hearFrom = "";
		String session = "0";
		String address = "";
		String viplever = "0";
		final List<String> classIds = new ArrayList<String>();
		final Set<String> collected = new LinkedHashSet<String>();
		final List<Answer> answers = new ArrayList<Answer>();
		/** topicId -> the latest result of that paper, newest last */
		final Map<String, JSONObject> finishedPapers = new LinkedHashMap<String, JSONObject>();
		final Set<String> machines = new LinkedHashSet<String>();
		final Set<Long> boughtVideos = new LinkedHashSet<Long>();
	}

	/** One submitted answer (updateAnswer). */
	static class Answer {
		String questionId;
		String answer;
		boolean correct;
		String type;
	}

	private static final int MAX_MACHINES = 3;
	private static final int VIDEO_SIZE = 150000;

	private final String baseUrl;
	private final JSONArray subjects;
	private final JSONArray questions;
	private final JSONArray papers;
	private final JSONArray ads;
	private final JSONArray articles;
	private final JSONArray examInfo;
	private final JSONArray classes;
	private final JSONArray stages;
	private final JSONObject version;
	private final JSONObject smsText;

	private final Map<String, JSONObject> chapterById = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> pointById = new HashMap<String, JSONObject>();
	private final Map<Long, StubFiles.Video> videoFiles = new HashMap<Long, StubFiles.Video>();
	private final byte[] updatePackage;

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private int nextUserId = 10001;
	private final Map<String, Set<String>> classMembers = new HashMap<String, Set<String>>();
	private final Map<String, String> lastSms = new HashMap<String, String>();
	private final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	private final List<JSONObject> consultations = new ArrayList<JSONObject>();
	private final Random random = new Random();

	Backend(String baseUrl) throws IOException {
		this.baseUrl = baseUrl;
		subjects = JSON.parseArray(resource("subjects.json"));
		questions = JSON.parseArray(resource("questions.json"));
		papers = JSON.parseArray(resource("papers.json"));
		ads = JSON.parseArray(resource("ads.json"));
		articles = JSON.parseArray(resource("articles.json"));
		examInfo = JSON.parseArray(resource("exam_info.json"));
		classes = JSON.parseArray(resource("classes.json"));
		stages = JSON.parseArray(resource("courses.json"));
		version = JSON.parseObject(resource("version.json"));
		smsText = JSON.parseObject(resource("sms.json"));

		for (int i = 0; i < subjects.size(); i++) {
			JSONObject subject = subjects.getJSONObject(i);
			JSONArray chapters = subject.getJSONArray("chapters");
			for (int j = 0; j < chapters.size(); j++) {
				JSONObject chapter = chapters.getJSONObject(j);
				chapter.put("subject", subject.getString("subjectId"));
				chapterById.put(chapter.getString("id"), chapter);
				JSONArray points = chapter.getJSONArray("points");
				for (int k = 0; k < points.size(); k++) {
					JSONObject point = points.getJSONObject(k);
					point.put("chapter", chapter.getString("id"));
					pointById.put(point.getString("id"), point);
				}
			}
		}
		for (int i = 0; i < stages.size(); i++) {
			JSONArray videos = stages.getJSONObject(i).getJSONArray("videos");
			for (int j = 0; j < videos.size(); j++) {
				long id = videos.getJSONObject(j).getLongValue("id");
				videoFiles.put(id, StubFiles.makeVideo(id, VIDEO_SIZE));
			}
		}
		updatePackage = StubFiles.makeUpdatePackage(version.getString("versionName"));

		JSONArray seedUsers = JSON.parseArray(resource("users.json"));
		for (int i = 0; i < seedUsers.size(); i++) {
			JSONObject u = seedUsers.getJSONObject(i);
			addUser(u.getString("userName"), u.getString("password"), u.getString("phone"), u.getString("subject"));
		}
	}

	private static String resource(String name) throws IOException {
		InputStream in = Backend.class.getClassLoader().getResourceAsStream("stubserver/" + name);
		if (in == null) {
			throw new IOException("seed data stubserver/" + name + " is not on the classpath");
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	// ---------------------------------------------------------------- dispatch

	/** The answer of DataInterface/<name>.ashx, or null when there is no such endpoint. */
	synchronized JSONObject call(String name, Map<String, String> p) {
		switch (name) {
			case "getVersionMessage": return getVersionMessage();
			case "login": return login(p);
			case "register": return register(p);
			case "getUserInfo": return getUserInfo(p);
			case "changePwd": return changePwd(p);
			case "changeUserInfo": return changeUserInfo(p);
			case "getVerifyCode": return getVerifyCode(p);
			case "changeUserViplever": return fail("会员等级只能通过会员服务开通");
			case "memberAtivation": return fail("激活码无效");
			case "CourseAtivation": return fail("激活码无效");
			case "buyCourseVideo": return fail("订单未支付，购买未完成");
			case "getSubject": return getSubject();
			case "getKnowledgePoits": return getKnowledgePoits(p);
			case "getUnitExercises": return getUnitExercises(p);
			case "getQuestion": return getQuestion(p);
			case "updateAnswer": return updateAnswer(p);
			case "getQuestionList": return getQuestionList(p);
			case "getFinishedQuestionList": return getFinishedQuestionList(p);
			case "collectionQuestion": return collectionQuestion(p, true);
			case "escCollectionQuestion": return collectionQuestion(p, false);
			case "getCollectionQuestion": return getCollectionQuestion(p);
			case "getWrongQuestion": return getWrongQuestion(p);
			case "getStuKnow": return getStuKnow(p);
			case "getNotCoverdKnow": return getNotCoverdKnow(p);
			case "SeekClass": return seekClass(p);
			case "joinClass": return joinClass(p);
			case "getClassNotification": return getClassNotification(p);
			case "getInfo": return getInfo(p);
			case "getAboutExamFirstMenu": return getAboutExamFirstMenu(p);
			case "consulativeInfo": return consulativeInfo(p);
			case "feedback": return feedback(p);
			case "getAdvertising": return getAdvertising(p);
			case "getCourseStage": return getCourseStage(p);
			case "getVideoQuestion": return getVideoQuestion(p);
			case "getUserByVideoQuestion": return getUserByVideoQuestion(p);
			case "getUserMachine": return getUserMachine(p);
			case "inserMachine": return inserMachine(p);
			default: return null;
		}
	}

	private static JSONObject ok(String msg) {
		JSONObject r = new JSONObject(true);
		r.put("checkedOk", true);
		r.put("retMsg", msg);
		return r;
	}

	private static JSONObject fail(String msg) {
		JSONObject r = new JSONObject(true);
		r.put("checkedOk", false);
		r.put("retMsg", msg);
		return r;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	// ---------------------------------------------------------------- users

	private User addUser(String userName, String password, String phone, String subject) {
		User u = new User();
		u.userId = String.valueOf(nextUserId++);
		u.userName = userName;
		u.password = password;
		u.phone = phone;
		u.subject = subject;
		users.put(u.userId, u);
		return u;
	}

	/** By user name or phone number. */
	private User findUser(String nameOrPhone) {
		if (isEmpty(nameOrPhone)) {
			return null;
		}
		for (User u : users.values()) {
			if (nameOrPhone.equals(u.userName) || nameOrPhone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	private User user(String userId) {
		return userId == null ? null : users.get(userId);
	}

	private JSONObject userInfo(User u) {
		JSONObject subject = subject(u.subject);
		JSONObject o = new JSONObject(true);
		o.put("userId", u.userId);
		o.put("userName", u.userName);
		o.put("phone", u.phone);
		o.put("email", u.email);
		o.put("sex", u.sex);
		o.put("birthday", u.birthday);
		o.put("hearFrom", u.hearFrom);
		o.put("session", u.session);
		o.put("address", u.address);
		o.put("userViplever", u.viplever);
		o.put("bigTypeID", subject.getString("subjectType"));
		o.put("subject", u.subject);
		o.put("subjectName", subject.getString("subjectName"));
		o.put("testTime", subject.getIntValue("testTime"));
		o.put("quesCount", subject.getString("quesCount"));
		o.put("classId", u.classIds.isEmpty() ? "" : u.classIds.get(0));
		return o;
	}

	private JSONObject login(Map<String, String> p) {
		User u = findUser(p.get("name"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (!u.password.equals(p.get("pwd"))) {
			return fail("密码错误");
		}
		JSONObject r = ok("登录成功");
		r.put("userInfo", userInfo(u));
		r.put("questionBigList", subject(u.subject).getJSONArray("bigTypes"));
		return r;
	}

	private JSONObject register(Map<String, String> p) {
		String name = p.get("username");
		String pwd = p.get("userPwd");
		String phone = p.get("userPhone");
		String courseId = p.get("courseId");
		if (isEmpty(name) || isEmpty(pwd) || isEmpty(phone) || isEmpty(courseId)) {
			return fail("请输入完整信息");
		}
		if (subject(courseId) == null) {
			return fail("所选课程不存在");
		}
		if (findUser(name) != null) {
			return fail("用户名已存在");
		}
		if (findUser(phone) != null) {
			return fail("该手机号已注册");
		}
		User u = addUser(name, pwd, phone, courseId);
		JSONObject r = ok("注册成功");
		r.put("userId", u.userId);
		return r;
	}

	private JSONObject getUserInfo(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		JSONObject r = ok("成功");
		r.put("userInfo", userInfo(u));
		return r;
	}

	private JSONObject changePwd(Map<String, String> p) {
		User u = findUser(p.get("name"));
		if (u == null) {
			return fail("该手机号未注册");
		}
		if (isEmpty(p.get("newPwd"))) {
			return fail("新密码不能为空");
		}
		u.password = p.get("newPwd");
		return ok("修改成功");
	}

	private JSONObject changeUserInfo(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) {
			return fail("请先登录");
		}
		if (p.containsKey("sex")) u.sex = p.get("sex");
		if (p.containsKey("birthday")) u.birthday = p.get("birthday");
		if (p.containsKey("hearFrom")) u.hearFrom = p.get("hearFrom");
		if (p.containsKey("session")) u.session = p.get("session");
		if (p.containsKey("address")) u.address = p.get("address");
		if (p.containsKey("email")) u.email = p.get("email");
		return ok("修改成功");
	}

	/** type 1: registering (the phone must be new), type 2: forgotten password (it must be known). */
	private JSONObject getVerifyCode(Map<String, String> p) {
		String phone = p.get("userPhone");
		if (phone == null || !phone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号码");
		}
		String type = p.get("type");
		String text;
		if ("1".equals(type)) {
			if (findUser(phone) != null) {
				return fail("该手机号已注册");
			}
			text = smsText.getString("register");
		} else if ("2".equals(type)) {
			if (findUser(phone) == null) {
				return fail("该手机号未注册");
			}
			text = smsText.getString("forgot");
		} else {
			return fail("未知的验证类型");
		}
		JSONObject template = new JSONObject(true);
		template.put("type", type);
		template.put("content", smsText.getString("signature") + text);
		JSONObject r = ok("成功");
		r.put("phoneType", Collections.singletonList(template));
		return r;
	}

	// ---------------------------------------------------------------- SMS gateway

	/** sms.aspx: keeps the message for its number and answers as the gateway does. */
	synchronized String sms(Map<String, String> p) {
		String mobile = p.get("mobile");
		String content = p.get("content");
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return smsReply(false, "手机号码格式错误");
		}
		if (isEmpty(content)) {
			return smsReply(false, "短信内容为空");
		}
		lastSms.put(mobile, content);
		return smsReply(true, "ok");
	}

	/** The gateway's reply, as ParserJsonUtils.isSmsSuccess reads it ("returnstatus" is "Success"). */
	private static String smsReply(boolean success, String message) {
		JSONObject r = new JSONObject(true);
		r.put("returnstatus", success ? "Success" : "Faild");
		r.put("message", message);
		r.put("successCounts", success ? 1 : 0);
		return r.toJSONString();
	}

	synchronized String lastSms(String mobile) {
		return lastSms.get(mobile);
	}

	// ---------------------------------------------------------------- membership (test side only)

	synchronized void makeMember(String userName) {
		User u = findUser(userName);
		if (u == null) {
			throw new IllegalArgumentException("no user " + userName);
		}
		u.viplever = "1";
	}

	synchronized void buyVideo(String userId, String videoId) {
		User u = user(userId);
		if (u == null) {
			throw new IllegalArgumentException("no user " + userId);
		}
		long id = Long.parseLong(videoId);
		if (video(id) == null) {
			throw new IllegalArgumentException("no video " + videoId);
		}
		u.boughtVideos.add(id);
	}

	private static boolean isMember(User u) {
		return !isEmpty(u.viplever) && !"0".equals(u.viplever);
	}

	// ---------------------------------------------------------------- subjects and questions

	private JSONObject subject(String subjectId) {
		for (int i = 0; i < subjects.size(); i++) {
			if (subjects.getJSONObject(i).getString("subjectId").equals(subjectId)) {
				return subjects.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject getSubject() {
		JSONArray list = new JSONArray();
		for (int i = 0; i < subjects.size(); i++) {
			JSONObject s = subjects.getJSONObject(i);
			JSONObject o = new JSONObject(true);
			o.put("subjectId", s.getString("subjectId"));
			o.put("subjectName", s.getString("subjectName"));
			o.put("subjectType", s.getString("subjectType"));
			list.add(o);
		}
		JSONObject r = ok("成功");
		r.put("subjects", list);
		return r;
	}

	private JSONObject question(String id) {
		for (int i = 0; i < questions.size(); i++) {
			if (questions.getJSONObject(i).getString("id").equals(id)) {
				return questions.getJSONObject(i);
			}
		}
		return null;
	}

	private List<JSONObject> questionsOf(String subjectId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < questions.size(); i++) {
			if (questions.getJSONObject(i).getString("subject").equals(subjectId)) {
				list.add(questions.getJSONObject(i));
			}
		}
		return list;
	}

	private static boolean isMultiple(JSONObject q) {
		return q.getString("answer").length() > 1;
	}

	/** A question as the app's Question bean reads it. */
	private JSONObject questionJson(JSONObject q, User u) {
		JSONObject point = pointById.get(q.getString("point"));
		JSONObject o = new JSONObject(true);
		o.put("id", q.getString("id"));
		o.put("userId", u == null ? "0" : u.userId);
		o.put("kcid", q.getString("subject"));
		o.put("questypeId", isMultiple(q) ? "2" : "1");
		o.put("bigQuesID", q.getString("bigType"));
		o.put("knowId", q.getString("point"));
		o.put("knowName", point.getString("name"));
		o.put("chapterID", point.getString("chapter"));
		o.put("question", q.getString("question"));
		o.put("imgUrl", "");
		o.put("score", q.getString("score"));
		o.put("analyse", q.getString("analyse"));
		o.put("answer", q.getString("answer"));
		o.put("url", baseUrl + "files/page/question-" + q.getString("id") + ".html");
		JSONArray options = new JSONArray();
		JSONArray seedOptions = q.getJSONArray("options");
		for (int i = 0; i < seedOptions.size(); i++) {
			JSONObject option = new JSONObject(true);
			option.put("optionNo", seedOptions.getJSONArray(i).getString(0));
			option.put("optionContent", seedOptions.getJSONArray(i).getString(1));
			option.put("checked", false);
			options.add(option);
		}
		o.put("options", options);
		// The app shows isDouble() == true as 单项选择 and then allows one option only.
		o.put("isDouble", !isMultiple(q));
		o.put("isCollected", u != null && u.collected.contains(q.getString("id")) ? "1" : "0");
		return o;
	}

	private JSONObject questionAnswer(List<JSONObject> list, User u) {
		JSONArray array = new JSONArray();
		for (JSONObject q : list) {
			array.add(questionJson(q, u));
		}
		JSONObject r = ok("成功");
		r.put("question", array);
		return r;
	}

	/** Same set of option letters, in any order. */
	private static boolean sameAnswer(String given, String right) {
		char[] a = given.trim().toUpperCase().toCharArray();
		char[] b = right.trim().toUpperCase().toCharArray();
		Arrays.sort(a);
		Arrays.sort(b);
		return Arrays.equals(a, b);
	}

	/** Units: the chapters of the subject, with what this user has done in each. */
	private JSONObject getKnowledgePoits(Map<String, String> p) {
		JSONObject subject = subject(p.get("courseID"));
		if (subject == null) {
			return fail("课程不存在");
		}
		User u = user(p.get("userId"));
		JSONArray list = new JSONArray();
		JSONArray chapters = subject.getJSONArray("chapters");
		for (int i = 0; i < chapters.size(); i++) {
			JSONObject chapter = chapters.getJSONObject(i);
			int count = 0;
			Set<String> done = new LinkedHashSet<String>();
			int answered = 0;
			int right = 0;
			for (JSONObject q : questionsOf(subject.getString("subjectId"))) {
				if (!chapter.getString("id").equals(pointById.get(q.getString("point")).getString("chapter"))) {
					continue;
				}
				count++;
				if (u != null) {
					for (Answer a : u.answers) {
						if (a.questionId.equals(q.getString("id"))) {
							done.add(a.questionId);
							answered++;
							if (a.correct) {
								right++;
							}
						}
					}
				}
			}
			JSONObject o = new JSONObject(true);
			o.put("id", chapter.getString("id"));
			o.put("point", chapter.getString("name"));
			o.put("count", String.valueOf(count));
			o.put("numDonePoint", String.valueOf(done.size()));
			o.put("correctRate", answered == 0 ? "0%" : (right * 100 / answered) + "%");
			list.add(o);
		}
		JSONObject r = ok("成功");
		r.put("knowledgePoits", list);
		return r;
	}

	/**
	 * Questions of the subject (courseID): of one of its chapters or knowledge points (chapterID
	 * holds either), or all of them. getType 1: the pageSize questions after questionID (from the start when it is the
	 * last one or not in the chapter); 2: pageSize questions at random; none: in order.
	 */
	private JSONObject getUnitExercises(Map<String, String> p) {
		String chapterId = p.get("chapterID");
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (!isEmpty(chapterId)) {
			for (int i = 0; i < questions.size(); i++) {
				JSONObject q = questions.getJSONObject(i);
				JSONObject point = pointById.get(q.getString("point"));
				if ((chapterId.equals(q.getString("point")) || chapterId.equals(point.getString("chapter")))
						&& q.getString("subject").equals(p.get("courseID"))) {
					list.add(q);
				}
			}
		} else {
			list = questionsOf(p.get("courseID"));
		}
		if (list.isEmpty()) {
			return fail("该单元暂无练习题");
		}
		int pageSize = parseInt(p.get("pageSize"), list.size());
		if ("2".equals(p.get("getType"))) {
			Collections.shuffle(list, random);
		} else if ("1".equals(p.get("getType"))) {
			int start = 0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getString("id").equals(p.get("questionID"))) {
					start = i + 1 < list.size() ? i + 1 : 0;
				}
			}
			list = list.subList(start, list.size());
		}
		if (list.size() > pageSize) {
			list = list.subList(0, pageSize);
		}
		return questionAnswer(list, user(p.get("userId")));
	}

	private static int parseInt(String s, int otherwise) {
		try {
			int value = Integer.parseInt(s.trim());
			return value > 0 ? value : otherwise;
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private JSONObject paper(String topicId) {
		for (int i = 0; i < papers.size(); i++) {
			if (papers.getJSONObject(i).getString("topicId").equals(topicId)) {
				return papers.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * A paper (questionType 3 past paper, 4 pre-exam paper, by topicId), or a mock exam: quesCount
	 * questions at random from the subject courseID, of the question class bigTypeID and the point
	 * KnowTypeID when given.
	 */
	private JSONObject getQuestion(Map<String, String> p) {
		User u = user(p.get("userId"));
		String type = p.get("questionType");
		if (!isEmpty(p.get("topicId"))) {
			JSONObject paper = paper(p.get("topicId"));
			if (paper == null || (type != null && !type.equals(paper.getString("type")))) {
				return fail("试卷不存在");
			}
			if ("4".equals(paper.getString("type")) && (u == null || !isMember(u))) {
				return fail("考前密题仅对会员开放");
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray ids = paper.getJSONArray("questions");
			for (int i = 0; i < ids.size(); i++) {
				list.add(question(ids.getString(i)));
			}
			return questionAnswer(list, u);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject q : questionsOf(p.get("courseID"))) {
			if ((isEmpty(p.get("bigTypeID")) || p.get("bigTypeID").equals(q.getString("bigType")))
					&& (isEmpty(p.get("KnowTypeID")) || p.get("KnowTypeID").equals(q.getString("point")))) {
				list.add(q);
			}
		}
		if (list.isEmpty()) {
			return fail("暂无试题");
		}
		Collections.shuffle(list, random);
		int count = parseInt(p.get("quesCount"), list.size());
		if (list.size() > count) {
			list = list.subList(0, count);
		}
		return questionAnswer(list, u);
	}

	private JSONObject getQuestionList(Map<String, String> p) {
		JSONArray list = new JSONArray();
		for (int i = 0; i < papers.size(); i++) {
			JSONObject paper = papers.getJSONObject(i);
			if (paper.getString("type").equals(p.get("type")) && paper.getString("subject").equals(p.get("courseID"))) {
				list.add(paperItem(paper, paper.getString("topicDec")));
			}
		}
		JSONObject r = ok("成功");
		r.put("questionList", list);
		return r;
	}

	private static JSONObject paperItem(JSONObject paper, String description) {
		JSONObject o = new JSONObject(true);
		o.put("topicId", paper.getString("topicId"));
		o.put("topicName", paper.getString("topicName"));
		o.put("topicDec", description);
		return o;
	}

	/**
	 * Keeps the answers ([{id, Score, answer}] in "question"), each checked against the question's
	 * answer. A past or pre-exam submission whose questions all belong to one paper of that type
	 * also counts that paper as done.
	 */
	private JSONObject updateAnswer(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) {
			return fail("请先登录");
		}
		if (!isMember(u)) {
			return fail("请升级会员");
		}
		JSONArray submitted;
		try {
			submitted = JSON.parseArray(p.get("question"));
		} catch (RuntimeException e) {
			submitted = null;
		}
		if (submitted == null) {
			return fail("答案格式错误");
		}
		String type = p.get("type");
		Set<String> ids = new LinkedHashSet<String>();
		int score = 0;
		for (int i = 0; i < submitted.size(); i++) {
			JSONObject item = submitted.getJSONObject(i);
			JSONObject q = question(item.getString("id"));
			if (q == null || item.getString("answer") == null) {
				continue;
			}
			Answer a = new Answer();
			a.questionId = q.getString("id");
			a.answer = item.getString("answer");
			a.correct = sameAnswer(a.answer, q.getString("answer"));
			a.type = type;
			u.answers.add(a);
			ids.add(a.questionId);
			if (a.correct) {
				score += parseInt(q.getString("score"), 0);
			}
		}
		if (!ids.isEmpty() && ("3".equals(type) || "4".equals(type))) {
			for (int i = 0; i < papers.size(); i++) {
				JSONObject paper = papers.getJSONObject(i);
				if (paper.getString("type").equals(type) && paper.getJSONArray("questions").containsAll(ids)) {
					int total = 0;
					JSONArray paperIds = paper.getJSONArray("questions");
					for (int j = 0; j < paperIds.size(); j++) {
						total += parseInt(question(paperIds.getString(j)).getString("score"), 0);
					}
					u.finishedPapers.remove(paper.getString("topicId"));
					u.finishedPapers.put(paper.getString("topicId"),
							paperItem(paper, "得分 " + score + "/" + total + "，完成于 " + now()));
					break;
				}
			}
		}
		JSONObject r = ok("提交成功");
		r.put("count", ids.size());
		return r;
	}

	private JSONObject getFinishedQuestionList(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) {
			return fail("请先登录");
		}
		List<JSONObject> list = new ArrayList<JSONObject>(u.finishedPapers.values());
		Collections.reverse(list);
		JSONObject r = ok("成功");
		r.put("questionList", list);
		return r;
	}

	private JSONObject collectionQuestion(Map<String, String> p, boolean collect) {
		User u = user(p.get("userId"));
		if (u == null) {
			return fail("请先登录");
		}
		if (!isMember(u)) {
			return fail("请升级会员");
		}
		if (question(p.get("questionId")) == null) {
			return fail("题目不存在");
		}
		if (collect) {
			u.collected.add(p.get("questionId"));
			return ok("收藏成功");
		}
		u.collected.remove(p.get("questionId"));
		return ok("已取消收藏");
	}

	private JSONObject getCollectionQuestion(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) {
			return fail("请先登录");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String id : u.collected) {
			list.add(question(id));
		}
		return questionAnswer(list, u);
	}

	/** Questions of the subject whose latest answer of the given type is wrong. */
	private JSONObject getWrongQuestion(Map<String, String> p) {
		User u = user(p.containsKey("userid") ? p.get("userid") : p.get("userId"));
		if (u == null) {
			return fail("请先登录");
		}
		Map<String, Boolean> latest = new LinkedHashMap<String, Boolean>();
		for (Answer a : u.answers) {
			if (a.type != null && a.type.equals(p.get("type"))) {
				latest.remove(a.questionId);
				latest.put(a.questionId, a.correct);
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map.Entry<String, Boolean> e : latest.entrySet()) {
			JSONObject q = question(e.getKey());
			if (!e.getValue() && q.getString("subject").equals(p.get("courseID"))) {
				list.add(q);
			}
		}
		if (list.isEmpty()) {
			return fail("暂无错题");
		}
		return questionAnswer(list, u);
	}

	/** Correct rate of every answered knowledge point; type 1 highest first, 2 lowest first. */
	private JSONObject getStuKnow(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) {
			return fail("请先登录");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject point : pointsOf(p.get("courseID"))) {
			int answered = 0;
			int right = 0;
			for (Answer a : u.answers) {
				if (question(a.questionId).getString("point").equals(point.getString("id"))) {
					answered++;
					if (a.correct) {
						right++;
					}
				}
			}
			if (answered > 0) {
				JSONObject o = new JSONObject(true);
				o.put("knowId", point.getString("id"));
				o.put("knowName", point.getString("name"));
				o.put("knowRate", String.format("%.2f", right / (double) answered));
				list.add(o);
			}
		}
		if (list.isEmpty()) {
			return fail("暂无答题记录");
		}
		final boolean highestFirst = !"2".equals(p.get("type"));
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = Double.compare(a.getDoubleValue("knowRate"), b.getDoubleValue("knowRate"));
				return highestFirst ? -c : c;
			}
		});
		JSONObject r = ok("成功");
		r.put("stuKnow", list);
		return r;
	}

	private List<JSONObject> pointsOf(String subjectId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject subject = subject(subjectId);
		if (subject != null) {
			JSONArray chapters = subject.getJSONArray("chapters");
			for (int i = 0; i < chapters.size(); i++) {
				JSONArray points = chapters.getJSONObject(i).getJSONArray("points");
				for (int j = 0; j < points.size(); j++) {
					list.add(points.getJSONObject(j));
				}
			}
		}
		return list;
	}

	/** Knowledge points of the subject with no answer from this user yet. */
	private JSONObject getNotCoverdKnow(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) {
			return fail("请先登录");
		}
		Set<String> covered = new LinkedHashSet<String>();
		for (Answer a : u.answers) {
			covered.add(question(a.questionId).getString("point"));
		}
		JSONArray list = new JSONArray();
		for (JSONObject point : pointsOf(p.get("courseID"))) {
			if (covered.contains(point.getString("id"))) {
				continue;
			}
			int count = 0;
			for (int i = 0; i < questions.size(); i++) {
				if (questions.getJSONObject(i).getString("point").equals(point.getString("id"))) {
					count++;
				}
			}
			JSONObject o = new JSONObject(true);
			o.put("id", point.getString("id"));
			o.put("point", point.getString("name"));
			o.put("count", String.valueOf(count));
			o.put("numDonePoint", "0");
			o.put("correctRate", "0%");
			list.add(o);
		}
		JSONObject r = ok("成功");
		r.put("knowledgePoits", list);
		return r;
	}

	// ---------------------------------------------------------------- classes

	/** By id or name; the app sends what the user typed as classId. */
	private JSONObject findClass(String idOrName) {
		if (isEmpty(idOrName)) {
			return null;
		}
		String key = idOrName.trim();
		for (int i = 0; i < classes.size(); i++) {
			JSONObject c = classes.getJSONObject(i);
			if (key.equals(c.getString("classId")) || key.equals(c.getString("className"))) {
				return c;
			}
		}
		return null;
	}

	private Set<String> members(String classId) {
		Set<String> set = classMembers.get(classId);
		if (set == null) {
			set = new LinkedHashSet<String>();
			classMembers.put(classId, set);
		}
		return set;
	}

	private JSONObject seekClass(Map<String, String> p) {
		JSONObject c = findClass(p.containsKey("classId") ? p.get("classId") : p.get("className"));
		if (c == null) {
			return fail("未找到该班级");
		}
		JSONObject info = new JSONObject(true);
		info.put("classId", c.getString("classId"));
		info.put("className", c.getString("className"));
		info.put("classHead", c.getString("classHead"));
		info.put("classNum", String.valueOf(members(c.getString("classId")).size()));
		JSONObject r = ok("成功");
		r.put("classInfo", info);
		return r;
	}

	private JSONObject joinClass(Map<String, String> p) {
		JSONObject c = findClass(p.get("classId"));
		if (c == null) {
			return fail("未找到该班级");
		}
		if (!c.getString("invitationCode").equals(p.get("invitationCode"))) {
			return fail("邀请码错误");
		}
		User u = user(p.get("userId"));
		if (u == null) {
			return fail("请先登录");
		}
		String classId = c.getString("classId");
		members(classId).add(u.userId);
		if (!u.classIds.contains(classId)) {
			u.classIds.add(classId);
		}
		JSONObject r = ok("加入班级成功");
		r.put("classId", classId);
		return r;
	}

	/** The notices of the classes this user has joined. */
	private JSONObject getClassNotification(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) {
			return fail("请先登录");
		}
		if (u.classIds.isEmpty()) {
			return fail("您还没有加入班级");
		}
		JSONArray list = new JSONArray();
		for (String classId : u.classIds) {
			JSONArray notices = findClass(classId).getJSONArray("notices");
			for (int i = 0; i < notices.size(); i++) {
				JSONObject n = new JSONObject(true);
				n.putAll(notices.getJSONObject(i));
				n.put("classId", classId);
				list.add(n);
			}
		}
		JSONObject r = ok("成功");
		r.put("classNotification", list);
		return r;
	}

	// ---------------------------------------------------------------- news, exam info, messages, ads

	private JSONObject getInfo(Map<String, String> p) {
		int page = parseInt(p.get("page"), 1);
		int row = parseInt(p.get("row"), 10);
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * row; i < articles.size() && i < page * row; i++) {
			JSONObject a = articles.getJSONObject(i);
			JSONObject o = new JSONObject(true);
			o.put("id", a.getString("id"));
			o.put("title", a.getString("title"));
			o.put("content", a.getString("content"));
			o.put("imageview", baseUrl + "files/img/info-" + a.getString("id") + ".png");
			o.put("url", baseUrl + "files/page/info-" + a.getString("id") + ".html");
			list.add(o);
		}
		JSONObject r = ok("成功");
		r.put("info", list);
		return r;
	}

	private JSONObject getAboutExamFirstMenu(Map<String, String> p) {
		if (subject(p.get("type")) == null) {
			return fail("课程不存在");
		}
		JSONObject r = ok("成功");
		r.put("firstMenu", examInfo);
		return r;
	}

	private JSONObject consulativeInfo(Map<String, String> p) {
		if (isEmpty(p.get("content"))) {
			return fail("请输入咨询内容");
		}
		JSONObject o = new JSONObject(true);
		o.putAll(p);
		o.put("addTime", now());
		consultations.add(o);
		return ok("提交成功");
	}

	private JSONObject feedback(Map<String, String> p) {
		if (isEmpty(p.get("feedbackMsg"))) {
			return fail("请输入反馈信息");
		}
		JSONObject o = new JSONObject(true);
		o.putAll(p);
		o.put("addTime", now());
		feedbacks.add(o);
		return ok("提交成功");
	}

	private JSONObject getAdvertising(Map<String, String> p) {
		JSONArray list = new JSONArray();
		for (int i = 0; i < ads.size(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			if (isEmpty(ad.getString("subject")) || ad.getString("subject").equals(p.get("kcid"))) {
				JSONObject o = new JSONObject(true);
				o.put("id", ad.getString("id"));
				o.put("title", ad.getString("title"));
				o.put("advertisingImg", baseUrl + "files/img/ad-" + ad.getString("id") + ".png");
				list.add(o);
			}
		}
		JSONObject r = ok("成功");
		r.put("advertisings", list);
		return r;
	}

	private JSONObject getVersionMessage() {
		JSONObject info = new JSONObject(true);
		info.putAll(version);
		info.put("url", baseUrl + "files/update/dsexamination.apk");
		JSONObject r = ok("成功");
		r.put("versionInfo", info);
		return r;
	}

	// ---------------------------------------------------------------- courses, videos, devices

	private JSONObject video(long id) {
		for (int i = 0; i < stages.size(); i++) {
			JSONArray videos = stages.getJSONObject(i).getJSONArray("videos");
			for (int j = 0; j < videos.size(); j++) {
				if (videos.getJSONObject(j).getLongValue("id") == id) {
					return videos.getJSONObject(j);
				}
			}
		}
		return null;
	}

	private JSONObject getCourseStage(Map<String, String> p) {
		JSONArray list = new JSONArray();
		for (int i = 0; i < stages.size(); i++) {
			JSONObject stage = stages.getJSONObject(i);
			if (stage.getString("subject").equals(p.get("kcid"))) {
				JSONObject o = new JSONObject(true);
				o.put("id", stage.getLongValue("id"));
				o.put("stageName", stage.getString("stageName"));
				o.put("price", stage.getString("price"));
				o.put("stageCount", stage.getJSONArray("videos").size());
				list.add(o);
			}
		}
		JSONObject r = ok("成功");
		r.put("stages", list);
		return r;
	}

	/**
	 * A video as the app's VideoQuestion reads it. isFree is the app's own flag: 1 means the video
	 * must be bought (VideoListActivity asks for a purchase when isFree == 1 and isBuy != 1).
	 */
	private JSONObject videoJson(JSONObject stage, JSONObject v, User u) {
		long id = v.getLongValue("id");
		JSONObject o = new JSONObject(true);
		o.put("id", id);
		o.put("stageID", stage.getIntValue("id"));
		o.put("crmID", videoFiles.get(id).md5);
		o.put("videoName", v.getString("videoName"));
		o.put("price", v.getString("price"));
		o.put("classTime", v.getString("classTime"));
		o.put("recordingTime", v.getString("recordingTime"));
		o.put("isFree", v.getBooleanValue("paid") ? 1 : 0);
		o.put("isBuy", u != null && u.boughtVideos.contains(id) ? 1 : 0);
		o.put("videoPath", baseUrl + "files/video/" + id + ".dse");
		o.put("showImg", baseUrl + "files/img/video-" + id + ".png");
		return o;
	}

	private JSONObject getVideoQuestion(Map<String, String> p) {
		User u = user(p.get("userCode"));
		JSONArray list = new JSONArray();
		for (int i = 0; i < stages.size(); i++) {
			JSONObject stage = stages.getJSONObject(i);
			if (stage.getString("id").equals(p.get("stageID"))) {
				JSONArray videos = stage.getJSONArray("videos");
				for (int j = 0; j < videos.size(); j++) {
					list.add(videoJson(stage, videos.getJSONObject(j), u));
				}
			}
		}
		JSONObject r = ok("成功");
		r.put("questionList", list);
		return r;
	}

	/** The videos of the subject that this user has bought. */
	private JSONObject getUserByVideoQuestion(Map<String, String> p) {
		User u = user(p.get("userCode"));
		if (u == null) {
			return fail("请先登录");
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < stages.size(); i++) {
			JSONObject stage = stages.getJSONObject(i);
			if (!stage.getString("subject").equals(p.get("courseID"))) {
				continue;
			}
			JSONArray videos = stage.getJSONArray("videos");
			for (int j = 0; j < videos.size(); j++) {
				if (u.boughtVideos.contains(videos.getJSONObject(j).getLongValue("id"))) {
					list.add(videoJson(stage, videos.getJSONObject(j), u));
				}
			}
		}
		JSONObject r = ok("成功");
		r.put("questionList", list);
		return r;
	}

	private JSONObject getUserMachine(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) {
			return fail("请先登录");
		}
		JSONArray list = new JSONArray();
		for (String code : u.machines) {
			JSONObject o = new JSONObject(true);
			o.put("userId", u.userId);
			o.put("machineCode", code);
			list.add(o);
		}
		JSONObject r = ok("成功");
		r.put("UserMachine", list);
		return r;
	}

	private JSONObject inserMachine(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) {
			return fail("请先登录");
		}
		String code = p.get("MachineCode");
		if (isEmpty(code)) {
			return fail("设备码为空");
		}
		if (!u.machines.contains(code) && u.machines.size() >= MAX_MACHINES) {
			return fail("此账号已在" + MAX_MACHINES + "台设备上激活，不能再激活新设备");
		}
		u.machines.add(code);
		return ok("设备激活成功");
	}

	// ---------------------------------------------------------------- files

	/** PNG of an ad, an article or a video (files/img/<name>.png), or null. */
	synchronized byte[] image(String name) {
		String[] parts = name.split("-", 2);
		if (parts.length == 2) {
			if ("ad".equals(parts[0]) && contains(ads, "id", parts[1])
					|| "info".equals(parts[0]) && contains(articles, "id", parts[1])
					|| "video".equals(parts[0]) && parts[1].matches("\\d+") && video(Long.parseLong(parts[1])) != null) {
				return StubFiles.makePng(name, 64, 32);
			}
		}
		return null;
	}

	private static boolean contains(JSONArray array, String key, String value) {
		for (int i = 0; i < array.size(); i++) {
			if (value.equals(array.getJSONObject(i).getString(key))) {
				return true;
			}
		}
		return false;
	}

	/** Share page of a question or an article (files/page/<name>.html), or null. */
	synchronized String page(String name) {
		String[] parts = name.split("-", 2);
		if (parts.length == 2 && "question".equals(parts[0]) && question(parts[1]) != null) {
			JSONObject q = question(parts[1]);
			StringBuilder html = new StringBuilder("<html><body><h3>" + q.getString("question") + "</h3>");
			JSONArray options = q.getJSONArray("options");
			for (int i = 0; i < options.size(); i++) {
				html.append("<p>").append(options.getJSONArray(i).getString(0)).append(". ")
						.append(options.getJSONArray(i).getString(1)).append("</p>");
			}
			return html.append("</body></html>").toString();
		}
		if (parts.length == 2 && "info".equals(parts[0])) {
			for (int i = 0; i < articles.size(); i++) {
				JSONObject a = articles.getJSONObject(i);
				if (a.getString("id").equals(parts[1])) {
					return "<html><body><h3>" + a.getString("title") + "</h3>" + a.getString("content") + "</body></html>";
				}
			}
		}
		return null;
	}

	/** The ".dse" bytes of a video (files/video/<id>.dse), or null. */
	byte[] videoFile(String id) {
		if (!id.matches("\\d+")) {
			return null;
		}
		StubFiles.Video v = videoFiles.get(Long.parseLong(id));
		return v == null ? null : v.bytes;
	}

	byte[] updatePackage() {
		return updatePackage;
	}
}
