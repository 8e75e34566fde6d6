package jp.elbeza.minime.common.model;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Session header handed out by the req-header (auto-login) exchange.
 * encryptKtime's last 5 characters build the per-session AES keys (CheaderUtil).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CHeader implements Serializable {
	private static final long serialVersionUID = 3817250841127903641L;

	private String userkey;
	private String encryptKtime;

	public String getUserkey() {
		return userkey;
	}

	public void setUserkey(String userkey) {
		this.userkey = userkey;
	}

	public String getEncryptKtime() {
		return encryptKtime;
	}

	public void setEncryptKtime(String encryptKtime) {
		this.encryptKtime = encryptKtime;
	}
}
