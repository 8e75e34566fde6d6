package jp.elbeza.minime.common.model;

/**
 * Installed client version, the server's minimum version and the session header.
 * One long-lived instance (CommonServiceLocator); BaseThread locks on it.
 */
public class AppInfo {

	public int clientVersionCode;
	public String versionName;
	/** -1 until ServiceLocator.doVersionCheck sets it */
	public int serverMinVersionCode = -1;

	private boolean forceUpdate;
	private String externalPath;
	private CHeader header;

	public boolean isForceUpdate() {
		if (serverMinVersionCode < 0) return false;
		return forceUpdate || clientVersionCode < serverMinVersionCode;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	/** null means the cache dir */
	public String getExternalPath() {
		return externalPath;
	}

	public void setExternalPath(String externalPath) {
		this.externalPath = externalPath;
	}

	public CHeader getHeader() {
		return header;
	}

	public void setHeader(CHeader header) {
		this.header = header;
	}
}
