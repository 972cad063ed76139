/*
 * Polls a user-message query after login and turns returned messages into system notifications.
 * startQuery creates a HandlerThread and Handler; message 1 runs HttpReqTask.queryUserMsg, and
 * QueryUserMsgListener then posts notifications, schedules another query 30 s later, or releases.
 * On API 21 and later, message 2 cancels the posted notifications 5 s later and then releases.
 * release clears all per-run state and quits the thread, so the next startQuery builds everything
 * anew, while a startQuery during a run only moves the deadline to five minutes from now.
 */
package com.samsung.sdk.main;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.samsung.network.RequestCallback;
import com.samsung.interfaces.network.HttpReqTask;
import com.samsung.interfaces.network.protocol.request.MsgQueryReq;
import com.samsung.interfaces.network.protocol.response.MsgQueryRsp;
import com.samsung.interfaces.network.protocol.schemas.UserMsgSchema;
import com.samsung.utils.Logger;
import com.samsung.utils.DeviceInfoUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotificationTask {

    /**
     * querying stops once this much time has passed since the last startQuery call.
     */
    private final long queryTimeoutMs = 5 * 60 * 1000;

    /**
     * query user message after every retryDelayMs
     */
    private final long retryDelayMs = 30 * 1000;

    /**
     * query user message delay firstQueryDelayMs after invoking startQuery method.
     */
    private final long firstQueryDelayMs = 10 * 1000;
    /**
     * posted notifications are cancelled after cancelDelayMs
     */
    private final long cancelDelayMs = 5 * 1000;

    /**
     * Used only to build the MsgQueryReq; a startQuery during an active run does not replace it.
     */
    private long serverTime;

    /**
     * Checked only in scheduleNextQuery, so a request already in flight still completes after the
     * deadline passes.
     */
    private long queryDeadline;

    private HandlerThread workerThread;

    private NotificationManager notificationManager;

    private static final String logTag = NotificationTask.class.getSimpleName();

    /**
     * Null between runs; scheduleNextQuery and scheduleCancel check it before posting.
     */
    private Handler handler = null;

    private RequestCallback queryListener;

    private MsgQueryReq queryRequest;

    private Context context;

    private boolean querying = false;

    /**
     * IDs posted in the current run, cancelled by message 2 and cleared by release.
     */
    private List<Integer> notificationIds = new ArrayList<>();

    /**
     * Not reset by release, so IDs keep increasing across runs.
     */
    private int nextNotificationId = 1;

    private static int notificationIdBase = 1;

    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile NotificationTask instance;

    private NotificationTask() {
    }

    public static NotificationTask getInstance() {
        if (instance == null) {
            synchronized (NotificationTask.class) {
                if (instance == null) {
                    instance = new NotificationTask();
                }
            }
        }
        return instance;
    }

    /**
     * Example: a call at t=0 sets the deadline to 5 min; a second call at t=4 min only moves it to
     * 9 min and keeps the first serverTime.
     */
    public void startQuery(Context context, long time) {
        if (querying) {
            queryDeadline = System.currentTimeMillis() + queryTimeoutMs;
            Logger.d(logTag, "已经有查询任务，NotificationTask-->更新查询结束时间" + DeviceInfoUtils.formatTime(queryDeadline));
            return;
        }

        workerThread = new HandlerThread("NotificationTask");
        // Only the application context is kept, so no activity reference outlives the call.
        this.context = context.getApplicationContext();
        serverTime = time;
        queryDeadline = System.currentTimeMillis() + queryTimeoutMs;
        queryRequest = new MsgQueryReq(serverTime);
        queryListener = new QueryUserMsgListener();
        startHandlerThread();

        if (handler != null) {
            querying = true;
            // The first query runs 10 s after start; querying is set only once the handler exists.
            handler.sendEmptyMessageDelayed(1, firstQueryDelayMs);
        }
    }

    private void startHandlerThread() {
        workerThread.start();
        handler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // what 1 sends one query; what 2 cancels this run's notifications and ends the
                // run.
                switch (msg.what) {
                    case 1:
                        HttpReqTask.getInstance().queryUserMsg(queryRequest, queryListener);
                        break;
                    case 2:
                        if (notificationManager != null) {
                            for (Integer id : notificationIds) {
                                notificationManager.cancel(id);
                            }
                        }
                        release();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void scheduleNextQuery() {
        // Each next query is posted 30 s after the previous reply arrives, so the spacing is 30 s
        // plus the request time; a reply arriving after the deadline ends the run.
        if (System.currentTimeMillis() >= queryDeadline || handler == null) {
            release();
            return;
        }
        handler.sendEmptyMessageDelayed(1, retryDelayMs);
    }

    private void scheduleCancel() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(2, cancelDelayMs);
        }
    }

    /**
     * After messages are posted, this run does no further polling; a null context or an empty list
     * just ends the run.
     */
    private void notifyMessages(UserMsgSchema[] userMsgSchemas) {
        if (context == null) {
            Logger.d(logTag, "notifyMsg --> context == null");
            release();
            return;
        }

        if (userMsgSchemas == null || userMsgSchemas.length <= 0) {
            Logger.d(logTag, "notifyMsg --> userMsgSchemas == null");
            release();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("coupon", "送券通知", NotificationManager.IMPORTANCE_MAX);
        }

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app's icon and label are used for every notification; a missing label leaves the
        // title empty.
        int icon = context.getApplicationInfo().icon;
        String name = "";
        try {
            Resources r = context.getResources();
            name = r.getString(context.getApplicationInfo().labelRes);
        } catch (Resources.NotFoundException e) {
            Logger.d(logTag, "notifyMsg --> labelRes id not found");
        }
        // Each message gets its own ID, so none replaces another.
        for (int i = 0; i < userMsgSchemas.length; ++i) {
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = buildNotificationApi26(icon, name, userMsgSchemas[i].getSummary());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification = buildNotificationApi21(icon, name, userMsgSchemas[i].getSummary());
            } else {
                notification = buildLegacyNotification(icon, name, userMsgSchemas[i].getSummary());
            }
            notificationManager.notify(nextNotificationId, notification);
            notificationIds.add(nextNotificationId);
            ++nextNotificationId;
        }

        // Below API 21 the run ends at once and the notifications stay; on newer levels they are
        // cancelled after 5 s.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleCancel();
        } else {
            release();
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private Notification buildLegacyNotification(int smallIcon, String title, String text) {
        Notification notification = new Notification();
        notification.icon = smallIcon;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        try {
            // setLatestEventInfo is not available in newer SDKs, so it is called reflectively
            Class<?> noCls = notification.getClass();
            Method m = noCls.getMethod("setLatestEventInfo", Context.class,
                    CharSequence.class, CharSequence.class, PendingIntent.class);
            m.invoke(notification, context, title, text,
                    PendingIntent.getActivity(context, 0, new Intent(), 0));
        } catch (Exception e) {
            Logger.d(logTag, "getNotification9 --> " + e.getMessage());
        }
        return notification;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Notification buildNotificationApi21(int smallIcon, String title, String text) {
        // FLAG_IMMUTABLE exists only from API 23, so older levels pass 0.
        int immutableFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;

        Notification.Builder mBuilder = new Notification.Builder(context);
        return mBuilder.setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), immutableFlag))
                .setFullScreenIntent(PendingIntent.getActivity(context, 0, new Intent(), immutableFlag), true)
                .setSmallIcon(smallIcon)
                .build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private Notification buildNotificationApi26(final int icon, final String title, final String text) {
        // The channel id must match the one created in createNotificationChannel.
        Notification.Builder mBuilder = new Notification.Builder(context, "coupon");
        return mBuilder.setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE))
                .setFullScreenIntent(PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE), true)
                .setSmallIcon(icon)
                .build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Called from the worker thread and from the listener; quitting the looper drops any pending
     * query or cancel message.
     */
    private void release() {
        notificationManager = null;
        queryRequest = null;
        queryListener = null;
        context = null;
        handler = null;
        querying = false;
        notificationIds.clear();
        if (workerThread != null) {
            workerThread.quit();
        }
        workerThread = null;
        Logger.d(logTag, "onDestroy()");
    }

    /**
     * Decoded success with messages posts them; success without messages continues only if the
     * server asks for it; a failed header, an undecodable reply or an error retries until the
     * deadline.
     */
    private class QueryUserMsgListener implements RequestCallback {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute(JSONObject response) {
            MsgQueryRsp queryRsp = MsgQueryRsp.decodeJson(MsgQueryRsp.class, response);
            if (queryRsp != null && queryRsp.getmHeader().RetCode == 0) {
                if (queryRsp.getUserMsgSchema() != null) {
                    notifyMessages(queryRsp.getUserMsgSchema());
                } else {
                    if (queryRsp.isQuery()) {
                        scheduleNextQuery();
                    } else {
                        release();
                    }
                }
            } else {
                scheduleNextQuery();
            }
        }

        @Override
        public void onError(JSONObject error) {
            scheduleNextQuery();
        }

        public void dismissPD() {

        }
    }

}
