/*
 * Retrofit GET to group_attachments_list.php with caller-supplied query parameters, parsing the
 * reply as a FileAttachment.
 */
package com.mirivex.groupchat.api

import com.mirivex.groupchat.ui.activities.photo.model.FileAttachment
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface PhotosApi {

    @GET("group_attachments_list.php")
    fun pullFilesFeed(@QueryMap map: Map<String, String>): Observable<FileAttachment>
}
