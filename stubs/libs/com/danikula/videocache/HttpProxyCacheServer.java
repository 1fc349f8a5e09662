/*
 * Stands in for com.danikula.videocache.HttpProxyCacheServer of AndroidVideoCache (not served by
 * any registry): a small working replacement, called members only. It keeps whole copies of
 * http(s) media in the app's cache folder: getProxyUrl answers the cached file once a copy is
 * there, and otherwise the source URL itself (so it is played from its source) while a copy is
 * fetched in the background. Oldest files go first past the size or count limit.
 */
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private final File mCacheDir;
    private final long mMaxCacheSize;
    private final int mMaxCacheFilesCount;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Set<String> mFetching = new HashSet<>();

    private HttpProxyCacheServer(Builder builder) {
        mCacheDir = new File(builder.mContext.getCacheDir(), "video-cache");
        mMaxCacheSize = builder.mMaxCacheSize;
        mMaxCacheFilesCount = builder.mMaxCacheFilesCount;
    }

    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return file.getAbsolutePath();
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            synchronized (mFetching) {
                if (mFetching.add(url)) {
                    mExecutor.execute(() -> fetch(url, file));
                }
            }
        }
        // The library answers a local proxy URL that streams while caching; this answers the
        // source URL.
        return url;
    }

    private void fetch(String url, File file) {
        File part = new File(file.getPath() + ".download");
        try {
            mCacheDir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                connection.disconnect();
            }
            if (part.renameTo(file)) {
                trim();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            part.delete();
            synchronized (mFetching) {
                mFetching.remove(url);
            }
        }
    }

    private void trim() {
        File[] files = mCacheDir.listFiles((dir, name) -> !name.endsWith(".download"));
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        long size = 0;
        for (int i = 0; i < files.length; i++) {
            size += files[i].length();
            if (i >= mMaxCacheFilesCount || size > mMaxCacheSize) {
                files[i].delete();
            }
        }
    }

    private File cacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            // No extension on the name, unlike the library's default naming, which keeps the
            // URL's.
            return new File(mCacheDir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final Context mContext;
        private long mMaxCacheSize = 512 * 1024 * 1024;
        private int mMaxCacheFilesCount = Integer.MAX_VALUE;

        public Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public Builder maxCacheSize(long maxSize) {
            mMaxCacheSize = maxSize;
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            mMaxCacheFilesCount = count;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
