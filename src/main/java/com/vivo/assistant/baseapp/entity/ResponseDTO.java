/*
 * Carries a service response as a Parcelable: a status code and message, routing fields, a generic
 * payload data and a generic extra. Callers chain with* calls on a ResponseBuilder and call
 * build(), whose constructor copies the builder's fields through the builder's static accessors.
 * Receivers rebuild it through CREATOR and the Parcel constructor. writeToParcel and the Parcel
 * constructor share one field order, and both data and extra are preceded by an int marker that
 * decides between a String read and a Parcelable read. Unlike the request, responseId travels
 * through the builder, and randomId can produce one from the package name and a random UUID.
 */
package com.vivo.assistant.baseapp.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.UUID;

@Keep
public class ResponseDTO<DTO, E> extends BaseDTO {
    private int code;
    private String msg;
    private int serviceId;
    private String action;
    private String responseId;
    private String responsePkg;
    private String schema;
    private DTO data;
    private E extra;
    private long responseTime;
    /**
     * Marker written before data and before extra: 0 for a String or an absent value, 1 for a
     * Parcelable; the reader treats any nonzero value as Parcelable.
     */
    private static final int WRITE_DATA_JSON = 0;
    private static final int WRITE_DATA_PARCELABLE = 1;

    /**
     * Same id format as RequestDTO.randomId: package name, an underscore, then a random UUID
     * string.
     */
    public static String randomId(Context context) {
        return context.getPackageName() + "_" + UUID.randomUUID().toString();
    }


    /**
     * BaseDTO ignores its argument, so null is passed; all ten fields are copied from the builder
     * and no defaults are applied here.
     */
    public ResponseDTO(ResponseBuilder<DTO, E> responseBuilder) {
        super(null);
        this.serviceId = ResponseBuilder.getServiceId3(responseBuilder);
        this.code = ResponseBuilder.getCode2(responseBuilder);
        this.msg = ResponseBuilder.getMsg2(responseBuilder);
        this.action = ResponseBuilder.getAction3(responseBuilder);
        this.responseId = ResponseBuilder.getResponseId2(responseBuilder);
        this.responsePkg = ResponseBuilder.getResponsePkg2(responseBuilder);
        this.schema = ResponseBuilder.getSchema3(responseBuilder);
        // getData3 and getExtra3 return Object, so these casts restore the type parameters without
        // a runtime check.
        this.data = (DTO) ResponseBuilder.getData3(responseBuilder);
        this.extra = (E) ResponseBuilder.getExtra3(responseBuilder);
        this.responseTime = ResponseBuilder.getResponseTime2(responseBuilder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAction() {
        return this.action;
    }

    public int getCode() {
        return this.code;
    }

    public DTO getData() {
        return this.data;
    }

    public E getExtra() {
        return this.extra;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getResponseId() {
        return this.responseId;
    }

    public String getResponsePkg() {
        return this.responsePkg;
    }

    public long getResponseTime() {
        return this.responseTime;
    }

    public String getSchema() {
        return this.schema;
    }

    public int getServiceId() {
        return this.serviceId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DTO data) {
        this.data = data;
    }

    public void setExtra(E extra) {
        this.extra = extra;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }


    /**
     * extra is listed but data is left out, so the payload does not appear in this text.
     */
    public String toString() {
        return "ResponseDTO{code=" + this.code + ", msg='" + this.msg + '\'' + ", serviceId=" + this.serviceId + ", action='" + this.action + '\'' + ", responseId='" + this.responseId + '\'' + ", responsePkg='" + this.responsePkg + '\'' + ", schema='" + this.schema + '\'' + ", extra=" + this.extra + ", responseTime=" + this.responseTime + '}';
    }


    public static class ResponseBuilder<DTO, E> {
        /**
         * When not set, code is 0 and serviceId is -404; strings and payloads default to null and
         * responseTime to 0.
         */
        public int code;
        public String msg;
        public int serviceId = -404;
        public String action;
        public String responseId;
        public String responsePkg;
        public String schema;
        public DTO data;
        public E extra;
        public long responseTime;


        /**
         * Static accessors the ResponseDTO constructor uses to read builder fields; they take a
         * raw ResponseBuilder.
         */
        public static int getServiceId3(ResponseBuilder responseBuilder) {
            return responseBuilder.serviceId;
        }

        public static int getCode2(ResponseBuilder responseBuilder) {
            return responseBuilder.code;
        }

        public static String getMsg2(ResponseBuilder responseBuilder) {
            return responseBuilder.msg;
        }

        public static String getAction3(ResponseBuilder responseBuilder) {
            return responseBuilder.action;
        }

        public static String getResponseId2(ResponseBuilder responseBuilder) {
            return responseBuilder.responseId;
        }

        public static String getResponsePkg2(ResponseBuilder responseBuilder) {
            return responseBuilder.responsePkg;
        }

        public static String getSchema3(ResponseBuilder responseBuilder) {
            return responseBuilder.schema;
        }

        public static Object getData3(ResponseBuilder responseBuilder) {
            return responseBuilder.data;
        }

        public static Object getExtra3(ResponseBuilder responseBuilder) {
            return responseBuilder.extra;
        }

        public static long getResponseTime2(ResponseBuilder responseBuilder) {
            return responseBuilder.responseTime;
        }


        /**
         * Each call returns a new response; data and extra are shared by reference with the
         * builder, not copied.
         */
        public ResponseDTO<DTO, E> build() {
            return new ResponseDTO(this);
        }

        public ResponseBuilder<DTO, E> withAction(String action) {
            this.action = action;
            return this;
        }

        public ResponseBuilder<DTO, E> withCode(int code) {
            this.code = code;
            return this;
        }

        public ResponseBuilder<DTO, E> withData(DTO data) {
            this.data = data;
            return this;
        }

        public ResponseBuilder<DTO, E> withExtra(E extra) {
            this.extra = extra;
            return this;
        }

        public ResponseBuilder<DTO, E> withMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public ResponseBuilder<DTO, E> withResponseId(String responseId) {
            this.responseId = responseId;
            return this;
        }

        public ResponseBuilder<DTO, E> withResponsePkg(String responsePkg) {
            this.responsePkg = responsePkg;
            return this;
        }

        public ResponseBuilder<DTO, E> withResponseTime(long responseTime) {
            this.responseTime = responseTime;
            return this;
        }

        public ResponseBuilder<DTO, E> withSchema(String schema) {
            this.schema = schema;
            return this;
        }

        public ResponseBuilder<DTO, E> withServiceId(int serviceId) {
            this.serviceId = serviceId;
            return this;
        }
    }

    public static final Creator<ResponseDTO> CREATOR = new Creator<ResponseDTO>() {
        @Override
        public ResponseDTO createFromParcel(Parcel in) {
            return new ResponseDTO(in);
        }

        @Override
        public ResponseDTO[] newArray(int size) {
            return new ResponseDTO[size];
        }
    };

    /**
     * This order is the wire format: the Parcel constructor reads code, msg, serviceId, action,
     * responseId, responsePkg, schema, data, extra and responseTime in this same sequence, so any
     * change must be made in both.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.code);
        parcel.writeString(this.msg);
        parcel.writeInt(this.serviceId);
        parcel.writeString(this.action);
        parcel.writeString(this.responseId);
        parcel.writeString(this.responsePkg);
        parcel.writeString(this.schema);
        // A String payload gets marker 0 then the string; a Parcelable gets marker 1 and
        // writeParcelable, which records its class; null or any other type is written as 0 plus a
        // null string, so it comes back as null.
        if (this.data instanceof String) {
            parcel.writeInt(WRITE_DATA_JSON);
            parcel.writeString((String) this.data);
        } else if (this.data instanceof Parcelable) {
            parcel.writeInt(WRITE_DATA_PARCELABLE);
            parcel.writeParcelable((Parcelable) this.data, flags);
        } else {
            // keep the marker so the reader stays aligned when data is absent
            parcel.writeInt(WRITE_DATA_JSON);
            parcel.writeString(null);
        }
        // extra uses the same encoding on its own, so a String data with a Parcelable extra writes
        // 0, the string, 1, then the parcelable.
        if (this.extra instanceof String) {
            parcel.writeInt(WRITE_DATA_JSON);
            parcel.writeString((String) this.extra);
        } else if (this.extra instanceof Parcelable) {
            parcel.writeInt(WRITE_DATA_PARCELABLE);
            parcel.writeParcelable((Parcelable) this.extra, flags);
        } else {
            // keep the marker so the reader stays aligned when extra is absent
            parcel.writeInt(WRITE_DATA_JSON);
            parcel.writeString(null);
        }
        parcel.writeLong(this.responseTime);
    }

    public ResponseDTO(Parcel parcel) {
        // BaseDTO reads nothing, so reading starts with code.
        super(parcel);
        this.code = parcel.readInt();
        this.msg = parcel.readString();
        this.serviceId = parcel.readInt();
        this.action = parcel.readString();
        this.responseId = parcel.readString();
        this.responsePkg = parcel.readString();
        this.schema = parcel.readString();
        // A nonzero marker reads a Parcelable through ResponseDTO's class loader, so the payload
        // class must be visible to it; marker 0 reads a String into data through an unchecked
        // cast.
        if (parcel.readInt() != 0) {
            this.data = parcel.readParcelable(ResponseDTO.class.getClassLoader());
        } else {
            this.data = (DTO) parcel.readString();
        }
        // This second marker belongs to extra and is only reached once data has been fully
        // consumed, which is why data must be written before extra.
        if (parcel.readInt() != 0) {
            this.extra = parcel.readParcelable(ResponseDTO.class.getClassLoader());
        } else {
            this.extra = (E) parcel.readString();
        }

        this.responseTime = parcel.readLong();
    }




}
