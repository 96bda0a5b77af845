package worker;

/**
 * Uses one of two shapes: the byte-array constructor leaves key null, the key constructor leaves
 * both arrays null.
 */
public class ReportPayload {
    public byte[] payload;
    public byte[] extraPayload;

    public String key;

    public ReportPayload(byte[] payload, byte[] extraPayload) {
        this.payload = payload;
        this.extraPayload = extraPayload;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getExtraPayload() {
        return extraPayload;
    }

    public ReportPayload(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /*
     * The config writer's names: the encrypted bytes, their IV, and the text form, if any.
     */
    public byte[] getData() {
        return payload;
    }

    public byte[] getIv() {
        return extraPayload;
    }

    public String getText() {
        return key;
    }
}
