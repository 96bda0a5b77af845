/*
 * Carries a request between packages as a Parcelable with a generic payload. Callers fill a
 * RequestBuilder and call build(), which copies the builder's fields into a new RequestDTO through
 * the builder's static accessors. The receiver rebuilds it through CREATOR, which calls the Parcel
 * constructor. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, and data is preceded by an int marker that picks between a String read and a Parcelable
 * read. requestId is not part of the builder and stays null until setRequestId is called.
 */
package com.vivo.assistant.baseapp.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.UUID;

@Keep
public class RequestDTO<DTO> extends BaseDTO {


    /**
     * Marker values written before data: 0 means a String (possibly null) follows, 1 means a
     * Parcelable follows; the reader only tests for nonzero.
     */
    private static final int WRITE_DATA_JSON = 0;
    private static final int WRITE_DATA_PARCELABLE = 1;
    private int serviceId;
    private String action;
    private String requestPkg;
    private String requestId;
    private long requestInterval;
    private String schema;
    private DTO data;
    private long requestTime;
    private String extra;

    /**
     * Builds an id from the caller's package name, an underscore and a random UUID, e.g. package
     * com.example.app gives com.example.app_ followed by the 36-character UUID text.
     */
    public static String randomId(Context context) {
        return context.getPackageName() + "_" + UUID.randomUUID().toString();
    }


    /**
     * Passes null because BaseDTO ignores its argument; requestId is not copied since the builder
     * has no such field.
     */
    public RequestDTO(RequestBuilder<DTO> requestBuilder) {
        super(null);
        this.serviceId = RequestBuilder.getServiceId2(requestBuilder);
        this.action = RequestBuilder.getAction2(requestBuilder);
        this.requestPkg = RequestBuilder.getRequestPkg2(requestBuilder);
        this.requestInterval = RequestBuilder.getRequestInterval2(requestBuilder);
        this.schema = RequestBuilder.getSchema2(requestBuilder);
        // getData2 returns Object, and with DTO erased this cast is not checked at runtime.
        this.data = (DTO) RequestBuilder.getData2(requestBuilder);
        this.requestTime = RequestBuilder.getRequestTime2(requestBuilder);
        this.extra = RequestBuilder.getExtra2(requestBuilder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAction() {
        return this.action;
    }

    public DTO getData() {
        return this.data;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public long getRequestInterval() {
        return this.requestInterval;
    }

    public String getRequestPkg() {
        return this.requestPkg;
    }

    public long getRequestTime() {
        return this.requestTime;
    }

    public String getSchema() {
        return this.schema;
    }

    public int getServiceId() {
        return this.serviceId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setData(DTO data) {
        this.data = data;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRequestInterval(long requestInterval) {
        this.requestInterval = requestInterval;
    }

    public void setRequestPkg(String requestPkg) {
        this.requestPkg = requestPkg;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }


    public String toString() {
        // data is left out, so the payload never appears in this text.
        return "RequestDTO{serviceId=" + this.serviceId + ", action='" + this.action + '\'' + ", requestPkg='" + this.requestPkg + '\'' + ", requestId='" + this.requestId + '\'' + ", requestInterval=" + this.requestInterval + ", schema='" + this.schema + '\'' + ", requestTime='" + this.requestTime + '\'' + ", extra='" + this.extra + '\'' + '}';
    }


    public static class RequestBuilder<DTO> {
        /**
         * Stays -404 unless a caller assigns this public field directly, since there is no
         * withServiceId; the other fields default to null or 0.
         */
        public int serviceId = -404;
        public String action;
        public String requestPkg;
        public long requestInterval;
        public String schema;
        public DTO data;
        public long requestTime;
        public String extra;

        /**
         * Static accessors read by the RequestDTO constructor; they take a raw RequestBuilder, so
         * any type argument is accepted.
         */
        public static int getServiceId2(RequestBuilder requestBuilder) {
            return requestBuilder.serviceId;
        }

        public static String getAction2(RequestBuilder requestBuilder) {
            return requestBuilder.action;
        }

        public static String getRequestPkg2(RequestBuilder requestBuilder) {
            return requestBuilder.requestPkg;
        }

        public static long getRequestInterval2(RequestBuilder requestBuilder) {
            return requestBuilder.requestInterval;
        }

        public static String getSchema2(RequestBuilder requestBuilder) {
            return requestBuilder.schema;
        }

        public static Object getData2(RequestBuilder requestBuilder) {
            return requestBuilder.data;
        }

        public static long getRequestTime2(RequestBuilder requestBuilder) {
            return requestBuilder.requestTime;
        }

        public static String getExtra2(RequestBuilder requestBuilder) {
            return requestBuilder.extra;
        }


        /**
         * Each call returns a new object that shares the builder's data reference rather than
         * copying it.
         */
        public RequestDTO<DTO> build() {
            return new RequestDTO(this);
        }

        public RequestBuilder<DTO> withAction(String action) {
            this.action = action;
            return this;
        }

        public RequestBuilder<DTO> withData(DTO data) {
            this.data = data;
            return this;
        }

        public RequestBuilder<DTO> withRequestPkg(String requestPkg) {
            this.requestPkg = requestPkg;
            return this;
        }
    }

    public static final Creator<RequestDTO> CREATOR = new Creator<RequestDTO>() {
        @Override
        public RequestDTO createFromParcel(Parcel in) {
            return new RequestDTO(in);
        }

        @Override
        public RequestDTO[] newArray(int size) {
            return new RequestDTO[size];
        }
    };

    /**
     * This field order is the wire format and must match the Parcel constructor exactly; a new
     * field has to be added at the same position in both.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.serviceId);
        parcel.writeString(this.action);
        parcel.writeString(this.requestPkg);
        parcel.writeString(this.requestId);
        parcel.writeLong(this.requestInterval);
        parcel.writeString(this.schema);
        // A String payload gets marker 0 then the string; a Parcelable gets 1 then
        // writeParcelable, which records its class; anything else, including null, is written as 0
        // plus a null string, so it comes back as null.
        if (this.data instanceof String) {
            parcel.writeInt(WRITE_DATA_JSON);
            parcel.writeString((String) this.data);
        } else if (this.data instanceof Parcelable) {
            parcel.writeInt(1);
            parcel.writeParcelable((Parcelable) this.data, i);
        } else {
            // keep the marker so the reader stays aligned when data is absent
            parcel.writeInt(WRITE_DATA_JSON);
            parcel.writeString(null);
        }
        parcel.writeLong(this.requestTime);
        parcel.writeString(this.extra);
    }

    public RequestDTO(Parcel parcel) {
        // BaseDTO reads nothing, so the first value read here is serviceId.
        super(parcel);
        this.serviceId = parcel.readInt();
        this.action = parcel.readString();
        this.requestPkg = parcel.readString();
        this.requestId = parcel.readString();
        this.requestInterval = parcel.readLong();
        this.schema = parcel.readString();
        // A nonzero marker reads a Parcelable whose class must be loadable by RequestDTO's class
        // loader; marker 0 reads a String, and the unchecked cast puts it in data whatever DTO the
        // receiver declared.
        if (parcel.readInt() != 0) {
            this.data = parcel.readParcelable(RequestDTO.class.getClassLoader());
        } else {
            this.data = (DTO) parcel.readString();
        }
        this.requestTime = parcel.readLong();
        this.extra = parcel.readString();

    }


}
