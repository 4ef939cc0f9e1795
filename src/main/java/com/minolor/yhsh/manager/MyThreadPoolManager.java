/*
 * Holds one lazily created, process-wide thread pool behind a synchronized singleton. execute()
 * builds the pool on first use and submits work, and cancel() drops a task still waiting in the
 * queue.
 */
package com.minolor.yhsh.manager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyThreadPoolManager {
   
    private static MyThreadPoolManager instance;
    private ThreadPoolExecutor executor ;
    
    //私有化构造方法
    private MyThreadPoolManager(){
        
    }
    
    //单例模式
    public static synchronized MyThreadPoolManager getInstance(){
        if(instance == null){
            instance = new MyThreadPoolManager();
        }
        return instance;
    }
    
    //初始化线程池
    public synchronized void execute(Runnable runnable){
        if(executor == null){
            // Three core threads; threads four to six start only once the 20-slot queue is full,
            // so with 6 running and 20 queued the next task is rejected with
            // RejectedExecutionException.
            executor = new ThreadPoolExecutor(3, 6, 0, TimeUnit.SECONDS, 
                    new ArrayBlockingQueue<Runnable>(20),
                    Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
        }
        //将Runnable接口添加线程池中执行
        executor.execute(runnable);
    }
    
    //从等待队列中移除任务
    public void cancel(Runnable runnable){
        // Needs an earlier execute(), since executor is null until then; running tasks are not
        // affected.
        executor.getQueue().remove(runnable);
    }
}
