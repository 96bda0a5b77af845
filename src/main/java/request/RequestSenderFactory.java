package request;

import android.util.SparseArray;

import app.syletia.transfer.SyleTiaSender;
import dispatch2.DtoSender;

/**
 * Hands out the sender for a request type (1: SyleTia, 2: VNorlaTia, as in FilterChainRegistry).
 * Senders are created once per type and reused.
 */
public final class RequestSenderFactory {

    /**
     * SparseArray is not thread-safe; every access goes through the synchronized getSender.
     */
    private static final SparseArray<DtoSender> sSenders = new SparseArray<>();

    private RequestSenderFactory() {
    }

    /**
     * Returns the sender for the given type: RequestDtoSender for VNorlaTia (2), SyleTiaSender for
     * SyleTia (1) and any other type; each sends only the DTO kinds it can carry.
     */
    public static synchronized DtoSender getSender(int type) {
        DtoSender sender = sSenders.get(type);
        if (sender == null) {
            // Each type but 2 gets its own SyleTiaSender, cached under that type.
            sender = type == 2 ? new RequestDtoSender() : new SyleTiaSender();
            sSenders.put(type, sender);
        }
        return sender;
    }
}
