package com.hg.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * time utils
 */
public class TimeUtils {


    /**
     * change a UTC time string to Date
     * @param time UTC time string.
     * @return java Date object
     */
    public static Date parseFromUTC(String time) {
        String update_time = time;
        update_time = update_time.replace("T"," ");

        // Fractional seconds are cut from the last '.' only when a 'Z' is present, e.g.
        // "2000-01-01 10:00:00.123Z" becomes "2000-01-01 10:00:00"; a trailing 'Z' alone is left
        // for the parser to ignore.
        if(update_time.contains("Z") && update_time.contains(".")) {
            update_time = update_time.substring(0,update_time.lastIndexOf("."));
        }
        Date update_date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The text is read as GMT+8 local time, not as UTC.
        TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
        sdf.setTimeZone(timeZone);
        try {
            update_date = sdf.parse(update_time);
        } catch (Exception e) {
            // Returns null on unparseable input; the time-gap methods then show no gap.
            update_date = null;
            e.printStackTrace();
        }

        return update_date;
    }

    /**
     * get gap time of end - begin
     *
     * @param end       endLongTime
     * @param begin     begin LongTime
     * @param timeGap   : save gap value, format is day{0},hour{1},minute{2}
     * @return 0
     */
    public static int getGapDay(long end, long begin, long[] timeGap) {
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(end);
        Calendar beginCal = Calendar.getInstance();
        beginCal.setTimeInMillis(begin);
        long endTimes = endCal.getTime().getTime();
        long beginTimes = beginCal.getTime().getTime();
        // Whole seconds between the two instants; a negative span gives negative parts.
        long diff = (endTimes - beginTimes)/1000;
        timeGap[0] = diff/86400;//计算差多少天
        // Within the first day this is hours mod 24; past that the modulus grows with the days, so
        // for 90000 s days is 1 and hours is 25 % 24 = 1.
        timeGap[1] = (diff/3600)%(timeGap[0] == 0 ? 24:(timeGap[0]*24));//计算差多少小时
        // Minutes within the hour, e.g. 3725 s gives 2.
        timeGap[2] = (diff%3600)/60;//计算差多少分钟

        return 0;
    }
    public static String getTimeGapFromNowByArticle(String createTime) {
        long[] result = new long[3];
        Date update_date =parseFromUTC(createTime);
        if (update_date == null) {
            return "";
        }
        // Subtracts 8 hours (28,800,000 ms) from now, offsetting the GMT+8 parse; the comment
        // variant does not.
        long ltime=System.currentTimeMillis()-28800000;
        TimeUtils.getGapDay(ltime,update_date.getTime(),result);
        String str = "";
        // Under a day shows hours, or minutes when under an hour; otherwise shows days.
        if (result[0] < 1) {
            if (result[1] == 0) {
                str = result [2] + "分钟前";
            }
            else {
                str = result[1] + "小时前";
            }

        }
        else {
            str = result[0] + "天前";
        }
        return str;
    }

    public static String getTimeGapFromNowByCommnet(String createTime) {
        long[] result = new long[3];
        Date update_date =parseFromUTC(createTime);
        if (update_date == null) {
            return "";
        }
        long ltime=System.currentTimeMillis();
        TimeUtils.getGapDay(ltime,update_date.getTime(),result);
        String str = "";
        if (result[0] < 1) {
            if (result[1] == 0) {
                str = result [2] + "分钟前";
            }
            else {
                str = result[1] + "小时前";
            }

        }
        else {
            str = result[0] + "天前";
        }
        return str;
    }
}
