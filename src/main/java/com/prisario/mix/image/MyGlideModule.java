/*
 * Makes Glide load every GlideUrl as an InputStream through OkHttp, using the client held by the
 * shared HttpClientHolder instance. It does this by replacing Glide's default loader for that
 * model and data pair when Glide registers its components.
 */
package com.prisario.mix.image;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import d7.HttpClientHolder;

import java.io.InputStream;

public class MyGlideModule extends AppGlideModule {
    
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        //注册自定义的实现类
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(HttpClientHolder.getInstance().client));
    }
}
