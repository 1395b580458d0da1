/*
 * Reads and writes files by name in the app's private files directory, which getFile resolves
 * through the application context. One method decodes a stored image into a Bitmap; the other
 * copies a stream into a file.
 */
package us.elrotro.conferenceapp2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import us.elrotro.conferenceapp2.HomeApplication;

public class FileUtils {

    // null when the file (in the app's files dir) is absent
    public static Bitmap getBitmapFromFile(String name, int sampleSize, int bitsPerPixel) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 decodes every second pixel in each direction, a quarter of the pixels
        // in all; values of 1 or below decode at full size.
        options.inSampleSize = sampleSize;
        // 32 selects 4 bytes per pixel with alpha; any other value selects 2-byte RGB_565, which
        // has no transparency.
        options.inPreferredConfig = (bitsPerPixel == 32) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(getFile(name).getPath(), options);
    }

    public static boolean saveFile(String name, InputStream in) {
        try {
            // Creates the file or truncates an existing one. out is closed in the finally even
            // when a read fails, and any IOException returns false, possibly leaving a partial
            // file.
            OutputStream out = new FileOutputStream(getFile(name));
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static File getFile(String name) {
        return new File(HomeApplication.getContext().getFilesDir(), name);
    }
}
