/*
 * Runs one plantation RPC per thread. The constructor fixes the module path, and run picks the
 * matching private method by comparing that path to the five MODULE_ constants. Each method copies
 * the values it needs from the inherited parameter map into a fresh command map, then posts it
 * together with the response class to parse into. Values missing from parameter are sent as null
 * entries, because HashMap accepts null. A module path that matches none of the constants makes
 * run do nothing.
 */
package jp.elbeza.minime.service.plant;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.service.PocketColonyThread;

/**
 * プランテーションに関する API を提供する
 */
public class PlantThread extends PocketColonyThread {

    /** 生長促進 */
    public static final String MODULE_PLANT_GROWPOWER = "/rpc/plant/growpower";
    /** プランテーションに植える */
    public static final String MODULE_PLANT_PLANTING = "/rpc/plant/planting";
    /** プランテーション情報取得 */
    public static final String MODULE_PLANT_SET_INFO = "/rpc/plant/setinfo";
    /** 苗の収穫 */
    public static final String MODULE_PLANT_CROP = "/rpc/plant/crop";
    /** 苗の削除 */
    public static final String MODULE_PLANT_DELETE = "/rpc/plant/delete";

    /**
     * Stores only the module path; unlike PresentThread, this constructor sets no completion
     * listener.
     */
    public PlantThread(String moduleName){
        this.moduleName = moduleName;
    }

    @Override
    public void run(){
        // equals is called on the constant, so a null moduleName falls through every branch
        // without throwing.
        if(MODULE_PLANT_SET_INFO.equals(moduleName)){
            plantInfo();
        }else if(MODULE_PLANT_PLANTING.equals(moduleName)){
            planting();
        }else if(MODULE_PLANT_GROWPOWER.equals(moduleName)){
            growpower();
        }else if(MODULE_PLANT_CROP.equals(moduleName)){
            crop();
        }else if(MODULE_PLANT_DELETE.equals(moduleName)){
            delete();
        }
    }

    /**
     * プランテーション情報取得
     */
    private void plantInfo(){

        // A new map is built for each call, so no request values carry over between runs.
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        // ownermid is the only value read from parameter for this call.
        cmd.put("ownermid", parameter.get("ownermid"));
        // Set-info and delete both parse into the outer PlantM, whose items list holds the planted
        // entries.
        super.postRpcData(super.getUrl(), cmd, PlantM.class);
    }

    /**
     * プランテーションに植える
     */
    private void planting(){

        // Planting sends the item number and all three grid coordinates, and the response is
        // parsed into PlantM.Planting.
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        cmd.put("itemno", parameter.get("itemno"));
        cmd.put("gridx", parameter.get("gridx"));
        cmd.put("gridy", parameter.get("gridy"));
        cmd.put("gridz", parameter.get("gridz"));
        super.postRpcData(super.getUrl(), cmd, PlantM.Planting.class);
    }

    /**
     * 生長促進
     */
    private void growpower(){

        // Grow-power sends both the item number and the seq, and the response is parsed into
        // PlantM.Growpower.
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        cmd.put("itemno", parameter.get("itemno"));                 // アイテムNo
        cmd.put("seq", parameter.get("seq"));
        super.postRpcData(super.getUrl(), cmd, PlantM.Growpower.class);
    }

    /**
     * 収穫
     */
    private void crop(){
        // Crop sends the same two keys as growpower but parses into PlantM.Crop.
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        cmd.put("itemno", parameter.get("itemno"));                 // アイテムNo
        cmd.put("seq", parameter.get("seq"));
        super.postRpcData(super.getUrl(), cmd, PlantM.Crop.class);
    }

    /**
     * 苗の人生リセット
     */
    private void delete(){

        // Delete sends only seq and no item number.
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        cmd.put("seq", parameter.get("seq"));
        super.postRpcData(super.getUrl(), cmd, PlantM.class);
    }

}
