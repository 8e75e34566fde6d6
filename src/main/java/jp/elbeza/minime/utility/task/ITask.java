/*
 * Base for chained tasks, holding the successor link, owner identity and lifecycle flags that
 * TaskEngine reads.
 */
package jp.elbeza.minime.utility.task;

public abstract class ITask {
	public ITask nextTask = null;
	public String userkey = null;
	public int userid = 0;
	public boolean isStarted = false;
	public boolean isFinished = false;
	
	abstract ITask execute();
	abstract void stop();
	abstract void skip();
}
