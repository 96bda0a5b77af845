package search.payload;

import android.os.Parcel;

import com.evmerel.launcher2.search.settingssearch.ResultPayload;

/**
 * Converts a {@link ResultPayload} to a byte[].
 */
public class ResultPayloadSerializer {

    /**
     * Converts the payload to a byte[].
     *
     * @param payload resultPayload to be converted.  It could be null.
     * @return byte[] of the resultPayload, null if the input payload is null.
     */
    public static byte[] toBytes(ResultPayload payload) {
        if (payload == null) return null;

        // The parcel comes from the shared pool and must be recycled once its bytes have been
        // taken, so marshall is called before recycle.
        final Parcel parcelable = Parcel.obtain();
        payload.writeToParcel(parcelable, 0);
        final byte[] bytes = parcelable.marshall();
        parcelable.recycle();
        return bytes;
    }

}
