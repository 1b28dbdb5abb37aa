/*
 * Passes account deletion straight to its own GroupsRepository and hands out that repository's
 * observeGroup LiveData as the result channel; the view model keeps no other state.
 */
package com.mirivex.groupchat.mvvm.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvvm.repository.GroupsRepository;

import java.util.Map;

/**
 * Account actions of the groups user; results arrive in groupObserver (null on failure).
 */
public class GroupsViewModel extends ViewModel {

    /**
     * Created with the view model, so this field lives as long as the view model does.
     */
    private final GroupsRepository repository = new GroupsRepository();

    public MutableLiveData<Group> getGroupObserver() {
        return repository.observeGroup();
    }

    public void deleteAccount(Context context, Map<String, String> params) {
        repository.deleteAccount(context, params);
    }
}
