package com.zennono.hula.core.tools;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: Glide's annotation processor generates GlideApp, GlideRequest and
 * GlideOptions in this package from it. Modules are not read from the manifest.
 */
@GlideModule
public final class HulaGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false skips Glide's scan of manifest meta-data for modules.
        return false;
    }
}
