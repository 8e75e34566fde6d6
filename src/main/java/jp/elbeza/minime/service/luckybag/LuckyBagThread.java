/*
 * Runs lucky-bag RPC calls. Callers use only the static buy, list and count methods, since the
 * constructor is private: each makes a thread for one module path with the listener, stores bagid
 * when the call needs it, and starts it. run then switches on the path and posts a command map
 * whose reply is bound into the matching LuckyBagM class.
 */
package jp.elbeza.minime.service.luckybag;

import java.util.Map;

import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.service.PocketColonyThread;

public class LuckyBagThread extends PocketColonyThread {
	
	private static final String TAG = LuckyBagThread.class.getSimpleName();

	
	private static final String MODULE_BUY	= "/rpc/luckybag/buy";

	private static final String MODULE_LIST	= "/rpc/luckybag/list";

	private static final String MODULE_CNT	= "/rpc/luckybag/cnt";


	public static void buy(int bagid, PocketColonyListener listener) {
		LuckyBagThread thread = new LuckyBagThread(MODULE_BUY, listener);
		thread.addParam("bagid", bagid);
		thread.start();
	}

	public static void list(PocketColonyListener listener) {
		LuckyBagThread thread = new LuckyBagThread(MODULE_LIST, listener);
		thread.start();
	}

	public static void count(int bagid, PocketColonyListener listener) {
		LuckyBagThread thread = new LuckyBagThread(MODULE_CNT, listener);
		thread.addParam("bagid", bagid);
		thread.start();
	}

	private LuckyBagThread(String moduleName
			, PocketColonyListener listener) {
		this.moduleName		= moduleName;
		this.completeListener = listener;
	}

	@Override
	public void run() {
		// The base run executes before the switch, so it happens ahead of every post.
		super.run();

		switch (this.moduleName) {
			case MODULE_BUY: execBuy(); break;
			case MODULE_LIST: execList(); break;
			case MODULE_CNT: execCount(); break;
		}
	}

	private void execBuy() {
		Map<String,Object> cmd = this.getCommandMap();
		// bagid is read back from the parameters that buy and count fill with addParam before
		// start; list sets none.
		cmd.put("bagid", this.parameter.get("bagid"));
		super.postRpcData(this.getUrl(), cmd, LuckyBagM.BuyResultData.class);
	}

	private void execList() {
		Map<String,Object> cmd = this.getCommandMap();
		super.postRpcData(this.getUrl(), cmd, LuckyBagM.ListResultData.class);
	}

	private void execCount() {
		Map<String,Object> cmd = this.getCommandMap();
		cmd.put("bagid", this.parameter.get("bagid"));
		super.postRpcData(this.getUrl(), cmd, LuckyBagM.CountResultData.class);
	}
}
