/*
 * Wraps one Intent to call its hidden prepareToLeaveProcess by reflection and to check that a
 * service Intent names its target.
 */
package com.vivo.aiarch.easyipc.reflect;

import android.content.Context;
import android.content.Intent;

import com.vivo.aiarch.easyipc.log.EasyIpcLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射 Intent 方法
 */
public class IntentReflector {

    private final Intent intent;

    public IntentReflector(Intent intent) {
        this.intent = intent;
    }
    /**
     * 反射调用Intent的prepareToLeaveProcess
     */
    public void prepareToLeaveProcess(){
        try {
            Method m = Intent.class.getDeclaredMethod("prepareToLeaveProcess");
            m.setAccessible(true);
            // Failures are only logged, so the intent goes on unchanged when the method cannot be
            // called.
            m.invoke(intent);
        }catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e){
            EasyIpcLog.error("ReflectIntent prepareToLeaveProcess error : ", e);
        }
    }

    /**
     * 检查Service Intent是否为显式
     * @param context 用于读取targetSdkVersion
     */
    public void enforceExplicitService(Context context){
        // An intent counts as explicit when either a component or a package is set.
        if(intent.getComponent() == null && intent.getPackage() == null){
            // Apps targeting API level 21 or higher get an exception; older targets only get a
            // warning that includes a slice of the caller stack from DebugReflector.
            if(context.getApplicationInfo().targetSdkVersion >= 21){
                throw new IllegalArgumentException("Service Intent must be explicit: " + intent);
            }else{
                EasyIpcLog.warn("Implicit intents with startService are not safe: " + intent
                        + " " + DebugReflector.getCallersInRange(2, 3));
            }
        }
    }

}
