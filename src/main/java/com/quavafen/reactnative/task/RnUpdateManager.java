/*
 * Queues bundle update checks per task key and relays their state messages to registered Handlers.
 * enqueueTask adds an RnUpdateTask to the key's priority queue and registers the caller's Handler
 * in the key's MessageDispatcher. When the queue had been empty, it runs the head task's
 * checkUpdate on one background HandlerThread. Tasks report through dispatchMessage, which reaches
 * the handlers of that key. Tasks leave a queue only through cancelTask, which starts the next
 * head when the head was removed; destroy stops the thread and drops the listeners and the
 * singleton.
 */
package com.quavafen.reactnative.task;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.quavafen.base.message.MessageDispatcher;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;

public class RnUpdateManager {
    /**
     * Created lazily by getInstance without locking, and cleared by destroy.
     */
    private static RnUpdateManager instance;

    private final String logTag = this.getClass().getSimpleName();

    /**
     * Context from the first getInstance call; it is passed to each task's checkUpdate.
     */
    private Context context;
    private HandlerThread workThread;
    private Handler workHandler;
    /**
     * One dispatcher per task key, shared by every handler registered for that key.
     */
    private Map<String,MessageDispatcher> listeners;
    /**
     * Pending tasks per key. The head stays in its queue while it runs, because runNextTask peeks
     * instead of polling.
     */
    private Map<String, PriorityQueue<RnUpdateTask>> taskQueues;

    private RnUpdateManager(Context context) {
        this.context = context;
        workThread = new HandlerThread(logTag);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        listeners = new HashMap<>();
        taskQueues = new HashMap<>();
    }

    /**
     * Once the instance exists, the context of later calls is ignored. After destroy, the next
     * call builds a new instance and a new thread.
     */
    public static RnUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new RnUpdateManager(context);
        }
        return instance;
    }

    private void runOnWorkThread(Runnable task) {
        // After release the thread is null and the task is dropped without notice.
        if (workThread == null) {
            return;
        }
        if (taskQueues == null) {
            return;
        }
        // Runs the task inline when already on the work looper; any other thread posts it to the
        // work handler.
        if (Looper.myLooper() != null && Looper.myLooper() == workThread.getLooper()) {
            task.run();
        } else {
            workHandler.post(task);
        }
    }

    private void addListener(String taskKey,Handler listener) {
        if (listeners != null && taskKey != null && listener != null) {
            MessageDispatcher messageDispatcher = listeners.get(taskKey);
            // The key's dispatcher is created on its first registration.
            if(messageDispatcher==null){
                messageDispatcher = new MessageDispatcher();
                listeners.put(taskKey,messageDispatcher);
            }
            messageDispatcher.addHandler(listener);
        }
    }

    /**
     * Unlike addListener, this does nothing unless a dispatcher for the key already exists.
     */
    private void addListenerForWhat(String taskKey,int what,Handler listener){
        if (listeners != null && taskKey != null && listener != null) {
            MessageDispatcher messageDispatcher = listeners.get(taskKey);
            if (messageDispatcher != null) {
                messageDispatcher.addHandler(what, listener);
            }
        }
    }

    public void removeListenerForWhat(String taskKey,int what,Handler listener){
        if (listeners != null && taskKey != null && listener != null) {
            MessageDispatcher messageDispatcher = listeners.get(taskKey);
            if (messageDispatcher != null) {
                messageDispatcher.removeHandler(what, listener);
            }
        }
    }

    public synchronized void removeListener(String taskKey,Handler listener) {
        if (listeners != null && taskKey != null && listener != null) {
            MessageDispatcher messageDispatcher = listeners.get(taskKey);
            if (messageDispatcher != null) {
                messageDispatcher.removeHandler(listener);
            }
        }
    }

    /**
     * Sends a message with only what set, and returns quietly if no handler was ever registered
     * for the key.
     */
    public void sendMessage(String taskKey,int what) {
        if (listeners == null) {
            return;
        }
        MessageDispatcher messageDispatcher = listeners.get(taskKey);
        if (messageDispatcher == null) {
            return;
        }

        Message message = new Message();
        message.what = what;
        dispatchMessage(taskKey,message);
    }

    public void sendMessageWithArg(String taskKey,int what,int arg) {
        if (listeners == null) {
            return;
        }
        MessageDispatcher messageDispatcher = listeners.get(taskKey);
        if (messageDispatcher == null) {
            return;
        }

        Message message = new Message();
        message.what = what;
        message.arg1 = arg;
        dispatchMessage(taskKey,message);
    }

    /**
     * Routes by message.what. listeners is null after release, so messages sent then are dropped.
     */
    public void dispatchMessage(String taskKey,Message message) {
        if (listeners == null) {
            return;
        }
        MessageDispatcher messageDispatcher = listeners.get(taskKey);
        if (message == null || messageDispatcher == null) {
            return;
        }
        messageDispatcher.dispatch(message.what, message);
    }

    /**
     * Each call adds a new task, even for an id that is already queued.
     */
    public synchronized void enqueueTask(String taskKey,String taskId, Handler listener) {
        if (taskQueues != null) {
            PriorityQueue<RnUpdateTask> taskQueue = taskQueues.get(taskKey);
            if (taskQueue == null) {
                // 11 is only the initial capacity; the order comes from RnWorkTaskComparator.
                taskQueue = new PriorityQueue<RnUpdateTask>(11,new RnWorkTaskComparator());
                taskQueues.put(taskKey, taskQueue);
            }
            taskQueue.add(new RnUpdateTask(taskId));
            addListener(taskKey,listener);
            // Size 1 means the new task is alone, so it starts here. A second enqueue while one is
            // pending only waits: sizes 1 then 2 start just one check.
            if (taskQueue.size() == 1) {
                runNextTask(taskKey);
            }
        }
    }

    private synchronized void runNextTask(final String taskKey) {
        if (taskQueues != null && taskQueues.get(taskKey) != null && !taskQueues.isEmpty()) {
            runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    // The queue is looked up again on the work thread because cancelTask may have
                    // removed it from the map after the post.
                    PriorityQueue<RnUpdateTask>  taskQueue = taskQueues.get(taskKey);
                    if (taskQueue==null){
                        return;
                    }
                    // peek leaves the task at the head, so cancelTask can later find and remove
                    // it.
                    RnUpdateTask task = taskQueue.peek();
                    if (task != null) {
                        task.checkUpdate(context,taskKey);
                    }
                }
            });
        }
    }

    public synchronized void cancelTask(String taskKey,String taskId, Handler listener) {
        if (taskQueues != null && !taskQueues.isEmpty()) {
            PriorityQueue<RnUpdateTask> taskQueue = taskQueues.get(taskKey);
            if (taskQueue != null) {
                // Breaking right after remove keeps the for-each from continuing over a modified
                // queue. Once the head task is removed, the next head is started, and an emptied
                // queue is dropped from the map.
                for(RnUpdateTask task : taskQueue) {
                    if (task.getTaskKey(taskId)) {
                        boolean wasHead = task == taskQueue.peek();
                        taskQueue.remove(task);
                        if (wasHead && !taskQueue.isEmpty()) {
                            runNextTask(taskKey);
                        }
                        break;
                    }
                }
                if (taskQueue.isEmpty()) {
                    taskQueues.remove(taskKey);
                }
            }
        }
        // The listener is removed even when no task with taskId was found.
        removeListener(taskKey,listener);
    }

    public String getTaskKey(String taskKey){
        return taskKey;
    }

    /**
     * taskQueues is kept; runOnWorkThread returns early afterwards because workThread is null.
     */
    private void release() {
        if (workThread != null) {
            workThread.quit();
            workThread = null;
        }
        if (listeners != null) {
            Iterator<Map.Entry<String, MessageDispatcher>> it = listeners.entrySet().iterator();
            while (it.hasNext()) {
                MessageDispatcher dispatcher = it.next().getValue();
                dispatcher.clear();
            }
            listeners.clear();
            listeners = null;
        }
        if (workHandler != null) {
            // removeCallbacksAndMessages(null) discards every runnable still posted, so queued
            // checkUpdate calls never run.
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        context = null;
    }

    /**
     * A static synchronized method locks the class, not the instance monitor used by enqueueTask
     * and cancelTask.
     */
    public synchronized static void destroy() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    /**
     * Puts higher priority first: t1 with priority 3 against t2 with priority 1 yields -1, so t1
     * leaves the queue first. Nulls and equal priorities compare as 0. Every task starts at
     * priority 1, and PriorityQueue keeps no insertion order among equal elements.
     */
    private class RnWorkTaskComparator implements Serializable,Comparator<RnUpdateTask> {
        @Override
        public int compare(RnUpdateTask t1, RnUpdateTask t2) {
            int ret = 0;
            if (t1 != null && t2 != null) {
                if (t1.getPriority() < t2.getPriority()) {
                    ret = 1;
                } else if (t1.getPriority() > t2.getPriority()){
                    ret = -1;
                }
            }
            return ret;
        }
    }

}
