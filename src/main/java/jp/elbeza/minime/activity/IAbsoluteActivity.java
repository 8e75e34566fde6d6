/*
 * Declares the callbacks an activity exposes to update user points, dismiss dialogs, show loading,
 * check messages, open profiles and move to rooms or planets.
 */
package jp.elbeza.minime.activity;

public interface IAbsoluteActivity {
	public void updateUserPointUI();
	public void onDismissCommonDialog();
	public void onDismissDialog();
	public void showLoading(boolean show, String text);
	public void checkCommonMessage();
	public void fetchAndOpenProfileDialog(int userna, boolean isOpenMyRoom);	
	
	public void loadToMoveToRoom(int roomid, String userna);
	public void loadToMoveToPlanet(int planetid, String userna);
	public void loadToMoveToPlanetGalaxy(int planetid, String userna);
	public void loadToMoveToPlanetRandom();
	
}
