/*
 * Funnels Runnables through one unbounded queue that a lazily started manager thread drains,
 * wrapping each one and submitting it to a shared pool of 5 threads. The first time a pool thread
 * runs a wrapper, it gets a log name of the form task_N, keyed by kernel thread id. Both the
 * counter and the map are read and changed only under a lock on the map.
 */
package com.jalbetix.safenav.tasks.impl;

import com.jalbetix.safenav.utils.L;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Executes asynchronous tasks: commands are put on a queue, and a manager thread
 * hands them over to a fixed pool of 5 threads.
 */
public class TaskExecutor {

    private static final Object POISON_OBJECT = new Object();
    private static Executor executor = Executors.newFixedThreadPool(5);
    private static LinkedBlockingQueue<Runnable> outQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * Only incremented inside synchronized(registeredThreads), so each new thread id gets the next
     * unique name: task_1, task_2 and so on.
     */
    private static int threadCounter = 0;
    private static Map<Integer, String> registeredThreads = new HashMap<Integer, String>();

    /**
     * Queues the given command for execution on the thread pool,
     * (re)starting the queue manager thread if needed.
     *
     * @param command the runnable task
     * @throws RuntimeException if command is null
     */
    public static void execute(Runnable command) {

        if (command == null) {
            throw new RuntimeException("(command == null) in TaskExecutor.execute");
        }

        try {

            // A new manager starts when none exists yet or when the previous one has ended.
            if (queueManager == null || !queueManager.isAlive()) {
                queueManager = new QueueManager();
                queueManager.start();
            }

            // put on an unbounded LinkedBlockingQueue does not block, and the command waits here
            // until the manager takes it.
            outQueue.put(command);

        } catch (Throwable x) {
            // Failures are logged and swallowed, and execute never rethrows them to the caller.
            L.warn("x in TaskExecutor.execute" ,x);
        }

    }

    private static QueueManager queueManager;

    static class QueueManager extends Thread {

        @Override
        public void run() {

            while (true) {

                try {

                    final Runnable runnable = outQueue.take();

                    if (runnable == POISON_OBJECT) {
                        break;
                    }

                    Runnable wrapper = new Runnable() {

                        @Override
                        public void run() {

                            // myTid is the kernel thread id, so a pool thread is registered only
                            // once; for example, the first task on a fresh thread makes it task_1
                            // if no other thread came first.
                            int threadId = android.os.Process.myTid();
                            synchronized (registeredThreads) {
                                if (registeredThreads.get(threadId) == null) {
                                    threadCounter++;
                                    String name = "task_" + threadCounter;
                                    registeredThreads.put(threadId, name);
                                    L.registerThread(name);
                                }
                            }
                            runnable.run();

                        }

                    };

                    // The fixed pool queues the wrapper while all its threads are busy, so the
                    // manager goes straight back to take().
                    executor.execute(wrapper);

                } catch (Throwable x) {
                    // Catching here keeps the loop running after a failed take or submit.
                    L.warn("x in TaskExecutor.QueueManager.run", x);
                }

            }

        }

    }

}
