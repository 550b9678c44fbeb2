/*
 * Deletes files and whole directory trees, depth first.
 */
package com.library.io.file;

import java.io.File;

public class FileHelper {

    /** Deletes a file, or a directory with everything in it. False if something stayed. */
    public static boolean deleteRecursively(File file) {
        // A null or absent path counts as already deleted.
        if (file == null || !file.exists()) {
            return true;
        }
        // listFiles gives null for a plain file, so the loop only runs for directories. The
        // children's results are ignored; the final delete fails if any child stayed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
