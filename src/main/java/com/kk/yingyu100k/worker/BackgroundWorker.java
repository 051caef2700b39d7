/*
 * Runs subclass tasks off the calling thread and hands their results back through a Handler.
 * enqueue wraps a type, a TaskHandler, an argument and the caller's callback in a Task and adds it
 * to one static queue. The threads started when this class is first initialized take tasks in turn
 * and call the TaskHandler, which calls postResult. postResult packs the request type, callback
 * and data into a MSG_RESULT message for the ResultHandler built in the constructor. With more
 * than one thread, results can be posted in a different order than the tasks were queued.
 */
package com.kk.yingyu100k.worker;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BackgroundWorker {
    private static final int MAX_THREADS = 4;
    protected static final int MSG_RESULT = 1;
    private static BlockingQueue<Task> taskQueue = null;

    private Handler handler = null;

    protected static interface TaskHandler {
        void dispatch(Task task);
    }

    protected static class Task {
        int type;
        TaskHandler callback;
        Object arg;
        Object resultCallback;

        Task(int type, TaskHandler handler, Object arg, Object resultCallback) {
            this.type = type;
            this.callback = handler;
            this.arg = arg;
            this.resultCallback = resultCallback;
        }
    }

    /**
     * Each thread loops on take(), and only an interrupt ends the loop. Any other exception from
     * dispatch escapes run and ends that thread.
     */
    protected static class WorkerThread extends Thread {
        protected BlockingQueue<Task> queue;

        protected WorkerThread(BlockingQueue<Task> q, String name) {
            super(name);
            queue = q;
        }

        @Override
        public void run() {
            // Infinite loop to wait for tasks
            for (;;) {
                try {
                    Task t = queue.take();

                    t.callback.dispatch(t);
                    // Drops the task's reference to the caller's callback. A handler must already
                    // have passed the callback to postResult.
                    t.resultCallback = null;
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    protected static class Result {
        int requestType;
        Object callback;
        Object data;
    }

    public static interface ResultCallback {
        public void onResult(int requestType, Object result);
    }
    
    static {
        // 有 N 个可用 CPU, 就启动 min(N, MAX_THREADS) 个后台线程并发进行查询
        int nthreads = Math.min(MAX_THREADS, Runtime.getRuntime().availableProcessors());

        // The queue and threads are static, so every BackgroundWorker subclass shares them. For
        // example, 8 cores give 4 threads and 2 cores give 2.
        taskQueue = new LinkedBlockingQueue<Task>();
        WorkerThread[] threads = new WorkerThread[nthreads];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new WorkerThread(taskQueue, "DictWorkThread: " + i);
            threads[i].start();
        }
    }

    protected BackgroundWorker() {
        handler = new ResultHandler(this);
    }

    /**
     * resultCallback is the caller's callback. The task handler passes it back to postResult.
     */
    protected void enqueue(int type, TaskHandler handler, Object arg, Object resultCallback) {
        taskQueue.add(new Task(type, handler, arg, resultCallback));
    }

    protected void postResult(int requestType, Object callback, Object data) {
        Result r = new Result();
        r.requestType = requestType;
        r.callback = callback;
        r.data = data;

        Message msg = new Message();
        msg.what = MSG_RESULT;
        msg.obj = r;

        // The handler was bound when this worker was constructed, so onResult runs on that
        // thread's looper.
        handler.sendMessage(msg);
    }
}
