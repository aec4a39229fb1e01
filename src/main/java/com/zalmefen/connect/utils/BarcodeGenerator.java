/*
 * Encodes the text synchronously on the calling thread into a 600×180 Code 128 bit matrix, then
 * copies it pixel by pixel into a black-and-white bitmap. When encoding throws
 * IllegalArgumentException or NullPointerException, the listener receives null; otherwise it
 * receives the bitmap. In both cases the listener is called once per generate call.
 */
package com.zalmefen.connect.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

/**
 * Draws a text as a Code 128 barcode (ZXing) and hands the bitmap, or null when the text can't be
 * encoded, to the listener.
 */
public class BarcodeGenerator {

    private static final int WIDTH = 600;
    private static final int HEIGHT = 180;

    private final String code;
    private final BarcodeListener listener;

    public BarcodeGenerator(String code, BarcodeListener listener) {
        this.code = code;
        this.listener = listener;
    }

    public void generate() {
        Bitmap bitmap = null;
        try {
            BitMatrix matrix = new Code128Writer().encode(code, BarcodeFormat.CODE_128, WIDTH, HEIGHT);
            // The array is filled row by row: index = y * width + x. At width 600, pixel (5, 2)
            // lands at 1205.
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // RGB_565 has no alpha channel. That is enough here, because every pixel is opaque
            // black or white.
            bitmap = Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
        listener.onBarcodeGenerated(bitmap);
    }

    public interface BarcodeListener {
        void onBarcodeGenerated(Bitmap generatedBarcode);
    }
}
