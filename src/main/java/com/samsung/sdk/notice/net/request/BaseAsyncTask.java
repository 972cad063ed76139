/*
 * Runs a task's work on a background thread and delivers the result to the main thread, on the
 * model of Android's AsyncTask. By default, execute hands a FutureTask that wraps a Callable
 * worker to the serial executor, which passes tasks one at a time to a shared thread pool. The
 * worker calls doInBackground, then posts the result to a main-looper handler, which calls
 * onPostExecute or onCancelled. Each instance runs only once: its status moves from PENDING to
 * RUNNING to FINISHED, and a second execute throws.
 */
package com.samsung.sdk.notice.net.request;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseAsyncTask<Params, Progress, Result> {
    // Default thread pool settings
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * The core size is the CPU count minus one, clamped to 2..4. For example, 8 CPUs give
     * min(7,4)=4 core threads and a maximum of 17, while 2 CPUs give max(2,1)=2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    // Message type sent to internal handler by executor
    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // Numbers threads from 1 so that each pool thread has a distinct name.
        private final AtomicInteger mCount = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "BaseIAppAsyncTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * Holds at most 128 waiting tasks. The pool only grows past core size once this queue is full.
     * When both the queue and the maximum are full, the executor's default policy rejects the
     * task.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(128);

    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    public static final Executor THREAD_POOL_EXECUTOR;
    /**
     * An {@link Executor} that executes tasks one at a time in serial
     * order.
     */
    public static final Executor SERIAL_EXECUTOR;
    private static volatile Executor sDefaultExecutor;
    private static InternalHandler sHandler;

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
        // Lets even core threads exit after 30 idle seconds.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
        SERIAL_EXECUTOR = new SerialExecutor();
        // Serial by default, so tasks started with execute run one after another, even though each
        // runs on a pool thread.
        sDefaultExecutor = SERIAL_EXECUTOR;
    }

    protected abstract Result doInBackground(Params... params);
    protected void onPreExecute() {}
    protected void onPostExecute(Result result) {}
    protected void onProgressUpdate(Progress... values) {}
    /**
     * The default delegates to the no-argument form, so a subclass may override either one.
     */
    protected void onCancelled(Result result) {
        onCancelled();
    }
    protected void onCancelled() {}

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public final BaseAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(sDefaultExecutor, params);
    }

    public final BaseAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec,
                                                                          Params... params) {
        // A PENDING task passes straight through; the switch only turns the other two states into
        // errors.
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    break;
            }
        }

        // RUNNING is set before onPreExecute, which runs on the calling thread before any
        // background work is queued.
        mStatus = Status.RUNNING;

        onPreExecute();

        // Params are stored on the worker before submission so that call sees them on the pool
        // thread.
        mWorker.params = params;
        exec.execute(mFuture);

        return this;
    }

    private void finish(Result result) {
        // Runs on the main thread through InternalHandler. Exactly one of the two callbacks fires,
        // and then the status becomes FINISHED.
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        mStatus = Status.FINISHED;
    }

    private static Handler getHandler() {
        synchronized (BaseAsyncTask.class) {
            // Created lazily under the class lock. It binds to the main looper whichever thread
            // asks first.
            if (sHandler == null) {
                sHandler = new InternalHandler();
            }
            return sHandler;
        }
    }

    /**
     * Indicates the current status of the task. Each status will be set only once
     * during the lifetime of a task.
     */
    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that {@link #onPostExecute} has finished.
         */
        FINISHED,
    }


    private final WorkerRunnable<Params, Result> mWorker;
    private FutureTask<Result> mFuture;

    private volatile Status mStatus = Status.PENDING;

    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();

    public BaseAsyncTask() {
        mWorker = new WorkerRunnable<Params, Result>() {
            public Result call() throws Exception {
                // Marks that call began, so done() does not post a second result for this run.
                mTaskInvoked.set(true);

                Result result = null;
                // Lowers this pool thread's priority so that background work competes less with
                // the UI thread.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                //noinspection unchecked
                result = doInBackground(params);
                // Sends any Binder commands still queued on this thread before the result is
                // posted.
                Binder.flushPendingCommands();
                return postResult(result);
            }
        };

        mFuture = new FutureTask<Result>(mWorker) {
            @Override
            protected void done() {
                try {
                    // get() returns at once because done runs after completion. A result already
                    // posted by call is skipped by postResultIfNotInvoked.
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    Log.w("BaseIAppAsyncTask", e);
                } catch (ExecutionException e) {
                    // An exception from doInBackground arrives here and is rethrown on the pool
                    // thread with its original cause, so no result is posted.
                    throw new RuntimeException("An error occurred while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    // A cancelled future still posts a null result, so finish runs once for it.
                    postResultIfNotInvoked(null);
                }
            }
        };
    }

    private void postResultIfNotInvoked(Result result) {
        if (!mTaskInvoked.get()) {
            postResult(result);
        }
    }

    /**
     * Pairs the result with this task so that the shared static handler knows whose finish to
     * call. The message is queued on the main looper, and the result is returned unchanged to the
     * FutureTask.
     */
    private Result postResult(Result result) {
        @SuppressWarnings("unchecked")
        Message message = getHandler().obtainMessage(MESSAGE_POST_RESULT,
                new AsyncTaskResult<Result>(this, result));
        message.sendToTarget();
        return result;
    }

    private static class InternalHandler extends Handler {
        public InternalHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message msg) {
            AsyncTaskResult<?> result = (AsyncTaskResult<?>) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    // Progress messages carry the whole varargs array.
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    private static abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        Runnable active;

        /**
         * Synchronized together with scheduleNext, so offering to and polling the deque never
         * race. Each task is wrapped so that the next one starts when it ends, whether normally or
         * by exception.
         */
        public synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // A new run starts only when nothing is active; otherwise the finally block of the
            // task that is running picks this one up.
            if (active == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            // active becomes null when the deque is empty, which lets the next execute start a
            // fresh run.
            if ((active = tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }

    @SuppressWarnings({"RawUseOfParameterizedType"})
    private static class AsyncTaskResult<Data> {
        final BaseAsyncTask task;
        final Data[] data;

        AsyncTaskResult(BaseAsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

}
