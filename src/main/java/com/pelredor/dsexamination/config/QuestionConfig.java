package com.pelredor.dsexamination.config;

/**
 * FLAG_TEST_TIME is not final and is read as minutes on every timer tick, so 120 gives a limit of
 * 120 * 60 * 1000 = 7,200,000 ms. The question flags must stay distinct.
 */
public class QuestionConfig {

	/** 考试时间 分*/
	public static int FLAG_TEST_TIME = 120;

	/** 课程标签 看护 */
	public static final String FLAG_COURSE_NURSE = "1";
	/** 课程标签 医师 */
	public static final String FLAG_COURSE_MEDICINE = "2";
	/** 课程标签 治疗 */
	public static final String FLAG_COURSE_TREATMENT = "3";

	/** 题目类别 FLAG 单元练习*/
	public final static int FLAG_UNIT_QUESTION = 1;
	/** 题目类别 FLAG 模拟考试*/
	public final static int FLAG_MODEL_QUESTION = 2;
	/** 题目类别 FLAG 真题*/
	public final static int FLAG_ZHENTI_QUESTION = 3;

	/** 题目类别 FLAG 考前题*/
	public final static int FLAG_KAOQIAN_QUESTION = 4;

	/** 收藏的题 */
	public final static int FLAG_COLLECTED_QUESTION = 5;

	/** 已做的套题的题目 */
	public final static int FLAG_FINISHED_QUESTION = 102;
	/** 大型模拟专业知识 */
	public final static int FLAG_BIG_QUSTION_ZHUANYE = 201;
	/** 大型模拟社会实践 */
	public final static int FLAG_BIG_QUSTION_SHIJIAN = 202;
	/** 未做的套题的题目 */
	public final static int FLAG_UNFINISHED_QUESTION = 103;

	/**  错题  */
	public final static int FLAG_WRONG_EXAMINATION = 101;// 类别

}
