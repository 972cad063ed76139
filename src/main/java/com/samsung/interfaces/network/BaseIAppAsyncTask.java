/*
 * Runs work off the main thread and delivers the outcome to subclass callbacks on the main looper.
 * executeOnExecutor moves the task from PENDING to RUNNING, calls onPreExecute on the calling
 * thread, stores the params in the worker and submits a FutureTask. The worker calls
 * doInBackground on a pool thread and posts the result through one shared main-looper handler.
 * That handler calls onPostExecute or onCancelled and marks the task FINISHED. By default, tasks
 * pass through a serial executor that feeds the shared bounded pool one at a time.
 */
package com.samsung.interfaces.network;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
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
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseIAppAsyncTask<Params, Progress, Result> {
    private static final String LOG_TAG = "BaseIAppAsyncTask";

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Clamps CPU count minus one into the range 2 to 4: with 8 cores this is min(7, 4) = 4, and
     * with 2 cores it is max(2, 1) = 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * With 8 cores this allows up to 17 threads, but extra threads beyond the core size are only
     * started once the 128-slot queue is full.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Idle timeout in seconds; because of allowCoreThreadTimeOut in the static block, core threads
     * also exit after this long idle.
     */
    private static final int KEEP_ALIVE = 30;
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // The counter is shared by every thread this factory creates, so names run #1, #2, and
            // so on across the pool's lifetime.
            return new Thread(r, "BaseIAppAsyncTask #" + threadNumber.getAndIncrement());
        }
    };
    /**
     * Bounded queue: when it holds 128 runnables and the pool already has its maximum threads,
     * ThreadPoolExecutor's default policy rejects further submissions with
     * RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(128);
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();
    /**
     * Volatile so that a change made through setDefaultExecutor on one thread is seen by execute
     * calls on other threads.
     */
    private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;
    private static InternalHandler sHandler;
    private final WorkerRunnable<Params, Result> mWorker;
    private FutureTask<Result> mFuture;
    /**
     * Volatile because getStatus may read it from any thread, while executeOnExecutor and finish
     * write it.
     */
    private volatile Status mStatus = Status.PENDING;
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    /**
     * Set as soon as the worker starts, so done() can tell whether the worker has already posted a
     * result.
     */
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
    static {
        ((ThreadPoolExecutor)THREAD_POOL_EXECUTOR).allowCoreThreadTimeOut(true);
    }

    /**
     * The class lock ensures that concurrent first callers share one handler, which is always
     * bound to the main looper whatever thread calls this.
     */
    private static Handler getHandler() {
        synchronized (BaseIAppAsyncTask.class) {
            if (sHandler == null) {
                sHandler = new InternalHandler();
            }
            return sHandler;
        }
    }

    public static void setDefaultExecutor(Executor exec) {
        sDefaultExecutor = exec;
    }

    public BaseIAppAsyncTask() {
        mWorker = new WorkerRunnable<Params, Result>() {
            public Result call() throws Exception {
                // Marked before doInBackground, so that a cancellation arriving later does not
                // make done() post a second result.
                mTaskInvoked.set(true);
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                //noinspection unchecked
                Result result = doInBackground(params);
                Binder.flushPendingCommands();
                // postResult both queues the main-thread delivery and returns the value, so the
                // future also holds it for get().
                return postResult(result);
            }
        };
        mFuture = new FutureTask<Result>(mWorker) {
            @Override
            protected void done() {
                try {
                    // done() runs after normal completion, exception or cancellation. get() does
                    // not block here, and when the worker already ran, postResultIfNotInvoked does
                    // nothing.
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    Log.w(LOG_TAG, e);
                } catch (ExecutionException e) {
                    // An exception from doInBackground is rethrown on the pool thread instead of
                    // being delivered to any callback.
                    throw new RuntimeException("An error occurred while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    // Cancelled before the worker ran: null is still posted, so finish runs and
                    // calls onCancelled(null).
                    postResultIfNotInvoked(null);
                }
            }
        };
    }

    private void postResultIfNotInvoked(Result result) {
        final boolean wasTaskInvoked = mTaskInvoked.get();
        if (!wasTaskInvoked) {
            postResult(result);
        }
    }

    /**
     * Wraps the value as the single element of an AsyncTaskResult; the handler reads it back as
     * data[0].
     */
    private Result postResult(Result result) {
        @SuppressWarnings("unchecked")
        Message message = getHandler().obtainMessage(MESSAGE_POST_RESULT,
                new AsyncTaskResult(this, result));
        message.sendToTarget();
        return result;
    }

    public final Status getStatus() {
        return mStatus;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {

    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * The flag is set before cancelling the future, so finish routes to onCancelled even when
     * doInBackground has already returned but its message is not yet handled. Returns false if the
     * future had already completed.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    /**
     * Blocks until done. It throws CancellationException after a successful cancel and
     * ExecutionException if doInBackground threw.
     */
    public final Result get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return mFuture.get(timeout, unit);
    }

    public BaseIAppAsyncTask(WorkerRunnable<Params, Result> worker) {
        this.mWorker = worker;
    }

    public final BaseIAppAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(sDefaultExecutor, params);
    }

    /**
     * A task runs at most once: any status other than PENDING throws. The status is set before
     * onPreExecute, so a call made again from inside onPreExecute also throws. The params are
     * stored before submission so the worker sees them.
     */
    public final BaseIAppAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        mStatus = Status.RUNNING;
        onPreExecute();
        mWorker.params = params;
        exec.execute(mFuture);
        return this;
    }

    /**
     * Runs a plain Runnable on the current default executor, with no task callbacks or status.
     */
    public static void execute(Runnable runnable) {
        sDefaultExecutor.execute(runnable);
    }

    /**
     * Runs on the main thread from the handler; the status becomes FINISHED only after the
     * callback returns.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        mStatus = Status.FINISHED;
    }

    /**
     * Keeps submissions in FIFO order and hands them to THREAD_POOL_EXECUTOR one at a time. Each
     * wrapper schedules the next entry when it ends, so at most one submission through this
     * executor runs at once.
     */
    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        Runnable active;

        public synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        // In a finally block so that a task which throws still releases the queue
                        // to the next one.
                        scheduleNext();
                    }
                }
            });
            // active is null only when nothing is running, so only the first submission after an
            // idle period starts the chain.
            if (active == null) {
                scheduleNext();
            }
        }

        /**
         * Synchronized with execute so that the deque and active change together; active becomes
         * null when the deque is empty.
         */
        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED,
    }

    private static class InternalHandler extends Handler {
        public InternalHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    // Progress messages pass the whole data array, while result messages pass only
                    // its first element.
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    private static class AsyncTaskResult<Data> {
        final BaseIAppAsyncTask task;
        final Data[] data;

        AsyncTaskResult(BaseIAppAsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    /**
     * params is filled in by executeOnExecutor just before submission and then read inside call().
     */
    private static abstract class WorkerRunnable<Params, Result>
            implements Callable<Result> {
        Params[] params;
    }
}
