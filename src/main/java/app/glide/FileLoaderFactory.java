package app.glide;

import androidx.annotation.NonNull;

import c7.h_2;
import c7.j_2;

import f7.v;

import java.io.File;

/**
 * Glide model loader that hands a File straight to a fetcher, with no size or option handling.
 */
public class FileLoaderFactory implements j_2<File, File> {

    @Override
    public v<File> b(@NonNull File file, int width, int height, @NonNull h_2 options) {
        return new FileFetcher(file);
    }

    @Override
    public boolean a(@NonNull File file, @NonNull h_2 options) {
        // Accepts every File, so this loader is picked for any File model.
        return true;
    }
}
