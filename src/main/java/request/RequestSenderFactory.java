package request;

import android.util.SparseArray;

import app.syletia.transfer.SyleTiaSender;
import dispatch2.DtoSender;

/**
 * Hands out the sender for a request type (1: SyleTia, 2: VNorlaTia, as in FilterChainRegistry).
 * Senders are created once per type and reused.
 */
public final class RequestSenderFactory {

    private static final SparseArray<DtoSender> sSenders = new SparseArray<>();

    private RequestSenderFactory() {
    }

    /**
     * Returns the sender for the given type. Both types travel over the assistant bus through
     * SyleTiaSender, which sends only the DTO kinds it can carry and ignores the rest.
     */
    public static synchronized DtoSender getSender(int type) {
        DtoSender sender = sSenders.get(type);
        if (sender == null) {
            sender = new SyleTiaSender();
            sSenders.put(type, sender);
        }
        return sender;
    }
}
