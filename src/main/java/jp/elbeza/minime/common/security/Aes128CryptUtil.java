package jp.elbeza.minime.common.security;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.elbeza.minime.DebugManager;

/**
 * AES-128/ECB/PKCS5Padding. The key is the UTF-8 bytes of the key string, cut or zero-padded
 * to 16; the result is standard Base64 without line breaks.
 */
public class Aes128CryptUtil {

	public static String encryptAes(String key, String plain) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			DebugManager.printError("encryptAes", e);
			return null;
		}
	}
}
