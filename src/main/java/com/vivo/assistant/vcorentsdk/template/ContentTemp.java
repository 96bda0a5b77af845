package com.vivo.assistant.vcorentsdk.template;

import android.os.Parcelable;

/** The content of a capsule card, in one of the numbered templates (ContentTemp01...). */
public interface ContentTemp extends Parcelable {
}
