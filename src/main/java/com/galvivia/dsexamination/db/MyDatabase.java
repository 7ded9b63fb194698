/*
 * Lazily creates, then reuses, one DaoSession on the database file ds_examination_db2 for the
 * whole process.
 */
package com.galvivia.dsexamination.db;

import android.content.Context;

public class MyDatabase {
	private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    /**
     * 获取可以进行数据库增删改查的对象
     * @param context
     * @return
     */
    public static DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            // The application context is used so that the static helper does not keep a caller's
            // Activity alive.
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(),
                    "ds_examination_db2", null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }
}
