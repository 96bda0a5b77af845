/*
 * Parcelable holding the request payload: a string header map, an optional byte array and an
 * optional Bundle. CallProxy builds one with a version header, parcels it into storage and
 * recycles it, and the server side reads it back through CREATOR. writeToParcel and the Parcel
 * constructor must keep the same order: header count, key and value pairs, byte array, then
 * bundle. After recycle() the headers are null, so the object must not be parcelled again.
 */
package com.vivo.vipc.databus.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.databus.utils.ParcelHelp;

import java.util.HashMap;
import java.util.Map;

/**
 * Function:请求与监听的参数
 */
public class Param implements Parcelable {

    public static final String KEY_VERSION = "version";

    /**
     * header 应用层及一些通用标记。版本等
     */
    private Map<String,String> headers;

    /**
     * 数据传输体
     */
    private byte [] data;

    private Bundle bundle;

    /**
     * Headers are required and checked here; data and bundle may each be null.
     */
    public static Param obtain(@NonNull Map<String,String> headers, @Nullable byte[] data, Bundle bundle){
        BusUtil.checkNull(headers,"headers can not be null");
        return new Param(headers,data,bundle);
    }

    private Param(Map<String,String> headers, byte[] data, Bundle bundle){
        this.headers = headers;
        this.data = data;
        this.bundle = bundle;
    }

    /**
     * @return 得到头信息
     */
    @NonNull
    public Map<String,String> getHeaders(){
        return headers;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * 清理
     */
    public void recycle(){
        // Drops all references; getters return null afterwards, and writeToParcel would fail on
        // the null header map.
        headers = null;
        data = null;
        bundle = null;
    }

    /**
     * @return byte[]数据
     */
    @Nullable
    public byte[] getData(){
        return data;
    }

    /**
     * @return 在byte[]数据基础上，将其解析为自定义数据类型
     */
    @Nullable
    public Parcelable getParcelData(@NonNull Class clz){
        BusUtil.checkNull(clz,"Class can not be null");
        // Rebuilds a Parcelable of the given class from the raw byte payload through ParcelHelp.
        return ParcelHelp.getParcelable(clz, getData());
    }

    /**
     * @return byte[]数据转为字符串
     */
    @Nullable
    public String getStringData(){
        byte [] data =getData();
        if(data==null){
            return null;
        };
        // Decodes with the platform default charset; on Android this is UTF-8.
        return new String(data);
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Param(Parcel in) {
        // Reads the header count first, then that many key and value pairs, matching
        // writeToParcel.
        int size = in.readInt();
        headers = new HashMap<>(size);
        for(int i=0; i < size; i++){
            String key = in.readString();
            String value = in.readString();
            headers.put(key, value);
        }

        // A null array written by writeByteArray comes back from createByteArray as null, so a
        // Param without data survives the round trip.
        data = in.createByteArray();
        bundle = in.readBundle();
    }

    public static final Creator<Param> CREATOR = new Creator<Param>() {
        @Override
        public Param createFromParcel(Parcel in) {
            return new Param(in);
        }

        @Override
        public Param[] newArray(int size) {
            return new Param[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(headers.size());
        for(Map.Entry<String,String> entry : headers.entrySet()){
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }

        dest.writeByteArray(data);
        dest.writeBundle(bundle);
    }

    @Override
    public String toString() {
        return "{" +
                "headers=" + headers +
                ", data=" + data +
                ", bundle=" + bundle +
                '}';
    }
}
