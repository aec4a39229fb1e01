/*
 * Image decoder for Universal Image Loader that renders any URI containing ".svg" with AndroidSVG.
 * Every other URI, and every SVG it can't render, goes to BaseImageDecoder. The SVG path reads
 * size and orientation from the stream, resets the stream, then parses the document and draws it
 * at its own size. It then applies the loader's scaling and the EXIF rotation or flip.
 */
package com.zalmefen.connect.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;

import java.io.IOException;
import java.io.InputStream;

public class SvgBitmapDecoder extends BaseImageDecoder {

    public SvgBitmapDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
        // This is a substring test, so "icon.svg?v=2" also matches. A null decodingInfo, or one
        // without a URI, goes straight to the parent.
        if (decodingInfo != null && decodingInfo.getImageUri() != null
                && decodingInfo.getImageUri().contains(".svg")) {

            Bitmap decodedBitmap = null;

            InputStream imageStream = getImageStream(decodingInfo);
            ImageFileInfo decodingResult;
            try {
                decodingResult = defineImageSizeAndRotation(imageStream, decodingInfo);
                // defineImageSizeAndRotation has read from the stream, so the stream is reset
                // before the SVG parser reads it from the start.
                imageStream = resetStream(imageStream, decodingInfo);

                SVG svg;

                try {
                    svg = SVG.getFromInputStream(imageStream);
                } catch (SVGParseException e) {
                    e.printStackTrace();
                    // A parse error leaves svg null, which leads to the error log and then to the
                    // parent decoder.
                    svg = null;
                }

                if (svg != null && svg.getDocumentWidth() >= 1 && svg.getDocumentHeight() >= 1) {

                    // Size is the document size cut to int, for example 120.7 becomes 120; a size
                    // below 1 is not rendered here and falls back to the parent decoder.
                    Bitmap bitmap = Bitmap.createBitmap(
                            (int) svg.getDocumentWidth(),
                            (int) svg.getDocumentHeight(),
                            Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(bitmap);
                    svg.renderToCanvas(canvas);

                    decodedBitmap = bitmap;
                }

            } finally {
                // Runs on every path, including when parsing or rendering throws.
                IoUtils.closeSilently(imageStream);
            }

            if (decodedBitmap == null) {
                L.e("Image can't be decoded [%s]", decodingInfo.getImageUri());
            } else {
                ExifInfo exifInfo = decodingResult.exif;
                decodedBitmap = considerExactScaleAndOrientatiton(decodedBitmap, decodingInfo, exifInfo.rotation, exifInfo.flipHorizontal);
            }

            if (decodedBitmap != null) {
                return decodedBitmap;
            }
        }

        // For an SVG that failed, the parent decoder opens the image stream again from the start.
        return super.decode(decodingInfo);
    }
}
