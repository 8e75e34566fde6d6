/*
 * Holds the models for dona history pages returned through DonaThread. DonaList inherits the
 * Paging fields and adds the list of history items.
 */
package jp.elbeza.minime.service.bill;

import java.util.List;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class DonaM extends ColonyBindResultModel {
    private static final long serialVersionUID = -2234484565958197550L;

    public static class DonaList extends Paging {
        private static final long serialVersionUID = -6217046181310546370L;
        public List<DonaItem> resultlist;
    }

    /**
     * Holds paging values from the response: whether more rows exist, two next-row numbers and a
     * row count. DonaThread's request takes rowno, rowcnt and freerowno from its caller's
     * parameters.
     */
    public static class Paging extends ColonyBindResultModel {
        private static final long serialVersionUID = 699152763394827322L;
        public boolean hasnext;
        public long nextrowno;

        public int rowcnt;
        public long nextfreerowno;//": 2199795268312,
    }

    /**
     * One history line. It has a time, an amount, an item number, a paid flag and a text
     * description, as in the sample.
     */
    public static class DonaItem extends ColonyBindResultModel {
        private static final long serialVersionUID = -1281375604032112761L;
        public long time;
        public double donaamt;
        public int itemno; //": 300039,
        public boolean payed; //": false,
        public String desc; //": "アイテム“ラベンダーツナギ”の購入",
        public boolean ui_loader;
    }
}
