/*
 * Static helpers. Format checks for user name, password, phone and email use precompiled patterns
 * and return false on null. Other helpers compare the sets of characters in two strings, make a
 * random six-digit code, turn newlines into <br/>, and format milliseconds as hours, minutes and
 * seconds.
 */
package com.pelredor.frame.util;

import java.util.Random;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * 字符串检查与格式化
 */
public class StringUtils
{
    /** 用户名：2到20位的字母、数字、下划线或汉字 */
    private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z0-9_\\u4e00-\\u9fa5]{2,20}$");
    /** 密码：6位数字 */
    private static final Pattern PWD = Pattern.compile("^[0-9]{6}$");
    /** 手机号：1开头的11位数字 */
    private static final Pattern PHONE = Pattern.compile("^1[3-9][0-9]{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");

    /**
     * One unseeded Random is shared by all calls.
     */
    private static final Random RANDOM = new Random();

    /**
     * 是否为空：null、空串或只有空白
     */
    public static boolean isEmpty(String s)
    {
        // Whitespace counts as empty: "  " gives true.
        return s == null || s.trim().length() == 0;
    }

    /**
     * 是否为合法的用户名
     */
    public static boolean isUserName(String s)
    {
        return s != null && USER_NAME.matcher(s).matches();
    }

    /**
     * 是否为合法的密码（6位数字）
     */
    public static boolean isPwd(String s)
    {
        return s != null && PWD.matcher(s).matches();
    }

    /**
     * 是否为手机号
     */
    public static boolean isPhone(String s)
    {
        return s != null && PHONE.matcher(s).matches();
    }

    /**
     * 是否为邮箱地址
     */
    public static boolean isEmail(String s)
    {
        return s != null && EMAIL.matcher(s).matches();
    }

    /**
     * 两个字符串是否由相同的字符组成，与顺序无关，如 "CA" 与 "AC"；任一为空时为 false
     */
    public static boolean isContaineSamChar(String s1, String s2)
    {
        if (isEmpty(s1) || isEmpty(s2))
        {
            return false;
        }
        // Sets keep only distinct characters, so order and repeats are ignored: "AAC" matches
        // "CA", but "AB" does not match "ABC". Case matters.
        TreeSet<Character> set1 = new TreeSet<Character>();
        for (char c : s1.toCharArray())
        {
            set1.add(c);
        }
        TreeSet<Character> set2 = new TreeSet<Character>();
        for (char c : s2.toCharArray())
        {
            set2.add(c);
        }
        return set1.equals(set2);
    }

    /**
     * 生成6位随机验证码
     */
    public static int produceRandomVerificationCode()
    {
        // nextInt(900000) gives 0 to 899999; adding 100000 gives 100000 to 999999, so the code
        // always has six digits.
        return 100000 + RANDOM.nextInt(900000);
    }

    /**
     * 把文本中的换行换成 html 的换行，供 Html.fromHtml 显示
     */
    public static String showTextView(String s)
    {
        if (s == null)
        {
            return "";
        }
        // "\r\n" is replaced first; replacing "\n" first would leave a "\r" before each <br/>.
        return s.replace("\r\n", "<br/>").replace("\n", "<br/>");
    }

    /**
     * 把毫秒数显示为 时:分:秒，如 5400000 显示为 01:30:00
     */
    public static String showTimeCount(long time)
    {
        // Integer division drops leftover milliseconds. Hours are not wrapped at 24: 90000000 ms
        // gives 90000 s, which is 25 hours with no minutes or seconds left, printed as 25:00:00.
        long second = time / 1000;
        long hour = second / 3600;
        long minute = second % 3600 / 60;
        second = second % 60;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }
}
