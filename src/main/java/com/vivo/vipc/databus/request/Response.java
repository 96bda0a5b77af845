/*
 * Parcelable reply made of a status code, an optional byte payload and a message. The server
 * builds it with obtainData or obtainError, and the client reads it back from storage through
 * CREATOR; CallProxy also builds error Responses locally with Code values. Parcel order is code,
 * data, message, and writeToParcel and the Parcel constructor must keep it. getStringData and
 * getParcelData decode the same bytes in two ways, so the reader has to know which Body type the
 * sender used.
 */
package com.vivo.vipc.databus.request;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.databus.interfaces.Body;
import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.databus.utils.ParcelHelp;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import util2.VipcLog;

/**
 * Function:服务器端返回数据体
 */
public class Response implements Parcelable {
    private static final String TAG = "Response";

    /**
     * 错误码
     */
    private int code;

    /**
     * 传输的数据体
     */
    private byte [] data;

    /**
     * 错误信息
     */
    private String message;

    /**
     * Private constructor, so instances come from the obtain factories, the Parcel constructor or
     * CREATOR.
     */
    private Response(int code, byte[] data, String message){
        this.code = code;
        this.data = data;
        this.message = message;
    }

    /**
     * 赋值数据数据体 实现 {@link Body}
     */
    public Response body(@Nullable Body body){
        this.data = body.data();
        return this;
    }

    /**
     * @return  返回数据(与Body内容类型对应)
     */
    @Nullable
    public byte [] getData(){
        return data;
    }

    @Nullable
    public Parcelable getParcelData(@NonNull Class clz){
        BusUtil.checkNull(clz,"Class can not be null");
        return ParcelHelp.getParcelable(clz, getData());
    }

    @Nullable
    public String getStringData(){
        // Returns null when there is no payload; otherwise the bytes are decoded with the default
        // charset.
        byte[] result = getData();
        if(result == null){
            return null;
        }
        return new String(result);
    }

    /**
     *  错误信息常用于调试
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return 响应状态码
     */
    public int getCode() {
        return code;
    }

    /**
     * @return 判断该返回是否成功
     */
    public boolean isSuccess(){
        // Only Code.SUCCESS (0) counts as success; any other code is logged at debug level before
        // false is returned.
        if(code == Code.SUCCESS){
            return true;
        }else {
            VipcLog.debug(TAG,toString());
            return false;
        }
    }

    /**
     * 赋值错误信息 调试用
     */
    public Response message(String message){
        this.message = message;
        return this;
    }

    /**
     * 修改状态码
     * @deprecated
     *
     */
    @Deprecated
    public void setCode(int status) {
        this.code = status;
    }

    /**
     * 生成'接受'数据Response  用于将外界字符串 先转为Response
     */
    public static Response obtainData(String data){
        // A null string still gives a SUCCESS response, with null data and an empty message.
        byte [] result = null;
        if(data != null){
            result = StringBody.create(data).data();
        }
        return new Response(Response.Code.SUCCESS,result,"");
    }

    /**
     * 生成异常情况下的Callback 使用String 调试用
     */
    public static Response obtainError(String message){
        // The message-only overload always uses SERVER_UNKNOW_ERROR (-2); use the two-argument
        // form for other codes.
        return new Response(Code.SERVER_UNKNOW_ERROR,null,message);
    }

    /**
     * 生成'接受'数据Response  用于将外界数据 先转为Response
     */
    public static Response obtainData(Parcelable obj){
        // A null object gives a SUCCESS response with no data instead of an error.
        if(obj == null){
            return new Response(Code.SUCCESS,null,"");
        }

        byte [] result = ParcelBody.create(obj).data();
        return new Response(Response.Code.SUCCESS,result,"");
    }

    public static Response obtainError(int code, String message){
        return new Response(code,null,message);
    }

    public Response(Parcel in) {
        code = in.readInt();
        data = in.createByteArray();
        message = in.readString();
    }

    public static final Creator<Response> CREATOR = new Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel in) {
            return new Response(in);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeByteArray(data);
        dest.writeString(message);
    }

    /**
     * SUCCESS is 0 and every error code is negative; CallProxy uses TAKE_DATA_ERROR when a reply
     * cannot be read and PUT_DATA_ERROR when a request cannot be stored.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code{
        /**
         * 调用成功，返回数据和message都是有意义的
         */
        int SUCCESS = 0;

        /**
         * 未知目标包，可能是未安装目标应用
         */
        int UNKNOW_TARGET_APP = -1;

        /**
         * 服务端未知错误
         */
        int SERVER_UNKNOW_ERROR = -2;

        /**
         * 未知错误
         */
        int UNKNOW_ERROR = -3;

        /**
         * 版本不兼容 或者老版本 不兼容新版本服务
         */
        int ERROR_VERSION = -4;

        /**
         * 数据take失败
         */
        int TAKE_DATA_ERROR = -5;

        /**
         * 请求超时
         */
        int TIME_OUT = -6;

        /**
         * 我方put数据失败
         */
        int PUT_DATA_ERROR = -7;
    }

    @Override
    public String toString() {
        // The data field prints as an array reference, not its bytes.
        return "{" +
                "code=" + code +
                ", data='" + data + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
