package common;

/**
 * Result callback shared by the assistant components: a result code (0 for success) and a
 * message.
 */
public interface BaseCallback {

    /** Success result code. */
    int CODE_SUCCESS = 0;

    void onResult(int code, String message);
}
