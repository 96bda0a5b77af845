/*
 * Stand-in for a class of the device maker's push SDK (obfuscated, package ba): a transparent
 * (pass-through) message; a() is its text.
 */
package ba;

public class UnvarnishedMessage {
    private String message;

    public String a() {
        return message;
    }

    public void a(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "UnvarnishedMessage{message=" + message + "}";
    }
}
