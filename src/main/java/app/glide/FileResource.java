package app.glide;

import com.bumptech.glide.load.resource.SimpleResource;

import java.io.File;

/**
 * Resource for a File that is already in hand; the base class holds the data.
 */
public class FileResource extends SimpleResource<File> {

    public FileResource(File data) {
        super(data);
    }
}
