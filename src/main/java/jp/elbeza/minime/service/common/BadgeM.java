/*
 * Reply model of the badge calls. The boolean flags mark which menus and shops show a new badge,
 * frReqCnt counts pending friend requests, and the two lists carry per-item version records.
 */
package jp.elbeza.minime.service.common;

import java.util.ArrayList;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * "New" badges of the menus and shops (/rpc/info/badge, /rpc/info/shopinfo).
 */
public class BadgeM extends ColonyBindResultModel {
	private static final long serialVersionUID = -8830229386035180437L;

	public boolean fashionFlag;
	public boolean colonyFlag;
	public boolean plantFlag;
	public boolean dailyFlag;
	public boolean interiorFlag;
	public boolean gachaFlag;
	public boolean compFlag;
	public boolean luckyFlag;
	public boolean noticeFlag;
	public boolean faqFlag;
	public boolean gticketFlag;
	public boolean fbgacha;
	public boolean minimailFlag;
	public boolean mybbsFlag;
	public boolean mynewsFlag;
	public boolean postboxFlag;
	public boolean questFlag;
	public boolean recvDonaFlag;
	/** pending friend requests */
	public int frReqCnt;
	/**
	 * No default is set, so both lists stay null until a reply is bound into them.
	 */
	public ArrayList<VersionList> versionList;
	public ArrayList<VersionList> shopinfo;

	/**
	 * One entry of versionList or shopinfo, identified by version_id and carrying its version
	 * number.
	 */
	public static class VersionList extends ColonyBindResultModel {
		private static final long serialVersionUID = 4034620945839128571L;
		/** "S_FASHION", "S_GACHA", "NOTICE", ... */
		public String version_id;
		public int version;
		/** "N" turns a shop badge off */
		public String useyn;
	}
}
