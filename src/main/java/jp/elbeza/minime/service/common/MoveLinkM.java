package jp.elbeza.minime.service.common;

/**
 * One queued navigation step of an inner link: "warpto", "planetmid", "roommid", "shoptop",
 * "gacha" or a shop name, with its number (a planet no or a mid).
 */
public class MoveLinkM {
	public String moveType;
	public int p;
}
