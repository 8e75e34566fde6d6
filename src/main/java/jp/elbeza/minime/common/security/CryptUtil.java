package jp.elbeza.minime.common.security;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.elbeza.minime.DebugManager;

public class CryptUtil {

	/**
	 * Lowercase hex MD5 of the UTF-8 text.
	 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			DebugManager.printError("MD5", e);
			return null;
		}
	}

	/**
	 * DES/ECB/PKCS5Padding of Base64 text; the key is the first 8 UTF-8 bytes of the key string
	 * (zero-padded). Null on error.
	 */
	public static String decryptDes(String key, String base64Cipher) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 8), "DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(Base64.decode(base64Cipher, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			DebugManager.printError("decryptDes", e);
			return null;
		}
	}
}
