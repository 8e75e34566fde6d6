package jp.elbeza.minime.common;

/**
 * Run-time settings. The hosts are bound from the startup version info
 * (ServiceLocator.bindServerHost); PHASE, MARKETID and MARKET_APPID_1 come from the
 * string resources of the same names (PocketColonyApplication).
 */
public class Variables {

	/** host[:port] of the http RPCs */
	public static String RPC_HOST = "";
	/** host[:port] of the https RPCs */
	public static String RPC_SSLHOST = "";
	/** host[:port] of the billing RPCs */
	public static String RPC_HOST_BILLING = "";
	/** host[:port] of the charge server */
	public static String RPC_HOST_BILLING_CHARGE = "";

	/** "R" real, "B" beta, "A" alpha */
	public static String PHASE = "R";

	/** 1 Google Play, 31 T store */
	public static int MARKETID = 1;
	public static String MARKET_APPID_1 = "";
	public static String MARKET_APPID_2 = "";
	public static String MARKET_PAID_APPID_1 = "";
	public static String MARKET_PAID_APPID_2 = "";
	public static boolean APPFREE = false;
}
