/*
 * Carries one request across Binder as a Parcelable value object with plain getters and setters.
 * writeToParcel and the Parcel constructor must keep the same field order, which is not the
 * declaration order: appId, pkgName, pid, requestId, version, callbackId, appKey, extras, payload.
 * CREATOR rebuilds instances on the receiving side through that constructor.
 */
package com.vivo.aiengine.abilityhub;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class BridgeRequest implements Parcelable {

  /**
   * createFromParcel delegates to the Parcel constructor; newArray returns an array of nulls of
   * the requested size.
   */
  public static final Parcelable.Creator<com.vivo.aiengine.abilityhub.BridgeRequest> CREATOR = new Parcelable.Creator<com.vivo.aiengine.abilityhub.BridgeRequest>() {
      @Override
      public final com.vivo.aiengine.abilityhub.BridgeRequest createFromParcel(Parcel parcel) {
        return new com.vivo.aiengine.abilityhub.BridgeRequest(parcel);
      }
      
      @Override
      public final com.vivo.aiengine.abilityhub.BridgeRequest[] newArray(int size) {
        return new com.vivo.aiengine.abilityhub.BridgeRequest[size];
      }
    };
  
  private String mAppId;
  
  private String mAppKey;
  
  private int mCallbackId;
  
  private String mExtras;
  
  private String mPayload;
  
  private int mPid;
  
  private String mPkgName;
  
  private int mRequestId;
  
  private int mVersion;
  
  /**
   * Leaves every int at 0 and every String at null until a setter is called.
   */
  public BridgeRequest() {}
  
  @Override
  public int describeContents() {
    // 0 means the flattened form holds no file descriptors.
    return 0;
  }
  
  public String getAppId() {
    return this.mAppId;
  }
  
  public String getAppKey() {
    return this.mAppKey;
  }
  
  public int getCallbackId() {
    return this.mCallbackId;
  }
  
  public String getExtras() {
    return this.mExtras;
  }
  
  public String getPayload() {
    return this.mPayload;
  }
  
  public int getPid() {
    return this.mPid;
  }
  
  public String getPkgName() {
    return this.mPkgName;
  }
  
  public int getRequestId() {
    return this.mRequestId;
  }
  
  public int getVersion() {
    return this.mVersion;
  }
  
  public void setAppId(String appId) {
    this.mAppId = appId;
  }
  
  public void setAppKey(String appKey) {
    this.mAppKey = appKey;
  }
  
  public void setCallbackId(int callbackId) {
    this.mCallbackId = callbackId;
  }
  
  public void setExtras(String extras) {
    this.mExtras = extras;
  }
  
  public void setPayload(String payload) {
    this.mPayload = payload;
  }
  
  public void setPid(int pid) {
    this.mPid = pid;
  }
  
  public void setPkgName(String pkgName) {
    this.mPkgName = pkgName;
  }
  
  public void setRequestId(int requestId) {
    this.mRequestId = requestId;
  }
  
  public void setVersion(int version) {
    this.mVersion = version;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Parcel.writeString accepts null, so unset string fields are sent as null and read back as
    // null.
    parcel.writeString(this.mAppId);
    parcel.writeString(this.mPkgName);
    parcel.writeInt(this.mPid);
    parcel.writeInt(this.mRequestId);
    parcel.writeInt(this.mVersion);
    parcel.writeInt(this.mCallbackId);
    parcel.writeString(this.mAppKey);
    parcel.writeString(this.mExtras);
    parcel.writeString(this.mPayload);
  }
  
  /**
   * Reads in exactly the write order; swapping two reads of the same type would silently move
   * values between fields, and mixing a String read with an int read would misread the rest of the
   * stream.
   */
  public BridgeRequest(Parcel parcel) {
    this.mAppId = parcel.readString();
    this.mPkgName = parcel.readString();
    this.mPid = parcel.readInt();
    this.mRequestId = parcel.readInt();
    this.mVersion = parcel.readInt();
    this.mCallbackId = parcel.readInt();
    this.mAppKey = parcel.readString();
    this.mExtras = parcel.readString();
    this.mPayload = parcel.readString();
  }
}
