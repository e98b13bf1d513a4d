package com.a.a;

import android.content.Context;
import android.widget.ImageView;

import com.a.a.d.b.b_2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Stub: the shrunk Glide entry and request builder the app was written against. Each call hands on
 * to Glide 4: a(Context) with, a(Integer) load, l() asGif, a(b_2) diskCacheStrategy, d()
 * dontTransform, e() no cross-fade, a(ImageView) into.
 */
public class g_2 {

    private final RequestManager manager;
    private Integer resourceId;
    private RequestBuilder<?> request;

    private g_2(RequestManager manager) {
        this.manager = manager;
    }

    public static g_2 a(Context context) {
        return new g_2(Glide.with(context));
    }

    public g_2 a(Integer resourceId) {
        this.resourceId = resourceId;
        request = manager.load(resourceId);
        return this;
    }

    public g_2 l() {
        request = manager.asGif().load(resourceId);
        return this;
    }

    public g_2 a(b_2 strategy) {
        request = request.diskCacheStrategy(strategy.strategy);
        return this;
    }

    public g_2 d() {
        request = request.dontTransform();
        return this;
    }

    /** Glide 4 cross-fades nothing unless asked; its dontAnimate() would stop the GIF itself. */
    public g_2 e() {
        return this;
    }

    public void a(ImageView view) {
        request.into(view);
    }
}
