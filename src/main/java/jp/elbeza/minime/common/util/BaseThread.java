/*
 * Builds the parameter maps that subclasses post as RPC requests. A command map gets a version
 * code added, is turned into JSON, and is AES-encrypted under one of two keys: one derived from
 * the app header's encrypt time, or the fixed public key. The result goes under "cmd", with an
 * "enc" flag of "Y" or "N". The authenticated path starts from the parent class's base map and
 * runs under the shared app info object's lock. The basic path starts from an empty map.
 */
package jp.elbeza.minime.common.util;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.common.security.Aes128CryptUtil;
import jp.elbeza.minime.common.service.RpcThread;

public class BaseThread extends RpcThread {

	/**
	 * The tag is RpcThread's simple name, so log lines from here carry the parent class's tag.
	 */
	private static String tag = RpcThread.class.getSimpleName();
	/**
	 * Keys are unique, so a repeated addParam with the same key replaces the earlier value.
	 */
	protected Map<String, Object> parameter = new HashMap<String, Object>();

	protected String moduleName;//모듈명

	public void addParam(String key, Object value){
		parameter.put(key, value);
	}

	public void removeParam(String key){
		parameter.remove(key);
	}

	protected Object ifnull(Object src, Object replace){
		return ((src != null) ? src : replace);
	}

	/**
	 * Takes the header-derived key path and sets "enc" to "Y".
	 */
	protected Map<String, Object> makeParameters(Map<String, Object> commandEntry) {
        return makeParameters(commandEntry, true);
	}


    protected Map<String, Object> makeParametersNoAuth(Map<String, Object> commandEntry) {
        return makeParameters(commandEntry, false);
    }
	/**
	 * RPC 요청 전문 생성하는 함수.
	 */
	protected Map<String, Object> makeParameters(Map<String, Object> commandEntry, boolean encYn) {
		Map<String, Object> result = null;
		try {
			// Holding the app info object's monitor reads the base parameters and the header's
			// encrypt time together, while other code synchronizing on that object waits.
			synchronized (CommonServiceLocator.getInstance().getAppInfo()) {
				result = super.makeParameters();
				String cmd = getCmd(commandEntry);//요청 전문(JSON) 생성
				DebugManager.printLog(tag, "request cmd : " + cmd);

                String cmdKey = null;
                if(encYn) {
                    // The key depends on the header's encrypt time. If that value is shorter than
                    // five characters, getAesPramCMDKey returns null, and any exception from
                    // encrypting ends in the catch below.
                    cmdKey = CheaderUtil.getAesPramCMDKey(CommonServiceLocator.getInstance().getAppInfo().getHeader().getEncryptKtime());
                    cmd = Aes128CryptUtil.encryptAes(cmdKey, cmd);
                    result.put("enc", "Y");
                }else {
                    cmdKey = CheaderUtil.AES_PUBLIC_KEY;
                    cmd = Aes128CryptUtil.encryptAes(cmdKey, cmd);
                    result.put("enc", "N");
                }

				// Only a non-null ciphertext is stored, so "enc" can be present while "cmd" is
				// absent.
				if(cmd != null) {
					result.put("cmd", cmd);
				}
				DebugManager.printLogConnectionDetail(tag, "request enccmd ["+cmd+"] enc [" + (encYn?"Y":"N") + "]");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

    /**
     * Uses no base parameters and no lock, and always the public key with "enc" "N". It returns a
     * new map even on failure, which may then be empty or lack "cmd".
     */
    protected Map<String, Object> makeBasicCmdParameters(Map<String, Object> commandEntry) {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            String cmd = getCmd(commandEntry);//요청 전문(JSON) 생성

            String cmdKey = CheaderUtil.AES_PUBLIC_KEY;
            cmd = Aes128CryptUtil.encryptAes(cmdKey, cmd);
            result.put("enc", "N");

            result.put("cmd", cmd);
            DebugManager.printLog(tag, "request enccmd ["+cmd+"] cmdKey [" +cmdKey+ "] enc [" + "N" + "]");
        } catch (Exception e) {
             e.printStackTrace();
        }
        return result;
    }

	/**
	 * A null command map is replaced by an empty one. Otherwise the caller's map gains
	 * "versioncode". A failure reading the version code is ignored, and null is returned when
	 * makeJson throws.
	 */
	private String getCmd(Map<String, Object> commandEntry) {
		String response = null;
		if (commandEntry == null) commandEntry = new HashMap<String, Object>();
        try {
            commandEntry.put("versioncode", CommonServiceLocator.getInstance().getAppInfo().clientVersionCode);
        }catch (Exception e){

        }

		try {
			response = JsonUtil.makeJson(commandEntry);

			DebugManager.printLogConnectionDetail("make cmd : " + response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}



}
