/*
 * Completion callback base class that runs shared handling before and after the subclass's own
 * handling. For a successful result, it first passes the result to PocketColonyDirector for
 * common-data processing and then calls onComplete. When process is set, it finally refreshes
 * points and checks common messages on the UI thread.
 */
package jp.elbeza.minime.common;

import android.app.Activity;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.activity.IAbsoluteActivity;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;

public abstract class PocketColonyListener implements PocketColonyCompleteListener
{
	private boolean process;
	private Activity activity;
	private IAbsoluteActivity iActivity;
	public PocketColonyListener(Activity activity, boolean process)
	{
		this.process = process;
		this.activity = activity;
		// The activity must implement IAbsoluteActivity, or construction fails with
		// ClassCastException.
		iActivity = (IAbsoluteActivity)activity;
	}
	
	public void onCompleteAction(JsonResultModel result)
	{
		Object data = result.getResultData();
		if (result.isSuccess())
		{
			PocketColonyDirector.getInstance().processCommonData(result);
		}
		onComplete(result, data);
		
		// The UI refresh is queued only after onComplete has returned.
		if (process)
			activity.runOnUiThread(startProcessCommonData);
	}
	
	private Runnable startProcessCommonData = new Runnable()
	{	
		@Override
		public void run()
		{
			DebugManager.printLog("#### startProcessCommonData ####");
			iActivity.updateUserPointUI();
			iActivity.checkCommonMessage();
		}
	};	
	
	/**
	 * Receives the result together with its result data, whether or not the call succeeded.
	 */
	protected abstract void onComplete(JsonResultModel result, Object data);

}
