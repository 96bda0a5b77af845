package com.evmerel.launcher2.search.util;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * The search types of the search page (each type is also its loader id, adapter key and task
 * queue key), the order their sections are listed in, their section titles and the providers
 * they read.
 */
public final class SearchConstants {
    /**
     * The types run 0 to 9 without gaps because they index TYPE_TITLES; a new type needs its title
     * at the same index and an entry in SEARCH_TYPES, or it gets no section.
     */
    public static final int TYPE_APP = 0;
    public static final int TYPE_CONTACTS = 1;
    public static final int TYPE_SMS = 2;
    public static final int TYPE_MUSIC = 3;
    public static final int TYPE_SETTINGS = 4;
    public static final int TYPE_NOTE = 5;
    public static final int TYPE_TIPS = 6;
    public static final int TYPE_FILE = 7;
    public static final int TYPE_ONLINE = 8;
    public static final int TYPE_SUGGESTION = 9;

    /** The sections in list order: the online actions first, then local results, suggestions and files last. */
    public static final int[] SEARCH_TYPES = {
            TYPE_ONLINE, TYPE_APP, TYPE_CONTACTS, TYPE_SMS, TYPE_SETTINGS,
            TYPE_MUSIC, TYPE_NOTE, TYPE_TIPS, TYPE_SUGGESTION, TYPE_FILE
    };

    /** Section titles, indexed by type. */
    public static final String[] TYPE_TITLES = {
            "Apps", "Contacts", "Messages", "Music", "Settings",
            "Notes", "Tips", "Files", "Online", "Suggestions"
    };

    /**
     * Music is searched in the shared external audio of the media store.
     */
    public static final Uri AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /** The notes app's provider (package com.android.notes). */
    public static final Uri NOTES_URI = Uri.parse("content://com.provider.notes/note");
    /** The tips app's search provider (package com.vivo.Tips); the keyword goes as the selection argument. */
    public static final Uri TIPS_URI = Uri.parse("content://com.vivo.Tips.provider/search");

    public static final String NOTES_PACKAGE = "com.android.notes";
    /**
     * Set as the package of a tip's intent, so only that app opens it.
     */
    public static final String TIPS_PACKAGE = "com.vivo.Tips";
    public static final String FILE_MANAGER_PACKAGE = "com.android.filemanager";

    /**
     * Holds constants only; it is never instantiated.
     */
    private SearchConstants() {
    }
}
