package jp.elbeza.minime.service.info;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * Only a namespace for the nested result types. InfoThread binds InfoList and FaqList, never InfoM
 * itself. Each nested class keeps its own serialVersionUID, so changing one leaves the serialized
 * form of the others unaffected.
 */
public class InfoM extends ColonyBindResultModel {

	//プライベートシリアル
	private static final long serialVersionUID = 3556025804735092436L;

	//インフォメーション情報（１つ）
	public static class Info extends ColonyBindResultModel {

		//プライベートシリアル
		private static final long serialVersionUID = 4542572846051594680L;

		//「インフォメーションSEQ」
		public int infoseq;

		//「タイトル」
		public String title;

		//「インフォメーション内容」
		public String detail;

		//「エージェントID」
		public int appid;

		//「NPCID」
		public int npcid;

		//「ポップアップ表示可・不可」
		public String popupyn;

		//「インフォメーション開始日」
		public long starttime;

		//「インフォメーション終了日」
		public long endtime;

		//「NPC名」
		public String npcname;

		//「UI_OPEN」false:閉じた true:開いた
		public boolean ui_open;

		//「UI_NEW」新規追加の有無 false:新規じゃない true:新規
		public boolean is_new;
	}

	//インフォメーション情報リスト
	public static class InfoList extends ColonyBindResultModel {

		//プライベートシリアル
		private static final long serialVersionUID = -1649117590274454402L;

		//「FACEBOOKバナーのURL」
		public String fbbanner;

		//インフォメーションリスト
		public ArrayList<Info> infolist;
	}

	//FAQ情報（１つ）
	public static class Faq extends ColonyBindResultModel {

		//プライベートシリアル
		private static final long serialVersionUID = 1632356746441466881L;

		//「登録日」
		public long createtime;

		//「更新日」
		public long updatetime;

		//「エージェントID」
		public int appid;

		//「FAQ_SEQ」
		public int faqseq;

		//「FAQ_ORDER」
		public int faqorder;

		//「FAQ_サブORDER」
		public int faqsuborder;

		//「Title」
		public String title;

		//「Detail」
		public String detail;

		//「使用可否」
		public String useyn;

		//「UI：表示/非表示」
		public boolean ui_visible;

	}

	//FAQ情報リスト
	public static class FaqList extends ColonyBindResultModel {

		//プライベートシリアル
		private static final long serialVersionUID = 6186609770437144618L;

		//ＦＡＱリスト
		public ArrayList<Faq> faqlist;
	}
}
