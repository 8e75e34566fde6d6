package jp.elbeza.minime.common.service;

import jp.elbeza.minime.common.model.JsonResultModel;

/**
 * TAG処理完了後の処理インターフェース
 */
public interface PocketColonyCompleteListener {
    /**
     * 完了処理
     * @param jsonResult 完了したJsonResult
     */
    public void onCompleteAction(JsonResultModel jsonResult);
}
