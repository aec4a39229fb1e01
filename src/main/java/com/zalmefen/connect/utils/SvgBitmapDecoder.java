package com.zalmefen.connect.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes SVG sources itself and hands every other source, or a failed SVG, to the parent decoder.
 */
public class SvgBitmapDecoder extends u2.a_2 {

    public SvgBitmapDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    public Bitmap a(u2.c_2 decodingInfo) throws IOException {
        // The match is a substring check, so a path like "x.svg?v=2" also takes this route.
        if (decodingInfo != null && decodingInfo.g() != null
                && decodingInfo.g().contains(".svg")) {

            Bitmap decodedBitmap = null;

            // The finally block below runs even when parsing or rendering throws.
            InputStream imageStream = f(decodingInfo);
            u2.a_2.b_2 decodingResult;
            try {
                decodingResult = e(imageStream, decodingInfo);
                imageStream = h(imageStream, decodingInfo);

                SVG svg;

                try {
                    svg = SVG.getFromInputStream(imageStream);
                } catch (SVGParseException e) {
                    e.printStackTrace();
                    svg = null;
                }

                if (svg != null) {

                    // Size is the document size cut to int, for example 120.7 becomes 120; a size
                    // that ends up as 0 makes createBitmap throw.
                    Bitmap bitmap = Bitmap.createBitmap(
                            (int) svg.getDocumentWidth(),
                            (int) svg.getDocumentHeight(),
                            Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(bitmap);
                    svg.renderToCanvas(canvas);

                    decodedBitmap = bitmap;
                }

            } finally {
                z2.b_2.a(imageStream);
            }

            // Failed SVGs are logged here and then fall through to the parent decoder below.
            if (decodedBitmap == null) {
                z2.c_2.b("Image can't be decoded [%s]", decodingInfo.g());
            } else {
                u2.a_2.a_3 exifInfo = decodingResult.b;
                decodedBitmap = c(decodedBitmap, decodingInfo, exifInfo.a, exifInfo.b);
            }

            if (decodedBitmap != null) {
                return decodedBitmap;
            }
        }

        return super.a(decodingInfo);
    }
}
