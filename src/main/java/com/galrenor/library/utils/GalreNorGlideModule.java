package com.galrenor.library.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's compiler makes GlideApp from this module.
 */
@GlideModule
public final class GalreNorGlideModule extends AppGlideModule {
}
