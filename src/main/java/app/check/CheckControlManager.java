/*
 * Plans once a day when a check task and a diagnose task should start inside the 01:00–05:30
 * window, and when an icon-data package may be downloaded between 07:00 and 21:00. Times of day
 * are held as minute-of-day counts or as unpadded "hour_minute" strings, and runCheck compares the
 * stored strings with the current one on each call. The day, the "done" flags and the download
 * date come from SpProxy, while checkTime, diagnoseTime, failCount, date and downloadWindows
 * persist in this object between calls. onDiagnoseResult feeds failures back into failCount, which
 * pushes the next diagnose time into a later band.
 */
package app.check;

import android.text.TextUtils;
import android.widget.Toast;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.sdk.ffpmcollect.FFPMTestManager;

import java.util.ArrayList;
import java.util.Calendar;

import app.util3.SpProxy;
import launcher.upgrade.CommonUtils;
import log2.Logger;

/**
 * 执行检测控制管理
 */
public class CheckControlManager {
    /**
     * 时间设置单位为分
     */
    public String checkTime = "";
    /**
     * Uses the same "hour_minute" form as checkTime, e.g. "3_20"; empty means nothing is planned
     * yet, so the next runCheck inside the window plans a time.
     */
    public String diagnoseTime = "";
    /**
     * Filled by planDownloadWindows on the first checkDownloadWindow call inside 07:00–21:00, and
     * cleared whenever a call falls outside that range.
     */
    public ArrayList<DownloadWindow> downloadWindows = new ArrayList<>();

    /**
     * Month_day of the last package download, set by saveCurrentDate and reloaded from SpProxy
     * when empty; when it equals today, checkDownloadWindow returns 3.
     */
    public String date = "";
    /**
     * Drawn by CommonUtils.randomIntSecure(1, 60) each time checkDownloadWindow returns 1, and
     * read back through getDelay.
     */
    public int delay = 0;
    /**
     * Selects the diagnose band in setDiagnoseTime: 0 gives 02:00–04:00, 1 gives 04:00–05:00, 2
     * gives 05:00–05:30, and 3 or more plans nothing.
     */
    public int failCount = 0; //诊断失败次数

    public static String getCheckTime(CheckControlManager object) {
        return object.checkTime;
    }

    public static String getDiagnoseTime(CheckControlManager object) {
        return object.diagnoseTime;
    }

    public static String formatTime(int minute) {
        return minutesToTimeString(minute);
    }

    /**
     * 取分钟时间格式化字符串
     */
    public static String minutesToTimeString(int totalMinutes) {
        // Inputs outside 0..1440 are formatted as "0_0" instead of failing. There is no zero
        // padding: 95 gives "1_35" and 65 gives "1_5", the same form getDateTimeString(1)
        // produces, so runCheck can compare the two with equals.
        if (totalMinutes < 0 || totalMinutes > 60 * 24) {
            totalMinutes = 0;
        }
        // 提取小时和分钟
        int hours = totalMinutes / 60; // 整数除法，自动舍去小数部分
        int minutes = totalMinutes % 60; // 取余运算，得到分钟部分
        // 返回格式化的时间字符串
        return hours + "_" + minutes;
    }

    // 调整失败次数
    public final void adjustFailCount(int minutes) {
        // Moves failCount into the range allowed for the given minute. Above 330 it becomes at
        // least 3. From 301 to 330 a value of 2 or 3 is kept, otherwise it becomes 2. From 241 to
        // 300, 1 or 2 is kept, otherwise 1. From 120 to 240, 0 or 1 is kept, otherwise 0. Below
        // 120 it is always 0. Example: at minute 310, both failCount 0 and failCount 4 become 2.
        if (minutes > 330) {
            if (failCount < 3) {
                failCount = 3;
            }
        } else if (minutes > 300) {
            if (failCount < 2 || failCount > 3) {
                failCount = 2;
            }
        } else if (minutes > 240) {
            if (failCount < 1 || failCount > 2) {
                failCount = 1;
            }
        } else if (minutes >= 120) {
            if (failCount < 0 || failCount > 1) {
                failCount = 0;
            }
        } else {
            // 小于2时
            failCount = 0;
        }
    }

    /**
     * 取指定格式日期/时间字符串
     *
     * @param type 0 月_日 ,1 时_分, 2 分, 3 秒, 4 时_分_秒
     * @return String 可读的时间格式
     */
    public final String getDateTimeString(int type) {
        // Reads the local time from the default Calendar, whose MONTH is zero-based, hence the +1.
        // At 14:05:09, type 1 gives "14_5", type 2 gives "845", type 3 gives "50709" and type 4
        // gives "14_5_9". Any other type returns "".
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        switch (type) {
            case 0:
                return month + "_" + day;
            case 1:
                return hour + "_" + minute;
            case 2:
                return String.valueOf(hour * 60 + minute);
            case 3:
                return String.valueOf(hour * 60 * 60 + minute * 60 + second);
            case 4:
                return hour + "_" + minute + "_" + second;
            default:
        }
        return "";
    }

    public int getDelay() {
        return delay;
    }

    /**
     * 保存当前日期
     **/
    public void saveCurrentDate() {
        // Writes the date to SpProxy as well, and checkDownloadWindow reloads it from there when
        // the field is empty, so 3 keeps being returned for the rest of the day.
        date = getDateTimeString(0);
        SpProxy.setIconServerCheckData(date);
    }

    /**
     * 检查是否到达检测时间
     **/
    public int runCheck() {
        // Bit mask result: 1 means the check is due, 2 means the diagnose is due, 3 means both,
        // and 0 means neither or outside the window.
        int res = 0;
        String date = getDateTimeString(0);
        String time = getDateTimeString(1);
        String currentMinute = getDateTimeString(2);
        int currentMinuteInt = Integer.valueOf(currentMinute);
        Logger.debug("Launcher.CheckControlManager", "date:" + date + ", time:" + time + ", minute:"
                + currentMinuteInt);
        // Acts only from minute 61 to 329, i.e. 01:01–05:29; outside this range it returns 0 and
        // changes no state.
        if (currentMinuteInt > 60 && currentMinuteInt < (60 * 5 + 30)) {
            //检测开始时间 AM1~AM5：30
            String localDate = SpProxy.getDataCheckDate();
            String isCheck = SpProxy.getItemDataCheck();
            String isDiagnose = SpProxy.getItemDataDiagnose();
            // The first call on a new day writes the stored date, sets both persisted flags to the
            // literal "false" and clears the in-memory times and failCount.
            if (!localDate.equals(date)) {
                Logger.debug("Launcher.CheckControlManager", "data is not ,will reset check time.");
                //日期不匹配，意味着过了一天
                SpProxy.setDataCheckDate(date);
                SpProxy.setItemDataCheck("false");
                SpProxy.setItemDataDiagnose("false");
                resetCheckState();
            }

            Logger.debug("Launcher.CheckControlManager", "date:" + localDate + " , isChecked: "
                    + isCheck + " , isDiagnosed: " + isDiagnose + " , CheckTime: " + checkTime
                    + " , DiagnoseTime: " + diagnoseTime);
            // Plans a new check time when none exists, or when the planned minute has passed and
            // the check is still marked "false". Example: at minute 150 with checkTime "2_0"
            // (120), a new minute is drawn from 150 up to 330.
            if ("".equals(checkTime) || (currentMinuteInt > timeStringToMinutes(checkTime)
                    && isCheck.equals("false"))) {
                setCheckTime(currentMinuteInt);
            }
            Logger.debug("Launcher.CheckControlManager", "FFPMTestManager.testEnabled : " + FFPMTestManager.testEnabled);
            // Shows the chosen time as a toast on the launcher's handler, but only in test mode
            // and only when the launcher and its handler are not null.
            if (FFPMTestManager.testEnabled && Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Launcher.getInstance(), "CheckTime : " + getCheckTime(CheckControlManager.this), Toast.LENGTH_LONG).show();
                    }
                });
            }
            Logger.debug("Launcher.CheckControlManager", "CheckTime:" + checkTime);
            if ("".equals(diagnoseTime) || (currentMinuteInt > timeStringToMinutes(diagnoseTime)
                        && isDiagnose.equals("false"))) {
                setDiagnoseTime(currentMinuteInt);
            }

            if (FFPMTestManager.testEnabled && Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                // Posted 5000 ms after the check-time toast.
                Launcher.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Launcher.getInstance(), "DiagnoseTime : " + getDiagnoseTime(CheckControlManager.this), Toast.LENGTH_LONG).show();
                    }
                }, 5000);
            }
            Logger.debug("Launcher.CheckControlManager", "mDiagnoseTime:" + diagnoseTime);
            // Uses an exact string match with the current "hour_minute", so a task is reported due
            // only if runCheck runs during that very minute. A minute that was missed is planned
            // again by the re-planning above on a later call.
            if (checkTime.equals(time) && isCheck.equals("false")) {
                res = 1;
            }
            if (diagnoseTime.equals(time) && isDiagnose.equals("false")) {
                res |= 2;
            }
        }
        return res;
    }

    /**
     * 检查下载压缩包的时间窗口
     *
     * @return 0 不可下载压缩包，1 立即下载，2 资格过期，3 已下载完成，不用再下载
     */
    public int checkDownloadWindow() {
        try {
            String dataDate = getDateTimeString(0);
            String currentMinute = getDateTimeString(2);
            int currentMinuteInt = Integer.parseInt(currentMinute);

            // The allowed span is minutes 420..1260 inclusive. Outside it, the windows and date
            // are cleared so the next day's first call inside the span plans again and reloads the
            // date.
            if (currentMinuteInt > 60 * 21 || currentMinuteInt < 60 * 7) {
                //压缩包下载允许时间段上午7点到晚上9点
                downloadWindows.clear();
                date = "";
                return 2;
            }
            if (TextUtils.isEmpty(date)) {
                date = SpProxy.getIconServerCheckData();
            }
            // Windows run from the current minute to 21:00 and are built before the
            // already-downloaded test, so they exist even when 3 is returned.
            if (downloadWindows.size() == 0) {
                //下载窗口未生成，立即生成
                int downloadEnd = 60 * 21;
                planDownloadWindows(currentMinuteInt, downloadEnd);
            }
            if (!TextUtils.isEmpty(dataDate) && dataDate.equals(date)) {
                //今日已经下载过图标数据
                return 3;
            }
            int activeWindowSize = downloadWindows.size();
            for (int i = 0; i < activeWindowSize; i++) {
                DownloadWindow downloadWindow = downloadWindows.get(i);
                // The first window that contains the current minute wins, and its bounds are
                // inclusive.
                if (downloadWindow.isInRange(currentMinuteInt)) {
                    //在下载时间范围内，随机延迟1到60
                    delay = CommonUtils.randomIntSecure(1, 60);
                    return 1;
                }
            }
        } catch (Exception e) {
            //解析失败，放弃下载
            return 0;
        }
        // Reached when the current minute is inside the allowed span but not inside any window.
        return 0;
    }

    /**
     * 每日运行重置一次
     */
    public final void resetCheckState() {
        // Called by runCheck when the stored date differs from today.
        checkTime = "";
        diagnoseTime = "";
        failCount = 0;
    }

    /**
     * @param isCompleted 诊断是否完成
     */
    public void onDiagnoseResult(boolean isCompleted) {
        Logger.debug("Launcher.CheckControlManager", "is diagnosed:" + isCompleted);
        // A failure clears diagnoseTime, so the next runCheck plans again, and the raised
        // failCount moves that plan to a later band. A success changes nothing here.
        if (!isCompleted) {
            diagnoseTime = "";
            failCount = failCount + 1;
        }
    }

    /**
     * 将时间字符串 "小时_分钟" 转换为分钟数
     *
     * @param timeString 时间字符串
     * @return 转换后的分钟数
     */
    public final int timeStringToMinutes(String timeString) {
        // 按 '_' 分割字符串
        String[] parts = timeString.split("_");
        // Expects "h_m"; any other shape returns 0, and non-numeric parts throw
        // NumberFormatException. Example: "3_20" gives 200, while "30_0" gives 1800, which is out
        // of range and returns 0.
        if (parts.length != 2) {
            return 0;
        }
        // 提取小时和分钟
        int hours = Integer.valueOf(parts[0].trim());
        int minutes = Integer.valueOf(parts[1].trim());
        // 计算并返回转换后的分钟数
        int totalMinute = hours * 60 + minutes;
        if (totalMinute < 0 || totalMinute > 60 * 24) {
            return 0;
        }
        return totalMinute;
    }

    /**
     * 计算时间窗口
     *
     * @param start 起始时间
     * @param end   终止时间
     */
    public final void planDownloadWindows(int start, int end) {
        downloadWindows.clear();
        int duration = end - start; // 计算时间间隔
        Logger.debug("Launcher.CheckControlManager", "upDateDownloadStartTime " + start + "; " + end);

        StringBuilder buffer = new StringBuilder();
        // Spans of 480 minutes or less get a single window of at most 120 minutes at a random
        // start, cut at end. Example: start 900 and end 1260 with a drawn start of 960 give
        // [16_0,18_0].
        if (duration <= 120 * 4) {
            // 时间段较短，只生成一段下载时间
            int randomTime = CommonUtils.randomIntSecure(start, end);
            int windowEnd = Math.min(randomTime + 120, end); // 确保结束时间不超过 end
            DownloadWindow window = new DownloadWindow();
            window.startMinute = randomTime;
            window.endMinute = windowEnd;
            downloadWindows.add(window);
            Logger.debug("Launcher.CheckControlManager", "upDateDownload start time = " + window);
        } else {
            //将时间间隔分割成多个下载窗口
            int partition = duration / 3 + start;
            // 第一个下载窗口区间开始时间
            int randomTime = CommonUtils.randomIntSecure(start, partition);
            // For longer spans, the first window starts randomly within the first third. Example:
            // start 420 and end 1260 give a partition of 700; a drawn start of 500 gives
            // [8_20,10_20].
            DownloadWindow window = new DownloadWindow();
            window.startMinute = randomTime;
            window.endMinute = Math.min(randomTime + 120, end); // 确保结束时间不超过 end
            downloadWindows.add(window);
            buffer.append(window);
            // If the first window already reaches end, it is the only window.
            if (window.endMinute >= end) {
                //第一个下载窗口结束时间已经到达末尾
                Logger.debug("Launcher.CheckControlManager", "upDateDownload start time = " + buffer);
                return;
            }
            // Later sections begin after both the first third and the first window, so they never
            // overlap it.
            if(window.endMinute >= partition) {
                partition = window.endMinute;
            }
            int updateStart = partition;
            int leftDuration = end - updateStart;
            // More than 120 minutes left is split into three equal sections, with the remainder
            // dropped. Continuing the example: 560 left gives sections of 186, namely 700–886,
            // 886–1072 and 1072–1258.
            if (leftDuration > 120) {
                //剩余时间分成三段，每段安排一个下载窗口
                int sectionLength = leftDuration / 3;
                for (int i = 0; i < 3; i++) {
                    int updateEnd = updateStart + sectionLength;
                    //本段下载窗口区间开始时间
                    if (sectionLength > 120) {
                        randomTime = CommonUtils.randomIntSecure(updateStart, updateEnd - 120);
                    } else {
                        randomTime = CommonUtils.randomIntSecure(updateStart, sectionLength / 2 + updateStart);
                    }
                    window = new DownloadWindow();
                    window.startMinute = randomTime;
                    window.endMinute = randomTime + (sectionLength > 120 ? 120 : sectionLength / 2);
                    boolean isLast=false;
                    // A window that reaches end is cut there, and no further sections are planned.
                    if (window.endMinute >= end) {
                        window.endMinute = end;
                        isLast=true;
                    }
                    downloadWindows.add(window);
                    buffer.append("|");
                    buffer.append(window);
                    if(isLast){
                        break;
                    }
                    // The next section starts at the end of this section, not at the end of the
                    // window.
                    updateStart = updateEnd;
                }
            } else {
                //剩余时间不足，只安排一个持续到 end 的下载窗口
                randomTime = CommonUtils.randomIntSecure(updateStart, end);

                // With 120 minutes or less left, one last window runs from a random start up to
                // end.
                window = new DownloadWindow();
                window.startMinute = randomTime;
                window.endMinute = end;
                downloadWindows.add(window);
                buffer.append("|");
                buffer.append(window);
            }
            Logger.debug("Launcher.CheckControlManager", "upDateDownload start time = " + buffer);
        }
    }

    /**
     * 图标和数据检测启动时间生成
     **/
    public final void setCheckTime(int currentMinuteInt) {
        // 检查时间在当前时间到AM5:30之间随机设定
        currentMinuteInt = CommonUtils.randomIntFast(currentMinuteInt, 60 * 5 + 30);
        // The check minute is drawn between the current minute and 330 (05:30) before it is
        // formatted as "h_m".
        checkTime = minutesToTimeString(currentMinuteInt);
        Logger.debug("Launcher.CheckControlManager", "check time:" + checkTime);
    }

    /**
     * 设置诊断检测任务开始时间。
     *
     * @param curMinuteInt 当前时间分钟值
     **/
    public final void setDiagnoseTime(int curMinuteInt) {
        // 按失败次数选择诊断时间区间
        adjustFailCount(curMinuteInt);
        // Each band's lower edge is raised to the current minute before the draw. Example: minute
        // 90 with failCount 0 is raised to 120 and drawn up to 240. A failCount of 3 or more
        // returns early and leaves diagnoseTime unchanged.
        switch (failCount) {
            case 0:
                if (curMinuteInt <= 60 * 2) {
                    curMinuteInt = 60 * 2;
                }
                curMinuteInt = CommonUtils.randomIntFast(curMinuteInt, 60 * 4);
                break;
            case 1:
                if (curMinuteInt <= 60 * 4) {
                    curMinuteInt = 60 * 4;
                }
                curMinuteInt = CommonUtils.randomIntFast(curMinuteInt, 60 * 5);
                break;
            case 2:
                if (curMinuteInt <= 60 * 5) {
                    curMinuteInt = 60 * 5;
                }
                curMinuteInt = CommonUtils.randomIntFast(curMinuteInt, 60 * 5 + 30);
                break;
            default:
                return;
        }
        diagnoseTime = minutesToTimeString(curMinuteInt);
        Logger.debug("Launcher.CheckControlManager", "diagnose time:" + diagnoseTime + ", diagnose failure count:" + failCount);
    }

    /**
     * A minute-of-day range, with both ends inclusive.
     */
    public static class DownloadWindow {
        public int startMinute;
        public int endMinute;

        public DownloadWindow() {
        }

        public boolean isInRange(int currentTime) {
            return currentTime >= startMinute && currentTime <= endMinute;
        }

        @Override
        public String toString() {
            // Prints as e.g. "[8_20,10_20]".
            return "[" + formatTime(startMinute) + ","
                    + formatTime(endMinute) + "]";
        }
    }
}
