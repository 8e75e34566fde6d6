/*
 * Holds six string settings, all starting as empty strings so a reader never gets null from a
 * fresh object.
 */
package jp.elbeza.minime.service.startup;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class FBDonaSetting extends ColonyBindResultModel {

    public String fbinvite_dona;
    public String fblvinvited_dona;
    public String fblvinvite_dona;
    public String fbreginvited_dona;
    public String fbreginvite_dona;
    public String fbconnect_dona;

    /**
     * Without this constructor the fields would start as null.
     */
    public FBDonaSetting() {
        fbinvite_dona = "";
        fblvinvited_dona = "";
        fblvinvite_dona = "";
        fbreginvited_dona = "";
        fbreginvite_dona = "";
        fbconnect_dona = "";
    }
}
