/*
 * Issues job ids inside a fixed range and remembers the process that issued each one, so job
 * callbacks can be matched to this process and ids from the range recognized for restoring.
 * generateJobId combines a hash of the process name with a shared counter under the lock and
 * records the id against this pid. isForThisProcess looks the id up in that in-memory map, and
 * shouldRestore checks only the range.
 */
package app.job;

import android.os.Process;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import app.cache.util.ParamUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class JobProcessFilter {
    public static final List<Integer> jobIds = new ArrayList<>();
    /**
     * Filled only by generateJobId and held in memory, so ids issued before a process restart are
     * unknown here.
     */
    public static ArrayMap<Integer, Integer> idToPid = new ArrayMap<>(10);
    public static final Object lock = new Object();
    public static int pid = Process.myPid();

    public static int unset = -1;
    public static AtomicInteger counter = null;

    public static int generateJobId() {
        synchronized (lock) {
            int newId;
            int OPendingJobIdBaseInTracker = 7355608;
            int OPendingJobIdLimit = 10000;
            String process = SystemUtil.getProcessName(TrackerConfigImpl.getInstance().getContext());
            if (counter == null) {
                counter = new AtomicInteger(1);
            }
            if (TextUtils.isEmpty(process)) {
                // Without a process name the id is simply the base plus the counter, with no wrap
                // within the limit.
                newId = OPendingJobIdBaseInTracker + counter.incrementAndGet();
            } else {
                newId = OPendingJobIdBaseInTracker;
                // The hash offset and counter wrap modulo 10000; for example a hash remainder of
                // 9950 and counter 2 give 9952, so the id is 7365560.
                newId += ((Math.abs(process.hashCode()) % OPendingJobIdLimit) + counter.incrementAndGet())
                        % OPendingJobIdLimit;
                // Pulls an id that reached the range end back by 100 so shouldRestore still
                // accepts it.
                if (newId >= OPendingJobIdBaseInTracker + OPendingJobIdLimit) {
                    newId -= 100;
                }
            }
            LogUtil.i("JobIdHelper", "newId=" + newId + " process=" + process + " pid=" + pid);
            // Every issued id is recorded against this process's pid, replacing any earlier entry
            // for the same id.
            idToPid.put(newId, pid);
            return newId;
        }
    }

    /**
     * True only for ids issued by generateJobId in this process's memory.
     */
    public static boolean isForThisProcess(int id) {
        synchronized (lock) {
            if (idToPid.isEmpty()) {
                return false;
            }
            Integer result = ParamUtil.getInteger(idToPid, id);
            if (result == null) {
                return false;
            }
            // The stored pid is compared with the current one, so an id recorded by another
            // process id fails.
            return result == Process.myPid();
        }
    }
    /**
     * Uses the same constants as generateJobId: accepts [7355608, 7365608).
     */
    public static boolean shouldRestore(int id) {
        int OPendingJobIdBaseInTracker = 7355608;
        int OPendingJobIdLimit = 10000;
        return id >= OPendingJobIdBaseInTracker && id < OPendingJobIdBaseInTracker + OPendingJobIdLimit;
    }
}
