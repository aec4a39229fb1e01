/*
 * Wraps a File as a Glide resource that simply hands it back.
 */
package app.filemodel;

import com.bumptech.glide.load.resource.SimpleResource;

import java.io.File;

public class FileDataFetcher extends SimpleResource<File> {

    public FileDataFetcher(File data) {
        super(data);
    }
}
