/*
 * Keeps one lazily created, fixed pool of 15 threads that queued tasks run on. ImageUtil's loaders
 * submit their work through addTask.
 */
package com.app.busaikukameraen.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
* 
* @Description: スレッドユーティルのクラス
*
*/

public class ThreadUtil {

	private static ThreadUtil  threadPoolUtil;
	private static ExecutorService threadPool;
	/**
	 * The pool is created here, so getInstance must run before addTask.
	 */
	private ThreadUtil(){
		// 固定数のスレッドプール
		threadPool = Executors.newFixedThreadPool(15);
	}
	
	
	
	public static ThreadUtil getInstance() {
		if(threadPoolUtil == null){
			threadPoolUtil =  new ThreadUtil();
		}
		return threadPoolUtil;
	}
	
	
	/**
	 * タスクをスレッドプールに追加する
	 * @param run
	 */
	public void addTask(Runnable run){
		threadPool.execute(run);
	}
	
	/**
	 * After either shutdown, the instance is not recreated, so later addTask calls are rejected
	 * with RejectedExecutionException.
	 */
	public void shutDown(){
		threadPool.shutdown();
	}
	
	public void shutDownNow(){
		threadPool.shutdownNow();
	}
}
