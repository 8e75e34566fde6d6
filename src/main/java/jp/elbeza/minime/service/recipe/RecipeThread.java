/*
 * Runs one recipe or skill RPC per thread instance, chosen by the module path passed to the
 * constructor. run compares moduleName against the eight MODULE_ constants in turn and calls the
 * matching handler; any other name does nothing. Each handler builds a command map holding
 * moduleName and, where needed, keys copied from the inherited parameter, then posts it to getUrl
 * through the inherited postRpcData. parameter must therefore be set before the thread starts. Six
 * handlers name a RecipeM class for the response; the two master handlers use the overload without
 * one.
 */
package jp.elbeza.minime.service.recipe;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.common.service.PocketColonyThread;

/**
 * レシピ、スキルのデータ取得
 *
 */
public class RecipeThread extends PocketColonyThread {
    public static final String MODULE_RECIPE_LIST           = "/rpc/recipe/list";
    public static final String MODULE_RECIPE_CONDITION      = "/rpc/recipe/conditions";
    public static final String MODULE_SKILL_LIST            = "/rpc/recipe/skill/list";
    public static final String MODULE_SKILL_CONDITION       = "/rpc/recipe/skill/conditions";
    public static final String MODULE_RECIPE_INFO           = "/rpc/recipe/info";
    public static final String MODULE_RECIPE_MASTER         = "/rpc/recipe/master";
    public static final String MODULE_SKILL_MASTER          = "/rpc/recipe/skill/master";
    public static final String MODULE_SKILL_MYLIST          = "/rpc/recipe/skill/mylist";


    public RecipeThread(String module) {
        this.moduleName = module;
    }

    // ----------------------------------------------- override ----------------------------------------------
    @Override
    public void run() {
        if (MODULE_RECIPE_LIST.equals(moduleName)) {
            recipeList();
        } else if (MODULE_SKILL_LIST.equals(moduleName)) {
            skillList();
        } else if (MODULE_RECIPE_INFO.equals(moduleName)) {
            recipeinfo();
        } else if (MODULE_RECIPE_CONDITION.equals(moduleName)) {
            recipecondition();
        } else if (MODULE_SKILL_CONDITION.equals(moduleName)) {
            skillcondition();
        } else if (MODULE_SKILL_MYLIST.equals(moduleName)) {
            skillmylist();
        }  else if (MODULE_RECIPE_MASTER.equals(moduleName)) {
            recipemaster();
        }  else if (MODULE_SKILL_MASTER.equals(moduleName)) {
            skillmaster();
        }
    }

    // -------------------------------------------------------------------------------------------------------------------
    // ----------------------------------------------- data parsing ----------------------------------------------
    // -------------------------------------------------------------------------------------------------------------------
    /**
     * レシピリスト
     */
    private void recipeList() {
        // listtype, order, rowcnt and rowno match the fields of RecipeM.Paging, which
        // RecipePublicList inherits. The values are copied as stored in parameter, with no
        // defaults applied here.
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        cmd.put("listtype", parameter.get("listtype"));
        cmd.put("order", parameter.get("order"));
        cmd.put("rowcnt", parameter.get("rowcnt"));
        cmd.put("rowno", parameter.get("rowno"));
        super.postRpcData(super.getUrl(), cmd, RecipeM.RecipePublicList.class);
    }

    /**
     * Info and condition requests are both keyed by recipeid alone. They differ only in module
     * path and in the class the response is read into, RecipeInfo or ConditionList.
     */
    private void recipeinfo() {
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        cmd.put("recipeid", parameter.get("recipeid"));
        super.postRpcData(super.getUrl(), cmd, RecipeM.RecipeInfo.class);
    }

    private void recipecondition(){
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        cmd.put("recipeid", parameter.get("recipeid"));
        super.postRpcData(super.getUrl(), cmd, RecipeM.ConditionList.class);
    }

    /**
     * スキルリスト
     */
    private void skillList() {
        // No key beyond moduleName is sent, matching SkillPublicList having no paging fields;
        // skillmylist likewise sends only moduleName.
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        super.postRpcData(super.getUrl(), cmd, RecipeM.SkillPublicList.class);
    }

    private void skillcondition() {
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        cmd.put("skillid", parameter.get("skillid"));
        super.postRpcData(super.getUrl(), cmd, RecipeM.SkillConditionList.class);
    }

    private void skillmylist(){
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        super.postRpcData(super.getUrl(), cmd, RecipeM.SkillMyPublicList.class);
    }

    private void recipemaster(){
        // Logs a marker through DebugManager, then posts recipeid with the two-argument
        // postRpcData, so no RecipeM class is named for this response. skillmaster follows the
        // same pattern, keyed by skillid.
        DebugManager.printLog("----------- recipemaster -----------");
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        cmd.put("recipeid", parameter.get("recipeid"));
        super.postRpcData(super.getUrl(), cmd);
    }

    private void skillmaster(){
        DebugManager.printLog("----------- skillmaster -----------");
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        cmd.put("skillid", parameter.get("skillid"));
        super.postRpcData(super.getUrl(), cmd);
    }
}
