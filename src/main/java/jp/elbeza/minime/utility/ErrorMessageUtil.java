/*
 * Builds the user-facing error text for a server result: a generic server-error string by default,
 * extended or replaced according to the result's display type.
 */
package jp.elbeza.minime.utility;

import jp.elbeza.minime.R;
import jp.elbeza.minime.common.ServiceLocator;
import jp.elbeza.minime.common.model.JsonResultModel;

public class ErrorMessageUtil {
	
	public static String makeErrorMessage(JsonResultModel result) {
		String message = ServiceLocator.getInstance().getApplication().getResources().getString(R.string.m_common_server_error);
		return makeErrorMessage(result, message);
	}

	
	public static String makeErrorMessage(JsonResultModel result, String defaultMessage) {
		
		if (result != null && result.disptp != null) {
			
			// "C" appends the code on a new line, as "message\n[ecode]", and "T" uses the server's
			// own message. Any other type, or a null result, returns the default unchanged.
			switch (result.disptp) {
			// エラーコード付き（サーバ間文字なし）
			case "C":
				defaultMessage += "\n[" + result.ecode + "]";
				break;
				
			// サーバ間文字列
			case "T":
				defaultMessage = result.message;
				break;
			}
		}
		
		return defaultMessage;
	}
}
