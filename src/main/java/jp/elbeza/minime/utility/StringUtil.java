/*
 * Static text helpers for an Android app: checks for email format, Hangul final consonants and
 * Shift-JIS-based width, MD5 hex digests, relative-time labels built from string resources, random
 * keys, trimming, and EditText InputFilters. The width checks and both length filters encode text
 * as Shift-JIS through checkCharSet. A double-byte character therefore counts as one unit in
 * isValidHalfWidthWord but as two bytes in LimitLengthFilter. getTextViewCheckLengthFilter wraps
 * isValidHalfWidthWord, and getRandomEncKey keeps one result of generateRandomStringWithLenth in a
 * static field. getTimeStringWithResistTime needs ServiceLocator to already hold the Application
 * for resource lookup.
 */
package jp.elbeza.minime.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.regex.Pattern;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.ServiceLocator;

public class StringUtil {
    
	/**
	 * Returns true only when the last code point is a precomposed Hangul syllable (U+AC00–U+D7A3)
	 * with a final consonant; each initial–vowel pair spans 28 code points, and the first of them
	 * has none. E.g. U+AC01 gives 1 % 28 != 0, so true, while U+AC00 gives 0, so false. A
	 * non-Hangul last character gives false, and an empty string throws because codePointAt(-1) is
	 * out of range.
	 */
	public static boolean checkKoreanHasTail(String korean) {
		
		boolean result = false;
		
		int first = korean.codePointAt(korean.length() - 1) ;
		if (first >= 0xAC00 && first <= 0xD7A3 && (first - 0xAC00) % 28 != 0)	{
		    result = true;
		} 
			
		return result;
	}
	
    /**
     * Local part and domain allow only the listed characters, and the final label must be 2 to 4
     * ASCII letters.
     */
    private static final String EMAIL_PATTERN = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
    /**
     * Created lazily by getTextViewLineFeedDisableFilter and then shared by every caller.
     */
    private static InputFilter lineFeedDisableFilter = null;
    public static final String letters = 
            "abcdefghijklmnopqrstuvwxyz"
                    + "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
                    + "0123456789";
    /**
     * Holds the first key made by getRandomEncKey for the rest of the process.
     */
    private static String clinetPrivateKey;
    /**
     * 이메일 확인 정규표현식
     * @param email
     * @return 결과
     */
    public static boolean isEmailValidator(final String email) {
        
        // Compiled again on every call; matches() rejects input with any text before or after the
        // address.
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        return pattern.matcher(email).matches();
    }
    
    /**
     * Single encoding behind every width and byte count in this class, including
     * LimitLengthFilter.getByteLength.
     */
    private static final String checkCharSet = "Shift-JIS";
    
    /**
     * Returns null when the runtime lacks Shift-JIS, and both width checks treat that null as
     * invalid input.
     */
    private static byte[] getCheckBytes(final String src) {
        try {
            return src.getBytes(checkCharSet);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
    
    /**
     * null, 길이확인
     * @param src
     * @return
     */
    public static boolean isEmptyString(final String src)
    {
        // Both null and "" count as empty; a string of spaces does not.
        boolean rt = false;
        if(src == null || src.length() < 1)
        {
            rt = true;
        }
        return rt;
    }
    
    /**
     * MD5 얻어오기
     * @param byteArray
     * @return
     * @throws Exception
     */
    public static byte[] createChecksum(final byte[] byteArray) throws Exception {
      
        // getInstance throws if MD5 is unavailable, and the throws clause passes that on to
        // getMD5Checksum's caller.
        MessageDigest complete = MessageDigest.getInstance("MD5");
        complete.update(byteArray);
        return complete.digest();
    }

    public static String getMD5Checksum(final byte[] byteArray) throws Exception {
       byte[] b = createChecksum(byteArray);
       String result = "";

       for (int i=0; i < b.length; i++) {
           // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair: byte
           // 0x0a gives "10a" then "0a", and byte -1 gives 0x1ff then "ff". MD5's 16 bytes
           // therefore always yield 32 lowercase hex characters.
           result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
       }
       return result;
    }
    
    /**
     * Turns a "yyyy.MM.dd HH:mm" string into a relative label measured against the current device
     * clock.
     */
    public static String getTimeStringWithResistTime(final String regdate) {

        final Resources resource = ServiceLocator.getInstance().getApplication().getResources();
        String strdate = "";
        Date date;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            date = sdf.parse(regdate);

            Calendar today = Calendar.getInstance();
            Calendar setday = Calendar.getInstance();
            setday.setTime(date);

            long todaytime = today.getTimeInMillis();
            long setdaytime = date.getTime();

            long intervalFromCurrent = todaytime - setdaytime;
           
            // A time in the future counts as just now, so it shows as 0 minutes ago.
            if (intervalFromCurrent < 0) {
                intervalFromCurrent = 0;
            }

            // 현재시간과 비교해서 1분 이내이면
            if (intervalFromCurrent < 60000) {
                strdate = resource.getString(R.string.f_ago_minites, 0); // 0 minutes ago
            }// 한시간 이내이면
            else if (intervalFromCurrent < 3600000) {
                // Float division then truncation: 150000 ms gives 2.5, shown as 2 minutes.
                strdate = resource.getString(R.string.f_ago_minites, (int) (intervalFromCurrent / 60000f)); // X minutes ago (x is 1~59) ( x는 1~59)
            }// 1일 이내면 시간 단위로
            else if (intervalFromCurrent < 86400000) {
                strdate = resource.getString(R.string.f_ago_hours, (int) (intervalFromCurrent / 3600000f)); // X hours ago (x is 1~23) ( x는 1~23)
            } // 그 외에는 날짜단위로
            else {
                today.set(Calendar.HOUR, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                setday.set(Calendar.HOUR, 0);
                setday.set(Calendar.MINUTE, 0);
                setday.set(Calendar.SECOND, 0);
                setday.set(Calendar.MILLISECOND, 0);

                // 하루 경과
                if (intervalFromCurrent > 86400000 && intervalFromCurrent < 172800000) {

                    strdate = resource.getString(R.string.f_ago_yesterday); // yesterday ( yesterday )
                } // 이틀 경과
                else if (intervalFromCurrent > 172800000 && intervalFromCurrent < 259200000) {

                    strdate = resource.getString(R.string.f_ago_beforeyesterday); // the day before yesterday ( the day before yesterday )
                } // 이틀이 지났으나 30일 이내
                else if (intervalFromCurrent > 172800000 && intervalFromCurrent < 2592000000d) {

                    strdate = resource.getString(R.string.f_ago_days, (int) (intervalFromCurrent / 86400000d)); // x days ago (x is 3~29 ) ( x는 3~29)
                } // 그 외
                else {

                    // Used from 30 days on: the absolute date, without the time.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");
                    strdate = df.format(date);
                }
            }
        } catch (ParseException e) {
            // The input is logged, and strdate stays "", which is what the caller gets.
            DebugManager.printLog(regdate);
        }

        return strdate;
    }
    
    
    
    /**
     * Each of len characters is drawn independently by SecureRandom from the 62 in letters; a len
     * of 0 or less yields "".
     */
    public static String generateRandomStringWithLenth(final int len)
    {  
            final StringBuffer random = new StringBuffer();
            final char[] base = letters.toCharArray();
            final int limit = base.length;
            
            final Random r = new SecureRandom();
            for(int i=0;i<len;i++) {
                random.append(base[r.nextInt(limit)]);
            }
            return random.toString();
    }
    
    
    /**
     * The first call creates an 8-character key and stores it; every later call returns that same
     * string.
     */
    public static String getRandomEncKey() {
        if(clinetPrivateKey == null) {
            clinetPrivateKey = StringUtil.generateRandomStringWithLenth(8);
        }
        return clinetPrivateKey;
    }
    
    /**
     * 에디트텍스트 enter key 막기
     * @return
     */
    public static InputFilter getTextViewLineFeedDisableFilter()
    {
        if(lineFeedDisableFilter == null) {
            lineFeedDisableFilter = new InputFilter() {
                
                // Looks only at the last code point of the inserted text. If it is a line feed,
                // the whole insertion becomes "", otherwise null keeps the input as typed. So
                // pasted text ending in a line feed is dropped entirely, while text with a line
                // feed only in the middle passes.
                public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart,
                        final int dend) {
                    
                    String replacement = "";
                    if (source.length() > 0) {
                        int unicode = Character.codePointAt(source, end - 1); 
                        if(unicode == 10) { // Line Feed 10
                            return replacement;
                        }
                    }
                    return null;
                }

            };
        }
         
        return lineFeedDisableFilter;
    }
    
    /**
     * 영어 thai 단위로 문자열 갯수 확인 ()
     * @param src
     * @param limit
     * @return
     */
    public static boolean isValidFullWidthWord(final String src, final int limit) {

        // Unlike isValidHalfWidthWord, single-byte characters add nothing here, and null, empty or
        // unencodable input returns false. E.g. with limit 2, "aあいb" holds two pairs and passes,
        // while "あいう" fails at the third.
        boolean valid = true;
        if (!isEmptyString(src)) {
            final byte[] byteArr = getCheckBytes(src);
            
            if (byteArr != null && byteArr.length >= 1) {

                // check 2 bytes character.. Japanese/Chinese/Korean codepoint check! 
                int cnt = 0;
                // Counts Shift-JIS lead bytes in 0x81–0x9F or 0xE0–0xEF that are followed by a
                // valid second byte. Returns false as soon as that count exceeds limit.
                for (int i = 0; i < byteArr.length; i++) {
                    if (   // 1 Byte
                            (byteArr[i] >= (byte) 0x81 && byteArr[i] <= (byte) 0x9f) || (byteArr[i] >= (byte) 0xe0 && byteArr[i] <= (byte) 0xef)) {
                       
                        if (   //2 Byte
                             i + 1 < byteArr.length && ((byteArr[i + 1] >= (byte) 0x40 && byteArr[i + 1] <= (byte) 0x7e) || (byteArr[i + 1] >= (byte) 0x80 && byteArr[i + 1] <= (byte) 0xfc))) {
                            // Skips the trail byte so it is never read as a new lead byte.
                            i++;
                            cnt++;
                            if(cnt > limit) 
                                {
                                valid = false;
                                return valid;
                            }
                        }
                    }
                }
            }
            else {
                valid = false;
            }
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 영어 thai 단위로 문자열 갯수 확인
     * @param src
     * @param limit
     * @return
     */
    public static boolean isValidHalfWidthWord(final String src, final int limit) {

        // Counts every character as one unit, whether one byte or a double-byte pair, but starts
        // at 1, so the string passes only while its unit count is at most limit - 1. E.g. with
        // limit 3, "ab" ends with cnt 3 and passes, while "abc" reaches 4 and fails.
        boolean valid = true;
        if (!isEmptyString(src)) {
            final byte[] byteArr = getCheckBytes(src);
            
            if (byteArr != null && byteArr.length >= 1) {

                // check 2 bytes character.. Japanese/Chinese/Korean codepoint check! 
                int cnt = 1;
                boolean bValid = false;
                for (int i = 0; i < byteArr.length; i++) {
                    if (   // 1 Byte
                            (byteArr[i] >= (byte) 0x81 && byteArr[i] <= (byte) 0x9f) || 
                            (byteArr[i] >= (byte) 0xe0 && byteArr[i] <= (byte) 0xef)) {
                       
                        if (   //2 Byte
                             i + 1 < byteArr.length && ((byteArr[i + 1] >= (byte) 0x40 && byteArr[i + 1] <= (byte) 0x7e) || 
                             (byteArr[i + 1] >= (byte) 0x80 && byteArr[i + 1] <= (byte) 0xfc)) ) 
                        {                            
                            // Marks the pair so the shared step below consumes its trail byte.
                            bValid = true;
                            
                        } // 2 byte
                    } // 1 byte

                    // Both branches add one unit; the pair branch also steps over the trail byte.
                    if(bValid) {
                        i++;
                        bValid = false;
                        cnt++;
                    } else {
                        cnt++;                            
                    }
                    
                    if(cnt > limit) {
                        valid = false;
                        return valid;
                    }
                }
            }
            else {
                valid = false;
            }
        } else {
            valid = false;
        }

        return valid;
    }
    
    
    /**
     * 문자열 갯수 제한 - 한글,일본어 2바이트수도 1카운팅 처리
     * @param limit
     * @return
     */
    public static InputFilter getTextViewCheckLengthFilter(final int limit)
    {
        return getTextViewCheckLengthFilter(null, limit);
    }
        
    /**
     * 문자열 갯수 제한 필터 (제한을 넘으면 입력을 막음)
     * @param activity
     * @param limit
     * @return
     */
    public static InputFilter getTextViewCheckLengthFilter(final Activity activity, final int limit)
    {
            // A new filter is built per call, with limit captured in the closure.
            InputFilter checkLengthFilter = new InputFilter() 
            {

                public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
                                        
                    String replacement = null;
                    
                    // Rebuilds the text as it would read after the edit: the part before the
                    // replaced range, then the new input, then the part after it.
                    final String expected = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
                    if (expected.length() > 0)
                    {                     
                        // The limit + 1 offsets the start-at-1 count in isValidHalfWidthWord, so
                        // the edited text may hold up to limit characters. E.g. with limit 3,
                        // "abc" passes and "abcd" is refused.
                        boolean valid = StringUtil.isValidHalfWidthWord(expected, limit + 1);
                        if (valid)
                        {
                            replacement = null;
                        } //if( valid )
                        else
                        {
                            // A refusal drops the whole insertion, not just the overflow. An empty
                            // result, such as deleting everything, skips the check and is
                            // accepted.
                            replacement = "";
                        }
                        
                    } //if(expected.length() > 0)
                    
                    return replacement;
                }
                
            };
            
            return checkLengthFilter;
    }
    
    /**
     * 문자열 공백 제거하기
     * @param s
     * @return
     */
    public static String trimUni(final String s) {
        // Removes from both ends every char at or below ' ' (space and control characters) and
        // also the ideographic space U+3000, which String.trim would keep. Returns s itself when
        // nothing is removed, and "" for all-whitespace input.
        int len = s.length();
        int st = 0;
        char[] val = s.toCharArray();

        while ((st < len) && ((val[st] <= ' ') || val[st] == '　')) {
            st++;
        }
        while ((st < len) && ((val[len - 1] <= ' ') || val[len - 1] == '　')) {

            len--;
        }
        
        return ((st > 0) || (len < s.length()))? s.substring(st, len) : s;
    }
    
    /**
     * 문자열 공백만 제거
     * @param s
     * @return
     */
    public static String trimOnlySpace(final String s) {
        // Only tests whether s is all whitespace in the trimUni sense: such input becomes "", and
        // anything else comes back unchanged, with no trimming.
        int len = s.length();
        int st = 0;
        char[] val = s.toCharArray();

        while ((st < len) && ((val[st] <= ' ') || val[st] == '　')) {
            st++;
        }
        
        return (st == len) ? "" : s;
    }
    
    
    /**
     * 글자수 제한 지정 클래스(FILTER)
     *
     */
    public static class LimitLengthFilter implements InputFilter {

        /**
         * Budget in Shift-JIS bytes; calculateMaxLength turns it into a character allowance for
         * each edit.
         */
        protected int mMaxByte;
        /**
         * Together with context, used only by forceEnter to reach the input method.
         */
        protected View view;
        protected Context context;

        public LimitLengthFilter(final int maxbyte, final View view, final Context context){
            mMaxByte = maxbyte;
            this.view = view;
            this.context = context;
            
        }

        public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {

            String expected = new String();
                           
            expected += dest.subSequence(0, dstart);
            expected += source.subSequence(start, end);
            expected += dest.subSequence(dend, dest.length());
            
            // When the current or resulting text reaches the byte budget, the soft keyboard is
            // hidden and shown again before the insertion is trimmed below.
            if(getByteLength(dest.toString()) >= mMaxByte
                    || getByteLength(expected) >= mMaxByte){
                
                forceEnter();
            }

            // Characters the edited text may hold, minus the characters kept from dest. E.g. with
            // mMaxByte 10, dest "ab" and "あい" inserted with no range replaced: 8 - 2 = 6, which
            // covers both new characters.
            int keep = calculateMaxLength(expected) - (dest.length() - (dend - dstart));
            
            // keep ≤ 0 rejects the insertion, and keep covering every inserted char returns null
            // to accept it unchanged. Otherwise only the first keep inserted chars stay.
            return (keep <= 0) ? "": (keep >= end - start) ? null : source.subSequence(start, start + keep);

        }

        /**
         * Each double-byte character takes one extra byte, so taking the extra bytes off mMaxByte
         * gives the characters that fit. E.g. "abあい" is 6 bytes and 4 chars, so 10 - 2 = 8.
         */
        protected int calculateMaxLength(final String expected) {
            return mMaxByte - (getByteLength(expected) - expected.length());
        }

        private int getByteLength(final String str) {
            
            int i = 0;
            try {
                // If Shift-JIS is unavailable, the length stays 0.
                i = str.getBytes(checkCharSet).length;
            } catch (UnsupportedEncodingException e) {}
            return i;
        }

        /**
         * Hides the soft keyboard with HIDE_NOT_ALWAYS, then asks the input method to show it
         * again for view.
         */
        private void forceEnter() {
            
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            inputManager.showSoftInput(view, 0);
        }

    }
}
