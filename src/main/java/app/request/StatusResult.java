/*
 * Holder for a status code, a message and an arbitrary payload. RequestFactory.buildStatusResult
 * fills all three fields and turns a null message into an empty string.
 */
package app.request;

public class StatusResult
{
    public int code;
    public Object data;
    public String message;

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
