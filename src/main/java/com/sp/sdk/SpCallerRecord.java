/*
 * Makes a caller's uid, pid and package name Parcelable so that they can travel in binder calls.
 * writeToParcel and readFromParcel must keep the same order: the uid, then the pid, then the name
 * through ParcelUtils.
 */
package com.sp.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.sp.sdk.util.ParcelUtils;

public class SpCallerRecord implements Parcelable{
	
	
	public int callingUid;
	public int callingPid;
	public String callingPkgName;
	public SpCallerRecord(int callingUid,int callingPid,String callingPkgName){
		this.callingUid = callingUid;
		this.callingPid = callingPid;
		this.callingPkgName =callingPkgName;
	}
	
	

	  /**
	   * CREATOR uses this constructor to rebuild a record from a parcel that writeToParcel filled.
	   */
	  public SpCallerRecord(Parcel parcel) {
		  readFromParcel(parcel);
	  }


	  /**
     * read data from parcel
     * @param parcel Parcel
     */
    public void readFromParcel(Parcel parcel) {
    	callingUid = parcel.readInt();
    	callingPid = parcel.readInt();
    	callingPkgName = ParcelUtils.readString(parcel);    
    }

	 public static final Creator<SpCallerRecord> CREATOR = new Creator<SpCallerRecord>(){

		             @Override
		             public SpCallerRecord createFromParcel(Parcel source) {
		                    return new SpCallerRecord(source);
		                }
		           
		            @Override
		           public SpCallerRecord[] newArray(int size) {
		                   return new SpCallerRecord[size];
		              }
		      };
    
	@Override
	public int describeContents() {
		// Zero means the record contains no file descriptors.
		return 0;
	}

	
	@Override
	public void writeToParcel(Parcel dest, int flegs) {
		dest.writeInt(callingUid);
		dest.writeInt(callingPid);
		ParcelUtils.writeString(dest, callingPkgName);

	}
	
	
	 @Override
    public String toString() {
        // For uid 10086, pid 4321 and a null name, the result is "callingUid: 10086, callingPid:
        // 4321, callingPkgName: null".
        StringBuffer sb = new StringBuffer();
        return sb.append("callingUid: ").append(callingUid)
        		.append(", callingPid: ").append(callingPid)
        		.append(", callingPkgName: ").append(callingPkgName).toString();
    }

}
