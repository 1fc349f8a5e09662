/*
 * Reads the app's bundled assets through the given Context's AssetManager: listing a folder,
 * checking whether a name appears in that listing, and reading one file as a string. exists builds
 * on getArray, so a listing failure simply yields false. Errors are printed rather than thrown, so
 * callers get null, false or an empty string instead of an exception.
 */
package com.zennono.hula.core.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtils {

    /**
     * Matches only direct entries of filePathInAssets, comparing fileName against each bare name
     * that the listing returns.
     */
    public static boolean exists(Context context, String filePathInAssets, String fileName) {
        String[] list = getArray(context, filePathInAssets);
        if (list != null) {
            for (String l : list) {
                if (StringUtils.equals(l, fileName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String[] getArray(Context context, String filePathInAssets) {
        AssetManager am = context.getAssets();
        try {
            return am.list(filePathInAssets);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when listing throws IOException.
        return null;
    }

    public static String getText(Context context, String filePathInAssets) {
        BufferedReader in = null;
        StringBuilder buffer = new StringBuilder();
        try {
            InputStream is;
            is = context.getAssets().open(filePathInAssets);
            InputStreamReader inputreader = new InputStreamReader(is);
            in = new BufferedReader(inputreader);
            String line;
            // readLine strips line terminators and they are not re-added, so multi-line text comes
            // back joined with no separators. If a read fails partway, the text read so far is
            // still returned.
            while ((line = in.readLine()) != null)
                buffer.append(line);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer.toString();
    }

}
