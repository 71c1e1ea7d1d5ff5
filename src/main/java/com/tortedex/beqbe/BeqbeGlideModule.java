/*
 * Declares the app's Glide module, which adds no configuration of its own.
 */
package com.tortedex.beqbe;

import com.bumptech.glide.module.AppGlideModule;

public class BeqbeGlideModule extends AppGlideModule {
}
