/*
 * Holds one shared queue and advances every queued task one step per execTask call, keeping at
 * most one live chain per userid. Each tick, all queued tasks run and are then removed. Whatever
 * each execute returned is queued again through addTask. needRender is cleared at the start of a
 * tick and set by any task calling render.
 */
package jp.elbeza.minime.utility.task;

import java.util.ArrayList;

public class TaskEngine {
	private static volatile TaskEngine instance = null;

	public ArrayList<ITask> taskQueue = null;
	public ArrayList<ITask> executedTasks = null;
	public int count = 0;
	public boolean needRender = false;

	public TaskEngine() {
		taskQueue = new ArrayList<ITask>();
		executedTasks = new ArrayList<ITask>();
	}

	/**
	 * Lazily creates the single engine under a class lock, so concurrent first calls get the same
	 * instance.
	 */
	public static TaskEngine getInstance() {
		synchronized (TaskEngine.class) {
			if (instance == null) {
				instance = new TaskEngine();
			}
		}
		return instance;
	}

	public void addTask(ITask task) {
		if(task != null){
			synchronized (taskQueue) {
				int queuesize = taskQueue.size();

				for(int i=0; i<queuesize; i++) {
					ITask registriedTask = taskQueue.get(i);

					if(registriedTask != null) {
						// One chain per userid: a new task stops the first matching chain not
						// already stopped, which stays queued one more tick so postTaskLogic runs
						// before removal.
						if(registriedTask.userid == task.userid && !executedTasks.contains(registriedTask)) {
							executedTasks.add(registriedTask);

							// Marks every link of the chain stopped, not only the head.
							do {
								registriedTask.stop();
								registriedTask = registriedTask.nextTask;
							} while(registriedTask != null);
							break;
						}
					}
				}

				taskQueue.add(task);
			}
		}
	}

	/**
	 * Stops the first queued chain whose userid matches, as addTask does, and leaves it queued
	 * until the next execTask removes it.
	 */
	public void stopTaskWithUserKey(int userkey) {
		int queuesize = taskQueue.size();

		for(int i=0; i<queuesize; i++) {
			ITask registriedTask = taskQueue.get(i);

			if(registriedTask != null) {
				if(registriedTask.userid == userkey) {
					executedTasks.add(registriedTask);

					do {
						registriedTask.stop();
						registriedTask = registriedTask.nextTask;
					} while(registriedTask != null);
					break;
				}
			}
		}
	}

	public boolean execTask() {
		needRender = false;

		synchronized (taskQueue) {

			int taskNum = taskQueue.size();

			ArrayList<ITask> nextTasks = new ArrayList<ITask>();

			for(int i=0;i<taskNum;i++){
				ITask executeTask = taskQueue.get(i);

				// Every task run this tick is marked for removal; one that returns itself comes
				// back through nextTasks.
				executedTasks.add(executeTask);

				ITask nextTask = executeTask.execute();

				if(nextTask != null) {
					nextTasks.add(nextTask);
				}
			}

			// Removal waits until all tasks have run so the indexed loop above is not disturbed.
			int execTaskNum = executedTasks.size();

			for(int i=0;i<execTaskNum;i++){
				ITask execTask = executedTasks.get(i);
				taskQueue.remove(execTask);
			}

			executedTasks.clear();

			int nextTaskNum = nextTasks.size();
			// Re-queuing through addTask applies the one-chain-per-userid rule again. If two
			// returned tasks share userid 5, the second stops the first, which runs its stop step
			// next tick. The lock is reentrant, so this nested call does not block.
			for(int i=0;i<nextTaskNum;i++){
				addTask(nextTasks.get(i));
			}
			nextTasks.clear();
		}

		return needRender;
	}

	/**
	 * Checks only queued tasks, not tasks waiting further down a chain.
	 */
	public boolean hasStandUpTask() {
		boolean hasTask = false;

		int taskNum = taskQueue.size();
		for(int i = 0; i < taskNum; i++){
			ITask task = taskQueue.get(i);
			if( task instanceof AvatarStandUpTask ){
				hasTask = true;
				break;
			}
		}
		return hasTask;
	}

}
