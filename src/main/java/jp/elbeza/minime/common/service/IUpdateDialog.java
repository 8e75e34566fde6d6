package jp.elbeza.minime.common.service;

/**
 * アップデートダイアログを作成するインタフェース
 *
 */
public interface IUpdateDialog {

    /**
     * アップデートダイアログを作成する
     */
    public void onCreateUpdateDialog();

}
