/*
 * Unpacks a gzip file into a plain file through the FileUtils copy loop, reading to the end of the
 * compressed stream.
 */
package au.com.dalvetra.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public class GZIP {

    /**
     * Decompresses a gzip file, telling the progress against size uncompressed bytes.
     */
    public static void decompressToFile(File from, File to, FileUtils.Progress progress, long size) throws IOException {
        try (InputStream in = new GZIPInputStream(new FileInputStream(from)); OutputStream os = new FileOutputStream(to)) {
            FileUtils.copy(in, os, progress, size, Long.MAX_VALUE);
        } catch (IOException e) {
            // Both streams are already closed when the catch runs; deleting the half-written
            // output before rethrowing means a failed unpack leaves no file.
            to.delete();
            throw e;
        }
    }
}
