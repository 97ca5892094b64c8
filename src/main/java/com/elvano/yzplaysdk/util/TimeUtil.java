/*
 * Turns timestamps into short Chinese display strings for lists and chat, and fetches the current
 * time from web servers. The three formatters work the same way: they build a Calendar for
 * midnight today and step it back, one day, then five more, or to January 1. The first boundary
 * the input is strictly after picks the format. getWeekDayStr and timeFormatStr are helpers for
 * weekday names and the 上午/下午 prefix. getWebTime is separate: it reads the HTTP Date header on a
 * background thread and reports through WebTimeListner.
 */
package com.elvano.yzplaysdk.util;

import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 格式化时间
 */

public class TimeUtil {
    /**
     * Hosts tried in this order by getWebTime; only the Date header of each response is used, so
     * any server that sends one serves the purpose.
     */
    private static String[] timeUrlArr = new String[]{
            "http://www.ntsc.ac.cn",
            "http://www.beijing-time.org",
            "http://www.baidu.com",
            "http://www.taobao.com",
            "http://www.360.cn"
    };

    private TimeUtil() {
    }

    /**
     * 获取网络时间
     *
     * @param Listner
     */
    public static void getWebTime(final WebTimeListner Listner) {

        //onSuccess onFailed 回调到子线程
        if (Listner == null) {
            return;
        }
        // Each call starts its own thread, and each host may wait through two 5-second timeouts,
        // so a run where every host stalls can take tens of seconds before onFailed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < timeUrlArr.length; i++) {
                    try {
                        URL url = new URL(timeUrlArr[i]);
                        // 生成连接对象
                        URLConnection uc = url.openConnection();
                        uc.setConnectTimeout(5000);
                        uc.setReadTimeout(5000);
                        // 发出连接
                        uc.connect();
                        if (uc != null) {
                            // getDate parses the response's Date header as epoch milliseconds and
                            // gives 0 when it is missing, so a host without one falls through to
                            // the next just like a host that threw.
                            long l = uc.getDate(); // 读取网站日期时间
                            if (l > 0) {
                                // The first positive time is delivered and the return stops the
                                // loop, so later hosts are not contacted.
                                Listner.onSuccess(l);
                                return;
                            }
                        }
                    } catch (Throwable e) {
                        // A host that throws is skipped; onFailed fires once, after the last host.
                        e.printStackTrace();
                    }
                }
                Listner.onFailed(new Exception("未获取到网络时间"));
            }
        }).start();
    }

    /**
     * Receives getWebTime's result on its worker thread: onSuccess with the server time in epoch
     * milliseconds, or onFailed once the host list is exhausted.
     */
    public interface WebTimeListner {
        /**
         * 获取成功
         *
         * @param webtime
         */
        public void onSuccess(long webtime);

        /**
         * 获取失败
         */
        public void onFailed(Throwable throwable);

    }

    /**
     * 获取格式化时间
     *
     * @param time
     * @return
     */
    public static String getTimeStr(long time) {

        // Input here is in seconds, since it is multiplied by 1000 below; 0 means no time and
        // yields an empty string.
        if (time == 0) {
            return "";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time * 1000);
        Date date = cal.getTime();
        Calendar startToday = Calendar.getInstance();
        startToday.set(Calendar.HOUR_OF_DAY, 23);
        startToday.set(Calendar.MINUTE, 59);

        //          当天
        startToday.set(Calendar.HOUR_OF_DAY, 0);
        startToday.set(Calendar.MINUTE, 0);
        startToday.set(Calendar.SECOND, 0);
        startToday.set(Calendar.MILLISECOND, 0);

        // Anything strictly after today's midnight, future times included, shows as HH:mm; a time
        // exactly at midnight falls through to the next check.
        if (startToday.before(cal)) {
            return new SimpleDateFormat("HH:mm").format(date);
        }

        //         昨天
        startToday.add(Calendar.DATE, -1);
        // After stepping back one day the boundary is yesterday's midnight, so this catches all of
        // yesterday.
        if (startToday.before(cal)) {
            return "昨天";
        }
        //        本星期
        startToday.add(Calendar.DATE, -5);
        // The boundary is now midnight six days before today, so the six days before yesterday
        // show a weekday name; if today is Wednesday, times from last Thursday through Monday
        // print 星期四 to 星期一.
        if (startToday.before(cal)) {
            return getWeekDayStr(cal.get(Calendar.DAY_OF_WEEK));

        }
        startToday.set(Calendar.DATE, 1);
        startToday.set(Calendar.MONTH, 0);
        // Calendar.MONTH 从 0 开始
        return cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 10位或者13位时间戳转成时间字符串
     *
     * @param time
     * @return
     */
    public static String multiSendTimeToStr(long time) {

        // 0 yields an empty string; other values are taken as seconds when they have exactly 10
        // digits and as milliseconds otherwise.
        if (time == 0) {
            return "";
        }
        Calendar cal = Calendar.getInstance();

        String timeStr = time + "";

        // Digit count decides the unit: 1700000000 (10 digits) becomes 1700000000000 ms, while a
        // 13-digit value is used unchanged.
        if (timeStr.length() == 10) {
            time *= 1000;
        }
        cal.setTimeInMillis(time);

        Date date = cal.getTime();
        Calendar startToday = Calendar.getInstance();
//          当天
        startToday.set(Calendar.HOUR_OF_DAY, 0);
        startToday.set(Calendar.MINUTE, 0);
        startToday.set(Calendar.SECOND, 0);
        startToday.set(Calendar.MILLISECOND, 0);
        if (startToday.before(cal)) {
            return new SimpleDateFormat("HH:mm").format(date);
        }
//            昨天
        startToday.add(Calendar.DATE, -1);
        if (startToday.before(cal)) {
            return "昨天";
        }
//        本星期
        startToday.add(Calendar.DATE, -5);
        if (startToday.before(cal)) {
            return getWeekDayStr(cal.get(Calendar.DAY_OF_WEEK));

        }
//        本年
        startToday.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        // Setting the year first matters because stepping back seven days early in January can
        // leave the boundary in the previous year; the hours were already zeroed above.
        startToday.set(Calendar.DATE, 1);
        startToday.set(Calendar.MONTH, 0);
        // January 1 of this year.
        if (startToday.before(cal)) {
            // Earlier this year gives month/day plus time, e.g. 3/5 14:07; older times add the
            // four-digit year in front.
            return new SimpleDateFormat("M/d ").format(date)
                    + new SimpleDateFormat("HH:mm").format(date);
        }
        // 年
        return new SimpleDateFormat("yyyy/M/d ").format(date)
                + new SimpleDateFormat("HH:mm").format(date);

    }

    /**
     * Takes milliseconds with no conversion; only negative input is rejected, so 0 formats as the
     * epoch. Unlike the other formatters it has no weekday step and always appends a 12-hour time
     * with a 上午/下午 prefix.
     */
    public static String getChatTimeStr(long time) {
        if (time < 0) return "";
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        Date date = cal.getTime();

        Calendar startToday = Calendar.getInstance();
//          当天
        startToday.set(Calendar.HOUR_OF_DAY, 0);
        startToday.set(Calendar.MINUTE, 0);
        startToday.set(Calendar.SECOND, 0);
        startToday.set(Calendar.MILLISECOND, 0);
//          大于今天
        if (startToday.before(cal)) {
            // Today shows as e.g. 下午 3:05, since h:mm alone does not tell morning from afternoon.
            return timeFormatStr(cal, new SimpleDateFormat("h:mm").format(date));
        }
//            昨天
        startToday.add(Calendar.DATE, -1);
        if (startToday.before(cal)) {
            return "昨天" + " " + timeFormatStr(cal, new SimpleDateFormat("h:mm").format(date));
        }
// 小于昨天
        startToday.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        startToday.set(Calendar.DATE, 1);
        startToday.set(Calendar.MONTH, 0);
        // startToday is now January 1 of this year, so this branch covers earlier dates in it.
        if (startToday.before(cal)) {
            // Month and day are joined directly to the prefix with no space, giving e.g. 3月5日下午
            // 3:05; older times also lead with the year.
            return new SimpleDateFormat("M月d日").format(date) + timeFormatStr(cal, new SimpleDateFormat("h:mm").format(date));
        }
// 年
        return new SimpleDateFormat("yyyy年M月d日").format(date) + timeFormatStr(cal, new SimpleDateFormat("h:mm").format(date));
    }

    /**
     * Uses 上午 for hours 0 to 11 and 下午 for 12 to 23, so with h:mm noon-thirty reads 下午 12:30 and
     * half past midnight reads 上午 12:30.
     */
    public static String timeFormatStr(Calendar cal, String time) {
//加上上下午
        String dayStr = "";
        if (cal.get(Calendar.HOUR_OF_DAY) > 11) {
            dayStr = "下午 ";
        } else {
            dayStr = "上午 ";
        }
        return dayStr + time;
    }

    /**
     * 获取10位时间戳
     *
     * @param timestamp
     * @return
     */
    public static long timestampFormate(long timestamp) {
        // Converts a 13-digit millisecond value to seconds by its digit count, e.g. 1700000000123
        // becomes 1700000000; any other length, including 10-digit seconds, is returned unchanged.
        String timeStr = timestamp + "";
        if (timeStr.length() == 13) {
            timestamp /= 1000;
        }
        return timestamp;
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values (SUNDAY = 1 to SATURDAY = 7) to Chinese weekday names; any
     * other number gives an empty string.
     */
    public static String getWeekDayStr(int day) {
        String days = "";
        switch (day) {
            case Calendar.SUNDAY: //周日

                days = "星期日";
                break;
            case Calendar.MONDAY:
                days = "星期一";
                break;
            case Calendar.TUESDAY:
                days = "星期二";
                break;
            case Calendar.WEDNESDAY:
                days = "星期三";
                break;
            case Calendar.THURSDAY:
                days = "星期四";
                break;
            case Calendar.FRIDAY:
                days = "星期五";
                break;
            case Calendar.SATURDAY:
                days = "星期六";
                break;
            default:
                break;
        }
        return days;
    }

}
