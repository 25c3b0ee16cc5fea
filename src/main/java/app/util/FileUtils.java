/*
 * File helpers that delete a tree and copy one file through NIO channels, logging failures instead
 * of throwing.
 */
package app.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class FileUtils {
    public static boolean deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because delete() fails on a non-empty directory; only the
        // result for the top entry is returned.
        if (fileOrDirectory.isDirectory()) {
            for (String name : fileOrDirectory.list()) {
                deleteRecursive(new File(fileOrDirectory, name));
            }
        }

        return fileOrDirectory.delete();
    }

    public static boolean copyFile(File src, File dst) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            if (!dst.exists()) {
                // Creates only the immediate parent directory, not a chain of missing ancestors.
                dst.getParentFile().mkdir();
            }
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            // Copies from position 0 through the source's current size in one call.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            return true;
        } catch (Exception ex) {
            Log.e("FileUtils", ex.getMessage(), ex);
            return false;
        } finally {
            // Both channels are closed even after a failure, and either may still be null if
            // opening failed.
            closeQuietly(inChannel);
            closeQuietly(outChannel);
        }
    }

    public static void closeQuietly(FileChannel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (Exception ex) {
                Log.e("FileUtils", ex.getMessage(), ex);
            }
        }
    }
}
