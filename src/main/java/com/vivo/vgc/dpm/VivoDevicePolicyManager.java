package com.vivo.vgc.dpm;

import android.content.ComponentName;
import android.os.Bundle;

import java.util.List;

/**
 * The device-policy side of the carrier/enterprise customisation (EMM): the custom type, the
 * EMM packages and admin, restriction policies and policy transactions.
 */
public interface VivoDevicePolicyManager {

    int getCustomType();

    List<String> getEmmPackage(int emmType);

    Bundle getInfoDeviceTransaction(ComponentName who, int emmType, Bundle mdmPolicyGroup);

    /**
     * Each method that takes a userId has a form without one; which user that shorter form acts on
     * is left to the implementation.
     */
    Bundle getInfoDeviceTransaction(ComponentName who, int emmType, Bundle mdmPolicyGroup, int userId);

    List<String> getRestrictionInfoList(ComponentName who, int emmType);

    List<String> getRestrictionInfoList(ComponentName who, int emmType, int userId);

    int getRestrictionPolicy(ComponentName who, int emmType);

    int getRestrictionPolicy(ComponentName who, int emmType, int userId);

    ComponentName getVivoAdmin();

    /**
     * The form without emmType leaves the EMM type to the implementation, and so does setVivoAdmin
     * without it.
     */
    ComponentName getVivoAdmin(int emmType);

    boolean invokeDeviceTransaction(ComponentName who, int emmType, Bundle mdmPolicyGroup);

    boolean invokeDeviceTransaction(ComponentName who, int emmType, Bundle mdmPolicyGroup, int userId);

    /**
     * Returns nothing, so the caller cannot tell from this call whether the report went through.
     */
    void reportExceptionInfo(int emmType, Bundle mdmPolicyGroup);

    void reportExceptionInfo(int emmType, Bundle mdmPolicyGroup, int userId);

    /**
     * Unlike the other setters, this returns no result and has no userId form.
     */
    void setEmmPackage(String packageName, Bundle mdmPolicyGroup, boolean enabled, int emmType);

    boolean setRestrictionInfoList(ComponentName who, int emmType, List<String> list, boolean enabled);

    boolean setRestrictionInfoList(ComponentName who,
            int emmType, List<String> list, boolean enabled, int userId);

    boolean setRestrictionPolicy(ComponentName who, int emmType, int policy);

    boolean setRestrictionPolicy(ComponentName who, int emmType, int policy, int userId);

    boolean setVivoAdmin(ComponentName who, boolean enabled);

    boolean setVivoAdmin(ComponentName who, boolean enabled, int emmType);
}
