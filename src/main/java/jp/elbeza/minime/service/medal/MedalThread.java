/*
 * Runs medal RPC calls. The constructor fixes a module path, run compares it against the four
 * constants and calls one private method, and each method posts a command map with the module name
 * to the base URL. The medal-list calls bind into MedalGroupM.Medalist and the other two into
 * LazyMedalInfoM.
 */
package jp.elbeza.minime.service.medal;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.service.PocketColonyThread;

/**
 * メダルスレッド
 */
public class MedalThread
 extends PocketColonyThread {

    /** moduleID メダル一覧 */
    public static final String MODULE_MEDALV3 = "/rpc/medal/v3/medallist";
    /**
     * Unlike the v3 path, this path's request also carries medalGroupid.
     */
    public static final String MODULE_MEDAL = "/rpc/medal/medallist";

    public static final String MODULE_ROOM_LAST_VISITOR = "/rpc/medal/lazymedalinfo";

    public static final String MODULE_ROOM_ACTION_PUSH_BELL = "/rpc/medal/pushbell";

    /**
     * コンストラクタ
     */
    public MedalThread(String argModuleName){
        super();
        this.moduleName = argModuleName;
    }

    @Override
    public void run() {

        // equals is called on the constant, so a null module name matches nothing and run posts
        // nothing.
        if(MODULE_MEDALV3.equals(this.moduleName)){

           this.medalGroupInfo();

        }else if(MODULE_MEDAL.equals(this.moduleName)){

           this.medalInfo();

        }else if(MODULE_ROOM_LAST_VISITOR.equals(this.moduleName)){
            
            this.lazymedalinfo();
            
        }else if(MODULE_ROOM_ACTION_PUSH_BELL.equals(this.moduleName)){
            
            this.pushbell();
            
        }
    }
    
    

    /**
     * pushbell
     */
    private void pushbell(){
        Map<String,Object> cmd = new HashMap<String,Object>();
        cmd.put("moduleName",this.moduleName);
        super.postRpcData(super.getUrl(), cmd,LazyMedalInfoM.class);
    }
    
    /**
     * lazy
     */
    private void lazymedalinfo(){
        Map<String,Object> cmd = new HashMap<String,Object>();
        cmd.put("moduleName",this.moduleName);
        super.postRpcData(super.getUrl(), cmd,LazyMedalInfoM.class);
    }

    /**
     * 　メダルグループ一覧出力
     */
    private void medalGroupInfo(){
        Map<String,Object> cmd = new HashMap<String,Object>();
        cmd.put("moduleName",this.moduleName);
        super.postRpcData(super.getUrl(), cmd,MedalGroupM.Medalist.class);
    }

    /**
     * 　メダル一覧出力
     */
    private void medalInfo(){
        Map<String,Object> cmd = new HashMap<String,Object>();
        cmd.put("moduleName",this.moduleName);
        // medalGroupid is taken from the thread's parameters, so it must be set before start; it
        // is passed on without any check.
        cmd.put("medalGroupid",this.parameter.get("medalGroupid"));
        super.postRpcData(super.getUrl(), cmd,MedalGroupM.Medalist.class);
    }
}
