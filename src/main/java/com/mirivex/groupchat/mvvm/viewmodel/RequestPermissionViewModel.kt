/*
 * Checks for and requests the storage permission used to read images. The "13" methods use
 * READ_MEDIA_IMAGES, and the others use READ_EXTERNAL_STORAGE plus WRITE_EXTERNAL_STORAGE. Each
 * request method returns early when the permission is already granted, so the system dialog
 * appears only when needed. goToSettings opens this app's system settings page so the user can
 * change its permissions there.
 */
package com.mirivex.groupchat.mvvm.viewmodel

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import javax.inject.Inject

class RequestPermissionViewModel @Inject constructor() : ViewModel() {

    fun haveStoragePermission13(context: Context) : Boolean{
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
    }

    fun haveStoragePermission(context: Context) : Boolean{
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    // all requests below share the request code 1005
    fun requestPermission13(fragment: Fragment){
        val context = fragment.requireContext()
        if (haveStoragePermission13(context)) return
        val list = arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        // Fragment.requestPermissions delivers the result to this fragment's
        // onRequestPermissionsResult rather than to the host activity's.
        fragment.requestPermissions(list,1005)
    }

    fun requestPermission(fragment: Fragment){
        val context = fragment.requireContext()
        if (haveStoragePermission(context)) return
        // Only the read permission is checked above, so if read is granted but write is not, this
        // request is skipped and write is never asked for.
        val list = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
        fragment.requestPermissions(list,1005)
    }

    fun requestPermission13(activity: Activity){
        if (haveStoragePermission13(activity)) return
        // ActivityCompat routes the result to the activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_MEDIA_IMAGES),1005)
    }

    fun requestPermission(activity: Activity){
        if (haveStoragePermission(activity)) return
        val list = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ActivityCompat.requestPermissions(activity,list,1005)
    }

    fun goToSettings(context: Context){
        val packageName = context.packageName
        // The "package:" URI selects this app's own details page, and FLAG_ACTIVITY_NEW_TASK lets
        // a non-activity context start it.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
