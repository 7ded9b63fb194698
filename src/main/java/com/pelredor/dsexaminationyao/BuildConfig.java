package com.pelredor.dsexaminationyao;

/**
 *  * 自动生成的BuildConfig配置.
 *  *
 *  * 这些值可以根据构建参数进行改变
 *  */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
