/*
 * Fetches the files feed through PhotosApi and publishes each result into one LiveData shared by
 * every fetch. fetchFiles builds the API from RetrofitInstance, subscribes on the IO scheduler and
 * delivers on the main thread, posting each emitted FileAttachment, or null on error.
 * observeFileAttachment returns that same LiveData without starting a request. Subscriptions
 * collect in a CompositeDisposable that clear() empties.
 */
package com.mirivex.groupchat.ui.activities.photo.mvvm

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.mirivex.groupchat.api.PhotosApi
import com.mirivex.groupchat.network.RetrofitInstance
import com.mirivex.groupchat.ui.activities.photo.model.FileAttachment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class FilesRepository {

    /**
     * Returned by both public methods, so every caller sees the latest result of whichever fetch
     * posted last.
     */
    private val fileAttachLiveData = MutableLiveData<FileAttachment>()
    private var fileAttachObservable: Observable<FileAttachment>? = null
    private var compositeDisposable: CompositeDisposable? = null
    private var photosApi: PhotosApi? = null

    //Initialization Block
    init {
        this.compositeDisposable = CompositeDisposable()
    }

    fun observeFileAttachment(): MutableLiveData<FileAttachment> {
        return fileAttachLiveData
    }

    fun fetchFiles(context: Context, map: Map<String, String>): MutableLiveData<FileAttachment> {
        photosApi = RetrofitInstance(context).api?.create(PhotosApi::class.java)

        // Each call replaces this field and adds a new subscription without disposing earlier
        // ones, so overlapping fetches post their results in arrival order.
        fileAttachObservable = photosApi?.pullFilesFeed(map)!!

        //Observer Threads
        compositeDisposable?.add(
            fileAttachObservable!!.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<FileAttachment>() {
                    override fun onNext(fileAttachment: FileAttachment?) {
                        fileAttachLiveData.postValue(fileAttachment)
                    }

                    override fun onError(e: Throwable) {
                        // Observers must treat a null value as a failed fetch.
                        fileAttachLiveData.postValue(null)
                        Timber.e(e)
                    }

                    override fun onComplete() {
                        Timber.d("File Attachment Data Completed!!")
                    }

                })
        )

        return fileAttachLiveData
    }

    fun clear() {
        // clear disposes the current subscriptions but leaves the container usable, so fetchFiles
        // can be called again afterwards.
        compositeDisposable?.clear()
    }
}
