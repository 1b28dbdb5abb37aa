package com.mirivex.groupchat.network;

import android.content.Context;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.talredex.Mirivex.FeedDownloader.NetworkAdapter;
import com.talredex.Mirivex.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the groups backend (baseGroupsFeedUrl + groupsfeedVersion), with Rx calls and Gson
 * replies. No response cache: these lists change with every upload.
 */
public class RetrofitInstance {

    private final Retrofit api;

    public RetrofitInstance(Context context) {
        api = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.baseGroupsFeedUrl) + context.getString(R.string.groupsfeedVersion) + "/")
                .client(NetworkAdapter.getOkHttpClient(context, 0))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public Retrofit getApi() {
        return api;
    }
}
