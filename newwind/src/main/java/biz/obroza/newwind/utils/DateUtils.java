/*
 * Reformats server timestamp text for display. A string that does not match the input pattern
 * yields null instead of throwing.
 */
package biz.obroza.newwind.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 服务器时间文字的显示格式
 */
public class DateUtils {

    /**
     * 发布时间 "yyyy-MM-dd HH:mm:ss" 显示为 "MM-dd HH:mm发布", 格式不符时为 null
     */
    public static String formatPublishDate(String publishDate) {
        try {
            // Both formatters are created on each call, so no SimpleDateFormat instance is shared
            // between threads.
            return new SimpleDateFormat("MM-dd HH:mm发布", Locale.CHINA)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(publishDate));
        } catch (ParseException e) {
            return null;
        }
    }
}
