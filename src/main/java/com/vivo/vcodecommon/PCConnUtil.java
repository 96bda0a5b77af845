/*
 * Forwards event and upload-status records to a report channel, but only while isConnection holds:
 * the static isUpload flag is set and the system property log.tag.vcode_tool equals "1". Each
 * method wraps its input in a Report object and calls scheduleRequest on it. Event beans without a
 * rid get one from EventInfoHelper before wrapping, so the event report and any later status
 * report share the same identifier. onSuccess turns a batch of stored entities into one status
 * report per rid.
 */
package com.vivo.vcodecommon;

import android.text.TextUtils;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.BaseDbEntity;

import java.util.List;

import app.cache.util.EventInfoHelper;
import app.cache.util.ParamUtil;

import report.DataEventReport;
import report.IdentifierReport;
import report.SingleEventReport;
import report.StatusReport;
import report.TraceEventReport;

public class PCConnUtil {

    private static final String TAG = RuleUtil.genTag(PCConnUtil.class);

    /**
     * Set by the static initializer below; while it is false, isConnection returns false and every
     * report method does nothing.
     */
    private static boolean isUpload = false;

    static {
        try {
            if (false) {
                throw new ClassNotFoundException();
            }
            isUpload = true;
        } catch (ClassNotFoundException e) {
            LogUtil.w(TAG, "can not upload sing for pc ");
        }
    }

    /**
     * Sends only the identifier passed in; it is not checked for null or emptiness here.
     */
    public static void eventReport(String mid) {
        if (PCConnUtil.isConnection()) {
            IdentifierReport report = new IdentifierReport(mid);
            report.scheduleRequest();
        }
    }


    public static void dataReport(DataEvent data, int status, String reason) {
        if (PCConnUtil.isConnection()) {
            if (data == null) {
                LogUtil.w(TAG, "The data can not be null");
                return;
            }
            // The generated rid is written back onto the caller's event object, so the caller sees
            // it afterward.
            if (TextUtils.isEmpty(data.getRid())) {
                data.setRid(EventInfoHelper.generateRid());
            }
            DataEventReport report = new DataEventReport(data);
            report.setReason(reason);
            report.setStatus(status);
            report.scheduleRequest();
        }
    }

    public static void singleReport(SingleEvent data, int status, String reason) {
        if (PCConnUtil.isConnection()) {
            if (data == null) {
                LogUtil.w(TAG, "The single can not be null");
                return;
            }
            if (TextUtils.isEmpty(data.getRid())) {
                data.setRid(EventInfoHelper.generateRid());
            }
            SingleEventReport report = new SingleEventReport(data);
            report.setReason(reason);
            report.setStatus(status);
            report.scheduleRequest();
        }
    }

    public static void traceReport(TraceEvent data, int status, String reason) {
        if (PCConnUtil.isConnection()) {
            if (data == null) {
                LogUtil.w(TAG, "The trace can not be null");
                return;
            }
            if (TextUtils.isEmpty(data.getRid())) {
                data.setRid(EventInfoHelper.generateRid());
            }
            TraceEventReport report = new TraceEventReport(data);
            report.setReason(reason);
            report.setStatus(status);
            report.scheduleRequest();
        }
    }

    /**
     * Status reports are keyed by rid alone; an empty rid is rejected with a warning and nothing
     * is scheduled.
     */
    public static void eventReport(String rid, int status, String reason) {
        if (PCConnUtil.isConnection()) {
            if (TextUtils.isEmpty(rid)) {
                LogUtil.w(TAG, "The single can not be null");
                return;
            }
            StatusReport report = new StatusReport(rid, status, reason);
            report.scheduleRequest();
        }
    }

    public static boolean isConnection() {
        // The property is read on every call, so changing it at runtime takes effect on the next
        // report.
        return isUpload && "1".equals(SystemUtil.getSystemProperties("log.tag.vcode_tool", "0"));
    }

    /**
     * The list is raw: entries that are not BaseDbEntity are skipped silently, and each matching
     * entity produces its own StatusReport with the same status and reason.
     */
    public static void onSuccess(List data, int status, String reason) {
        if (PCConnUtil.isConnection()) {
            if (ParamUtil.isCollectionEmpty(data)) {
                return;
            }
            for (Object obj : data) {
                if (obj instanceof BaseDbEntity) {
                    eventReport(((BaseDbEntity) obj).getRid(), status, reason);
                }
            }
        }
    }
}
