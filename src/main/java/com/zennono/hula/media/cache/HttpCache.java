/*
 * Lazily builds one process-wide HttpProxyCacheServer and turns a remote URL into a local proxy
 * URL through it, so reads pass through a disk cache capped at 1 GiB and 100 files.
 */
package com.zennono.hula.media.cache;

import com.danikula.videocache.HttpProxyCacheServer;
import com.zennono.hula.core.App;

public class HttpCache {

    private static HttpProxyCacheServer mProxy;

    public static String getPath(String url) {
        // getProxyUrl hands back the address to open in place of url, creating the proxy on first
        // use.
        return HttpCache.getProxy().getProxyUrl(url);
    }

    public static HttpProxyCacheServer getProxy() {
        if (mProxy == null) {
            mProxy = newProxy();
        }
        return mProxy;
    }

    private static HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(App.getContext())
                // 最大上限1G
                .maxCacheSize(1024 * 1024 * 1024)
                .maxCacheFilesCount(100).build();
    }
}
