/*
 * Holds fixed values shared across the app: a database name and two ID strings.
 */
package com.pelredor.dsexamination.config;

public class DbConfig {
	public static final String DB_NAME = "ds_examination_db";

	public final static String PROFESSIONAL_ID = "1";
	public final static String PRACTICE_ID = "2";

}
