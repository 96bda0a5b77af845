package com.vivo.vcodeimpl.identifier;

import android.content.Context;

/**
 * A source of the device identifiers the tracker reads itself: the system identifier service,
 * the MSA identifier SDK, or values set from outside. Unlike {@link IIdentifier}, which the app
 * hands in, a source is initialised with a context and says whether it can answer at all.
 */
public interface IIdentifierSource {

    /** Binds the source to the context it asks its ids with. */
    void init(Context context);

    boolean isSupported();

    /**
     * Records whether this source can answer, as read back by isSupported.
     */
    void setSupport(boolean support);

    String getVAID();

    void setVAID(String vaid);

    String getAAID();

    void setAAID(String aaid);

    String getOAID();

    void setOAID(String oaid);

    String getGUID();

    void setGUID(String guid);

    /**
     * Gaid can be set but has no getter here, unlike VAID, AAID, OAID and GUID.
     */
    void setGaid(String gaid);
}
