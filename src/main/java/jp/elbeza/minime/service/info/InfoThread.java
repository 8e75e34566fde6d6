/*
 * Fetches information-screen data for the path given to the constructor, which picks one of four
 * RPC calls that run sends to a private method. Each method builds a command map holding only the
 * module name and posts it to the base URL, naming the model class the reply is bound to. The
 * badge and shop-info calls share the BadgeM result type, while the two list calls use the list
 * wrappers in InfoM.
 */
package jp.elbeza.minime.service.info;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.service.common.BadgeM;

public class InfoThread
 extends PocketColonyThread {

    /** module名：バッジ取得 */
    public static final String MODULE_INFO_BADGE = "/rpc/info/badge";

    /** module名：インフォメーション一覧表示 */
    public static final String MODULE_INFO_INFO_LIST = "/rpc/info/info/list";

    /** module名：FAQ一覧表示 */
    public static final String MODULE_INFO_FAQ_LIST = "/rpc/info/faq/list";

    /** module名：ショップ新着バッジ取得 */
    public static final String MODULE_INFO_SHOPINFO = "/rpc/info/shopinfo";

    /**
     * コンストラクタ
     */
    public InfoThread(String argModuleName){
        super();
        // The module path is fixed here and is the only input run looks at; a path that matches
        // none of the four constants makes run post nothing.
        this.moduleName = argModuleName;
    }

    @Override
    public void run() {

        if(MODULE_INFO_BADGE.equals(this.moduleName)){

            // バッジ取得
            this.badge();

        }else if(MODULE_INFO_INFO_LIST.equals(this.moduleName)){

            // インフォメーション一覧を取得
            this.infoList();

        }else if(MODULE_INFO_FAQ_LIST.equals(this.moduleName)){

            // ＦＡＱ一覧を取得
            this.faqList();

        }else if(MODULE_INFO_SHOPINFO.equals(this.moduleName)){
		
            // ショップ新着バッジ取得
            this.shopInfo();

		}
    }

    /**
     * 　バッジ取得
     */
    private void badge(){

        Map<String,Object> cmd = new HashMap<String,Object>();
        cmd.put("moduleName",this.moduleName);
        // Binds the reply into BadgeM, the same type shopInfo uses.
        super.postRpcData(super.getUrl(), cmd, BadgeM.class);
    }

    /**
     * 　インフォメーション一覧表示
     */
    private void infoList(){

        Map<String,Object> cmd = new HashMap<String,Object>();
        cmd.put("moduleName",this.moduleName);
        super.postRpcData(super.getUrl(), cmd, InfoM.InfoList.class);
    }

    /**
     * 　ＦＡＱ一覧表示
     */
    private void faqList(){

        Map<String,Object> cmd = new HashMap<String,Object>();
        cmd.put("moduleName",this.moduleName);
        super.postRpcData(super.getUrl(), cmd, InfoM.FaqList.class);
    }
	
    /**
     * 　ショップ新着バッジ取得
     */
    private void shopInfo(){

        Map<String,Object> cmd = new HashMap<String,Object>();
        cmd.put("moduleName",this.moduleName);
        super.postRpcData(super.getUrl(), cmd, BadgeM.class);
    }
	
}
