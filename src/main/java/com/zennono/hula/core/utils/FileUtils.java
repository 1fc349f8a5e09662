package com.zennono.hula.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File paths and names; the try* methods and copyFile give up quietly on failure.
 */
public class FileUtils {

    public static boolean exists(String path) {
        // null or empty gives false without building a File.
        return !StringUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Creates the directory at path, with its parents, if it is missing.
     */
    public static void ensureExists(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so a failed create goes unreported.
            dir.mkdirs();
        }
    }

    /**
     * The path of the directory holding the file.
     */
    public static String getFileDir(String path) {
        // null when the path has no parent part, e.g. "a.png".
        return new File(path).getParent();
    }

    /**
     * The name after the last '/', with its suffix, e.g. "a.png" for "http://host/x/a.png".
     */
    public static String getFileFullName(String path) {
        // With no '/' the whole path is returned. A query string stays part of the name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The name without directory or suffix, e.g. "a" for "/x/a.png".
     */
    public static String getFileShortName(String path) {
        String name = getFileFullName(path);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name such as ".nomedia" whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The suffix with its dot, e.g. ".png", or "" when the name has none.
     */
    public static String getFileSuffix(String path) {
        String name = getFileFullName(path);
        int dot = name.lastIndexOf('.');
        // Unlike in getFileShortName, a leading dot counts here: ".nomedia" is all suffix.
        return dot >= 0 ? name.substring(dot) : "";
    }

    /**
     * 0 when the file does not exist.
     */
    public static long getFileLength(String path) {
        // File.length also gives 0 for a missing file, so only null or empty paths need the check.
        return StringUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    /**
     * The file's UTF-8 text, or null when it cannot be read.
     */
    public static String getText(String path) {
        // A missing file throws FileNotFoundException, an IOException, so it also returns null.
        // The whole file is held in memory.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void copyFile(String from, String to) {
        // An existing target is overwritten. A failure part way through can leave part of the copy
        // behind.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void renameFile(String from, String to) {
        // The result is not checked.
        new File(from).renameTo(new File(to));
    }

    public static void tryDeleteFile(String path) {
        if (!StringUtils.isEmpty(path)) {
            tryDeleteFile(new File(path));
        }
    }

    public static void tryDeleteFile(File file) {
        file.delete();
    }

    public static void tryDeleteDirectory(String path) {
        if (!StringUtils.isEmpty(path)) {
            tryDeleteDirectory(new File(path));
        }
    }

    /**
     * Deletes the directory with everything in it.
     */
    public static void tryDeleteDirectory(File dir) {
        if (dir == null) {
            return;
        }
        // Children go first, since a non-empty directory cannot be deleted. listFiles is null for
        // a plain file, which is then simply deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                tryDeleteDirectory(file);
            }
        }
        dir.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
