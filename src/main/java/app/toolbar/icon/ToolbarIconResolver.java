/*
 * Walks an ordered chain of if tests where the first match returns, and each branch accepts either
 * a numeric code or the target drawable id itself, so passing an already resolved id gives back
 * the same id. Only three branches (edit, back and add) also accept a second code and an
 * identifier looked up by name through VGlobalThemeUtils, and only that second code can yield the
 * looked-up drawable. getIcon is a default instance method that forwards unchanged to the static
 * resolveIcon, so implementers and static callers get identical results.
 */
package app.toolbar.icon;

import android.content.Context;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.widget.toolbar.R;

/**
 * Maps toolbar icon codes and drawable ids to the toolbar's rom13_5 drawables.
 * For a few codes on ROM 13.5 and below, the global "vivo" drawable is used when it is available.
 * Returns 0 for an unknown icon.
 */
public interface ToolbarIconResolver {

    /**
     * Implementers inherit this mapping without writing code; overriding it changes only calls
     * made through the instance, not direct resolveIcon calls.
     */
    default int getIcon(int icon, Context context, float romVersion) {
        return resolveIcon(icon, context, romVersion);
    }

    /**
     * Context is needed only for the by-name lookups in the edit, back and add branches, and
     * romVersion is read only when the code is 3907, 3909 or 3908.
     */
    static int resolveIcon(int icon, Context context, float romVersion) {
        // Codes run from 3856 upward, one per icon, except that 3907 to 3909 are second codes
        // folded into the edit, back and add branches; for example 3856 and the save drawable id
        // both return the save drawable.
        if (icon == 3856 || icon == R.drawable.torviria_vtoolbar_icon_save_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_save_rom13_5;
        }
        // Because || short-circuits, the getGlobalIdentifier lookup here runs only when icon
        // matched none of the three earlier comparisons, and it repeats on each call that gets
        // this far. If icon equals the looked-up id, the branch matches but, not being 3907,
        // returns the local edit drawable.
        if (icon == 3857 || icon == 3907 || icon == R.drawable.torviria_vtoolbar_icon_edit_rom13_5 ||
            icon == VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_btn_title_create_center_internet_light", "drawable", "vivo")) {
            // romVersion is a float compared with the double 13.5, which is exact in both types,
            // so 13.5 itself takes the fallback path; for example 3907 with 13.0 goes on, while
            // 3907 with 14.0 drops to the local drawable below.
            if (icon == 3907 && romVersion <= 13.5) {
                // The name is looked up again instead of reusing the condition's result, because
                // with icon 3907 the condition short-circuited before its own lookup ran.
                int globalIdentifier = VGlobalThemeUtils.getGlobalIdentifier(context,
                        "vigour_btn_title_create_center_internet_light", "drawable", "vivo");
                // The looked-up id is returned only if VResUtils.isAvailableResId accepts it;
                // otherwise the local edit drawable is returned, so this path yields one of those
                // two ids.
                return !VResUtils.isAvailableResId(globalIdentifier) ? R.drawable.torviria_vtoolbar_icon_edit_rom13_5
                        : globalIdentifier;
            }
            // Reached for 3857, for the local id, for the looked-up id, and for 3907 when
            // romVersion is above 13.5.
            return R.drawable.torviria_vtoolbar_icon_edit_rom13_5;
        }
        if (icon == 3858 || icon == R.drawable.torviria_vtoolbar_icon_menu_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_menu_rom13_5;
        }
        // Same pattern as the edit branch: 3859 and the matching ids map to the local back
        // drawable, while 3909 at romVersion 13.5 or below tries the looked-up back drawable
        // first.
        if (icon == 3859 || icon == 3909 || icon == R.drawable.torviria_toolbar_icon_back_rom13_5 ||
            icon == VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_btn_title_back_center_internet_light", "drawable", "vivo")) {
            if (icon == 3909 && romVersion <= 13.5) {
                int globalIdentifier = VGlobalThemeUtils.getGlobalIdentifier(context,
                        "vigour_btn_title_back_center_internet_light", "drawable", "vivo");
                // For example, 3909 with romVersion 12.0 returns the looked-up id if it is
                // available, and otherwise the local back drawable.
                return !VResUtils.isAvailableResId(globalIdentifier)
                        ? R.drawable.torviria_toolbar_icon_back_rom13_5 : globalIdentifier;
            }
            return R.drawable.torviria_toolbar_icon_back_rom13_5;
        }
        if (icon == 3860 || icon == R.drawable.torviria_vtoolbar_icon_share_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_share_rom13_5;
        }
        if (icon == 3861 || icon == R.drawable.torviria_vtoolbar_icon_more_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_more_rom13_5;
        }
        if (icon == 3862 || icon == R.drawable.torviria_vtoolbar_icon_timer_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_timer_rom13_5;
        }
        if (icon == 3863 || icon == R.drawable.torviria_vtoolbar_icon_unlock_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_unlock_rom13_5;
        }
        if (icon == 3864 || icon == R.drawable.torviria_vtoolbar_icon_contact_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_contact_rom13_5;
        }
        if (icon == 3865 || icon == R.drawable.torviria_vtoolbar_icon_list_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_list_rom13_5;
        }
        if (icon == 3866 || icon == R.drawable.torviria_vtoolbar_icon_sort_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_sort_rom13_5;
        }
        if (icon == 3867 || icon == R.drawable.torviria_vtoolbar_icon_scan_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_scan_rom13_5;
        }
        if (icon == 3868 || icon == R.drawable.torviria_vtoolbar_icon_delete_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_delete_rom13_5;
        }
        if (icon == 3869 || icon == R.drawable.torviria_vtoolbar_icon_previous_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_previous_rom13_5;
        }
        if (icon == 3870 || icon == R.drawable.torviria_vtoolbar_icon_next_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_next_rom13_5;
        }
        if (icon == 3871 || icon == R.drawable.torviria_vtoolbar_icon_settings_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_settings_rom13_5;
        }
        if (icon == 3872 || icon == R.drawable.torviria_vtoolbar_icon_video_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_video_rom13_5;
        }
        if (icon == 3873 || icon == R.drawable.torviria_vtoolbar_icon_search_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_search_rom13_5;
        }
        // This is the third and last branch with a by-name lookup, so an icon matching no branch
        // triggers three name lookups (edit, back, add) before returning 0, and icons matched
        // between here and the back branch cost two.
        if (icon == 3874 || icon == 3908 || icon == R.drawable.torviria_vtoolbar_icon_add_rom13_5 ||
            icon == VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_btn_title_new_center_internet_light", "drawable", "vivo")) {
            // Only 3908 takes the fallback; 3874 always gets the local add drawable, whatever
            // romVersion is.
            if (icon == 3908 && romVersion <= 13.5) {
                int globalIdentifier = VGlobalThemeUtils.getGlobalIdentifier(context,
                        "vigour_btn_title_new_center_internet_light", "drawable", "vivo");
                // For example, 3908 at 13.5 returns the looked-up drawable when isAvailableResId
                // accepts it, and otherwise the local add drawable.
                return !VResUtils.isAvailableResId(globalIdentifier)
                        ? R.drawable.torviria_vtoolbar_icon_add_rom13_5
                        : globalIdentifier;
            }
            return R.drawable.torviria_vtoolbar_icon_add_rom13_5;
        }
        if (icon == 3875 || icon == R.drawable.torviria_vtoolbar_icon_complete_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_complete_rom13_5;
        }
        if (icon == 3876 || icon == R.drawable.torviria_vtoolbar_icon_message_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_message_rom13_5;
        }
        if (icon == 3877 || icon == R.drawable.torviria_vtoolbar_icon_option_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_option_rom13_5;
        }
        if (icon == 3878 || icon == R.drawable.torviria_vtoolbar_icon_choose_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_choose_rom13_5;
        }
        if (icon == 3879 || icon == R.drawable.torviria_vtoolbar_icon_email_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_email_rom13_5;
        }
        if (icon == 3880 || icon == R.drawable.torviria_vtoolbar_icon_voice_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_voice_rom13_5;
        }
        if (icon == 3881 || icon == R.drawable.torviria_vtoolbar_icon_adjust_font_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_adjust_font_rom13_5;
        }
        if (icon == 3882 || icon == R.drawable.torviria_vtoolbar_icon_all_view_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_all_view_rom13_5;
        }
        if (icon == 3883 || icon == R.drawable.torviria_vtoolbar_icon_bill_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_bill_rom13_5;
        }
        if (icon == 3884 || icon == R.drawable.torviria_vtoolbar_icon_camera_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_camera_rom13_5;
        }
        if (icon == 3885 || icon == R.drawable.torviria_vtoolbar_icon_convert_doc_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_convert_doc_rom13_5;
        }
        if (icon == 3886 || icon == R.drawable.torviria_vtoolbar_icon_delivery_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_delivery_rom13_5;
        }
        if (icon == 3887 || icon == R.drawable.torviria_vtoolbar_icon_details_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_details_rom13_5;
        }
        if (icon == 3888 || icon == R.drawable.torviria_vtoolbar_icon_export_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_export_rom13_5;
        }
        if (icon == 3889 || icon == R.drawable.torviria_vtoolbar_icon_filter_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_filter_rom13_5;
        }
        if (icon == 3890 || icon == R.drawable.torviria_vtoolbar_icon_fun_description_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_fun_description_rom13_5;
        }
        if (icon == 3891 || icon == R.drawable.torviria_vtoolbar_icon_game_data_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_game_data_rom13_5;
        }
        if (icon == 3892 || icon == R.drawable.torviria_vtoolbar_icon_help_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_help_rom13_5;
        }
        if (icon == 3893 || icon == R.drawable.torviria_vtoolbar_icon_history_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_history_rom13_5;
        }
        if (icon == 3894 || icon == R.drawable.torviria_vtoolbar_icon_home_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_home_rom13_5;
        }
        // Plain one-to-one branches from here to the end: code 3895 or the label drawable id
        // returns that drawable, with no version check.
        if (icon == 3895 || icon == R.drawable.originui_vtoolbar_icon_label_rom13_5_rom13_5) {
            return R.drawable.originui_vtoolbar_icon_label_rom13_5_rom13_5;
        }
        if (icon == 3896 || icon == R.drawable.torviria_vtoolbar_icon_like_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_like_rom13_5;
        }
        if (icon == 3897 || icon == R.drawable.torviria_vtoolbar_icon_listen_off_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_listen_off_rom13_5;
        }
        if (icon == 3898 || icon == R.drawable.torviria_vtoolbar_icon_listen_on_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_listen_on_rom13_5;
        }
        if (icon == 3899 || icon == R.drawable.torviria_vtoolbar_icon_music_recognizer_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_music_recognizer_rom13_5;
        }
        if (icon == 3900 || icon == R.drawable.torviria_vtoolbar_icon_palace_grid_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_palace_grid_rom13_5;
        }
        if (icon == 3901 || icon == R.drawable.torviria_vtoolbar_icon_picture_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_picture_rom13_5;
        }
        if (icon == 3902 || icon == R.drawable.torviria_vtoolbar_icon_projection_screen_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_projection_screen_rom13_5;
        }
        if (icon == 3903 || icon == R.drawable.torviria_vtoolbar_icon_scan_card_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_scan_card_rom13_5;
        }
        if (icon == 3904 || icon == R.drawable.torviria_vtoolbar_icon_schedule_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_schedule_rom13_5;
        }
        if (icon == 3905 || icon == R.drawable.torviria_vtoolbar_icon_shop_cart_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_shop_cart_rom13_5;
        }
        if (icon == 3906 || icon == R.drawable.torviria_vtoolbar_icon_traffic_switch_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_traffic_switch_rom13_5;
        }
        // Codes jump from 3906 to 3910 because 3907, 3908 and 3909 are already claimed by the
        // edit, add and back branches above.
        if (icon == 3910 || icon == R.drawable.torviria_vtoolbar_icon_ring_bell_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_ring_bell_rom13_5;
        }
        if (icon == 3911 || icon == R.drawable.torviria_vtoolbar_icon_window_scale_small_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_window_scale_small_rom13_5;
        }
        if (icon == 3912 || icon == R.drawable.torviria_vtoolbar_icon_window_scale_big_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_window_scale_big_rom13_5;
        }
        // Last mapped code; any other value, including a drawable id not listed in a branch, falls
        // through to the 0 return below.
        if (icon == 3913 || icon == R.drawable.torviria_vtoolbar_icon_close_x_rom13_5) {
            return R.drawable.torviria_vtoolbar_icon_close_x_rom13_5;
        }
        // Unknown icon
        return 0;
    }
}
