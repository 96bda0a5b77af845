package app.glide;

import java.io.File;

/**
 * Fetcher for a File that is already in hand; the base class holds the data.
 */
public class FileFetcher extends l7.b_2<File> {

    public FileFetcher(File data) {
        super(data);
    }
}
