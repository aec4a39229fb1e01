/*
 * Glide decoder that returns a File unchanged, ignoring size and options, and accepts every file,
 * so Glide delivers files as they are.
 */
package app.filemodel;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;

public class FileModelLoader implements ResourceDecoder<File, File> {
    @Override
    public Resource<File> decode(File file, int width, int height, Options options) {
        return new FileDataFetcher(file);
    }

    @Override
    public boolean handles(File file, Options options) {
        return true;
    }
}
