/*
 * Implements VivoDevicePolicyManager with fixed results: every query returns 0 or null, every
 * setter and transaction returns false, and the report and setEmmPackage methods do nothing.
 * getInstance hands out one lazily created shared instance, typed as the interface. Each overload
 * that takes a userId behaves the same as the one without it, so the user argument has no effect.
 */
package com.vivo.vgc.impl;

import android.content.ComponentName;
import android.os.Bundle;
import android.util.Singleton;

import com.vivo.vgc.dpm.VivoDevicePolicyManager;

import java.util.List;

public class VivoDevicePolicyManagerImpl implements VivoDevicePolicyManager {

    /**
     * Creates the single VivoDevicePolicyManagerImpl on the first getInstance call and caches it
     * for all later calls.
     */
    private static Singleton<VivoDevicePolicyManager> sDefaultVivoDevicePolicyManager = new Singleton<VivoDevicePolicyManager>() {
        /**
         * {@hide}
         */
        @Override
        public VivoDevicePolicyManager create() {
            return new VivoDevicePolicyManagerImpl();
        }
    };

    /** {@hide} */
    public static VivoDevicePolicyManager getInstance() {
        return sDefaultVivoDevicePolicyManager.get();
    }

    /** {@hide} */
    @Override
    public int getCustomType() {
        return 0;
    }

    /** {@hide} */
    @Override
    public List<String> getEmmPackage(int emmType) {
        // Returns null rather than an empty list, so a caller that iterates the result must check
        // for null first.
        return null;
    }

    /** {@hide} */
    @Override
    public Bundle getInfoDeviceTransaction(ComponentName who, int emmType, Bundle mdmPolicyGroup) {
        // Both transaction-query overloads return null whatever the component, EMM type or policy
        // bundle.
        return null;
    }

    /**
     * {@hide}
     */
    @Override
    public Bundle getInfoDeviceTransaction(ComponentName who, int emmType, Bundle mdmPolicyGroup, int userId) {
        return null;
    }

    /** {@hide} */
    @Override
    public List<String> getRestrictionInfoList(ComponentName who, int emmType) {
        // Restriction lists are never reported: both overloads return null for any component and
        // EMM type.
        return null;
    }

    /**
     * {@hide}
     */
    @Override
    public List<String> getRestrictionInfoList(ComponentName who, int emmType, int userId) {
        return null;
    }

    /** {@hide} */
    @Override
    public int getRestrictionPolicy(ComponentName who, int emmType) {
        // Restriction-policy reads always yield 0, with or without a userId.
        return 0;
    }

    /**
     * {@hide}
     */
    @Override
    public int getRestrictionPolicy(ComponentName who, int emmType, int userId) {
        return 0;
    }

    /** {@hide} */
    @Override
    public ComponentName getVivoAdmin() {
        // Returns null for any caller, and the emmType overload below does the same.
        return null;
    }

    /**
     * {@hide}
     */
    @Override
    public ComponentName getVivoAdmin(int emmType) {
        return null;
    }

    /** {@hide} */
    @Override
    public boolean invokeDeviceTransaction(ComponentName who, int emmType, Bundle mdmPolicyGroup) {
        // Returns false without reading the bundle, so no policy from it is applied.
        return false;
    }

    /**
     * {@hide}
     */
    @Override
    public boolean invokeDeviceTransaction(ComponentName who, int emmType, Bundle mdmPolicyGroup, int userId) {
        return false;
    }

    /**
     * {@hide}
     */
    @Override
    public void reportExceptionInfo(int emmType, Bundle mdmPolicyGroup) {
    }

    /**
     * {@hide}
     */
    @Override
    public void reportExceptionInfo(int emmType, Bundle mdmPolicyGroup, int userId) {
    }

    /** {@hide} */
    @Override
    public void setEmmPackage(String packageName, Bundle mdmPolicyGroup, boolean enabled, int emmType) {
    }

    /** {@hide} */
    @Override
    public boolean setRestrictionInfoList(ComponentName who, int emmType, List<String> list, boolean enabled) {
        // Ignores the list and the enabled flag and returns false, and the userId overload does
        // the same.
        return false;
    }

    /**
     * {@hide}
     */
    @Override
    public boolean setRestrictionInfoList(ComponentName who,
            int emmType, List<String> list, boolean enabled, int userId) {
        return false;
    }

    /** {@hide} */
    @Override
    public boolean setRestrictionPolicy(ComponentName who, int emmType, int policy) {
        // Reports failure for any policy value, so a later getRestrictionPolicy still returns 0.
        return false;
    }

    /**
     * {@hide}
     */
    @Override
    public boolean setRestrictionPolicy(ComponentName who, int emmType, int policy, int userId) {
        return false;
    }

    /** {@hide} */
    @Override
    public boolean setVivoAdmin(ComponentName who, boolean enabled) {
        // Admin registration is never accepted: both overloads return false whatever the enabled
        // flag or emmType.
        return false;
    }

    /**
     * {@hide}
     */
    @Override
    public boolean setVivoAdmin(ComponentName who, boolean enabled, int emmType) {
        return false;
    }
}
