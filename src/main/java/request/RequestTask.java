/*
 * Task type held by RequestTimer; getPayload always returns null, and both the cancel and timeout
 * paths call it.
 */
package request;

public final class RequestTask<I, O> {

    public final Payload getPayload() {
        return null;
    }
}
