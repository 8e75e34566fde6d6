/*
 * Declares only a private log tag built from the class's simple name.
 */
package jp.elbeza.minime.service.useritem;

public class UserItemM {

	/** ログ用 */
	@SuppressWarnings("unused")
	private static final String TAG = UserItemM.class.getSimpleName();

}
