/*
 * Generic marker interface with no members, returned by RequestTask.getPayload.
 */
package request;

public interface Payload<T> {

}
