/*
 * Holds integer resource id constants. The three tag_last_set_fontlevel ids are the view-tag keys
 * that VFontSizeLimitUtils reads and writes through R.id to remember its last font-size change.
 * The private constructor stops the holder from being instantiated.
 */
package com.torviria.core;

public final class R$id {
    public static final int torviria_vcore_badge_drawable_attach_animator_rom14 = 2131362675;
    public static final int torviria_vcore_badge_drawable_detach_animator_rom14 = 2131362676;
    public static final int torviria_vcore_viewtouchlistener_down_animator_rom14 = 2131362677;
    public static final int torviria_vcore_viewtouchlistener_up_animator_duration_time_rom14 = 2131362678;
    public static final int torviria_vcore_viewtouchlistener_up_animator_rom14 = 2131362679;
    public static final int tag_last_set_fontlevel_curfontlimit = 2131362996;
    public static final int tag_last_set_fontlevel_curtextsize = 2131362997;
    public static final int tag_last_set_fontlevel_curtotextsize = 2131362998;

    private R$id() {
    }
}
