package com.mirivex.groupchat.mvp.repository;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Plain GET of a whole feed URL; the body comes back as text.
 */
public interface NetworkApi {

    @GET
    Observable<String> pullData(@Url String url);
}
