/*
 * Waits, staying queued each tick, until setFlagYes is called (its arguments are ignored); on
 * finishing or being stopped it requests a render.
 */
package jp.elbeza.minime.utility.task;

public class AvatarStandUpTask extends AbstractTask {

	public boolean _isEnd;

	public int _destIsoX;
	public int _destIsoY;
	public int _destIsoZ;

	public AvatarStandUpTask(int memid) {
		super(memid);
	}

	public void setFlagYes(Object x, Object y) {
		_isEnd = true;
	}

	public void initTaskLogic() {

	}

	public void taskLogic() {

	}

	public boolean isEndTask() {
		return _isEnd;
	}

	public void clear() {

	}

	public void postTaskLogic() {
		render();
	}

}
