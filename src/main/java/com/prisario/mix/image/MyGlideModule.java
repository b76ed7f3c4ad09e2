package com.prisario.mix.image;

import android.content.Context;

import com.bumptech.glide.c_2;
import com.bumptech.glide.integration.okhttp3.b_2;
import com.bumptech.glide.k_2;

import d7.HttpClientHolder;
import g3.BaseGlideModule;

/**
 * Registers one component built from the client held by HttpClientHolder, so image loading uses
 * that client.
 */
public class MyGlideModule extends BaseGlideModule{
    
    @Override
    public void registerComponents(Context context, c_2 glide, k_2 registry) {
        //注册自定义的实现类
        registry.l(new b_2.a_2(HttpClientHolder.getInstance().client));
    }
}
