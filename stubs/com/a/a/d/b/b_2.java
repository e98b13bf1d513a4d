package com.a.a.d.b;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Stub: the shrunk Glide DiskCacheStrategy the app was written against. SOURCE caches the source
 * data, Glide 4's DATA.
 */
public enum b_2 {
    SOURCE(DiskCacheStrategy.DATA);

    public final DiskCacheStrategy strategy;

    b_2(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }
}
