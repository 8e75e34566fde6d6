/*
 * Passive data holders for quest RPC responses. QuestThread passes these nested classes to
 * postRpcData as the type each response is read into, so the public field names form the contract
 * with the payload. Every class extends ColonyBindResultModel. QuestListActive and QuestDetail
 * inherit fields from Paging and Quest, so adding a field to either base class also adds it to
 * each subtype.
 */
package jp.elbeza.minime.service.quest;

import java.util.List;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class QuestM extends ColonyBindResultModel {
    /**
     * Each serialVersionUID fixes its class's serialization identity. Changing one makes instances
     * serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1729465466033507392L;

    /**
     * Both the active and the completed quest list modules in QuestThread read into this class, so
     * one response shape carries either list alongside the paging fields.
     */
    public static class QuestListActive extends Paging {
        private static final long serialVersionUID = 760686635391533862L;

        public List<Quest> activeList;
        public List<Quest> completeList;
    }

    public static class Quest extends ColonyBindResultModel {
        private static final long serialVersionUID = -6660776538333463474L;
        public int questid;
        public String title;
        public int difficulty;
        public int npcid;
        public String npcNickname;
        public long starttime;
        public long endtime;
        public long updatetime;
        public String status;

        public boolean ui_loader;
        public boolean read;
    }

    /**
     * The detail module reads into this subclass, so a detail response carries every summary field
     * of Quest plus the start message, the conditions, the rewards and donaClearValue.
     */
    public static class QuestDetail extends Quest {
        private static final long serialVersionUID = 727679608273885915L;
        public String startMsg;
        public List<condition> conditionList;
        public List<reward> rewardList;
        public int donaClearValue;
    }

    public static class condition extends ColonyBindResultModel {
        private static final long serialVersionUID = 3180675071970238297L;
        public int cid;
        public String text;
        public String hint;
        public String actionType;
        public String actionCmd;
        public String actionOpt;
        public int ut;
        public boolean cfg;
        public int ucnt;
        public int tcnt;
    }

    public static class reward extends ColonyBindResultModel {
        private static final long serialVersionUID = -5334848173782858192L;
        public String type;
        public String itemType;
        public int itemNo;
        public String itemName;
        public int value;
        public int pngchksum;
        public int rule1;
        public int rule2;
    }

    public static class QuestDonaAmount extends ColonyBindResultModel {
        private static final long serialVersionUID = 767726737774932367L;

        public donaAmount amount;
    }

    /**
     * questDonaClear parses the response's resultData string directly into this class, not into
     * the QuestDonaAmount wrapper.
     */
    public static class donaAmount extends ColonyBindResultModel {
        private static final long serialVersionUID = 8881150208059298266L;
        public int donafreeamt;
        public int donapayamt;
    }

    public static class Paging extends ColonyBindResultModel {
        private static final long serialVersionUID = 5731672321453292033L;
        public int rowcnt;
        public long rowno;
        public String order;
    }
}
