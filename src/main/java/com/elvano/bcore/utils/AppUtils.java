/*
 * Reads an asset through a 4 KB buffer into memory and decodes it as UTF-8, closing the stream on
 * every path. ConfigHandler relies on the null answer for a missing asset to fall back to an empty
 * configuration.
 */
package com.elvano.bcore.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppUtils {

    /**
     * Returns the whole asset as UTF-8 text, or null when it cannot be read.
     */
    public static String readFileToString(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
