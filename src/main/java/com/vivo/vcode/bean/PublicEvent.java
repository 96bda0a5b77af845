/*
 * Builds a public analytics event for a module, either from a caller-supplied parameter map or
 * from a clicked View. The View constructor fills a fresh map with the current page from
 * PageExposureTracker plus the control's type and its text or resource name. Both constructors add
 * an is_new flag from SystemUtil.isNewUser for launch-type event ids that CommonEventUtil derives
 * from the module id.
 */
package com.vivo.vcode.bean;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;

import app.exposure.PageExposureTracker;

import java.util.HashMap;
import java.util.Map;

@Keep
public class PublicEvent {

    public static final String PARAMS_CTRL_CONTENT = "ctrl_content";
    public static final String PARAMS_CTRL_TYPE = "ctrl_type";
    public static final String PARAMS_PAGE = "page";
    public static final String PARAMS_DURATION = "duration";
    public static final String PARAMS_URL = "url";
    public static final String PARAMS_IS_NEW = "is_new";

    private String mModuleId;
    private final String mEventId;
    private View mControl;
    private Map<String, String> mParams;

    /**
     * Keeps the caller's map by reference and adds is_new to it in place for launch, first-launch
     * or exit event ids; a null map gets no flag.
     */
    public PublicEvent(String moduleId, String eventId, Map<String, String> params) {
        mModuleId = moduleId;
        mEventId = eventId;
        mParams = params;

        if (mParams != null) {
            if (CommonEventUtil.getLaunchEventId(moduleId).equals(eventId)
                    || CommonEventUtil.getPubFirstLaunchEventId(moduleId).equals(eventId)
                    || CommonEventUtil.getExitEventId(moduleId).equals(eventId)) {
                mParams.put(PublicEvent.PARAMS_IS_NEW, SystemUtil.isNewUser(moduleId));
            }
        }
    }

    public View getControl() {
        return mControl;
    }

    public String getEventId() {
        return mEventId;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public void setControl(View control) {
        mControl = control;
    }

    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    @Override
    public String toString() {
        return StringUtil.concat("mEventId:", mEventId);
    }

    /**
     * A null control or any View type not matched below throws IllegalArgumentException.
     */
    public PublicEvent(String moduleId, String eventId, View control) {
        mModuleId = moduleId;
        mEventId = eventId;
        mControl = control;
        mParams = new HashMap<>();
        mParams.put(PARAMS_PAGE, PageExposureTracker.getInstance().getCurrentPage());
        // Order matters: RadioButton extends Button, and both Button and EditText extend TextView,
        // so the subclasses are tested first or they would be reported as Button or TextView.
        if (control instanceof RadioButton) {
            mParams.put(PublicEvent.PARAMS_CTRL_TYPE, "RadioButton");
            mParams.put(PublicEvent.PARAMS_CTRL_CONTENT, ((RadioButton) control).getText().toString());
        } else if (control instanceof Button) {
            mParams.put(PublicEvent.PARAMS_CTRL_TYPE, "Button");
            mParams.put(PublicEvent.PARAMS_CTRL_CONTENT, ((Button) control).getText().toString());
        } else if (control instanceof EditText) {
            mParams.put(PublicEvent.PARAMS_CTRL_TYPE, "EditText");
            mParams.put(PublicEvent.PARAMS_CTRL_CONTENT, ((EditText) control).getText().toString());
        } else if (control instanceof TextView) {
            mParams.put(PublicEvent.PARAMS_CTRL_TYPE, "TextView");
            mParams.put(PublicEvent.PARAMS_CTRL_CONTENT, ((TextView) control).getText().toString());
        } else if (control instanceof ImageButton) {
            mParams.put(PublicEvent.PARAMS_CTRL_TYPE, "ImageButton");
            int id = control.getId();
            mParams.put(PublicEvent.PARAMS_CTRL_CONTENT, control.getContext().getResources().getResourceName(id));
        } else {
            throw new IllegalArgumentException("error type");
        }

        if (mParams != null) {
            // Unlike the map constructor, the exit event id does not get is_new here.
            if (CommonEventUtil.getLaunchEventId(moduleId).equals(eventId)
                    || CommonEventUtil.getPubFirstLaunchEventId(moduleId).equals(eventId)) {
                mParams.put(PublicEvent.PARAMS_IS_NEW, SystemUtil.isNewUser(moduleId));
            }
        }
    }
}
