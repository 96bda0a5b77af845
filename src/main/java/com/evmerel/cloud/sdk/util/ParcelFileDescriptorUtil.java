/*
 * Copies one stream into another on whatever thread runs the StreamCopier, reporting running
 * progress and then success or failure to an optional TransferListener. The copier owns both
 * streams and closes them when it finishes, whether or not the copy succeeded.
 */
package com.evmerel.cloud.sdk.util;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import vivo.util.VLog;

public class ParcelFileDescriptorUtil {

    public static class StreamCopier implements Runnable {

        final InputStream input;
        final OutputStream output;
        TransferListener callback;

        public StreamCopier(@NonNull InputStream input,
                @NonNull OutputStream output, TransferListener callback) {
            this.input = input;
            this.output = output;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Guards against null streams despite the annotations; in that case nothing is closed
            // and no callback fires.
            if (input == null || output == null) {
                VLog.w("ParcelFileDescriptorUtil",
                        "InputStream or OutputStream is null!");
                return;
            }

            final byte[] buffer = new byte[1024];
            try {
                // The total passed to onProgress is the available() estimate taken once before
                // copying. It can be smaller than the bytes actually copied, for example 0 for a
                // pipe.
                int size = input.available();
                int progress = 0;
                int n = 0;
                while (true) {
                    // Stops at end of stream (-1) or on a zero-length read; a 2500-byte source
                    // reports progress 1024, 2048 and then 2500.
                    n = input.read(buffer);
                    if (n > 0) {
                        output.write(buffer, 0, n);
                        progress += n;
                        if (callback != null) {
                            callback.onProgress(progress, size);
                        }
                    } else {
                        break;
                    }
                }
                // Flushed before onSuccess so every byte has been handed to the output when the
                // listener hears of success.
                output.flush();
                if (callback != null) {
                    callback.onSuccess();
                }
            } catch (IOException e) {
                VLog.e("ParcelFileDescriptorUtil", e.getMessage());
                if (callback != null) {
                    callback.onFailure();
                }
            } finally {
                // Each stream is closed in its own try, so a failure closing the input still lets
                // the output close.
                try {
                    input.close();
                } catch (IOException e) {
                    VLog.e("ParcelFileDescriptorUtil", e.getMessage());
                }
                try {
                    output.close();
                } catch (IOException e) {
                    VLog.e("ParcelFileDescriptorUtil", e.getMessage());
                }
            }

        }

    }

    public interface TransferListener {
        void onFailure();

        void onProgress(int current, int total);

        void onSuccess();
    }

}
