/*
 * Unchecked exception with the same four constructors, each passing its message and cause straight
 * to RuntimeException.
 */
package errors;

public class RuntimeFault extends RuntimeException {
    public RuntimeFault() {
    }

    public RuntimeFault(String message) {
        super(message);
    }

    public RuntimeFault(String message, Throwable cause) {
        super(message, cause);
    }

    public RuntimeFault(Throwable cause) {
        super(cause);
    }
}
