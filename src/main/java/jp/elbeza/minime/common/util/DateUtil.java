/*
 * Converts between Date and strings with SimpleDateFormat in the default locale, defaulting to
 * yyyyMMdd, and formats the current time in several patterns. Parse and format errors are logged
 * and give a null result instead of being thrown. Each call makes a new formatter, so no formatter
 * is shared between threads.
 */
package jp.elbeza.minime.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.elbeza.minime.DebugManager;

public class DateUtil {

	final static public String DEFAULT_PATTERN = "yyyyMMdd";
	
	public static final String YYYYMMDD = "yyyyMMdd";
	public static final String YYYYMM = "yyyyMM";
    public static final String YYYYMMDDHHMISS = "yyyyMMddHHmmss";
    /**
     * Colons and the hyphen are not pattern letters and print literally, giving for example
     * "13:05:09:-:042".
     */
    public static final String HHmmssSSS = "HH:mm:ss:-:SSS";

	public static final String tag = DateUtil.class.getSimpleName();
	
	/**
	 * Returns the device clock in milliseconds, with no server offset applied.
	 */
	public static long getCurrentServerTime() {
		long currenttime = System.currentTimeMillis();
		// 로컬 시간을 사용한다.
		return currenttime;
	}
	
	public static Date stringToDate(String strDate) {
		return stringToDate(strDate, DEFAULT_PATTERN);
	}
	
	public static Date stringToDate(String strDate, String pattern) {
		Date rt = null;
		try {
			
			SimpleDateFormat simple = new SimpleDateFormat(pattern, Locale.getDefault());
			// The formatter is lenient by default and ignores text after the matched pattern. A
			// null strDate throws here and is logged, giving null.
			rt = simple.parse(strDate);
			
		} catch (Exception e) {
			DebugManager.printError(tag, "stringToDate Error!", e);
		}

		return rt;
	}
	
	public static String dateToString(Date date) {
		// The inner dateToString catches its own errors and returns null, so failure yields null
		// here, not "".
		String result = "";

		try {
			result = dateToString(date, "yyyyMMdd");
		} catch (Exception e) {
			DebugManager.printError(tag, "dateToString Error!", e);
		}
		
		return result;
	}
	
	public static String dateToString(Date date, String format) {
		String rt = null;
		try {
			SimpleDateFormat simple = new SimpleDateFormat(format, Locale.getDefault());
			// A null date throws inside format and is logged, so the method returns null.
			rt = simple.format(date);
		} catch (Exception e) {
			DebugManager.printError(tag, "dateToString Error!", e);
		}
		return rt;
	}

    public static String dateToYYYYMMDD(Date date) {

        return dateToString(date);
    }

    public static String currentToYYYYMMDD() {
        Date currentDate = new Date();
        return dateToString(currentDate);
    }

    public static String currentToYYYYMMDDHHMISS() {
        Date currentDate = new Date();
        return dateToString(currentDate, YYYYMMDDHHMISS);
    }

    public static String currentToHHMIssSSS(){
        Date currentDate = new Date();
        return dateToString(currentDate, HHmmssSSS);
    }

}
