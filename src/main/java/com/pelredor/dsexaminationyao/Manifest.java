/*
 * Holds the app's permission name as a string constant, so code can refer to it without retyping
 * the literal.
 */
package com.pelredor.dsexaminationyao;

/**
 *  * 自动生成的Manifest类文件.
 *  *
 *  * 这个类包含Manifest中定义的permission权限信息，可以用来以类型安全的方式
 *  * 引用permission
 */
public final class Manifest {
    public static final class permission {
        /**
         *  *权限：android.permission.WRITE_APN_SETTINGS
         */
        public static final String WRITE_APN_SETTINGS = "android.permission.WRITE_APN_SETTINGS";
    }
}
