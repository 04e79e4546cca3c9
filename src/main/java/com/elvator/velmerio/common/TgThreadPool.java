/*
 * Wraps one shared, lazily started ThreadPoolExecutor behind a static execute method; the private
 * constructor blocks instantiation.
 */
package com.elvator.velmerio.common;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池
 */
public class TgThreadPool {
	/**
	 * With 4 processors: core size 8, a queue of 16 and up to 100 threads. By ThreadPoolExecutor
	 * rules, tasks beyond the core threads wait in the queue, and only when it is full do extra
	 * threads start. With 100 threads and a full queue, execute throws RejectedExecutionException.
	 */
	private static int cpuCoreNum = Runtime.getRuntime().availableProcessors();
	//核心池的大小
	private static int CORE_POOL_SIZE = cpuCoreNum *2;
	//线程池中允许的最大线程数。
	private static int MAX_POOL_SIZE = 100;
	//当线程池中的线程数大于corePoolSize的时候，如果这时没有新的任务提交，核心线程外的线程不会立即销毁，而是等待，直到等待的时间超过了keepAliveTime
	private static int KEEP_ALIVE_TIME = 10*1000;

    //当某个核心任务执行完毕，会依次从缓冲队列中取出等待任务
	private static BlockingQueue<Runnable> workQueue = new
			ArrayBlockingQueue<Runnable>(CORE_POOL_SIZE*2);
    //创建执行线程的工厂
	private static ThreadFactory threadFactory = new ThreadFactory() {
		//原子类型
		private final AtomicInteger integer= new AtomicInteger();
		@Override
		public Thread newThread(Runnable runnable) {
			// Threads are named with a counter starting at 0.
			return  new Thread(runnable,"tgThreadPool thread:"+integer.getAndIncrement());
		}
	};

	//任务队列自己处理多线程执行顺序问题
	private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
			CORE_POOL_SIZE,MAX_POOL_SIZE,KEEP_ALIVE_TIME,TimeUnit.MILLISECONDS,
			workQueue,threadFactory);

	private TgThreadPool() {
	};

	public static void execute(Runnable runnable){
		threadPool.execute(runnable);
	}


}
