/*
 * Retrofit GET to delete_account.php with caller-supplied query parameters, parsing the reply as a
 * Group.
 */
package com.mirivex.groupchat.api

import com.mirivex.groupchat.mvp.data.Group
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface GroupApi {
    @GET("delete_account.php")
    fun getDeleteAccount(@QueryMap params: Map<String, String>): Observable<Group>
}
