/*
 * Gson-mapped pair of an int type and a long expiry time, read from the JSON keys type and
 * expTime. It has getters only.
 */
package app.request;

import android.annotation.SuppressLint;

import com.google.gson.annotations.SerializedName;

public class TypeExpireInfo
{
    @SuppressLint("命名规范错误")
    @SerializedName("type")
    public int type;
    @SuppressLint("命名规范错误")
    @SerializedName("expTime")
    public long expTime;

    public long getExpTime() {
        return expTime;
    }

    public int getType() {
        return type;
    }
}
