/*
 * Finishes in its first step and requests a render through postTaskLogic.
 */
package jp.elbeza.minime.utility.task;

public class AvatarStopMoveTask extends AbstractTask {

	public AvatarStopMoveTask(int userid) {
		super(userid);
	}

	public AvatarStopMoveTask(String userkey) {
		super(userkey);
	}

	public void initTaskLogic() {

	}

	public void taskLogic() {

	}

	public boolean isEndTask() {
		return true;
	}


	public void postTaskLogic() {
		render();
	}
}
