package app.imageloader;

import session.AppSession;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.DecodeFormat;

import engine.ImageEngine;

public final class ImageRequestFactory {

    /**
     * Set once in the constructor and the only state this factory keeps.
     */
    private final ImageEngine loader;

    public ImageRequestFactory(AppSession session, ImageEngine loader, DecodeFormat format) {
        new Handler(Looper.getMainLooper());
        this.loader = loader;
    }
}
