package app.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

import app.data.ByteBufferResource;
import app.filemodel.FileModelLoader;

/**
 * Registers the app's own image components with Glide. Declared in the manifest as a
 * GlideModule meta-data entry, which Glide reads when it starts, since this build has no
 * generated Glide module.
 */
public class ImageComponentsModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Rewinds ByteBuffer data (byte arrays, files read as buffers) before each decode.
        registry.register(new ByteBufferResource.Factory());
        // Hands a File model back as the File resource, ahead of Glide's own file decoder.
        registry.prepend(File.class, File.class, new FileModelLoader());
    }
}
