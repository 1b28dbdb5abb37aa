/*
 * Runs a pick-or-record video flow for a caller and returns a trimmed video URI. The caller passes
 * REQUEST 601 to pick from the gallery or 602 to record with the camera. onCreate first checks
 * storage permission through RequestPermissionViewModel, using the Android 13 variant on newer
 * releases, and proceedWithRequest then launches the matching intent. The chosen or recorded video
 * goes to VideoTrimmerActivity, and the trimmer's URI is handed back with RESULT_OK. In
 * onActivityResult, any non-OK result or exception finishes the activity without setting a result,
 * so the caller receives a cancelled result.
 */
package com.mirivex.groupchat.ui.activities.video

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import com.mirivex.groupchat.mvvm.viewmodel.RequestPermissionViewModel
import com.mirivex.groupchat.utilities.showAlertForPermission
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity
import com.talredex.Mirivex.R
import com.quadetra.VideoTrimmerActivity
import com.quadetra.utils.FilePathUtils
import timber.log.Timber

class VideoUploaderActivity : BaseFrameActivity() {

    lateinit var permissionViewModel: RequestPermissionViewModel
    /**
     * -1 marks a missing request, and onCreate throws if it is still -1 after reading the extras.
     */
    private var requestCode: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle: Bundle? = intent.extras
        setActivityTitle("Upload Video")
        permissionViewModel = ViewModelProvider(this).get(RequestPermissionViewModel::class.java)
        bundle?.let {
            requestCode = it.getInt("REQUEST", -1)
        }
        // A missing extras bundle or a missing REQUEST key both leave -1 here and crash the
        // launch.
        if (requestCode == -1) {
            throw Exception("VideoUploaderActivity : Invalid REQUEST")
        }

        // On recreation the picker or camera is already open and its result will arrive in
        // onActivityResult.
        if (savedInstanceState != null) return

        // S_V2 is API 32, so only API 33 (Android 13) and later take the openMediaStore13 path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            openMediaStore13()
        } else {
            openMediaStore()
        }
    }

    private fun openMediaStore13() {
        if (permissionViewModel.haveStoragePermission13(this)) {
            proceedWithRequest()
        } else {
            permissionViewModel.requestPermission13(this)
        }
    }

    private fun openMediaStore() {
        if (permissionViewModel.haveStoragePermission(this)) {
            proceedWithRequest()
        } else {
            permissionViewModel.requestPermission(this)
        }
    }

    private fun proceedWithRequest() {
        // 601 and 602 are reused as the startActivityForResult codes and are matched in
        // onActivityResult. Any other value finishes the activity with no result.
        when (requestCode) {
            601 -> {
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                intent.type = "video/*"
                try {
                    startActivityForResult(intent, 601)
                } catch (e: ActivityNotFoundException) {
                    showToast("Video chooser application not found!")
                }
            }
            602 -> {
                val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                // EXTRA_DURATION_LIMIT is in seconds, so recordings are capped at 20 seconds.
                takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20)
                startActivityForResult(takeVideoIntent, 602)
            }
            else -> {
                Timber.e("Invalid Request")
                finish()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for code 1005 are acted on; any other permission result is ignored.
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            // grantResults can be empty when the request is interrupted, which is treated like a
            // denial.
            if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                proceedWithRequest()
            } else {
                // The rationale flag is read at denial time, before the dialog, and the dismiss
                // callback uses that value.
                val shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)

                showAlertForPermission(this, resources.getString(R.string.permission_not_granted))
                { di, _ ->
                    di!!.dismiss()
                    // If the rationale can still be shown, the permission is asked again through
                    // the pre-Android 13 path; otherwise the user is sent to the app settings.
                    if (shouldShowRequestPermissionRationale) {
                        openMediaStore()
                    } else {
                        permissionViewModel.goToSettings(this)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancel at any stage, whether picker, camera or trimmer, ends the flow with no result
        // set.
        if (resultCode != Activity.RESULT_OK) {
            finish()
            return
        }

        // The data!! dereferences throw when no intent comes back, and the catch below logs this
        // and finishes.
        try {
            when (requestCode) {
                601 -> {
                    val path = data!!.data
                    // A null URI from the picker shows a toast and finishes instead of opening the
                    // trimmer.
                    path?.let { launchTrimActivity(it) } ?: run { showToast("Unable to upload this video"); finish() }
                }
                602 -> {
                    val path = data!!.data
                    path?.let { launchTrimActivity(it) } ?: run { showToast("Unable to upload this video"); finish() }
                }
                REQUEST_VIDEO_TRIMMER_RESULT -> {
                    val path = data!!.data
                    if (path != null) {
                        // The trimmer's URI is forwarded in a fresh Intent as the caller's result.
                        val intent = Intent()
                        intent.data = path
                        setResult(RESULT_OK, intent)
                    } else {
                        showToast("Unable to upload this video")
                    }
                    // Finishes in both branches; in the null branch no result was set, so the
                    // caller gets RESULT_CANCELED.
                    finish()
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            finish()
        }
    }

    private fun launchTrimActivity(path :Uri) {
        val intent = Intent(this, VideoTrimmerActivity::class.java)
        // The trimmer receives a file path resolved by FilePathUtils.getPath under
        // "EXTRA_VIDEO_PATH", not the content URI itself.
        intent.putExtra("EXTRA_VIDEO_PATH", FilePathUtils.getPath(this, path))
        startActivityForResult(intent, REQUEST_VIDEO_TRIMMER_RESULT)
    }

    companion object {
        /**
         * 1005 is the only permission code handled in onRequestPermissionsResult, and 104 is the
         * code matched for the trimmer's result.
         */
        private const val REQUEST_PERMISSION_STORAGE = 1005
        private const val REQUEST_VIDEO_TRIMMER_RESULT = 104
    }
}
