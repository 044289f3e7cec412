/*
 * Keeps lazily created executors for the whole process, one per kind of work (io, computation,
 * serial, single, ad, statistic), plus a main-thread Handler. Each get* method builds its pool
 * once under the class lock and records a weak reference in poolRefs; logAllPoolStatus walks those
 * references to log queue and task counts. The chained methods pass work through the single serial
 * thread before handing it to the io or computation pool. The post methods schedule on the main
 * looper. shutdownAll stops every pool and clears its field, so the next get* call builds a fresh
 * one.
 */
package com.galtenor.kxqp.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.annotation.NonNull;

import com.mibelor.dualaid.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolHelper {

    /**
     * Bound to the main looper when the class loads; postMain, postMainDelayed and postIoDelayed
     * all take their timing from it.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ScheduledThreadPoolExecutor scheduledPool;
    /**
     * Each pool field stays null until its get* method first runs, and shutdownAll sets it back to
     * null.
     */
    public static ThreadPoolExecutor singlePool;
    public static ThreadPoolExecutor ioPool;
    public static ThreadPoolExecutor computationPool;
    public static ThreadPoolExecutor adPool;
    public static ThreadPoolExecutor serialPool;
    public static ThreadPoolExecutor statisticPool;

    /**
     * Maps a pool name to a weak reference; each get* writes it under the class lock. An entry is
     * overwritten when the same kind of pool is rebuilt after shutdownAll.
     */
    public static Map<String, WeakReference<ThreadPoolExecutor>> poolRefs = new HashMap<>();

    @NonNull
    public static ThreadPoolExecutor getIoPool() {
        if (ioPool == null) {
            synchronized (ThreadPoolHelper.class) {
                if (ioPool == null) {
                    // Sized from the CPU count: with 4 processors, core is 8 and max is 16.
                    int processors = Runtime.getRuntime().availableProcessors();
                    int core = 2 * processors;
                    int max = 2 * core;
                    LogUtil.b("ThreadPool", ".....processors." + processors + " core." + core + " max." + max + " queue." + Integer.MAX_VALUE);
                    // ThreadPoolExecutor adds threads past core only when the queue refuses a
                    // task, so with this capacity the pool runs on its core threads. The 5-second
                    // keep-alive applies only to threads above core. DiscardPolicy silently drops
                    // rejected tasks, including any sent after shutdown.
                    ioPool = new ThreadPoolExecutor(core, max, 5, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(Integer.MAX_VALUE), new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            return new Thread("IoWorker") {
                                @Override
                                public void run() {
                                    try {
                                        // r is the executor's worker loop, not a single task, so
                                        // an exception from a task surfaces here. It is logged and
                                        // rethrown, which ends this thread; the executor starts a
                                        // replacement worker when needed.
                                        r.run();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtil.d("ThreadPool", "ThreadPoolRecycler/IoWorker run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    }, new ThreadPoolExecutor.DiscardPolicy());
                    poolRefs.put("io", new WeakReference<>(ioPool));
                }
            }
        }
        return ioPool;
    }

    /**
     * 在io线程池中以后台优先级执行
     */
    public static void executeIo(final Runnable r) {
        ThreadPoolExecutor threadPool = getIoPool();
        if (threadPool == null) {
            return;
        }
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The lowered priority stays on the worker thread after the task ends, so it also
                // covers later tasks that reach the pool directly.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                r.run();
            }
        });
    }

    @NonNull
    public static ThreadPoolExecutor getComputationPool() {
        if (computationPool == null) {
            synchronized (ThreadPoolHelper.class) {
                if (computationPool == null) {
                    int processors = Runtime.getRuntime().availableProcessors();
                    // One core thread per processor, with max equal to core, so this pool never
                    // has more threads than there are processors.
                    int core = processors;
                    int max = core;
                    LogUtil.b("ThreadPool", ".....processors." + processors + " core." + core + " max." + max + " queue." + Integer.MAX_VALUE);
                    computationPool = new ThreadPoolExecutor(core, max, 5, TimeUnit
                            .SECONDS, new LinkedBlockingDeque<Runnable>(Integer.MAX_VALUE), new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            return new Thread("ComputationWorker") {
                                @Override
                                public void run() {
                                    try {
                                        r.run();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtil.d("ThreadPool", "ThreadPoolRecycler/ComputationWorker run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    }, new ThreadPoolExecutor.DiscardPolicy());
                    poolRefs.put("computation", new WeakReference<>(computationPool));
                }
            }
        }
        return computationPool;
    }

    /**
     * 用于CPU计算相关的操作
     */
    public static void executeComputation(final Runnable r) {
        ThreadPoolExecutor threadPool = getComputationPool();
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    r.run();
                }
            });
        } catch (Exception e) {
            // Catches only what is thrown while handing the task to the pool. Exceptions from the
            // task itself are thrown on the worker and never reach here.
            e.printStackTrace();
        }
    }

    /**
     * 先经串行线程，再分发到计算线程池执行
     */
    public static void executeChainedComputation(Runnable task) {
        // The serial hop orders only the hand-off. Tasks reach the computation pool in submission
        // order, each waiting behind queued serial work, but there they run concurrently and may
        // finish in any order.
        executeSerial(new Runnable() {
            @Override
            public void run() {
                executeComputation(task);
            }
        });
    }

    /**
     * 先经串行线程，再分发到io线程池执行
     */
    public static void executeChainedIo(Runnable task) {
        // Same ordering as executeChainedComputation, but ending in executeIo, so the task also
        // runs at background priority.
        executeSerial(new Runnable() {
            @Override
            public void run() {
                executeIo(task);
            }
        });
    }

    @NonNull
    public static ThreadPoolExecutor getAdPool() {
        if (adPool == null) {
            synchronized (ThreadPoolHelper.class) {
                if (adPool == null) {
                    // One thread with an unbounded FIFO queue runs ad tasks one at a time, in
                    // submission order.
                    adPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            return new Thread("AdWorker") {
                                @Override
                                public void run() {
                                    // Priority is set once when the worker thread starts, not for
                                    // each task.
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    try {
                                        r.run();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtil.d("ThreadPool", "ThreadPoolRecycler/SerialWorker run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    }, new ThreadPoolExecutor.DiscardPolicy());
                    poolRefs.put("ad", new WeakReference<>(adPool));
                }
            }
        }
        return adPool;
    }

    public static void executeAd(Runnable r) {
        // Tasks go in unwrapped, since the worker thread already runs at background priority.
        Executor threadPool = getAdPool();
        if (threadPool != null) {
            threadPool.execute(r);
        }
    }

    /**
     * 使用单线程来执行
     */
    @NonNull
    public static ThreadPoolExecutor getSerialPool() {
        if (serialPool == null) {
            synchronized (ThreadPoolHelper.class) {
                if (serialPool == null) {
                    // One thread with an unbounded FIFO queue, so each task waits for the previous
                    // one to finish; the chained methods rely on this for their ordering.
                    serialPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            return new Thread("SerialWorker") {
                                @Override
                                public void run() {
                                    Process.setThreadPriority(2);
                                    try {
                                        r.run();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtil.d("ThreadPool", "ThreadPoolRecycler/SerialWorker run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    }, new ThreadPoolExecutor.DiscardPolicy());
                    poolRefs.put("serial", new WeakReference<>(serialPool));
                }
            }
        }
        return serialPool;
    }

    public static void executeSerial(Runnable r) {
        Executor threadPool = getSerialPool();
        if (threadPool != null) {
            threadPool.execute(r);
        }
    }

    @NonNull
    public static ThreadPoolExecutor getSinglePool() {
        if (singlePool == null) {
            synchronized (ThreadPoolHelper.class) {
                if (singlePool == null) {
                    // A separate single-thread FIFO queue from serialPool, so work here never
                    // waits behind serial or chained tasks.
                    singlePool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            return new Thread("QueueWorker") {
                                @Override
                                public void run() {
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    try {
                                        r.run();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtil.d("ThreadPool", "ThreadPoolRecycler/SerialWorker run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    }, new ThreadPoolExecutor.DiscardPolicy());
                    poolRefs.put("single", new WeakReference<>(singlePool));
                }
            }
        }
        return singlePool;
    }

    public static void executeSingle(Runnable r) {
        Executor threadPool = getSinglePool();
        if (threadPool != null) {
            threadPool.execute(r);
        }
    }

    @NonNull
    public static ThreadPoolExecutor getStatisticPool() {
        if (statisticPool == null) {
            synchronized (ThreadPoolHelper.class) {
                if (statisticPool == null) {
                    // A dedicated single thread keeps statistic work ordered and apart from the
                    // other queues.
                    statisticPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            return new Thread("StatisticWorker") {
                                @Override
                                public void run() {
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    try {
                                        r.run();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtil.d("ThreadPool", "ThreadPool/StatisticWorker run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    }, new ThreadPoolExecutor.DiscardPolicy());
                    poolRefs.put("statistic", new WeakReference<>(statisticPool));
                }
            }
        }
        return statisticPool;
    }

    public static void executeStatistic(Runnable r) {
        Executor threadPool = getStatisticPool();
        if (threadPool == null) {
            return;
        }
        threadPool.execute(r);
    }

    /**
     * 关闭所有线程池
     */
    public static void shutdownAll() {
        // shutdown lets running and queued tasks finish but refuses new ones. Clearing the field
        // makes the next get* build a new pool. Callers still holding the old executor have their
        // tasks dropped by DiscardPolicy without an exception. mainHandler is not affected.
        if (ioPool != null) {
            ioPool.shutdown();
            ioPool = null;
        }

        if (computationPool != null) {
            computationPool.shutdown();
            computationPool = null;
        }

        if (serialPool != null) {
            serialPool.shutdown();
            serialPool = null;
        }

        if (scheduledPool != null) {
            scheduledPool.shutdown();
            scheduledPool = null;
        }

        if (statisticPool != null) {
            statisticPool.shutdown();
            statisticPool = null;
        }

        if (singlePool != null) {
            singlePool.shutdown();
            singlePool = null;
        }

        if (adPool != null) {
            adPool.shutdown();
            adPool = null;
        }
    }

    /**
     * 主线程执行
     */
    public static void postMain(Runnable r) {
        // A null runnable is logged and dropped here; postMainDelayed has no such check.
        if (r == null) {
            LogUtil.d("ThreadPool", "mainThread: runnable is null");
            return;
        }
        mainHandler.post(r);
    }

    /**
     * 主线程延迟执行
     */
    public static void postMainDelayed(Runnable r, long delay) {
        // The delay is in milliseconds, timed by the main looper.
        mainHandler.postDelayed(r, delay);
    }

    /**
     * 延迟后在io线程池中执行
     */
    public static void postIoDelayed(final Runnable r, long delay) {
        // The delay is timed on the main looper, and only then is the task handed to executeIo, so
        // a busy main thread can postpone the dispatch.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeIo(r);
            }
        }, delay);
    }

    public static void logAllPoolStatus(String source) {
        try {
            // Walks the shared map directly. A pool created during the walk can make the iteration
            // throw ConcurrentModificationException, which the catch prints, ending the walk.
            // Entries whose pool has been collected are skipped.
            Set<Map.Entry<String, WeakReference<ThreadPoolExecutor>>> sets = poolRefs.entrySet();
            for (Map.Entry<String, WeakReference<ThreadPoolExecutor>> entry : sets) {
                WeakReference<ThreadPoolExecutor> ref = entry.getValue();
                if (ref == null) {
                    continue;
                }
                ThreadPoolExecutor threadPool = ref.get();
                if (threadPool == null) {
                    continue;
                }
                logPoolStatus(source, entry.getKey(), threadPool);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logPoolStatus(String source, String key, ThreadPoolExecutor threadPool) {
        // Each figure is read separately while tasks may be running, so the logged values are a
        // snapshot that need not add up. getTaskCount and getCompletedTaskCount are approximate by
        // library contract.
        int qSize = threadPool.getQueue().size();
        int aCount = threadPool.getActiveCount();
        long completed = threadPool.getCompletedTaskCount();
        long total = threadPool.getTaskCount();
        LogUtil.b("ThreadPool", String.format("ThreadPool/logStatus:threadpool(%s) queueSize(%s) activeCount(%s) completedTaskCount(%s) totalTaskCount(%s)",
                key, qSize, aCount, completed, total));
    }
}
