package com.samsung.interfaces.activity;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK's open screens and dialogs, so the end of a flow can close them all at once.
 */
public class ActivityManager {

    private static ActivityManager instance;

    private final List<Activity> activities = new ArrayList<Activity>();
    private final List<Dialog> dialogs = new ArrayList<Dialog>();

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Removes the screens whose local class name (Activity.getLocalClassName) is given. */
    public void removeActivity(String localClassName) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getLocalClassName().equals(localClassName)) {
                activities.remove(i);
            }
        }
    }

    public void addDialog(Dialog dialog) {
        dialogs.add(dialog);
    }

    public void finishAllActivity() {
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
