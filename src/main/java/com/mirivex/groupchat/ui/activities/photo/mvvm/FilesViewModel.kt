/*
 * Passes fetch, observe and clear calls to its own FilesRepository, so all three act on that
 * repository's single LiveData and its subscriptions.
 */
package com.mirivex.groupchat.ui.activities.photo.mvvm

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mirivex.groupchat.ui.activities.photo.model.FileAttachment

class FilesViewModel : ViewModel() {

    /**
     * Public and mutable; assigning a new repository changes which LiveData the getters return.
     */
    var filesRepository: FilesRepository = FilesRepository()

    fun pullFilesAttachment(
        context: Context,
        map: Map<String, String>
    ): MutableLiveData<FileAttachment> {
        return filesRepository.fetchFiles(context, map)
    }

    fun getFileAttachObserve(): MutableLiveData<FileAttachment> {
        return filesRepository.observeFileAttachment()
    }

    fun clear() {
        filesRepository.clear()
    }
}
