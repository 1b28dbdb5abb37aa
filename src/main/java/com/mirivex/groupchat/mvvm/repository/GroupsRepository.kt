/*
 * Sends a delete-account request through GroupApi and reports the outcome on one shared LiveData.
 * observeGroup returns that same holder, and each deleteAccount call posts either the returned
 * Group or null into it.
 */
package com.mirivex.groupchat.mvvm.repository

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.mirivex.groupchat.api.GroupApi
import com.mirivex.groupchat.mvp.data.Group
import com.mirivex.groupchat.network.RetrofitInstance
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GroupsRepository {
    private val groupLiveData: MutableLiveData<Group?> = MutableLiveData<Group?>()

    fun observeGroup(): MutableLiveData<Group?>{
        return groupLiveData
    }

    /**
     * If the Retrofit instance is null, the safe calls skip the request entirely and nothing is
     * posted, so observers see no change.
     */
    fun deleteAccount(context: Context, map: Map<String, String>){
        val retrofit = RetrofitInstance(context).api
        val retApi = retrofit?.create(GroupApi::class.java)
        retApi?.getDeleteAccount(map)?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())?.subscribe(
            { item -> groupLiveData.postValue(item) },
            { groupLiveData.postValue(null) }
        )
    }
}
