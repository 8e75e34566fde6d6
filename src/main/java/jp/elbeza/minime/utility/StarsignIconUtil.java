/*
 * Maps a star sign number to its small icon drawable resource id.
 */
package jp.elbeza.minime.utility;

import jp.elbeza.minime.R;

public class StarsignIconUtil {

	/**
	 * Numbers 0 to 12 each select the matching ico_const_small drawable; any other number returns
	 * 0.
	 */
	public static int getStarsignSIcon(int starsignid)
	{
		return starsignid == 0 ? R.drawable.ico_const_small_00 : 
			starsignid == 1 ? R.drawable.ico_const_small_01 : 
			starsignid == 2 ? R.drawable.ico_const_small_02 : 
			starsignid == 3 ? R.drawable.ico_const_small_03 : 
			starsignid == 4 ? R.drawable.ico_const_small_04 : 
			starsignid == 5 ? R.drawable.ico_const_small_05 : 
			starsignid == 6 ? R.drawable.ico_const_small_06 : 
			starsignid == 7 ? R.drawable.ico_const_small_07 :
			starsignid == 8 ? R.drawable.ico_const_small_08 : 
			starsignid == 9 ? R.drawable.ico_const_small_09 :
			starsignid == 10 ? R.drawable.ico_const_small_10 : 
			starsignid == 11 ? R.drawable.ico_const_small_11 : 
			starsignid == 12 ? R.drawable.ico_const_small_12 : 0;
	}
	
}
