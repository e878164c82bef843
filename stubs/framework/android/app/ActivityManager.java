/*
 * Stands in for the phone's framework: the members of android.app.ActivityManager that the app
 * calls. getDetailTasks, removeTask and RunningTaskDetailInfo are the phone maker's own; under
 * Robolectric the two methods are merged into android-all's ActivityManager, which has the rest
 * (stubs/device/phone/AndroidAllMerger).
 */
package android.app;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {

    public static class RunningTaskInfo {
        public int taskId;
        public ComponentName baseActivity;
        public ComponentName topActivity;
    }

    /** A running task: its id and the activity that it was started with. */
    public static class RunningTaskDetailInfo {
        public int id;
        public ComponentName realActivity;
    }

    public List<RunningTaskInfo> getRunningTasks(int maxNum) {
        // Always throws in this stub, whereas the platform's getRunningTasks returns a list of
        // running tasks, at most maxNum of them.
        throw new RuntimeException("Stub!");
    }

    public List<RunningTaskDetailInfo> getDetailTasks() {
        List<RunningTaskDetailInfo> details = new ArrayList<RunningTaskDetailInfo>();
        for (RunningTaskInfo task : getRunningTasks(Integer.MAX_VALUE)) {
            RunningTaskDetailInfo detail = new RunningTaskDetailInfo();
            detail.id = task.taskId;
            detail.realActivity = task.baseActivity;
            details.add(detail);
        }
        return details;
    }

    /** Drops the task from the running tasks; true when it was there. */
    public boolean removeTask(int taskId, int flags) {
        List<RunningTaskInfo> tasks = getRunningTasks(Integer.MAX_VALUE);
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).taskId == taskId) {
                tasks.remove(i);
                return true;
            }
        }
        return false;
    }
}
