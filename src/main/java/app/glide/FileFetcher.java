package app.glide;

import com.bumptech.glide.load.resource.SimpleResource;

import java.io.File;

/**
 * Fetcher for a File that is already in hand; the base class holds the data.
 */
public class FileFetcher extends SimpleResource<File> {

    public FileFetcher(File data) {
        super(data);
    }
}
