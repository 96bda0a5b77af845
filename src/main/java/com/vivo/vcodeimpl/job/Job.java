/*
 * Describes one schedulable job: its id, name, normal or sensitive type, device constraints,
 * one-shot or periodic timing, persistence, callback and callback policy. New jobs come from
 * JobBuilder, whose build() checks the settings, assigns an id when none was set and hands itself
 * to the private constructor, which copies each field through the builder's static accessors. A
 * Job can also be rebuilt from a system JobInfo, taking constraints from JobInfo and the name,
 * callback class, policy and initial delay from keys in its extras. After construction only the
 * callback instance can be replaced, through setScheduledCallback.
 */
package com.vivo.vcodeimpl.job;

import android.app.job.JobInfo;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.vivo.vcodecommon.logcat.LogUtil;

import app.job.JobProcessFilter;
import app.job.TimeUtil;

import java.util.Calendar;
import java.util.Random;

/**
 * 一个可调度的任务描述，请使用 {@link JobBuilder} 创建，
 * 也可以由系统的 {@link JobInfo} 还原。
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class Job {

    /**
     * Never -1 in a built job, because build() assigns an id or throws.
     */
    private final int jobId;
    private String jobName; // 任务名称
    private final int jobType; // 任务类型，1 普通，2 敏感
    /**
     * Not final: a job rebuilt from JobInfo starts with null here and gets its instance through
     * setScheduledCallback.
     */
    private SmartScheduler.JobCallback scheduledCallback;  // job 回调实例
    private final boolean requireCharging; // 是否需要充电
    private final boolean requireBatteryNotLow; // 是否要求电量不低
    private final boolean requireStorageNotLow; // 本地存储是否不在低水位
    private final boolean requireDeviceIdle; // 是否要求设备空闲
    private final int networkType; // 网络类型
    private final boolean periodic; // 是否需要周期执行
    private final long intervalMillis; // 间隔多少时间执行
    private final long initialDelayMillis; // 初始化多长延时执行
    private final long flexMillis; // 周期性的任务（如果 mPeriodic = true）最多可以提前多长时间启动。
    private final boolean persisted;  //是否持久化
    /**
     * Can become null when a JobInfo's extras lack the class-name key; hasCallback uses
     * TextUtils.isEmpty, which treats null as empty.
     */
    private String callbackClassName = ""; // 回调类名，持久化 job 必须指定
    private PersistableBundle extras; // 附加数据
    private final CallbackPolicy callbackPolicy; // 回调策略

    /**
     * 请使用 {@link JobBuilder#build()} 进行 job 创建
     * @param builder job 的创建器
     * @see JobBuilder
     */
    private Job(JobBuilder builder) {
        // No checks happen here; every rule is enforced in JobBuilder.build() before this runs.
        this.jobId = JobBuilder.getJobId(builder);
        this.jobType = JobBuilder.getJobType(builder);
        this.scheduledCallback = JobBuilder.getScheduledCallback(builder);
        this.requireCharging = JobBuilder.isRequireCharging(builder);
        this.requireBatteryNotLow = JobBuilder.isRequireBatteryNotLow(builder);
        this.requireStorageNotLow = JobBuilder.isRequireStorageNotLow(builder);
        this.requireDeviceIdle = JobBuilder.isRequireDeviceIdle(builder);
        this.networkType = JobBuilder.getNetworkType(builder);
        this.periodic = JobBuilder.isPeriodic(builder);
        this.intervalMillis = JobBuilder.getIntervalMillis(builder);
        this.initialDelayMillis = JobBuilder.getInitialDelayMillis(builder);
        this.flexMillis = JobBuilder.getFlexMillis(builder);
        this.jobName = JobBuilder.getJobName(builder);
        this.persisted = JobBuilder.isPersisted(builder);
        this.callbackClassName = JobBuilder.getCallbackClassName(builder);
        this.extras = JobBuilder.getExtras(builder);
        this.callbackPolicy = JobBuilder.getCallbackPolicy(builder);
    }

    /**
     * @param jobInfo the system {@link JobInfo} object.
     */
    public Job(@NonNull JobInfo jobInfo) {
        this.jobId = jobInfo.getId();
        // JobInfo has no type field, so a restored job is always normal (1), whatever type it was
        // built with.
        this.jobType = 1; // 普通 job
        this.requireCharging = jobInfo.isRequireCharging();
        // These two JobInfo getters exist only from Android O, so on older devices the flags read
        // false.
        this.requireBatteryNotLow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && jobInfo.isRequireBatteryNotLow();
        this.requireStorageNotLow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && jobInfo.isRequireStorageNotLow();
        this.requireDeviceIdle = jobInfo.isRequireDeviceIdle();
        this.networkType = jobInfo.getNetworkType();
        this.periodic = jobInfo.isPeriodic();
        this.intervalMillis = jobInfo.getIntervalMillis();
        // getFlexMillis exists only from Android N; before that the flex equals the interval.
        this.flexMillis = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? jobInfo.getFlexMillis() : jobInfo.getIntervalMillis();
        this.persisted = jobInfo.isPersisted();
        if (jobInfo.getExtras() != null) {
            // getString returns null when the key is absent, so the name and callback class can be
            // null even when extras exist.
            this.callbackClassName = jobInfo.getExtras().getString("smc_cb_class_name");
            this.jobName = jobInfo.getExtras().getString("smc_job_name");
            this.callbackPolicy = CallbackPolicy.fromValue(jobInfo.getExtras()
                    .getInt("smc_callback_policy", 0));
            // JobInfo has no initial-delay getter, so the value is read back from extras, 0 when
            // absent.
            this.initialDelayMillis = jobInfo.getExtras().getLong("smc_initial_delay", 0);
            this.extras = jobInfo.getExtras();
        } else {
            // With no extras the name and extras stay null and the callback class keeps its ""
            // default.
            this.callbackPolicy = CallbackPolicy.Sync;
            this.initialDelayMillis = 0;
        }
        // A callback object cannot come back from JobInfo, so hasCallback depends on the class
        // name until one is set.
        this.scheduledCallback = null;
    }

    /**
     * 错误阶段
     */
    public enum ErrorStage {
        START_ERROR, STOP_ERROR
    }

    /**
     * 跳过的原因。
     */
    public enum SkipReason {
        REASON_INVALID_JOB, //job 信息不合法
        REASON_NOT_CHARGING,    // 没有在充电
        REASON_NOT_CONNECTED,   // 没有连接
        REASON_METERED_WIFI     // WIFI 是计费网络
    }


    /**
     * 回调的执行策略。
     */
    public enum CallbackPolicy {
        /**
         * 同步回调。
         */
        Sync,

        /**
         * 在内置线程中异步回调。
         */
        BuiltInAsyncThread,

        /**
         * 在自定义线程中异步回调。
         */
        CustomAsyncThread,

        /**
         * 在内置进程中异步回调。
         */
        BuiltInAsyncProcess,

        /**
         * 在自定义进程中异步回调。
         */
        CustomAsyncProcess;

        /**
         * 由整数值得到策略，未知值为 {@link #Sync}
         * @param v 内部值
         * @return 枚举
         */
        public static CallbackPolicy fromValue(int v) {
            // Values 0 to 4 follow the declaration order of the constants; any other value, such
            // as -1 or 7, falls through to Sync.
            switch (v) {
                case 0:
                    return Sync;
                case 1:
                    return BuiltInAsyncThread;
                case 2:
                    return CustomAsyncThread;
                case 3:
                    return BuiltInAsyncProcess;
                case 4:
                    return CustomAsyncProcess;
            }
            return Sync;
        }
    }

    public void setScheduledCallback(SmartScheduler.JobCallback callback) {
        // The only field that can change after construction; used to attach a callback to a job
        // rebuilt from JobInfo.
        scheduledCallback = callback;
    }

    public PersistableBundle getExtras() {
        return extras;
    }

    public long getInitialDelayMillis() {
        return initialDelayMillis;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public String getCallbackClassName() {
        return callbackClassName;
    }

    public int getJobId() {
        return jobId;
    }

    public String getJobName() {
        return jobName;
    }

    public SmartScheduler.JobCallback getScheduledCallback() {
        return scheduledCallback;
    }

    public int getJobType() {
        return jobType;
    }

    public int getNetworkType() {
        return networkType;
    }

    public long getFlexMillis() {
        return flexMillis;
    }

    public boolean isRequireCharging() {
        return requireCharging;
    }

    public boolean hasCallback() {
        // True when either a callback instance or a non-empty class name is present; both can be
        // set at once.
        return scheduledCallback != null || !TextUtils.isEmpty(callbackClassName);
    }

    public boolean isPeriodic() {
        return periodic;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public boolean isRequireBatteryNotLow() {
        return requireBatteryNotLow;
    }

    public boolean isRequireStorageNotLow() {
        return requireStorageNotLow;
    }

    public boolean isRequireDeviceIdle() {
        return requireDeviceIdle;
    }

    @Override
    public String toString() {
        // The text leaves out the battery, storage and idle flags, the extras and the callback
        // policy.
        return "Job{" +
                "mJobId=" + jobId +
                ", mJobName=" + jobName +
                ", mJobType=" + jobType +
                ", mIsPersisted=" + persisted +
                ", mJobCallbackClassName=" + callbackClassName +
                ", mJobScheduledCallback=" + (scheduledCallback != null ? scheduledCallback.hashCode() : " null") +
                ", mRequireCharging=" + requireCharging +
                ", mNetworkType=" + networkType +
                ", mPeriodic=" + periodic +
                ", mIntervalMillis=" + intervalMillis +
                ", mInitialDelayInMillis=" + initialDelayMillis +
                ", mPeriodicFlexMillis=" + flexMillis +
                '}';
    }


    /**
     * Job 创建器
     */
    public static final class JobBuilder {

        /**
         * -1 is the marker that makes build() ask JobProcessFilter for a new id.
         */
        private int jobId = -1;
        private SmartScheduler.JobCallback scheduledCallback;  // job 回调实例
        private boolean requireCharging = false; // 是否需要充电
        private boolean requireBatteryNotLow = false; // 是否要求电量不低
        private boolean requireStorageNotLow = false; // 本地存储是否不在低水位
        private boolean requireDeviceIdle = false; // 是否要求设备空闲
        private int networkType = 0; // 网络类型
        private boolean periodic = false; // 是否需要周期执行
        private long intervalMillis = 180000L; // 间隔多少时间执行，3 min
        private long initialDelayMillis = 180000L; // 初始化多长延时执行，3 min
        /**
         * 300000 ms is 5 min, the same flex the two-argument setPeriodic passes.
         */
        private long flexMillis = 300000L; // 周期性的任务（如果 mPeriodic = true）最多可以提前多长时间启动。
        private boolean persisted;  //是否持久化
        private String callbackClassName = ""; // 回调类名，持久化 job 必须指定
        private String jobName = ""; // 任务名称
        /**
         * Because the default is sensitive, build() throws for persistence or the battery, storage
         * or idle constraints unless setSensitive(false) was called first.
         */
        private int jobType = 2; // 任务类型，默认敏感
        private PersistableBundle extras; // 附加数据
        private CallbackPolicy callbackPolicy = CallbackPolicy.Sync; // 回调策略

        /**
         * 根据回调创建一个 builder，此时一切都是默认的状态。
         * 如果 job 的 ID 等于 -1，则会在 {@link #build()} 中自动分配。
         *
         * @param callback job 回调
         */
        public JobBuilder(@NonNull SmartScheduler.JobCallback callback) {
            scheduledCallback = callback;
        }

        /**
         * 设置 job 网络的类型。
         *
         * @param networkType 允许被使用的网络的网络类型
         * @return JobBuilder
         */
        public JobBuilder setNetworkType(int networkType) {
            this.networkType = networkType;
            return this;
        }

        /**
         * 设置 job 是否为敏感类型。
         *
         * @param isSensitive <code>true</code> 为敏感的 job
         * @return JobBuilder
         */
        public JobBuilder setSensitive(boolean isSensitive) {
            if (isSensitive) {
                // 2 means sensitive and 1 normal, matching the type check in build().
                this.jobType = 2;
            } else {
                this.jobType = 1;
            }
            return this;
        }

        /**
         * 指定设备上的电池电量必须不低才能运行 job。
         *
         * @param requireBatteryNotLow Whether or not the device's
         *         battery level must always be considered okay.
         * @return JobBuilder
         */
        @RequiresApi(api = Build.VERSION_CODES.O)
        public JobBuilder setRequireBatteryNotLow(boolean requireBatteryNotLow) {
            this.requireBatteryNotLow = requireBatteryNotLow;
            return this;
        }

        /**
         * 设置为非周期性的一次性执行。
         *
         * @param intervalMillis 延迟时间，单位为毫秒
         * @return JobBuilder
         */
        public JobBuilder setIntervalMillis(long intervalMillis) {
            // Also clears the periodic flag, so calling this after setPeriodic turns the job into
            // a one-shot; the initial delay and flex keep their old values.
            this.periodic = false;
            this.intervalMillis = intervalMillis;
            return this;
        }

        /**
         * 配置为周期性任务，弹性时间为 5 min。
         *
         * @param intervalMillis 周期
         * @param initialDelayMillis 初始延迟
         * @return JobBuilder
         */
        public JobBuilder setPeriodic(long intervalMillis, long initialDelayMillis) {
            // 5 * 60 * 1000 = 300000 ms.
            return setPeriodic(intervalMillis, initialDelayMillis, 5 * 60 * 1000L);
        }

        /**
         * 配置为周期性任务。
         *
         * @param intervalMillis 周期
         * @param initialDelayMillis 初始延迟
         * @param flexMillis 弹性时间
         * @return JobBuilder
         */
        public JobBuilder setPeriodic(long intervalMillis, long initialDelayMillis, long flexMillis) {
            // An interval below 60000 ms is accepted here but makes build() throw.
            this.periodic = true;
            this.intervalMillis = intervalMillis;
            this.initialDelayMillis = initialDelayMillis;
            this.flexMillis = flexMillis;
            return this;
        }

        /**
         * 在 [startHour, endHour) 时间窗内随机选取一个执行时间点，
         * 若该时间点已过去则顺延到第二天。
         *
         * @param startHour [0,23)
         * @param endHour (0,24]
         * @param periodic 是否每 24 小时重复
         * @return JobBuilder
         */
        public JobBuilder setDurationWindow(int startHour, int endHour, boolean periodic) {

            // startHour may not be 24 and must differ from endHour; endHour 0 with a later
            // startHour means the window runs to midnight.
            if (startHour < 0 || startHour >= 24 ||
                    endHour < 0 || endHour > 24 ||
                    startHour == endHour) {
                throw new IllegalArgumentException("error duration param!!");
            }
            long min = 0;
            // A window that crosses midnight wraps: startHour 22 and endHour 2 give (24 - 22 + 2)
            // * 3600000 = 14400000 ms, 4 h; 9 to 12 gives 10800000 ms.
            long max = (startHour < endHour) ? (endHour - startHour) * 3600000L :
                    (24 - startHour + endHour) * 3600000L;

            // nextDouble is below 1, so the offset is at least 0 and below max, and the cast
            // truncates it to whole milliseconds.
            long win = (long) randomBetween(min, max);
            long nowMs = System.currentTimeMillis();
            // The chosen time is the startHour point that TimeUtil.getTimeOfDay derives from now,
            // plus the random offset.
            long earlyToday = TimeUtil.getTimeOfDay(nowMs, startHour) + win; //今天开始时间
            // For example, with the window 9 to 12, an offset of 30 min and now 10:00, 9:30 has
            // passed, so 9:30 tomorrow is used and the delay is 23.5 h.
            if (earlyToday < nowMs) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(earlyToday);
                // Calendar adds one calendar day in local time, which is not always exactly
                // 86400000 ms when the day changes length.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                earlyToday = calendar.getTimeInMillis(); //明天开始时间
            }

            long initialDelay = earlyToday - nowMs;
            // The name logged is whatever setJobName set before this call, "" if none.
            LogUtil.d("SmartJob", String.format("%s, setDuration：%s", jobName,
                    TimeUtil.getDateFormat().format(earlyToday)));

            if (periodic) {
                // 86400000 ms is 24 h, and the two-argument setPeriodic also sets the flex to 5
                // min.
                setPeriodic(86400000L, initialDelay);
            } else {
                // The delay is stored as intervalMillis, and initialDelayMillis keeps its previous
                // value.
                setIntervalMillis(initialDelay);
            }
            return this;
        }

        private double randomBetween(double min, double max) {
            // A new Random is created on each call.
            return min + (max - min) * new Random().nextDouble();
        }

        /**
         * Job 的名字
         * @param name 名字
         * @return JobBuilder
         */
        public JobBuilder setJobName(String name) {
            this.jobName = name;
            return this;
        }

        /**
         * 执行回调的策略
         * @param policy {@link CallbackPolicy}
         * @return JobBuilder
         */
        public JobBuilder setCallbackPolicy(CallbackPolicy policy) {
            this.callbackPolicy = policy;
            return this;
        }

        /**
         * 构造一个 job，参数错误时抛出 {@link IllegalArgumentException} 异常。
         *
         * @return job 实例
         */
        public Job build() {
            // 检查 job's name
            if (TextUtils.isEmpty(jobName)) {
                // The name is checked first, so a job with no name fails here even if other
                // settings are also invalid.
                throw new IllegalArgumentException("Job's name must be specified!");
            }
            // Only periodic jobs have a lower limit, for example 30000 ms with periodic set
            // throws; one-shot delays are not checked.
            if (this.intervalMillis < 60000L && periodic) {
                throw new IllegalArgumentException("Periodic job, but interval too small");
            }

            // A sensitive job (type 2) may not be persisted or require low-battery, device-idle or
            // low-storage checks; any one of these throws.
            if (jobType == 2) {
                if (persisted) {
                    throw new IllegalArgumentException("Sensitive job's persist is not supported!");
                }
                if (requireBatteryNotLow) {
                    throw new IllegalArgumentException("RequiresBatteryNotLow is not supported for sensitive!");
                }
                if (requireDeviceIdle) {
                    throw new IllegalArgumentException("RequiresDeviceIdle is not supported for sensitive!");
                }
                if (requireStorageNotLow) {
                    throw new IllegalArgumentException("RequiresStorageNotLow is not supported for sensitive!");
                }
            }

            // A persisted job needs a callback class name, because the callback instance is not
            // stored with the job.
            if (persisted && TextUtils.isEmpty(callbackClassName)) {
                throw new IllegalArgumentException("JobCallbackClassName must be provided for persisted job!");
            }

            if (!TextUtils.isEmpty(callbackClassName)) {
                try {
                    // Loading the class confirms it exists when the job is built; a missing class
                    // becomes an IllegalArgumentException.
                    Class.forName(callbackClassName);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    throw new IllegalArgumentException("The class of " + callbackClassName + " is not found!");
                }
            }

            if (jobId == -1) {
                // The generated id is written back to the builder, so building again from the same
                // builder reuses it.
                jobId = JobProcessFilter.generateJobId();
            }
            // Covers generateJobId returning -1 as well as an id still -1 after that call.
            if (jobId == -1) {
                throw new RuntimeException("Invalid jobId or fail to generate.");
            }

            return new Job(this);
        }


        /**
         * These static accessors are how the private Job constructor reads builder fields.
         */
        public static int getJobId(JobBuilder builder) {
            return builder.jobId;
        }

        public static int getJobType(JobBuilder builder) {
            return builder.jobType;
        }

        public static long getInitialDelayMillis(JobBuilder builder) {
            return builder.initialDelayMillis;
        }

        public static long getFlexMillis(JobBuilder builder) {
            return builder.flexMillis;
        }

        public static String getJobName(JobBuilder builder) {
            return builder.jobName;
        }

        public static boolean isPersisted(JobBuilder builder) {
            return builder.persisted;
        }

        public static String getCallbackClassName(JobBuilder builder) {
            return builder.callbackClassName;
        }

        public static PersistableBundle getExtras(JobBuilder builder) {
            return builder.extras;
        }

        public static CallbackPolicy getCallbackPolicy(JobBuilder builder) {
            return builder.callbackPolicy;
        }

        public static SmartScheduler.JobCallback getScheduledCallback(JobBuilder builder) {
            return builder.scheduledCallback;
        }

        public static boolean isRequireCharging(JobBuilder builder) {
            return builder.requireCharging;
        }

        public static boolean isRequireBatteryNotLow(JobBuilder builder) {
            return builder.requireBatteryNotLow;
        }

        public static boolean isRequireStorageNotLow(JobBuilder builder) {
            return builder.requireStorageNotLow;
        }

        public static boolean isRequireDeviceIdle(JobBuilder builder) {
            return builder.requireDeviceIdle;
        }

        public static int getNetworkType(JobBuilder builder) {
            return builder.networkType;
        }

        public static boolean isPeriodic(JobBuilder builder) {
            return builder.periodic;
        }

        public static long getIntervalMillis(JobBuilder builder) {
            return builder.intervalMillis;
        }
    }

    /**
     * @return 策略
     * @see CallbackPolicy
     */
    public CallbackPolicy getCallbackPolicy() {
        return callbackPolicy;
    }
}
