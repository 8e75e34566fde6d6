/*
 * Runs food-related server calls: each thread is created for one module path, parameters are
 * added, then run picks the matching private handler by comparing moduleName with the path
 * constants. Each handler builds a command map containing moduleName and the request values read
 * from the inherited parameter map, and hands it to postRpcData, with a result class for the list
 * and detail calls. The buy path differs: shopBuy is its only entry, it posts to the secure bill
 * URL and then calls the listener itself with its JsonResultModel.
 */
package jp.elbeza.minime.service.food;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.PocketColonyThread;

public class FoodThread extends PocketColonyThread {

    /**
     * Private, so a buy thread can only be made through shopBuy, which also supplies the item
     * list.
     */
    private static final String MODULE_FOOD_BUY = "/rpc/food/shop/buy";
	
	// 材料一覧　パブリック用
	public final static String MODULE_INGREDIENT_LIST = "/rpc/food/ingredient/list";
	// 材料詳細情報
	public final static String MODULE_INGREDIENT_DETAIL = "/rpc/food/ingredient/detail";
	// 食べ物一覧　パブリック用
	public final static String MODULE_FOOD_DISH_LIST = "/rpc/food/dish/list";
	// Eat
	public final static String MODULE_FOOD_EAT = "/rpc/food/eat";
	
    /**
     * Stores the item numbers under itemnolist, the key buyfood reads back, before starting.
     */
    public static void shopBuy(List<Integer> itemnos, PocketColonyCompleteListener listener) {
        FoodThread thread = new FoodThread(MODULE_FOOD_BUY, listener);
        thread.addParam("itemnolist", itemnos);
        thread.start();
    }

    private FoodThread(String moduleName, PocketColonyCompleteListener listener) {
        this.moduleName = moduleName;

        this.completeListener = listener;
    }
	
	/**
	 * Creates a thread with no listener; the caller adds the parameters its handler reads before
	 * starting it.
	 */
	public FoodThread(String moduleName) {
		this(moduleName, null);
	}
	
	@Override
	public void run() {
		DebugManager.printLog("------------ run -----------");
		
		// A moduleName matching none of the five paths runs no handler.
		if(MODULE_INGREDIENT_LIST.equals(moduleName)) {
			ingredientList();
		}else if(MODULE_INGREDIENT_DETAIL.equals(moduleName)) {
		    ingredientDetail();
		}else if(MODULE_FOOD_DISH_LIST.equals(moduleName)) {
		    dishList();
		}else if(MODULE_FOOD_EAT.equals(moduleName)) {
		    eatfood();
		}else if(MODULE_FOOD_BUY.equals(moduleName)) {
            buyfood();
        }
	}

	/**
	 * 材料を取得する
	 */
	private void ingredientList() {
        Map<String, Object> cmd = new HashMap<>();
        cmd.put("moduleName", moduleName);

        // Add Default Parameter
        cmd.put("ordertype", parameter.get("ordertype"));
        cmd.put("order", parameter.get("order"));
        cmd.put("rowcnt", parameter.get("rowcnt"));
        cmd.put("rowno", parameter.get("rowno"));

        super.postRpcData(super.getUrl(), cmd, FoodM.IngredientPublicList.class);
	}

	/**
	 * 材料情報を取得する
	 */
	private void ingredientDetail() {
        Map<String, Object> cmd = new HashMap<>();
        cmd.put("moduleName", moduleName);
        cmd.put("itemno", parameter.get("itemno"));


        super.postRpcData(super.getUrl(), cmd, FoodM.IngredientInfo.class);
	}

	private void dishList() {
		DebugManager.printLog("----------- dishList ------------");
		
        Map<String, Object> cmd = new HashMap<>();
        cmd.put("moduleName", moduleName);

        // Add Default Parameter
        cmd.put("ordertype", parameter.get("ordertype"));
        cmd.put("order", parameter.get("order"));
        cmd.put("rowcnt", parameter.get("rowcnt"));
        cmd.put("rowno", parameter.get("rowno"));

        super.postRpcData(super.getUrl(), cmd, FoodM.DishPublicList.class);
	}

	private void eatfood() {
		
		Map<String, Object> cmd = new HashMap<>();
        cmd.put("moduleName", moduleName);
        
        cmd.put("itemno", parameter.get("itemno"));
        cmd.put("count", parameter.get("count"));
        
        // Posted without a result class, unlike the list and detail calls.
        super.postRpcData(super.getUrl(), cmd);
	}

	private void buyfood() {
		Map<String, Object> command = getCommandMap();
		command.put("itemnolist", parameter.get("itemnolist"));

		// Passed to postRpcData and then to the listener after that call returns.
		final JsonResultModel resultModel = new JsonResultModel();
		super.postRpcData(super.getSecureBillUrl(), (Map) super.makeParameters(command), resultModel);
		if (completeListener != null) {
			completeListener.onCompleteAction(resultModel);
		}
	}

}
