/*
 * Relative and localized date helpers. getTimeAgo sorts a millisecond difference into a TimeAgo
 * bucket with a count, and getDateStr(TimeAgo) turns that bucket into a resource string. The two
 * other getDateStr overloads instead go through StringUtil.getTimeStringWithResistTime, which has
 * its own buckets and reads the device clock. The remaining methods format dates for display and
 * derive an age from DateUtil strings, and all resource lookups need ServiceLocator to already
 * hold the Application.
 */
package jp.elbeza.minime.utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.ServiceLocator;
import jp.elbeza.minime.common.util.DateUtil;

public class TimeUtil {
    
    /**
     * Pairs a bucket with the whole-unit count getTimeAgo computed for it.
     */
    public static class TimeAgo {
        public enum TimeAgoType {
            FAR,            // more than 30 days
            DAYS,            // DAYS
            HOURS,            // less than 1 day
            MINUTES,        // less than 1 hour
            SECONDS            // less than a minute
        }

        public TimeAgoType type;
        public long value;
        public TimeAgo(final TimeAgoType type, final long value) {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * Works in whole seconds with integer division, trying days, then hours, then minutes. E.g.
     * 90061000 ms gives 90061 s, which is DAYS 1, and 3599000 ms gives MINUTES 59. A future time
     * clamps to SECONDS 0; FAR starts at 31 days, so exactly 30 days is still DAYS.
     */
    public static TimeAgo getTimeAgo(final long now, final long then) {
        long diffTimeInSeconds = (now - then)/1000;
        TimeAgo ago;
        if (diffTimeInSeconds < 0) {
            diffTimeInSeconds = 0;
        }
        
        long counts = diffTimeInSeconds/60/60/24; // DAYS.
        if (counts > 30) {
            ago = new TimeAgo(TimeAgo.TimeAgoType.FAR, counts);
        } else if(counts > 0)  {
            ago = new TimeAgo(TimeAgo.TimeAgoType.DAYS, counts);
        } else {
            counts = diffTimeInSeconds/60/60; // Hours.
            if (counts > 0) {
                ago = new TimeAgo(TimeAgo.TimeAgoType.HOURS, counts);
            } else {
                counts = diffTimeInSeconds/60; // Minutes.
                if (counts > 0) {
                    ago = new TimeAgo(TimeAgo.TimeAgoType.MINUTES, counts);
                } else {
                    // The difference is below 60 here, so % 60 leaves it unchanged.
                    ago = new TimeAgo(TimeAgo.TimeAgoType.SECONDS, diffTimeInSeconds%60);
                }
            }
        }
        return ago;
    }
    
    /**
     * Parses "yyyy.MM.dd HH:mm" in the default locale and time zone; any failure logs the input
     * and returns "".
     */
    public static String getDateStr(final long now, final String datestr) {
        String result = "";
        long then = 0;
        
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Date setDate;
        
        try  {
            setDate = format.parse(datestr);
        } catch (Exception e) {
            DebugManager.printLog(datestr); 
            return result;
        }
        
        Calendar setCalendar = Calendar.getInstance();
        setCalendar.setTime ( setDate );
        then = setCalendar.getTimeInMillis();
        result = getDateStr(now, then);
        
        return result;
    }
    
    /**
     * Reformats date to the minute and hands it to getTimeStringWithResistTime, which measures
     * against the current clock and uses its own buckets (yesterday, day before yesterday,
     * absolute date after 30 days) rather than getTimeAgo's.
     */
    public static String getDateStr(final long now, final long date) {
        String result = "";
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        result = StringUtil.getTimeStringWithResistTime(sdf.format(new Date(date)));
        
        return result;
    }

    /**
     * FAR uses a fixed string, and every other type passes ago.value as the format argument.
     */
    public static String getDateStr(final TimeAgo ago) {
        String result;
        switch (ago.type) {
        case FAR:
            result = ServiceLocator.getInstance().getApplication().getResources().getString(R.string.l_ago_old); // More than 30 days ago  (GLOBAL) 30일 이상 전
            break;
        case DAYS:
            result = ServiceLocator.getInstance().getApplication().getResources().getString(R.string.f_ago_days, ago.value); // 1~30 days ago
            break;
        case HOURS:
            result = ServiceLocator.getInstance().getApplication().getResources().getString(R.string.f_ago_hours, ago.value); // less than a day ago  (GLOBAL) 하루이내
            break;
        case MINUTES:
            result = ServiceLocator.getInstance().getApplication().getResources().getString(R.string.f_ago_minites, ago.value); // less than a hour ago  (GLOBAL) 1시간 이내 
            break;
        case SECONDS:
            result = ServiceLocator.getInstance().getApplication().getResources().getString(R.string.f_ago_seconds, ago.value);
            break;
        default:
            result = "";
        }

        return result;
    }

    
    /**
     * 지역화 시간으로 취급 처리 dateToString 동일 기능이지만 별도로 지역화 설정함
     * @param date
     * @return 지역화된 날짜 문자열 (DateFormat.LONG)
     */
    public static String dateToLocalizedString(final Date date)
    {
        String rt = null;
        try
        {
            // LONG style in the default locale; any exception is printed and null returned.
            DateFormat simple = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
            rt = simple.format(date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return rt;
    }
    
    /**
     * Subtracts the integer forms of DateUtil.dateToString for now and for date, then divides by
     * 10000 with truncation; Integer.parseInt throws NumberFormatException if either string is not
     * a plain integer.
     */
    public static int getAgeFromDate(final Date date) {
        int age = Integer.parseInt(DateUtil.dateToString(Calendar.getInstance().getTime())) - Integer.parseInt(DateUtil.dateToString(date));
        return age / 10000;
    }
    
    /**
     *  언어 코드에 맞춘 로컬라이즈 날짜 생성
     * @param date
     * @return
     */
    public static String dateToLocalizedStringWithLang(final Date date) {
    	String rt = null;
    	try {
    		SimpleDateFormat sdf = null;
    		String langCode = PocketColonyDirector.getInstance().getResLangCode();
     		// Only the resource language code "kr" gets the Korean pattern. Null or any other code
     		// gets "MMMM d, yyyy", whose month names follow the default locale. Errors are printed
     		// and null is returned.
     		if (langCode!=null && langCode.equals("kr")) {
     			sdf = new SimpleDateFormat("yyyy년 M월 d일");
     		} else {
     			sdf = new SimpleDateFormat("MMMM d, yyyy");
     		}
    		rt = sdf.format(date);
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
        
        return rt;
    }
}
