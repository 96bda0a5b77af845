/*
 * Stand-in for pushbase.PushException, the checked error of the device maker's push SDK (served
 * by no registry), thrown when the SDK cannot be set up.
 */
package pushbase;

public class PushException extends Exception {
    public PushException(String message) {
        super(message);
    }
}
