/*
 * Runs a subclass's doInBackground on a pooled worker thread and delivers its result and progress
 * values to the main thread. executeOnExecutor moves the task from PENDING to RUNNING, calls
 * onPreExecute on the calling thread, stores the arguments in the worker and submits the
 * FutureTask. The worker posts its result through a lazily created main-looper handler, which
 * calls finish; finish picks onCancelled or onPostExecute and marks the task FINISHED. The default
 * executor queues tasks started with execute so they run one at a time, in submission order, on
 * the shared pool, and an instance can be executed only once.
 */
package com.samsung.sdk.notice.network;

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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AsyncTask
 * 
 */
public abstract class BaseAsyncTask<Params, Progress, Result> {

	private static final int cpuCount = Runtime.getRuntime()
			.availableProcessors();
	/**
	 * Core size is the CPU count minus one, clamped to 2..4; e.g. 8 CPUs gives min(7,4)=4 and 2
	 * CPUs gives max(2,1)=2.
	 */
	private static final int corePoolSize = Math.max(2,
			Math.min(cpuCount - 1, 4));
	/**
	 * With 4 CPUs the pool may grow to 9 threads, but ThreadPoolExecutor adds threads beyond the
	 * core only once the 128-slot queue is full.
	 */
	private static final int maximumPoolSize = cpuCount * 2 + 1;
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadNumber = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "BaseIAppAsyncTask #"
					+ threadNumber.getAndIncrement());
		}
	};

	/**
	 * Once this queue is full and the pool is at its maximum, ThreadPoolExecutor's default policy
	 * rejects submissions with RejectedExecutionException.
	 */
	private static final BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<Runnable>(
			128);

	public static final Executor threadPoolExecutor;
	static {
		ThreadPoolExecutor executor = new ThreadPoolExecutor(
				corePoolSize, maximumPoolSize, 30, TimeUnit.SECONDS,
				poolWorkQueue, threadFactory);
		// Lets even core threads exit after 30 idle seconds, so an idle pool holds no threads.
		executor.allowCoreThreadTimeOut(true);
		threadPoolExecutor = executor;
	}

	public static final Executor serialExecutor;
	static {
		serialExecutor = new SerialExecutor();
	}

	private static volatile Executor defaultExecutor = serialExecutor;

	private static InternalHandler handler;

	/**
	 * Bound to the main looper, so finish and onProgressUpdate run on the main thread whichever
	 * thread sent the message.
	 */
	private static class InternalHandler extends Handler {
		public InternalHandler() {
			super(Looper.getMainLooper());
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void handleMessage(Message msg) {
			AsyncTaskResult result = (AsyncTaskResult<?>) msg.obj;
			// Code 1 carries a finished result and code 2 carries progress values; any other code
			// is ignored.
			switch (msg.what) {
			case 1:
				// There is only one result
				result.task.finish(result.data[0]);
				break;
			case 2:
				result.task.onProgressUpdate(result.data);
				break;
			}

		}

	}

	/**
	 * Creates the handler on first use under a class-wide lock so tasks finishing concurrently
	 * share one instance.
	 */
	private static Handler getHandler() {
		synchronized (BaseAsyncTask.class) {
			if (handler == null) {
				handler = new InternalHandler();
			}
			return handler;
		}
	}

	private final WorkerCallable<Params, Result> worker;

	/**
	 * FutureTask
	 */
	private FutureTask<Result> future;

	private volatile Status status = Status.PENDING;

	private final AtomicBoolean cancelled = new AtomicBoolean();

	/**
	 * Set as soon as the worker starts; done() checks it so a result already posted by call() is
	 * not posted twice.
	 */
	private final AtomicBoolean taskInvoked = new AtomicBoolean();;

	public BaseAsyncTask() {
		worker = new WorkerCallable<Params, Result>() {

			public Result call() throws Exception {
				taskInvoked.set(true);
				Result result = null;
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				// params were stored in the worker by executeOnExecutor before the future was
				// submitted.
				result = doInBackground(params);
				Binder.flushPendingCommands();
				return postResult(result);
			}
		};
		future = new FutureTask<Result>(worker) {
			@Override
			protected void done() {
				try {
					// done() runs after call() returns, throws, or the future is cancelled; since
					// call() posts its own result, this posts only when the worker never ran.
					postResultIfNotInvoked(get());
				} catch (InterruptedException e) {
					Log.w("BaseIAppAsyncTask", e);
				} catch (ExecutionException e) {
					// An exception from doInBackground is rethrown on the pool thread rather than
					// delivered to any callback, so finish never runs for that task.
					throw new RuntimeException(
							"An error occurred while executing doInBackground()",
							e.getCause());
				} catch (CancellationException e) {
					// A future cancelled before its worker ran still delivers null, so finish runs
					// and the task reaches FINISHED.
					postResultIfNotInvoked(null);
				}
			}
		};
	}

	private void postResultIfNotInvoked(Result result) {
		if (!taskInvoked.get()) {
			postResult(result);
		}
	}

	/**
	 * Queues message code 1 on the main-thread handler and returns without waiting; returning the
	 * result lets the FutureTask hold it as well.
	 */
	private Result postResult(Result result) {
		@SuppressWarnings("unchecked")
		Message message = getHandler().obtainMessage(1, new AsyncTaskResult<Result>(
				this, result));
		message.sendToTarget();
		return result;
	}

	/**
	 * Override this method to perform a computation on a background thread. The
	 * specified parameters are the parameters passed to
	 * {@link #execute(Object[])} by the caller of this task.
	 * 
	 * @param params
	 *            The parameters of the task.
	 * 
	 * @return A result, defined by the subclass of this task.
	 */
	protected abstract Result doInBackground(Params... params);

	/**
	 * Runs on the UI thread before {@link #doInBackground}.
	 * 
	 * @see #onPostExecute
	 * @see #doInBackground
	 */
	protected void onPreExecute() {
	}

	/**
	 * Runs on the UI thread with progress values.
	 * 
	 * @see #doInBackground
	 */
	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled(Result result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	public final BaseAsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(defaultExecutor, params);
	}

	public final BaseAsyncTask<Params, Progress, Result> executeOnExecutor(
			Executor exec, Params... params) {
		// Only a PENDING task may start; RUNNING or FINISHED throws IllegalStateException.
		if (status != Status.PENDING) {
			switch (status) {
			case RUNNING:
				throw new IllegalStateException(
						"Cannot execute task:"
								+ " the task is already running.");
			case FINISHED:
				throw new IllegalStateException(
						"Cannot execute task:"
								+ " the task has already been executed "
								+ "(a task can be executed only once)");
			}
		}
		// Status changes before onPreExecute, so a second execute from inside onPreExecute already
		// throws.
		status = Status.RUNNING;
		onPreExecute();
		// The arguments must be stored before exec.execute because call() reads them on the pool
		// thread.
		worker.params = params;
		exec.execute(future);
		return this;
	}

	/**
	 * Runs on the main thread via the handler; status becomes FINISHED only after the chosen
	 * callback returns.
	 */
	private void finish(Result result) {
		if (isCancelled()) {
			onCancelled(result);
		} else {
			onPostExecute(result);
		}
		status = Status.FINISHED;
	}

	public enum Status {
		PENDING, RUNNING, FINISHED,
	}

	/**
	 * Carries the originating task so the single static handler can dispatch to the right
	 * instance; data holds one element for a result and any number for progress.
	 */
	private static class AsyncTaskResult<Data> {
		final BaseAsyncTask task;
		final Data[] data;

		AsyncTaskResult(BaseAsyncTask task, Data... data) {
			this.task = task;
			this.data = data;
		}
	}

	/**
	 * Each wrapped command schedules the next in its finally block, so at most one of its commands
	 * is on the pool at a time and a command that throws does not stall the queue.
	 */
	private static class SerialExecutor implements Executor {
		final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
		Runnable active;

		public synchronized void execute(final Runnable command) {
			tasks.offer(new Runnable() {
				public void run() {
					try {
						command.run();
					} finally {
						scheduleNext();
					}
				}
			});
			// Starts the chain only when nothing is active; otherwise the running command's
			// finally picks this one up.
			if (active == null) {
				scheduleNext();
			}
		}

		/**
		 * Synchronized with execute because it is called both from submitting threads and from
		 * pool threads finishing a command.
		 */
		protected synchronized void scheduleNext() {
			if ((active = tasks.poll()) != null) {
				threadPoolExecutor.execute(active);
			}
		}
	}

	/**
	 * 嵌套类，实现Callable接口
	 * 
	 * @param <Params>
	 * @param <Result>
	 */
	private static abstract class WorkerCallable<Params, Result> implements
			Callable<Result> {
		Params[] params;
	}

}
