/*
 * Holds the maintenance state parsed from the maintenance text file fetched in
 * StartUpThread.checkMaintenace.
 */
package jp.elbeza.minime.service.startup;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class MaintenanceM extends ColonyBindResultModel {
    private static final long serialVersionUID = 5776092762597339970L;

    public boolean success; // メンテ中falseアップデートtrue
    public String message;
    public String messagehtml; // HTML Formatted
}
