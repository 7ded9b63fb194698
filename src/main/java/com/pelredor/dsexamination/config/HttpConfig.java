/*
 * Builds the request URLs the app uses to reach its server. SERVER_ADDRESS comes from the system
 * property dsexam.server and falls back to a built-in default. Interface fields are constants
 * fixed when the interface is first initialized, so setting the property after that has no effect
 * on any URL here. Most action URLs follow the pattern SERVER_ADDRESS + "DataInterface/" + action
 * + ".ashx". The price and notify URLs are put together by hand from SERVER_ADDRESS, and
 * ACTION_SMS comes from its own property, dsexam.sms. The server address must end in "/" because
 * the parts are joined with no separator, and the SMS account, password and user ID constants sit
 * alongside these URLs.
 */
package com.pelredor.dsexamination.config;

/**
 * Fields of an interface are implicitly public static final, so each value is computed once. An
 * initializer may only name, by simple name, fields declared above it, which is why
 * SERVER_ADDRESS, INTERFACE_NAME1 and ASHX come before the URLs built from them.
 */
public interface HttpConfig {
	/**最外部的**/
	String  SERVER_ADDRESS=System.getProperty("dsexam.server", "http://203.0.113.10:89/");
	
	
/**折扣价格**/	
	String ACTION_GET_SUBJECT_PRICE=SERVER_ADDRESS+"DataInterface/getSubjectPrice.ashx";
	
	
	
	/**主接口的名字*/
	String INTERFACE_NAME1="DataInterface/";
	
	/**
	 * Built straight on SERVER_ADDRESS with an .aspx ending, so it points at notify_url.aspx at
	 * the server root rather than inside DataInterface/.
	 */
	public static final String NOTIFY_URL =SERVER_ADDRESS+"notify_url.aspx";
	/**最里层的接口的地址*/
	String SERVER_ADDRESS_INTERFACE=SERVER_ADDRESS+INTERFACE_NAME1;
	/** ashx 后缀*/
	String ASHX=".ashx";
	
	/** 获取知识点*/
	String ACTION_GET_KNOWLEDGE_POITS=SERVER_ADDRESS_INTERFACE + "getKnowledgePoits"+ ASHX;
	
	/**发送验证码**/
	String ACTION_SEND_VALIDATE_CODE=SERVER_ADDRESS_INTERFACE+"sendValidateCode"+ASHX;
	
	
	
	/** 获取所有的subject*/
	String ACTION_GET_SUBJECT= SERVER_ADDRESS_INTERFACE+"getSubject"+ASHX;
	/**获取三级菜单*/
	String ACTION_GET_ABOUT_EXAMFIRSTMENU=SERVER_ADDRESS_INTERFACE+"getAboutExamFirstMenu"+ASHX;

	/** 登录*/
	String ACTION_LOGIN= SERVER_ADDRESS_INTERFACE + "login"+ ASHX;

	/** 注册*/
	String ACTION_REGISTER= SERVER_ADDRESS_INTERFACE + "register"+ ASHX;
	
	
	/**招生**/
	String ACTION_SEEK_CLASS = SERVER_ADDRESS_INTERFACE + "SeekClass" + ASHX;
	
	/**
	 * 修改密码
	 */
	String ACTION_CHANGE_PWD = SERVER_ADDRESS_INTERFACE + "changePwd" + ASHX;
	
	
	/**
	 * 修改用户信息
	 */
	String ACTION_CHANGE_USER_INFO = SERVER_ADDRESS_INTERFACE + "changeUserInfo" + ASHX;
	
	
	/**
	 * 意见反馈
	 */
	String ACTION_FEED_BACK = SERVER_ADDRESS_INTERFACE + "feedback" + ASHX;
	
	
	/**
	 * 获取收藏的题目
	 */
	String ACTION_GET_COLLECTION_QUESTION = SERVER_ADDRESS_INTERFACE + "getCollectionQuestion" + ASHX;
	
	
	/**
	 * 收藏一道题目
	 */
	String ACTION_COLLECTION_QUESTION = SERVER_ADDRESS_INTERFACE + "collectionQuestion" + ASHX;
	
	/**
	 * 取消收藏一道题目
	 */
	String ACTION_ESC_COLLECTION_QUESTION = SERVER_ADDRESS_INTERFACE + "escCollectionQuestion" + ASHX;
	
	
	/**
	 * 获取某一章的信息（包含知识点）
	 */
	String ACTION_GET_INFO = SERVER_ADDRESS_INTERFACE + "getInfo" + ASHX;
	
	/**
	 * 判断手机号是否注册过
	 */
	String ACTION_IS_REGISTERED = SERVER_ADDRESS_INTERFACE + "isRegistered" + ASHX;
	
	
	/**
	 * 获取考试模块的题目
	 */
	String ACTION_GET_QUESTION = SERVER_ADDRESS_INTERFACE + "getQuestion" + ASHX;
	
	
	/**
	 * 获取考试模块知识点列表
	 */
	String ACTION_GET_QUESTION_LIST = SERVER_ADDRESS_INTERFACE + "getQuestionList" + ASHX;
	
	
	/**
	 * 获取某个章节的练习题目
	 */
	String	ACTION_GET_UNIT_EXERCISES= SERVER_ADDRESS_INTERFACE + "getUnitExercises" + ASHX;
	
	/**
	 * 会员激活 (激活某一科目)
	 */
	String	ACTION_MEMBER_ATIVATION= SERVER_ADDRESS_INTERFACE + "memberAtivation" + ASHX;
	
	/**
	 * 会员等级升级 
	 */
	String	ACTION_CHANGE_USER_VIPLEVER= SERVER_ADDRESS_INTERFACE + "changeUserViplever" + ASHX;
	
	
	/**
	 * 更新答案
	 */
	String ACTION_UPDATE_ANSWERS = SERVER_ADDRESS_INTERFACE + "updateAnswer" + ASHX;
	
	
	
	
	/**
	 * 获取错题本
	 */
	String ACTION_GET_WRONG_QUESTION = SERVER_ADDRESS_INTERFACE + "getWrongQuestion" + ASHX;
	
	
	
	/**
	 * 设置并获取成绩
	 */
	String ACTION_GET_FINISHED_QUESTION_LIST = SERVER_ADDRESS_INTERFACE + "getFinishedQuestionList" + ASHX;
	
	
	/**
	 * 获取班级通知
	 */
	String ACTION_GET_CLASS_NOTIFICATION = SERVER_ADDRESS_INTERFACE +"getClassNotification" + ASHX;
	
	
	
	/**
	 * 获取体检情况(未覆盖)
	 */
	String ACTION_GET_NOT_COVERD_KNOW = SERVER_ADDRESS_INTERFACE +"getNotCoverdKnow" + ASHX;
	
	
	
	/**
	 * 获取体检情况
	 */
	String ACTION_GET_STU_KNOW = SERVER_ADDRESS_INTERFACE +"getStuKnow" + ASHX;
	
	
	
	
	/**
	 * 获取课程视频
	 */
	String ACTION_VIDEO_LIST = SERVER_ADDRESS_INTERFACE +"getVideoQuestion" + ASHX;
	
	
	/**
	 * 购买课程视频
	 */
	String ACTION_BUY_COURSE_VIDEO = SERVER_ADDRESS_INTERFACE +"buyCourseVideo" + ASHX;
	
	
	/**
	 * 查询购买课程视频
	 */
	String ACTION_PURCHASED_VIDEO = SERVER_ADDRESS_INTERFACE +"getUserByVideoQuestion" + ASHX;
	
	
	/**
	 * 视频激活
	 */
	String ACTION_VIDEO_ATIVATION = SERVER_ADDRESS_INTERFACE +"CourseAtivation" + ASHX;
	
	
	/**
	 * 短信接口
	 */
	String ACTION_SMS = System.getProperty("dsexam.sms", "http://203.0.113.20:9999/sms.aspx");
	
	/** 获取验证码*/
	String GET_VERIFY_CODE=SERVER_ADDRESS_INTERFACE+"getVerifyCode"+ASHX;
	
	/** 上传用户使用的手机*/
	String ACTION_REGISTER_MACHINE = SERVER_ADDRESS_INTERFACE + "inserMachine" + ASHX;
	
	
	/**
	 * 职称问答
	 */
	String ACTION_CONSULATIVE_INFO = SERVER_ADDRESS_INTERFACE +"consulativeInfo" + ASHX;
	
	
	/**
	 * 加入班级
	 */
	String ACTION_JOIN_CLASS = SERVER_ADDRESS_INTERFACE + "joinClass" + ASHX;
	
	/**
	 * 获取版本信息
	 */
	String ACTION_GET_VERSION_MESSAGE = SERVER_ADDRESS_INTERFACE + "getVersionMessage" + ASHX;
	
	
	/**
	 * 获取支付信息
	 */
	String ACTION_GET_PAY_INFO = SERVER_ADDRESS_INTERFACE + "getPayInfo" + ASHX;
	
	
	
	/**
	 * 获取用户信息
	 */
	String ACTION_GET_USER_INFO = SERVER_ADDRESS_INTERFACE + "getUserInfo" + ASHX;
	
	
	/**
	 * 获取课程某个字段信息 
	 */
	String ACTION_COURSE_STAGE = SERVER_ADDRESS_INTERFACE + "getCourseStage" + ASHX;



	
	
	

	
	
	/**
	 * 获取广告页面广告
	 */
	String ACTION_GET_ADVERTISING = SERVER_ADDRESS_INTERFACE + "getAdvertising" + ASHX;
	
	
	/**
	 * 获取用户手机信息
	 */
	
	String ACTION_GET_USER_MACHINE = SERVER_ADDRESS_INTERFACE + "getUserMachine" + ASHX;
	

	/** SMS_ACCOUNT 短信帐号 */
	public static final String SMS_ACCOUNT = "YOUR_SMS_ACCOUNT";

	/** SMS_PASSWORD 密码 */
	public static final String SMS_PASSWORD = "YOUR_SMS_PASSWORD";

	/** SMS_USERID 用户ID */
	public static final String SMS_USERID = "YOUR_SMS_USERID";
	
}
