/*
 * Derives AES key strings from an encrypt time value, and holds a fixed public key plus a prefix
 * constant. Each of the three getters takes the last five characters of its input and wraps them
 * between its own fixed prefix and suffix. Null input, or input shorter than five characters,
 * gives null.
 */
package jp.elbeza.minime.common.util;

public class CheaderUtil {

	public static final String AES_PUBLIC_KEY = "s(*vF$D0^%Nn8*]&";
    public static final String AES_PRIVATE_PREFIX_KEY = "Y5&*Vb)@";

	/**
	 * For example, input "abcdefgh" keeps "defgh" and returns this method's prefix, then "defgh",
	 * then its suffix. Input "abcd" returns null.
	 */
	public static String getAesResponseKey(String encKtime){
	    String result = null;
		try {
            if(encKtime != null) {
                int endminlen = 5;
                int lent = encKtime.length();
                if (lent >= endminlen) {
                    encKtime = encKtime.substring(lent - endminlen);
                    result = "*?A" + encKtime + "@7Fwv3$q";
                }
            }
		}catch (Exception e){
            e.printStackTrace();
		}
		return result;
	}


	/**
	 * Same steps as getAesResponseKey, with different fixed parts. BaseThread uses only the CMD
	 * variant.
	 */
	public static String getAesPramMIDKey(String encKtime){
        String result = null;
        try {
            if(encKtime != null) {
                int endminlen = 5;
                int lent = encKtime.length();
                if (lent >= endminlen) {
                    encKtime = encKtime.substring(lent - endminlen);
                    result = "3Fb" + encKtime + "6G*8GG/V";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;

    }

    public static String getAesPramCMDKey(String encKtime){
        String result = null;
        try {
            if(encKtime != null) {
                int endminlen = 5;
                int lent = encKtime.length();
                if (lent >= endminlen) {
                    encKtime = encKtime.substring(lent - endminlen);
                    result = "cM^" + encKtime + "0J*?K3Bv";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;

    }

}
