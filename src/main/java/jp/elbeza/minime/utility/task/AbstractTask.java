/*
 * Runs a task one step per engine tick. execute calls the init, logic and post hooks that
 * subclasses override. It returns what should run next: itself while unfinished, the chained
 * nextTask once done, or null when stopped. Tasks link into chains through nextTask.
 */
package jp.elbeza.minime.utility.task;

public class AbstractTask extends ITask {
	
	public enum WALK_TYPES{
		WALK_TYPE_NORMAL,
		WALK_TYPE_COOKING,
	}
	
	/**
	 * Shared counter behind id; it resets to 0 at Integer.MAX_VALUE so the post-increment never
	 * goes negative.
	 */
	public static int _ID = 0;

	
	public boolean stop = false;

	public int loopNum = 0;

	public int loop_limit = 100;
	
	public boolean skip = false;
	
	public int id;
	
	public int execMemberId;

	/**
	 * The member id becomes userid, which TaskEngine uses to keep one chain per user; the String
	 * constructor leaves userid at 0.
	 */
	public AbstractTask(int memid){
		if(_ID >= Integer.MAX_VALUE){
			_ID = 0;
		}
		id = _ID++;
		
		this.isStarted = false;
		this.isFinished = false;
		this.userid = memid;
		this.execMemberId = memid;
	}
	
	public AbstractTask(String key){
		if(_ID >= Integer.MAX_VALUE){
			_ID = 0;
		}
		id = _ID++;
		
		this.isStarted = false;
		this.isFinished = false;
		this.userkey = key;
	}
	
	/**
	 * Stop wins over skip. Both run postTaskLogic without taskLogic, but stop drops the rest of
	 * the chain by returning null, while skip hands on to nextTask.
	 */
	@Override
	public ITask execute() {
		ITask ret = this;

		isStarted = true;

		// 中断
		if(stop){
			postTaskLogic();
			isFinished = true;
			ret = null;
		}
		else if(skip){
			postTaskLogic();
			isFinished = true;
			ret = this.nextTask;
		} 
		else{
			// initTaskLogic runs only on the first real step, because loopNum is bumped after
			// every taskLogic call.
			if(loopNum == 0){
				initTaskLogic();
			}

			// タスクの中身
			taskLogic();

			// ループ回数の更新
			loopNum++;

			// 終了の場合、次のタスクに引き継ぐ
			if(isEndTask()){
				isFinished = true;
				postTaskLogic();
				ret = nextTask;
			}
		}
		return ret;
	}

	public void stop(){
		stop = true;
	}

	public void skip(){
		skip = true;
	}
	
	public void initTaskLogic(){
		
	}
	
	public void taskLogic(){
		
	}
	
	public void postTaskLogic(){
		
	}
	
	public boolean isEndTask(){
		return true;
	}
	
	/**
	 * Walks the nextTask links to the tail and appends there, so successors already chained keep
	 * their order.
	 */
	public void addNextTask(ITask next){
		if(nextTask!=null){
			ITask lastTask = nextTask;
			while(lastTask.nextTask!=null){
				lastTask = lastTask.nextTask;
			}
			
			lastTask.nextTask = next;
		}else{
			nextTask = next;
		}
	}

	/**
	 * Links top in front of this task; any successor top already had is replaced.
	 */
	public void addTopTask(ITask top){
		top.nextTask = this;
	}

	public void clear(){
		
		
	}
	
	/**
	 * Sets the flag that TaskEngine.execTask returns at the end of the tick.
	 */
	public void render(){
		TaskEngine.getInstance().needRender = true;
	}
}
