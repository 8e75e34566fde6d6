/*
 * Result model that adds a public list of Purchase objects, retryList, to ColonyBindResultModel.
 */
package jp.elbeza.minime.utility.billing;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;
import jp.elbeza.minime.service.bill.util.Purchase;

public class RetryBillingModel extends ColonyBindResultModel {

	private static final long serialVersionUID = 771516645280462630L;

	public ArrayList<Purchase> retryList;

}
