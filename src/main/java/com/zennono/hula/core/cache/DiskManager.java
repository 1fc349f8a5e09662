package com.zennono.hula.core.cache;

import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Text by key in files under one directory, one file per key (named by the key's MD5). When the
 * files pass the size given to init, the least recently used are deleted. Before init, or when
 * init got no directory, nothing is kept. A null value is kept as an empty entry: contains is
 * true and get gives null.
 */
public class DiskManager {

    private static File sDir;
    private static long sMaxSize;

    public static synchronized void init(File dir, int maxSize) {
        sDir = dir;
        // Bytes, compared with the summed lengths of the files in the directory.
        sMaxSize = maxSize;
    }

    public static synchronized boolean contains(String key) {
        return sDir != null && getFile(key).exists();
    }

    public static synchronized String get(String key) {
        if (sDir == null) {
            return null;
        }
        File file = getFile(key);
        String text = FileUtils.getText(file.getPath());
        if (text != null) {
            // Reading counts as use: the fresh time moves the file to the back of the trim order.
            file.setLastModified(System.currentTimeMillis());
        }
        // An empty file stands for a stored null, so an empty string and null both read back as
        // null.
        return StringUtils.isEmpty(text) ? null : text;
    }

    public static synchronized void put(String key, String value) {
        if (sDir == null) {
            return;
        }
        // FileOutputStream truncates, so a shorter value fully replaces the old one; a null value
        // leaves an empty file.
        try (OutputStream out = new FileOutputStream(getFile(key))) {
            if (value != null) {
                out.write(value.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The new file is newest and goes last, but it is still deleted when it alone passes the
        // limit.
        trim();
    }

    private static void trim() {
        // Every file in the directory counts toward the size, not only those written by put.
        File[] files = sDir.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; size > sMaxSize && i < files.length; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    private static File getFile(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // %032x pads the 128-bit digest to 32 hex digits, so leading zero bytes do not shorten
            // the name.
            return new File(sDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a digest every Java platform must provide, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
