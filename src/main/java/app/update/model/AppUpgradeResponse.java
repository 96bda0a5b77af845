/*
 * Same envelope as AppUpgradeListResponse, but data holds a single AppUpgradeInfo2 rather than a
 * list.
 */
package app.update.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppUpgradeResponse implements Serializable {
    @SerializedName("retcode")
    public Integer mRetCode;

    @SerializedName("message")
    public String mMessage;

    @SerializedName("data")
    public AppUpgradeInfo2 mData;
}
