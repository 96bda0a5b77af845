package app.decode.option;

import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * Indicates that a http request was not successful, carrying the reported status code.
 */
public final class HttpException extends IOException {
    /**
     * Status code used when no status code is known.
     */
    public static final int UNKNOWN = -1;

    /**
     * Fixed at construction; UNKNOWN (-1) when the caller supplied no code.
     */
    private final int statusCode;

    /**
     * Constructor that sets message to a default failed request message with the given status code.
     */
    public HttpException(int statusCode) {
        // The message embeds the code, so 404 gives "Http request failed with status code: 404".
        this("Http request failed with status code: " + statusCode, statusCode);
    }


    /**
     * Returns the error's status code or {@link #UNKNOWN} if the status code could not be
     * obtained.
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Constructs an HttpException with the given message and {@link #UNKNOWN} as a statusCode.
     */
    public HttpException(String message) {
        // No code is available here, so getStatusCode() will return UNKNOWN.
        this(message, UNKNOWN);
    }

    /**
     * Constructs an HttpException with the given message and status code and a null cause.
     */
    public HttpException(String message, int statusCode) {
        this(message, statusCode, null);
    }

    /**
     * Constructs an HttpException with the given message, status code, and cause.
     */
    public HttpException(String message, int statusCode, @Nullable Throwable cause) {
        // The cause may be null; IOException accepts a null cause and getCause() then returns
        // null.
        super(message, cause);
        this.statusCode = statusCode;
    }
}
