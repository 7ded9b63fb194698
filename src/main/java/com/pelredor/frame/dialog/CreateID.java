package com.pelredor.frame.dialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds a name from a prefix and the current time to the second, so two calls made within the
 * same second give the same name.
 */
public class CreateID {

    /**
     * 前缀加当前时间，如 camare20160301120000
     */
    public static String generateStrID(String prefix) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. The fixed
        // locale keeps the digits plain ASCII.
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }
}
