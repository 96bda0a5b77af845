/*
 * Builds a sensitive-data detector for one entity type, pairing it with a masking strategy chosen
 * from the desensitize type. DesenManager calls createEntity once for each key of its JSON rule
 * object. The singleton keeps no state, so each call stands on its own.
 */
package com.vivo.vcodeimpl.desen;

import android.text.TextUtils;

import com.vivo.vcodecommon.logcat.LogUtil;

import masking.EmptyMaskStrategy;
import masking.HmacSha256Strategy;
import masking.MaskStrategy;
import masking.PlainMaskStrategy;
import masking.TypeMaskStrategy;

import sensitive.detect.AddressDetector;
import sensitive.detect.BankCardDetector;
import sensitive.detect.EmailDetector;
import sensitive.detect.IdCardDetector;
import sensitive.detect.NameDetector;
import sensitive.detect.PhoneDetector;
import sensitive.detect.SalaryDetector;
import sensitive.detect.SensitiveInfoDetector;
import sensitive.detect.UrlDetector;

public class DesenEntityFactory {
    private DesenEntityFactory(){

    }

    /**
     * The JVM initializes this holder class only when getInstance first touches it, which creates
     * the single instance lazily and without locking.
     */
    private static class SingletonHolder{
        private static final DesenEntityFactory instance = new DesenEntityFactory();
    }

    public static DesenEntityFactory getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns null for an empty or unrecognized type, and callers drop null results. For example,
     * "creditCard" with "mask" yields a BankCardDetector wrapping a PlainMaskStrategy. Matching is
     * exact and case-sensitive because it is a string switch.
     */
    public SensitiveInfoDetector createEntity(String type,String desensitizeType){
        if(TextUtils.isEmpty(type)) {
            return null;
        }

        // The strategy is built before the type is checked, so an unknown type still creates one,
        // which is then discarded.
        MaskStrategy maskStrategy = createStrategy(type, desensitizeType);
        SensitiveInfoDetector entity = null;
        switch (type) {
            case "name":
                entity = new NameDetector(maskStrategy);
                break;
            case "idCard":
                entity = new IdCardDetector(maskStrategy);
                break;
            case "creditCard":
                entity = new BankCardDetector(maskStrategy);
                break;
            case "email":
                entity = new EmailDetector(maskStrategy);
                break;
            case "phoneNum":
                entity = new PhoneDetector(maskStrategy);
                break;
            case "url":
                entity = new UrlDetector(maskStrategy);
                break;
            case "address":
                entity = new AddressDetector(maskStrategy);
                break;
            case "salary":
                entity = new SalaryDetector(maskStrategy);
                break;
            default:
                LogUtil.i(DesenManager.TAG, "no match entity");
                break;
        }
        return entity;
    }

    /**
     * An empty desensitizeType, "remove" and any unlisted value all yield an EmptyMaskStrategy.
     * Only "fixedMask" uses the entity type, passing it to TypeMaskStrategy.
     */
    private MaskStrategy createStrategy(String type,String desensitizeType){
        if(TextUtils.isEmpty(desensitizeType)){
            return new EmptyMaskStrategy();
        }

        MaskStrategy strategy;
        switch (desensitizeType){
            case "mask":
                strategy = new PlainMaskStrategy();
                break;
            case "hmacSha256":
                strategy = new HmacSha256Strategy();
                break;
            case "fixedMask":
                strategy = new TypeMaskStrategy(type);
                break;
            case "remove":
            default:
                strategy =new EmptyMaskStrategy();
        }
        return strategy;
    }
}
