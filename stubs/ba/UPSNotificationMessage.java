/*
 * Stand-in for a class of the device maker's push SDK (obfuscated, package ba): a notification
 * message; e() is the custom content the sender attached.
 */
package ba;

public class UPSNotificationMessage {
    private String title;
    private String content;
    private String skipContent;

    public String a() {
        return title;
    }

    public String b() {
        return content;
    }

    public String e() {
        return skipContent;
    }

    public void a(String title) {
        this.title = title;
    }

    public void b(String content) {
        this.content = content;
    }

    public void e(String skipContent) {
        this.skipContent = skipContent;
    }

    @Override
    public String toString() {
        return "UPSNotificationMessage{title=" + title + ", skipContent=" + skipContent + "}";
    }
}
