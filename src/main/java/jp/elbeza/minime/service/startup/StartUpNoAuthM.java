/*
 * Holds the reply of the unauthenticated startup call, parsed in StartUpThread.startUpNoAuthInfo,
 * bundling version info, timeouts, activity parameters, menu and setting objects, and level
 * thresholds.
 */
package jp.elbeza.minime.service.startup;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class StartUpNoAuthM extends ColonyBindResultModel {
    private static final long serialVersionUID = 6042154138166058210L;

    public String banFlag;    //バンに引っかかったかどうか- "1":バンに引っかかっている
    public VersionInfoM versioninfo; // バージョン情報
    public NetworkTimeout networktimeout; // Network Timeout
    public boolean need_download; // リソースダウンロードが必要か
    public ActivityParamsM activityparams; // RpcActivityParamsInfo
    public MenuSetting menusetting; // MenuSeetings（非実装）
    /**
     * These field initializers apply to any instance made through the default constructor; a
     * primitive int field without one would start at 0.
     */
    public int v3questopenlv = 4; // クエストを表示する最低レベル 4
    public int v3npcquestopenlv = 20; // ルルクエストを表示する最低レベル 20
    public int v3tipopenlv = 10; // お気に入りのコーディTIPを投稿する最低レベル 10
    public int starareaver = 1; // 星系・銀河・宇宙画面のバージョン 1
    public FBDonaSetting fbdonasetting; // ドナSetting（非実装）
    public int fbrewardlv = 20; // FB初回ログインボーナス有効レベル 20

}
