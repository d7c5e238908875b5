/*
 * Copies bytes into files while reporting progress as a whole-number percentage. The public copy
 * methods open the streams and hand them to the shared copy loop, which GZIP also uses. The loop
 * reads in 8192-byte blocks, stops at end of input or after max bytes, and calls the Progress
 * callback only when the percentage changes.
 */
package au.com.dalvetra.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Told the percentage of a copy done so far.
     */
    public interface Progress {
        void infoProgress(Integer percent);
    }

    public static void copyFile(byte[] data, File file) throws IOException {
        // FileOutputStream replaces an existing file rather than appending to it.
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(data);
        }
    }

    /**
     * Copies the stream into the file, telling the progress against size bytes. A null stream is
     * a missing source.
     */
    public static void copyFile(InputStream is, File file, Progress progress, int size) throws IOException {
        if (is == null)
            throw new FileNotFoundException(file.getName());
        // The parent folders are made first so FileOutputStream can create the file in a new
        // folder; a failed mkdirs shows up as the open's exception.
        File parent = file.getParentFile();
        if (parent != null)
            parent.mkdirs();
        // The caller's stream is closed here too, together with the output.
        try (InputStream in = is; OutputStream os = new FileOutputStream(file)) {
            // Long.MAX_VALUE as max means copy until end of input; size only scales the
            // percentage.
            copy(in, os, progress, size, Long.MAX_VALUE);
        }
    }

    /**
     * Copies the first bytes of a file into another; errors are told through the result.
     */
    public static boolean copyPiece(String from, String to, int bytes, Progress progress) {
        new File(to).getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream os = new FileOutputStream(to)) {
            // With max equal to bytes, a source shorter than bytes copies fewer and gives false.
            return copy(in, os, progress, bytes, bytes) == bytes;
        } catch (IOException e) {
            // Removes the partial output after an I/O error.
            new File(to).delete();
            return false;
        }
    }

    static long copy(InputStream in, OutputStream os, Progress progress, long size, long max) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int lastPercent = -1;
        int n;
        // Each read asks for at most the bytes still allowed, so the copy never exceeds max; the
        // done < max check also keeps the requested length above zero, so the loop ends only at
        // end of input or at max.
        while (done < max && (n = in.read(buffer, 0, (int) Math.min(buffer.length, max - done))) > 0) {
            os.write(buffer, 0, n);
            done += n;
            // Example: size 20000 with full 8192-byte reads gives 40, 81, then 100; a size of 0 or
            // less, as for an unknown length, gives 100 after the first block.
            int percent = size > 0 ? (int) (done * 100 / size) : 100;
            // Reporting only changed values keeps the listener from being called for every block
            // when the percentage has not moved.
            if (progress != null && percent != lastPercent) {
                progress.infoProgress(percent);
                lastPercent = percent;
            }
        }
        return done;
    }
}
