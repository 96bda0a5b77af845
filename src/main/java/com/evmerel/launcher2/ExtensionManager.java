package com.evmerel.launcher2;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The launcher's extensions, held by LauncherApplication: the launcher tells them when its load
 * has finished and passes them the activity results it does not handle itself.
 */
public class ExtensionManager {

    public interface Extension {
        void onLoadingFinished();

        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    private final CopyOnWriteArrayList<Extension> extensions = new CopyOnWriteArrayList<>();

    public void addExtension(Extension extension) {
        extensions.add(extension);
    }

    public void removeExtension(Extension extension) {
        extensions.remove(extension);
    }

    public void onLoadingFinished() {
        for (Extension extension : extensions) {
            extension.onLoadingFinished();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (Extension extension : extensions) {
            extension.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
