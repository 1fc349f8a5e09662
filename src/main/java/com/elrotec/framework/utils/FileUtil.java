package com.elrotec.framework.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public interface MoveListener {
        /**
         * completely is true when the file is at its target and gone from its source.
         */
        void onMove(boolean completely);
    }

    public interface FileNameMatchRule {
        boolean match(String fileName);
    }

    /**
     * Moves the file on a background thread and tells the listener there. Where a rename cannot
     * do it, the copy is written under a temporary name and renamed when complete, so the target
     * name never holds half a file.
     */
    public static void safeAsyncMove(final File src, final File dst, final MoveListener listener) {
        ThreadUtil.runOnNewBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // A rename fails, for example, when the two paths are on different file systems;
                // the copy below handles that case.
                boolean moved = src.renameTo(dst);
                if (!moved) {
                    File temp = new File(dst.getPath() + ".tmp");
                    // The && chain stops at the first failure. A failed copy never renames, and
                    // src is deleted only after dst holds the whole copy. If src cannot be
                    // deleted, moved is false even though dst exists.
                    moved = copyFile(src, temp) && temp.renameTo(dst) && src.delete();
                    // After a successful rename the temporary file is already gone, so this only
                    // removes a partial copy.
                    temp.delete();
                }
                if (listener != null) {
                    // Runs on the background thread, not the main thread.
                    listener.onMove(moved);
                }
            }
        });
    }

    /**
     * Deletes each file and folder in dir whose name starts with prefix.
     */
    public static void deleteFilesWithPrefix(File dir, final String prefix) {
        deleteFilesWithRule(dir, new FileNameMatchRule() {
            @Override
            public boolean match(String fileName) {
                return fileName.startsWith(prefix);
            }
        });
    }

    /**
     * Deletes each file and folder in dir whose name the rule matches.
     */
    public static void deleteFilesWithRule(File dir, FileNameMatchRule rule) {
        // null when dir is not a directory or cannot be listed; then nothing is deleted.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (rule.match(file.getName())) {
                // A matching folder is deleted with everything in it.
                delete(file);
            }
        }
    }

    /**
     * Leaves the file readable by its owner only.
     */
    public static void removeFileOtherReadPermission(String dir, String fileName) {
        File file = new File(dir, fileName);
        if (file.exists()) {
            // The first call takes read away from everyone, owner included, and the second gives
            // it back to the owner only. In the other order the owner would end up unable to read.
            file.setReadable(false, false);
            file.setReadable(true, true);
        }
    }

    /**
     * Closes neither stream; the caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        output.flush();
    }

    public static void safeCloseStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            // nothing left to do with a stream that fails to close
        }
    }

    public static void makeSureFullDirExisted(File dir) {
        if (!dir.isDirectory()) {
            // Creates missing parent folders too.
            dir.mkdirs();
        }
    }

    private static boolean copyFile(File src, File dst) {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(src);
            output = new FileOutputStream(dst);
            copyStream(input, output);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed on success and on failure alike.
            safeCloseStream(input);
            safeCloseStream(output);
        }
    }

    private static void delete(File file) {
        // Children go first because a folder that is not empty cannot be deleted. For a plain
        // file, listFiles answers null.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private FileUtil() {
    }
}
