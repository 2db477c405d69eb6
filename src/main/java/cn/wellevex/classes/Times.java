package cn.wellevex.classes;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The current local time as text.
 */
public class Times {

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getshortTimes() {
        return getFormatTimes("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Now in the given SimpleDateFormat pattern, e.g. "yyyy-MM-dd".
     */
    public static String getFormatTimes(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
