/*
 * Carries a reply across Binder as a Parcelable value object that pairs with BridgeRequest. Its
 * fields are written in the order respCode, respMsg, callbackId, responseId, payload, and the
 * Parcel constructor must read them in that same order.
 */
package com.vivo.aiengine.abilityhub;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class BridgeResponse implements Parcelable {
  /**
   * Android uses this field to rebuild instances; it delegates to the Parcel constructor.
   */
  public static final Parcelable.Creator<com.vivo.aiengine.abilityhub.BridgeResponse> CREATOR = new Parcelable.Creator<com.vivo.aiengine.abilityhub.BridgeResponse>() {
      @Override
      public final com.vivo.aiengine.abilityhub.BridgeResponse createFromParcel(Parcel parcel) {
        return new com.vivo.aiengine.abilityhub.BridgeResponse(parcel);
      }
      
      @Override
      public final com.vivo.aiengine.abilityhub.BridgeResponse[] newArray(int size) {
        return new com.vivo.aiengine.abilityhub.BridgeResponse[size];
      }
    };
  
  private int mCallbackId;
  
  private String mPayload;
  
  private int mRespCode;
  
  private String mRespMsg;
  
  private int mResponseId;
  
  /**
   * Ints stay 0 and Strings null until set; writeString sends those nulls as they are.
   */
  public BridgeResponse() {}
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  public int getCallbackId() {
    return this.mCallbackId;
  }
  
  public String getPayload() {
    return this.mPayload;
  }
  
  public int getRespCode() {
    return this.mRespCode;
  }
  
  public String getRespMsg() {
    return this.mRespMsg;
  }
  
  public int getResponseId() {
    return this.mResponseId;
  }
  
  public void setCallbackId(int callbackId) {
    this.mCallbackId = callbackId;
  }
  
  public void setPayload(String payload) {
    this.mPayload = payload;
  }
  
  public void setRespCode(int respCode) {
    this.mRespCode = respCode;
  }
  
  public void setRespMsg(String respMsg) {
    this.mRespMsg = respMsg;
  }
  
  public void setResponseId(int responseId) {
    this.mResponseId = responseId;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // This order is what the Parcel constructor below depends on; a new field has to be added in
    // the same position in both methods.
    parcel.writeInt(this.mRespCode);
    parcel.writeString(this.mRespMsg);
    parcel.writeInt(this.mCallbackId);
    parcel.writeInt(this.mResponseId);
    parcel.writeString(this.mPayload);
  }
  
  public BridgeResponse(Parcel parcel) {
    // Reading out of order would shift values between fields of the same type.
    this.mRespCode = parcel.readInt();
    this.mRespMsg = parcel.readString();
    this.mCallbackId = parcel.readInt();
    this.mResponseId = parcel.readInt();
    this.mPayload = parcel.readString();
  }
}
