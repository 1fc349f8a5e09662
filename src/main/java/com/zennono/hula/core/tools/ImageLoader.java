/*
 * Builds Glide bitmap requests for image views. Server images are addressed by joining
 * Server.getFileShowUrl(), a slash and the stored path, and getTBUrl can splice a size suffix in
 * before the extension. Local files, drawable resources and bundled assets are loaded through
 * their own URIs instead. The load methods differ mainly in the suffix, placeholder and error
 * drawables, cache rules, decode format, transition and listener they set before handing the
 * request to a BitmapImageViewTarget or a caller-supplied target. Almost every public method wraps
 * its Glide call in a catch that prints any exception and does not rethrow it, so a caller never
 * sees a failure while a request is being built or started.
 */
package com.zennono.hula.core.tools;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zennono.hula.core.R;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.simple.SimpleRequestListener;
import com.zennono.hula.core.simple.SimpleViewTarget;
import com.zennono.hula.core.utils.StringUtils;

import java.io.File;

public class ImageLoader {

    /**
     * Size suffixes of the form _WxH for getTaskId(uri, suffix). For example, loadSmall turns the
     * path photo.jpg into photo_64x64.jpg before the server base is prepended.
     */
    public static final String SUFFIX_64 = "_64x64";
    public static final String SUFFIX_128 = "_128x128";
    public static final String SUFFIX_256 = "_256x256";
    public static final String SUFFIX_320 = "_320x320";
    public static final String SUFFIX_360 = "_360x360";
    public static final String SUFFIX_420 = "_420x420";
    public static final String SUFFIX_480 = "_480x480";
    public static final String SUFFIX_512 = "_512x512";
    public static final String SUFFIX_540 = "_540x540";
    public static final String SUFFIX_560 = "_560x560";
    public static final String SUFFIX_600 = "_600x600";
    public static final String SUFFIX_640 = "_640x640";
    public static final String SUFFIX_680 = "_680x680";
    public static final String SUFFIX_720 = "_720x720";
    public static final String SUFFIX_750 = "_750x750";
    public static final String SUFFIX_780 = "_780x780";
    public static final String SUFFIX_800 = "_800x800";
    public static final String SUFFIX_840 = "_840x840";
    public static final String SUFFIX_960 = "_960x960";
    public static final String SUFFIX_1024 = "_1024x1024";

    /**
     * Boxing resId into an Integer selects Glide's resource-id load overload, so the id is
     * resolved as a drawable of the context. dontAnimate keeps the decoded result static.
     */
    public static void loadRes(Context context, int resId, ImageView targetView) {
        try {
            GlideApp.with(context)
                    .asBitmap()
                    .dontAnimate()
                    .load(Integer.valueOf(resId))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used instead of a network request whenever an avatar path is empty, as in loadAvatar and
     * loadRankingUser.
     */
    public static void loadDefaultAvatar(Context context, ImageView targetView) {
        loadRes(context, R.drawable.icon_default_avatar, targetView);
    }

    public static void loadDefaultImage(Context context, ImageView targetView) {
        loadRes(context, R.drawable.default_image_holder, targetView);
    }

    public static void loadPlaceHolder(Context context, ImageView targetView) {
        loadRes(context, R.drawable.default_place_holder, targetView);
    }

    public static void loadFlag(Context context, String geo, ImageView targetView) {
        loadAssets(context, "flags/flag_" + geo + ".png", targetView);
    }

    /**
     * Builds the full URL for a stored path with no size suffix. When StringUtils.isEmpty reports
     * the path empty it returns null, and Glide treats a null model as an immediate failure that
     * shows the request's error drawable. Otherwise the result is the file-show base, a slash and
     * the path.
     */
    public static String getTaskId(String uri) {
        if (StringUtils.isEmpty(uri)) {
            return null;
        }
        return Server.getFileShowUrl() + "/" + uri;
    }

    /**
     * Unlike the one-argument form, this one has no empty check of its own. loadAvatar,
     * loadRankingUser and loadRankingRoom test the path themselves before calling it.
     */
    public static String getTaskId(String uri, String suffix) {
        return Server.getFileShowUrl() + "/" + getTBUrl(uri, suffix);
    }

    // Inserts the size suffix before the file extension
    private static String getTBUrl(String url, String suffix) {
        if (url == null) {
            return null;
        }
        if (suffix == null) {
            return url;
        }
        // lastIndexOf finds the final dot, so "img/a.b.jpg" with "_64x64" becomes
        // "img/a.b_64x64.jpg". A path with no dot, or a null suffix, comes back unchanged, and a
        // null url gives null.
        int dotPtr = url.lastIndexOf(".");
        if (dotPtr < 0) {
            return url;
        }
        return new StringBuilder(url).insert(dotPtr, suffix).toString();
    }

    /**
     * loadSmall, loadNormal and loadMedium are fixed-size shorthands for loadAvatar with the 64,
     * 128 and 256 suffixes.
     */
    public static void loadSmall(Context context, String uri, ImageView targetView) {
        loadAvatar(context, uri, SUFFIX_64, targetView);
    }

    public static void loadNormal(Context context, String uri, ImageView targetView) {
        loadAvatar(context, uri, SUFFIX_128, targetView);
    }

    public static void loadMedium(Context context, String uri, ImageView targetView) {
        loadAvatar(context, uri, SUFFIX_256, targetView);
    }

    /**
     * An empty path skips the network and shows the bundled default avatar directly. For other
     * paths, sAvatarOptions makes the same avatar the placeholder and the error image and caches
     * all disk data. A missing or failing image therefore also ends on the default avatar.
     */
    public static void loadAvatar(Context context, String uri, String suffix, ImageView targetView) {
        try {
            if (StringUtils.isEmpty(uri)) {
                loadDefaultAvatar(context, targetView);
            } else {
                GlideApp.with(context)
                        .asBitmap()
                        .dontAnimate()
                        .apply(sAvatarOptions)
                        .load(getTaskId(uri, suffix))
                        .into(new BitmapImageViewTarget(targetView));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadLocal(Context context, String filePath, ImageView targetView) {
        try {
            GlideApp.with(context)
                    .asBitmap()
                    .dontAnimate()
                    .load(Uri.fromFile(new File(filePath)))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same file load, but the listener hears of success or failure before the bitmap reaches the
     * view. Under Glide's RequestListener contract, returning true from it stops the target from
     * being updated.
     */
    public static void loadLocal(Context context, String filePath, ImageView targetView, SimpleRequestListener listener) {
        try {
            GlideApp.with(context)
                    .asBitmap()
                    .dontAnimate()
                    .load(Uri.fromFile(new File(filePath)))
                    .listener(listener)
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //******** ranking ********

    public static void loadRankingUser(Context context, String uri, String suffix, ImageView targetView) {
        try {
            // An empty path shows the default avatar at once, while a path that fails to load ends
            // on the generic image holder. The error drawable here differs from the avatar.
            if (StringUtils.isEmpty(uri)) {
                loadDefaultAvatar(context, targetView);
            } else {
                GlideApp.with(context)
                        .asBitmap()
                        .dontAnimate()
                        .error(R.drawable.default_image_holder)
                        .load(getTaskId(uri, suffix))
                        .into(new BitmapImageViewTarget(targetView));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadRankingRoom(Context context, String uri, String suffix, ImageView targetView) {
        try {
            // Rooms get the generic image holder both when the path is empty and when the load
            // fails.
            if (StringUtils.isEmpty(uri)) {
                loadDefaultImage(context, targetView);
            } else {
                GlideApp.with(context)
                        .asBitmap()
                        .dontAnimate()
                        .error(R.drawable.default_image_holder)
                        .load(getTaskId(uri, suffix))
                        .into(new BitmapImageViewTarget(targetView));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //********** home **********

    public static void loadHomeAlbum(Context context, String uri, ImageView targetView) {
        try {
            // Always requests the 256 variant of the path, with the image holder as the error
            // image and no placeholder.
            GlideApp.with(context)
                    .asBitmap()
                    .dontAnimate()
                    .error(R.drawable.default_image_holder)
                    .load(getTaskId(uri, SUFFIX_256))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadHomeGift(Context context, String uri, ImageView targetView) {
        // Gifts use the 128 variant and set no placeholder or error drawable.
        try {
            GlideApp.with(context)
                    .asBitmap()
                    .dontAnimate()
                    .load(getTaskId(uri, SUFFIX_128))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadHomeGame(Context context, String uri, ImageView targetView) {
        // Same request as loadHomeGift but with the 256 variant.
        try {
            GlideApp.with(context)
                    .asBitmap()
                    .dontAnimate()
                    .load(getTaskId(uri, SUFFIX_256))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //********** theme **********

    public static void loadLiveTheme(Context context, String uri, String suffix, ImageView targetView) {
        try {
            // Decodes with DecodeFormat.DEFAULT and the caller's suffix. The resource-id overload
            // further down prefers ARGB_8888 and loads the unsuffixed path instead.
            GlideApp.with(context)
                    .asBitmap()
                    .format(DecodeFormat.DEFAULT)
                    .load(getTaskId(uri, suffix))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //********** topic **********

    public static void loadTopic(Context context, String uri, String suffix, ImageView targetView) {
        try {
            // Cross-fades the bitmap in over the place holder, which also stays in place if the
            // load fails.
            GlideApp.with(context)
                    .asBitmap()
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.default_place_holder)
                    .error(R.drawable.default_place_holder)
                    .load(getTaskId(uri, suffix))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //********** moment **********

    public static void loadMoment(Context context, String uri, String suffix, ImageView targetView) {
        try {
            // Builds the same request as loadTopic: a cross-fade, with the place holder as both
            // placeholder and error image.
            GlideApp.with(context)
                    .asBitmap()
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.default_place_holder)
                    .error(R.drawable.default_place_holder)
                    .load(getTaskId(uri, suffix))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //********** display **********

    public static void loadDisplaySurface(Context context, String uri, String suffix, ImageView targetView, SimpleRequestListener listener) {
        try {
            // onlyRetrieveFromCache makes the request fail instead of downloading when the
            // suffixed URL is not already in Glide's memory or disk cache, and the listener then
            // gets onLoadFailed. disallowHardwareConfig keeps the bitmap out of
            // Bitmap.Config.HARDWARE, so software code can read or draw its pixels.
            GlideApp.with(context)
                    .asBitmap()
                    .onlyRetrieveFromCache(true)
                    .disallowHardwareConfig()
                    .dontAnimate()
                    .load(getTaskId(uri, suffix))
                    .listener(listener)
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadDisplayThumbnail(Context context, String uri, String suffix, ImageView targetView) {
        try {
            // Cache-only software bitmap like loadDisplaySurface, but with no listener, so a cache
            // miss reaches no caller. It also omits dontAnimate.
            GlideApp.with(context)
                    .asBitmap()
                    .onlyRetrieveFromCache(true)
                    .disallowHardwareConfig()
                    .load(getTaskId(uri, suffix))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadDisplayArtwork(Context context, String uri, SimpleViewTarget target) {
        try {
            // Loads the full unsuffixed path into a caller-supplied SimpleViewTarget, which
            // decides what to do with the bitmap. An empty uri gives a null model, so the target
            // receives a failure rather than a bitmap.
            GlideApp.with(context)
                    .asBitmap()
                    .load(getTaskId(uri))
                    .into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //********** topic **********

    public static void loadTopicBanner(Context context, String uri, ImageView targetView) {
        try {
            // Banners use the largest suffix, 1024, and show the place holder only when the load
            // fails.
            GlideApp.with(context)
                    .asBitmap()
                    .error(R.drawable.default_place_holder)
                    .load(getTaskId(uri, SUFFIX_1024))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //********** live public **********

    public static void loadLiveMsgImage(Context context, String uri, ImageView targetView) {
        try {
            // Live messages load the 256 variant and fall back to the image holder on failure.
            GlideApp.with(context)
                    .asBitmap()
                    .error(R.drawable.default_image_holder)
                    .load(getTaskId(uri, SUFFIX_256))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadChatLiveRoom(Context context, String uri, String suffix, ImageView targetView) {
        try {
            // Plain bitmap load with the caller's suffix and no placeholder or error drawable.
            GlideApp.with(context)
                    .asBitmap()
                    .load(getTaskId(uri, suffix))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //********** theme **********

    public static void loadLiveTheme(Context context, String uri, int resId, ImageView targetView) {
        try {
            // With an empty path, getTaskId returns null and Glide fails at once, so the caller's
            // resId appears as the error image. That is the same drawable used as the placeholder.
            // Otherwise the full path loads with no suffix, preferring ARGB_8888.
            GlideApp.with(context)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .load(getTaskId(uri))
                    .placeholder(resId)
                    .error(resId)
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadGameCover(Context context, String uri, String suffix, ImageView targetView) {
        try {
            // PREFER_ARGB_8888 asks for four bytes per pixel with an alpha channel rather than
            // leaving the choice to Glide's default.
            GlideApp.with(context)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .load(getTaskId(uri, suffix))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //********** chat **********

    public static void loadChatImage(Context context, String uri, ImageView targetView) {
        try {
            // Differs from loadChatRecordImage only in its error drawable: the image holder here,
            // the place holder there.
            GlideApp.with(context)
                    .asBitmap()
                    .error(R.drawable.default_image_holder)
                    .load(getTaskId(uri, SUFFIX_256))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadChatRecordImage(Context context, String uri, ImageView targetView) {
        try {
            // Same 256 variant as loadChatImage, with the place holder shown on failure.
            GlideApp.with(context)
                    .asBitmap()
                    .error(R.drawable.default_place_holder)
                    .load(getTaskId(uri, SUFFIX_256))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadGalleryImage(Context context, String uri, RequestOptions options, ImageView targetView) {
        // Passes uri to Glide as it is, without the server base or a suffix. The value must
        // already be a URL, path or URI string Glide can load, and the caller's options supply any
        // placeholder, cache or size rules.
        try {
            GlideApp.with(context)
                    .asBitmap()
                    .apply(options)
                    .load(uri)
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadGameIcon(Context context, String uri, String suffix, ImageView targetView) {
        try {
            // Plain bitmap load with the caller's suffix and no drawables.
            GlideApp.with(context)
                    .asBitmap()
                    .load(getTaskId(uri, suffix))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //********** barrage notice **********

    public static void loadBarrageImage(Context context, String uri, String suffix, ImageView targetView) {
        try {
            // Shows the image holder while loading but sets no error image.
            GlideApp.with(context)
                    .asBitmap()
                    .placeholder(R.drawable.default_image_holder)
                    .load(getTaskId(uri, suffix))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //*****************************************************************************************
    //************************************* general *******************************************
    //*****************************************************************************************

    public static void clear(Context context, View view) {
        try {
            // Cancels any request Glide holds for the view and releases its resources, so a reused
            // view does not later receive an image from an older request.
            GlideApp.with(context).clear(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pauseRequests(Context context) {
        try {
            // Pauses loads of the context's request manager until resumeRequests is called with a
            // context that maps to the same manager.
            GlideApp.with(context).pauseRequests();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resumeRequests(Context context) {
        try {
            // Restarts requests paused by pauseRequests on the same manager.
            GlideApp.with(context).resumeRequests();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    private static RequestOptions sDefaultOptions = RequestOptions.placeholderOf(R.drawable.default_place_holder)
            .error(R.drawable.default_place_holder)
            .diskCacheStrategy(DiskCacheStrategy.ALL);

    @Deprecated
    private static RequestOptions sImageOptions = RequestOptions.placeholderOf(R.drawable.default_image_holder)
            .error(R.drawable.default_image_holder)
            .diskCacheStrategy(DiskCacheStrategy.ALL);

    /**
     * Static, so it is built when the class initializes, before any load method can run, even
     * though it is declared below them.
     */
    private static RequestOptions sAvatarOptions = RequestOptions.placeholderOf(R.drawable.icon_default_avatar)
            .error(R.drawable.icon_default_avatar)
            .diskCacheStrategy(DiskCacheStrategy.ALL);

    @Deprecated
    private static RequestOptions sSkipCacheOptions = RequestOptions.skipMemoryCacheOf(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE);

    public static void trimMemory(Context context, int level) {
        try {
            // Forwards a ComponentCallbacks2 trim level, and Glide shrinks its memory cache and
            // bitmap pool to match.
            GlideApp.get(context).trimMemory(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearMemory(Context context) {
        try {
            // Glide requires this call on the main thread. From another thread it throws, and the
            // catch only prints that.
            GlideApp.get(context).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadZoomImage(Context context, String filePath, ImageView targetView) {
        try {
            // Local file load through sSkipCacheOptions, so a file rewritten at the same path
            // shows its current contents.
            GlideApp.with(context)
                    .asBitmap()
                    .load(Uri.fromFile(new File(filePath)))
                    .apply(sSkipCacheOptions)
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadAlbum(Context context, String uri, ImageView targetView) {
        try {
            // Cross-fades in the 256 variant and sets no placeholder or error drawable.
            GlideApp.with(context)
                    .asBitmap()
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .load(getTaskId(uri, SUFFIX_256))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadBanner(Context context, String uri, String suffix, ImageView targetView) {
        try {
            // Plain bitmap load with the caller's suffix.
            GlideApp.with(context)
                    .asBitmap()
                    .load(getTaskId(uri, suffix))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadDynamic(Context context, String uri, String suffix, ImageView targetView) {
        try {
            // Cross-fade combined with sDefaultOptions, so the place holder covers both the
            // loading and the failure cases.
            GlideApp.with(context)
                    .asBitmap()
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .apply(sDefaultOptions)
                    .load(getTaskId(uri, suffix))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImage(Context context, String uri, String suffix, ImageView targetView) {
        try {
            // Applies sImageOptions, so the image holder covers both the loading and the failure
            // cases.
            GlideApp.with(context)
                    .asBitmap()
                    .apply(sImageOptions)
                    .load(getTaskId(uri, suffix))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadGifIcon(Context context, String name, ImageView targetView) {
        try {
            // asBitmap decodes the asset as a single still bitmap, so an animated file shows no
            // motion here. loadGif keeps the animation.
            GlideApp.with(context)
                    .asBitmap()
                    .load("file:///android_asset/" + name)
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadGif(Context context, String name, ImageView targetView) {
        try {
            // asGif keeps the animation, and into(targetView) lets Glide pick its own target for
            // the GIF. RESOURCE disk caching stores the decoded result rather than the asset
            // bytes.
            GlideApp.with(context)
                    .asGif()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .load("file:///android_asset/" + name)
                    .error(R.drawable.default_place_holder)
                    .into(targetView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadCover(Context context, String uri, String suffix, ImageView targetView) {
        try {
            // Combines a cross-fade transition with full disk caching and dontAnimate.
            GlideApp.with(context)
                    .asBitmap()
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .load(getTaskId(uri, suffix))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadLive(Context context, String uri, String suffix, ImageView targetView) {
        // Delegates to loadImage, so live images share its options exactly.
        loadImage(context, uri, suffix, targetView);
    }

    public static void load(Context context, String uri, String suffix, ImageView targetView) {
        try {
            // Minimal server load: only the suffixed URL and a bitmap target, with no drawables or
            // listener.
            GlideApp.with(context)
                    .asBitmap()
                    .load(getTaskId(uri, suffix))
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void load(Context context, String uri, String suffix, ImageView targetView, SimpleRequestListener listener) {
        try {
            // Same minimal load, with the listener told of the result before the view is updated.
            GlideApp.with(context)
                    .asBitmap()
                    .load(getTaskId(uri, suffix))
                    .listener(listener)
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static RequestBuilder<?> preload(Activity activity, String uri, RequestOptions options) {
        // Returns an unstarted builder for the caller to finish, for example with preload() or
        // into(). uri is used as it is, and the result is null if building threw.
        RequestBuilder<?> builder = null;
        try {
            builder = GlideApp.with(activity)
                    .asBitmap()
                    .apply(options)
                    .load(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    public static void loadAssets(Context context, String name, ImageView targetView) {
        try {
            GlideApp.with(context)
                    .asBitmap()
                    .load("file:///android_asset/" + name)
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadTarget(Context context, String uri, String suffix, SimpleViewTarget target) {
        try {
            // Cross-fades the suffixed image into a caller-supplied SimpleViewTarget rather than
            // an ImageView.
            GlideApp.with(context)
                    .asBitmap()
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .load(getTaskId(uri, suffix))
                    .into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadArtwork(Context context, String uri, ImageView targetView, SimpleRequestListener listener) {
        try {
            // Loads the unsuffixed path, skipping the memory cache and keeping only decoded
            // results on disk, then cross-fades it in after the listener has seen the outcome.
            GlideApp.with(context)
                    .asBitmap()
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(getTaskId(uri))
                    .listener(listener)
                    .into(new BitmapImageViewTarget(targetView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
