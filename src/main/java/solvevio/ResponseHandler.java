/*
 * Processes one response payload with two optional extra values.
 */
package solvevio;

public interface ResponseHandler {
    void handle(Object data, Object id, Object name);

}
