package jp.elbeza.minime.service.startup;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * Holds app version codes, a forced-update flag, and the server addresses for RPC, images,
 * uploads, resources, billing, market, downloads, updates and the websocket.
 */
public class VersionInfoM extends ColonyBindResultModel {
    private static final long serialVersionUID = -7960979151251387220L;

    /**
     * Arrives as the versioninfo field of StartUpNoAuthM.
     */
    public int minVersionCode;
    public String version;
    public int versionCode;
    public int reviewVersionCode;
    public String versionFr;
    public boolean forceUpdate;
    public String rpcUrl;
    public String rpcSslUrl;
    public String imageUrl;
    public String uploadUrl;
    public String resourceUrl;
    public String billUrl;
    public String billSslUrl;
    public String marketUrl;
    public String downloadUrl;
    public String updateUrl;
    public String websocketUrl;
    public boolean websocketActive;
}
