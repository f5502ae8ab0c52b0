package com.weldemex.eslive;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes the glide compiler generate GlideApp for this package.
 */
@GlideModule
public final class LiveGlideModule extends AppGlideModule {
}
