package jp.elbeza.minime.common.service;

import android.app.Activity;

/**
 * Relays a billing request of the native engine over https, as RequestThread does.
 */
public class RequestSSLThread extends RequestThread {

	public RequestSSLThread(Activity activity, String url, String uri, int requestId, String jsonContent) {
		super(activity, url, uri, requestId, jsonContent);
	}
}
