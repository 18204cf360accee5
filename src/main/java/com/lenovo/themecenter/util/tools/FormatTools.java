/*
 * Compresses the whole bitmap into an in-memory PNG byte array and wraps it in a stream, so the
 * full encoded image stays in memory and the stream holds nothing that needs closing.
 */
package com.lenovo.themecenter.util.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Converts between image formats.
 */
public class FormatTools {

    /**
     * Encodes the bitmap as PNG and gives the bytes as a stream.
     */
    public static InputStream Bitmap2InputStream(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
