/*
 * Receives one file upload's outcome: the stored uri or an error code.
 */
package upload;

public interface UploadCallback {

    void onUploadSuccess(String fileUri);

    void onUploadError(int errorCode);
}
