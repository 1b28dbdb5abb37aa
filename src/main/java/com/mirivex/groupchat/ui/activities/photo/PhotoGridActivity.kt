/*
 * Lets a group member add photos, videos and files to a group through a two-tab pager (photos,
 * files) kept in step with two radio buttons, and uploads each item. The forward button opens a
 * photo menu or a file menu depending on the current tab, and each choice starts another activity
 * whose result comes back to onActivityResult. Camera photos are written to the path in
 * mCurrentPhotoPath and uploaded by PhotoUploader, which reports back to onPhotoUpload. Picked
 * documents are copied by writeFile and videos are re-encoded into the cache; either way the local
 * copy is stored in mCurrentFilePath, which must be set before createAttachmentMessage is called,
 * because that method reads it when it builds the upload. Successful uploads bump the group's
 * unread count in GroupDB and tell the matching tab fragment through adapter.getFragment.
 */
package com.mirivex.groupchat.ui.activities.photo

import android.Manifest
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.compressor.VideoCompress
import com.google.gson.Gson
import com.mp4compressor.FillMode
import com.mp4compressor.VideoFormatMimeType
import com.mp4compressor.composer.Mp4Composer
import com.mp4compressor.filter.GlFilter
import com.mp4compressor.filter.GlFilterGroup
import com.mirivex.groupchat.fileupload.PhotoUploader
import com.mirivex.groupchat.listeners.OnPhotoUploadListener
import com.mirivex.groupchat.mvp.DataManager
import com.mirivex.groupchat.mvp.data.CreateMessageResponse
import com.mirivex.groupchat.mvp.data.Group
import com.mirivex.groupchat.mvp.data.GroupMember
import com.mirivex.groupchat.mvp.database.GroupDB
import com.mirivex.groupchat.mvvm.viewmodel.RequestPermissionViewModel
import com.mirivex.groupchat.security.FeedSecurity
import com.mirivex.groupchat.ui.activities.photo.fragments.FilesTabFragment
import com.mirivex.groupchat.ui.activities.photo.fragments.PhotosTabFragment
import com.mirivex.groupchat.ui.activities.video.VideoUploaderActivity
import com.mirivex.groupchat.utilities.Constants
import com.mirivex.groupchat.utilities.FileUtils
import com.mirivex.groupchat.utilities.showAlertForPermission
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity
import com.talredex.Mirivex.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import timber.log.Timber

class PhotoGridActivity : BaseFrameActivity(), View.OnClickListener,
    OnPhotoUploadListener {

    private lateinit var radioPhotos: RadioButton
    private lateinit var radioFiles: RadioButton
    private lateinit var viewPager: ViewPager
    private lateinit var adapter: TabAdapter
    /**
     * Parcelable passed in under key_group_members. Uploads read its groupId, uploads change its
     * unreadCount, and it is returned to the caller in exitActivity.
     */
    private var groupMember: GroupMember? = null
    /**
     * Absolute path of the file the camera writes into. It is set in initCamera, tested before the
     * request-code-2 upload, and deleted and cleared in onPhotoUpload.
     */
    private var mCurrentPhotoPath: String? = null
    private lateinit var permissionViewModel: RequestPermissionViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentPane(R.layout.groupchat_photo_list)

        permissionViewModel = ViewModelProvider(this)[RequestPermissionViewModel::class.java]

        viewPager = findViewById(R.id.photo_files_viewpager)
        radioPhotos = findViewById(R.id.radio_photos)
        radioFiles = findViewById(R.id.radio_files)

        // Missing extras leave groupMember null.
        intent.extras?.let {
            groupMember = it.getParcelable("key_group_members")
        }

        radioPhotos.setOnClickListener(this)
        radioFiles.setOnClickListener(this)

        adapter = TabAdapter(supportFragmentManager)
        adapter.addFragment(PhotosTabFragment(), "PHOTOS")
        adapter.addFragment(FilesTabFragment(), "FILES")
        viewPager.apply {
            this.adapter = this@PhotoGridActivity.adapter
            currentItem = 0
            // Swiping the pager moves the radio selection, and onClick moves the pager, so both
            // controls always show the same tab.
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
                override fun onPageSelected(page: Int) {
                    if (page == 0) radioPhotos.isChecked = true
                    else radioFiles.isChecked = true
                }

                override fun onPageScrollStateChanged(i: Int) {}
            })
        }
        // forwardButton comes from the base activity; here it becomes a plus icon that opens the
        // add menus in onForwardButtonPressed.
        forwardButton?.run {
            setImageDrawable(
                ContextCompat.getDrawable(
                    this@PhotoGridActivity.context,
                    R.drawable.plussymbol
                )
            )
            visibility = View.VISIBLE
        }
        setActivityTitle("Library")
    }

    override fun onClick(v: View) {
        if (v.id == R.id.radio_photos) {
            viewPager.currentItem = 0
        } else if (v.id == R.id.radio_files) {
            viewPager.currentItem = 1
        }
    }

    /**
     * Called by the PhotoUploader started for request code 2 with the raw response text, which is
     * parsed as a Group whose rc is 0 on success and whose rm holds the server's message
     * otherwise.
     */
    override fun onPhotoUpload(response: String) {

        val g = Gson().fromJson(response, Group::class.java)
        if (g != null) {
            if (g.rc == 0) {
                Constants.isMessageUpdate = true
                Constants.isPhotoUpload = true
                // The unread count is re-read from the database rather than taken from the
                // in-memory member; for example, a stored count of 3 becomes 4, and 4 is written
                // back and mirrored on groupMember.
                groupMember!!.let {
                    val unreadCount = GroupDB.getUnreadCount(
                        it.groupId,
                        0, false
                    ) + 1
                    it.unreadCount = unreadCount
                    GroupDB.incrementUnreadCount(it.groupId, unreadCount, false)
                }

                // isPhotoApproved 1 means the photo is visible at once; any other value shows the
                // awaiting-approval message instead.
                if (g.isPhotoApproved == 1) {
                    Toast.makeText(context, "Photo added successfully.", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(
                        context,
                        "Thanks! Your photo has been submitted for approval.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // Index 0 is the photos tab; it is told about the upload only if it implements the
                // listener.
                if (adapter.getFragment(0) is OnPhotoUploadListener) {
                    (adapter.getFragment(0) as OnPhotoUploadListener).onPhotoUpload("Success")
                }
            } else {
                Toast.makeText(context, g.rm, Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(context, "Unable to add photo.", Toast.LENGTH_SHORT).show()
        }

        // The camera temp file is removed whatever the outcome, success, server error or
        // unparseable response, and the path is cleared so a later result with code 2 is ignored
        // until a new capture starts.
        val file = File(mCurrentPhotoPath!!)
        if (file.exists()) {
            file.delete()
        }
        mCurrentPhotoPath = null
    }

    /**
     * Tab 0 (photos) offers camera or library; any other tab offers the video and document menu.
     */
    override fun onForwardButtonPressed(v: View) {
        super.onForwardButtonPressed(v)
        if (viewPager.currentItem == 0) {
            selectImage()
        } else {
            showFileOptions()
        }
    }

    override fun onBackPressed() {
        // Refreshes the photos stored in GroupDB before the result intent with the group member is
        // set.
        GroupDB.getInstance().updateAllPhotos()
        exitActivity()
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes handled: 6 for a document picked in showFileOptions, REQUEST_VIDEO for a
        // video from VideoUploaderActivity, and 2 for a camera capture from initCamera. Cancelled
        // results do nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 6) {
                // The display name is kept in fileName so writeFile can name the local copy after
                // it.
                fileName = FileUtils.getFileName(context, data!!.data)!!
                val sizeInMB = writeFile(data.data)
                // The size limit comes from the stored key_post_max_size setting and defaults to
                // 8. For example, a copy measuring 9.5 exceeds 8, so an alert is shown, the copy
                // is deleted and nothing is sent.
                val maxSize = DataManager.getInstance().getInt("key_post_max_size", 8)
                if (sizeInMB > maxSize) {
                    showAlert("Files larger than " + maxSize + "MB are not supported")
                    if (!TextUtils.isEmpty(mCurrentFilePath)) {
                        val file = File(mCurrentFilePath!!)
                        if (file.exists()) file.delete()
                    }
                    return
                }
                // writeFile sets mCurrentFilePath to null when copying fails, so an empty check
                // here stops a send with no file.
                if (TextUtils.isEmpty(mCurrentFilePath)) {
                    showToast("Unable to attach the selected file.")
                    return
                }
                createAttachmentMessage()

            } else if (requestCode == REQUEST_VIDEO) {

                val pathUri = data!!.data
                if (pathUri != null) {
                    try {
                        // Output goes to the external cache as VID_ followed by a yyyyMMdd_HHmmss
                        // timestamp and .mp4.
                        val videoPath = (context.externalCacheDir).toString() + File.separator + "VID_" +
                                SimpleDateFormat(
                                    "yyyyMMdd_HHmmss",
                                    Locale.US
                                ).format(Date()) + ".mp4"

                        // The dialog cannot be cancelled, so it stays up until the composer
                        // completes, fails or is cancelled.
                        val progressDialog = ProgressDialog(context).apply {
                            setMessage("Compressing file ...")
                            isIndeterminate = false
                            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                            setProgressNumberFormat(null)
                            setCancelable(false)

                            show()
                        }

                        // API 21 and above re-encodes with Mp4Composer; older devices fall back to
                        // compressFile.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mp4Composer = null
                            // Encodes to AVC in a 360x640 frame and fits the source inside while
                            // keeping its aspect ratio. The composer is held in mp4Composer while
                            // it runs.
                            mp4Composer = Mp4Composer(pathUri.toString(), videoPath)
                                .size(360, 640)
                                .fillMode(FillMode.PRESERVE_ASPECT_FIT)
                                .videoFormatMimeType(VideoFormatMimeType.AVC)
                                .filter(glFilter)
                                .listener(object : Mp4Composer.Listener {
                                    // Progress arrives as a fraction off the main thread, so it is
                                    // posted to the UI thread; for example, 0.42 becomes 42 on the
                                    // dialog.
                                    override fun onProgress(progress: Double) {
                                        Timber.d("onProgress = %s", progress)
                                        context.runOnUiThread {
                                            progressDialog.progress = (progress * 100).toInt()
                                        }
                                    }

                                    override fun onCompleted() {
                                        Timber.d("onCompleted()")
                                        context.runOnUiThread {
                                            progressDialog.progress = 100
                                            // The compressed file becomes the attachment only once
                                            // encoding has finished, so createAttachmentMessage
                                            // never reads a half-written file.
                                            mCurrentFilePath = videoPath
                                            createAttachmentMessage()
                                        }
                                        progressDialog.dismiss()
                                    }

                                    override fun onCanceled() {
                                        progressDialog.dismiss()
                                    }

                                    override fun onFailed(exception: Exception) {
                                        Timber.e("onFailed() %s", exception.message)
                                        progressDialog.dismiss()
                                    }
                                })
                                .start()
                        } else {
                            compressFile(pathUri.toString())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else
                    showToast("Cannot upload selected video")

            } else if (requestCode == 2 && mCurrentPhotoPath != null) {
                try {
                    val serviceUrl =
                        Constants.buildFeedUrl(
                            context,
                            R.string.group_photos_create_feed
                        )
                    val params = HashMap<String, String?>()
                    params["i"] = resources.getString(R.string.instanceName)
                    params["uid"] = Constants.GroupUID
                    params["gid"] = groupMember!!.groupId
                    params["Photo"] = "image"
                    params["token"] = FeedSecurity.getToken()
                    PhotoUploader(
                        this,
                        this,
                        1,
                        serviceUrl,
                        params,
                        mCurrentPhotoPath,
                        null,
                        "0"
                    ).execute()
                } catch (e: Exception) {
                    Timber.e(e.message)
                }
            }
        }
    }

    /**
     * Older-device path: checks that an input file exists at filePath, then lets VideoCompress
     * pick settings from the size reported by FileUtils.getFileSize, writing to a timestamped mp4
     * in the external cache.
     */
    private fun compressFile(filePath: String) {

        val destPath = externalCacheDir?.toString() + File.separator + "VID_" +
                SimpleDateFormat(
                    "yyyyMMdd_HHmmss",
                    Locale.US
                ).format(Date()) + ".mp4"

        val inputFile = File(filePath)
        if (!inputFile.exists()) {
            Log.e(javaClass.simpleName, "File not found!")
            return
        }

        val mSize = FileUtils.getFileSize(inputFile.length())

        VideoCompress.compressVideoAuto(mSize, filePath, destPath, object : VideoCompress.CompressListener {

            // The dialog is only created in onStart. The try blocks in the other callbacks catch
            // the exception Kotlin throws if one of them runs before the lateinit is set.
            lateinit var dialog: ProgressDialog

            override fun onStart() {
                dialog = ProgressDialog(context).apply {
                    setMessage("Compressing file ...")
                    isIndeterminate = false
                    setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    setProgressNumberFormat(null)
                    setCancelable(false)

                    show()
                }
            }

            override fun onSuccess() {
                Log.v(javaClass.simpleName, "Compress Success!\nEnd at: " + SimpleDateFormat("HH:mm:ss", Locale.US).format(Date()))
                try {
                    dialog.dismiss()
                    // As in the Mp4Composer path, the compressed output becomes the attachment
                    // only after compression succeeds.
                    mCurrentFilePath = destPath
                    createAttachmentMessage()
                }catch (e:Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFail() {
                Log.v(javaClass.simpleName, "Compress Failed!")
                try {
                    dialog.dismiss()
                }catch (e:Exception) {
                    e.printStackTrace()
                }
            }

            override fun onProgress(percent: Float) {
                Log.v(javaClass.simpleName, "$percent%")
                try{
                    dialog.progress = percent.toInt()
                }catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

    }

    /**
     * Hands the group member back with key_fragment 0 as RESULT_OK, then finishes.
     */
    private fun exitActivity() {
        val i = Intent()
        i.putExtra("key_group_members", groupMember)
        i.putExtra("key_fragment", 0)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        setResult(RESULT_OK, i)
        finish()
    }

    /**
     * Holds the composer started for the current video; it is reset before each new one is built.
     */
    private var mp4Composer: Mp4Composer? = null
    /**
     * A filter group containing a single default GlFilter, passed to every Mp4Composer run.
     */
    private val glFilter: GlFilter = GlFilterGroup(
        GlFilter()
    )

    /**
     * Menu choices are matched by their label text, so the labels in items and the comparisons
     * must stay identical.
     */
    private fun selectImage() {
        try {
            val items = arrayOf<CharSequence>(
                "Take Photo",
                "Choose from Library",
                "Cancel"
            )
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Add Photo")
            builder.setItems(items) { dialog, item ->
                if (items[item] == "Take Photo") {
                    initCamera()

                } else if (items[item] == "Choose from Library") {
                    // S_V2 is API 32, so Android 13 and later check and request permissions
                    // through the separate 13 methods of the view model.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                        openMediaStore13()
                    } else {
                        openMediaStore()
                    }

                } else if (items[item] == "Cancel") {
                    dialog.dismiss()
                }
            }
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the picker at once if the view model reports permission; otherwise it asks, and a
     * grant is handled in onRequestPermissionsResult.
     */
    private fun openMediaStore13() {
        if (permissionViewModel.haveStoragePermission13(this)) {
            showImagesPicker()
        } else {
            permissionViewModel.requestPermission13(this)
        }
    }

    /**
     * Local file to send as an attachment. It starts empty, is set by writeFile or by finished
     * video compression, and is cleared after each message response.
     */
    private var mCurrentFilePath: String? = ""
    /**
     * Display name of the picked document, reduced by writeFile to a bare file name.
     */
    private var fileName: String = ""

    private fun openMediaStore() {
        if (permissionViewModel.haveStoragePermission(this)) {
            showImagesPicker()
        } else {
            permissionViewModel.requestPermission(this)
        }
    }

    /**
     * Starts the multi-image picker with request code 0. This activity's onActivityResult has no
     * branch for code 0, so that screen handles the upload itself, using the group member and
     * upload flags it is given.
     */
    private fun showImagesPicker() {
        val intent = Intent(this, MultipleImagePickerActivity::class.java)
        intent.putExtra(Constants.KEY_UPLOAD, true)
        intent.putExtra("key_group_members", groupMember)
        intent.putExtra("fromPhotoGrid", true)
        startActivityForResult(intent, 0)
    }

    /**
     * Request code shared by both video menu items; VideoUploaderActivity must return the video's
     * URI in the result data.
     */
    private val REQUEST_VIDEO = 102
    private fun showFileOptions() {
        try {
            val items = arrayOf<CharSequence>(
                "Capture Video from Camera",
                "Upload Video from Library",
                "Upload a File",
                "Cancel"
            )
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Upload File Options")
            builder.setItems(items) { dialog, item ->
                when (item) {
                    // Both video items open VideoUploaderActivity; only the REQUEST extra differs,
                    // 602 for the camera item and 601 for the library item.
                    0 -> {
                        val mIntent = Intent(this, VideoUploaderActivity::class.java)
                        mIntent.putExtra("key_group_members", groupMember)
                        mIntent.putExtra("REQUEST", 602)
                        startActivityForResult(mIntent, REQUEST_VIDEO)
                    }
                    1 -> {
                        val mIntent = Intent(this, VideoUploaderActivity::class.java)
                        mIntent.putExtra("key_group_members", groupMember)
                        mIntent.putExtra("REQUEST", 601)
                        startActivityForResult(mIntent, REQUEST_VIDEO)
                    }
                    2 -> {
                        // Opens the system document picker limited to video, plain text, image and
                        // application types; the result comes back with request code 6.
                        intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                        intent.type = "*/*"
                        val mimeTypes = arrayOf(
                            "video/*",
                            "text/plain",
                            "image/*",
                            "application/*"
                        )
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        startActivityForResult(intent, 6)
                    }
                    3 -> dialog.dismiss()
                }
            }
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing if no app can take pictures. Otherwise it creates an empty image file, records
     * its path and asks the camera to write the full image there through EXTRA_OUTPUT, so the
     * result's data is not used.
     */
    private fun initCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = Constants.createImageFile(this)
                if (photoFile != null) {
                    mCurrentPhotoPath = photoFile.absolutePath
                }
            } catch (ex: IOException) {
                Timber.e(ex)
            }
            if (photoFile != null) {
                takePictureIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    FileUtils.getFileUri(applicationContext, photoFile)
                )
                startActivityForResult(takePictureIntent, 2)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1005 is handled here; a grant opens the image picker straight away.
        if (requestCode == 1005) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImagesPicker()
            } else {
                // Read before the dialog is shown. If the system would still show a rationale, the
                // permission is requested again; otherwise the user is sent to the app settings,
                // since a new request would not show a prompt.
                val showRationale =
                    ActivityCompat.shouldShowRequestPermissionRationale(
                        this@PhotoGridActivity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                showAlertForPermission(
                    this@PhotoGridActivity,
                    resources.getString(R.string.permission_not_granted)
                ) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                    if (showRationale) {
                        openMediaStore()
                    } else {
                        permissionViewModel.goToSettings(this@PhotoGridActivity)
                    }
                }
            }
        }
    }

    /**
     * MIME type of the last document picked through writeFile, passed to the uploader; video
     * attachments send whatever value it holds at that time.
     */
    private var mimeType: String? = ""

    /**
     * Posts mCurrentFilePath as a message in the group's message feed. The path and mimeType are
     * read when PhotoUploader is built, so clearing mCurrentFilePath in the callback does not
     * affect the upload in progress.
     */
    private fun createAttachmentMessage() {
        val params = HashMap<String, String?>()
        params["i"] = resources.getString(R.string.instanceName)
        params["uid"] = Constants.GroupUID
        params["gid"] = groupMember!!.groupId
        params["iso"] = "0"
        // Sends the device's time zone id, such as America/New_York.
        params["tz"] = TimeZone.getDefault().id
        params["ms"] = ""
        params["idm"] = "0"
        params["loca"] = ""
        params["addr"] = ""
        params["imp"] = "0"
        params["mat"] = "file"
        params["att"] = "image"
        params["phcount"] = "image"
        params["st"] = ""
        params["msid"] = "0"
        params["islph"] = "0"
        params["token"] = FeedSecurity.getToken()
        params["attthumbnail"] = ""

        val serviceUrl =
            Constants.buildFeedUrl(applicationContext, R.string.group_messages_create_feed)
        Timber.d("Uploading file: $serviceUrl")

        PhotoUploader(context, { response: String ->
            try {

                val r = Gson().fromJson(response, CreateMessageResponse::class.java)
                if (r != null) {
                    // rc 0 counts the message in key_messages_sent and raises the in-memory unread
                    // count by one, for example 4 becomes 5, which is also written to GroupDB. rc
                    // 1 shows the server message in an alert, and any other code shows it as a
                    // toast.
                    if (r.rc == 0) {
                        val count = DataManager.getInstance()
                            .getInt("key_messages_sent", 0) + 1
                        DataManager.getInstance()
                            .setInt("key_messages_sent", count)

                        groupMember!!.let {
                            val unreadCount = it.unreadCount + 1
                            it.unreadCount = unreadCount
                            GroupDB.incrementUnreadCount(it.groupId, unreadCount, false)
                        }

                        // Index 1 is the files tab; it is told about the upload only if it
                        // implements the listener.
                        if (adapter.getFragment(1) is OnPhotoUploadListener) {
                            (adapter.getFragment(1) as OnPhotoUploadListener).onPhotoUpload("Success")
                        }

                    } else if (r.rc == 1) {
                        showAlert(r.rm)
                    } else {
                        Toast.makeText(context, r.rm, Toast.LENGTH_SHORT).show()
                    }
                } else Toast.makeText(
                    context,
                    "Unable to send new message. Please try after sometime.",
                    Toast.LENGTH_SHORT
                ).show()

            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Cleared after every response, whether it succeeded, failed or could not be parsed.
            mCurrentFilePath = null

        }, 5, serviceUrl, params, mCurrentFilePath, mimeType, "0").execute()

    }

    /**
     * Copies the content at uri into the app's external Downloads directory, records the MIME type
     * and the copy's path, and returns FileUtils.getFileSize of the copy. On any exception it
     * clears mCurrentFilePath and returns 0.0.
     */
    private fun writeFile(uri: Uri?): Double {

        var size = 0.0
        if (uri != null) {
            val cr = contentResolver
            mimeType = cr.getType(uri).toString()
        }
        val buffer = ByteArray(1024)
        var bytesRead: Int
        try {
            // Keeps only the last path segment, so a name like ../notes.txt becomes notes.txt. An
            // empty name, . or .. is replaced by file_ and a yyyyMMdd_HHmmss timestamp.
            fileName = File(fileName).name
            if (TextUtils.isEmpty(fileName) || fileName == "." || fileName == "..") {
                fileName = "file_" + SimpleDateFormat(
                    "yyyyMMdd_HHmmss",
                    Locale.ENGLISH
                ).format(Date())
            }
            var path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            if (path != null) {
                if (!path.exists()) {
                    path.mkdir()
                }
            } else path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)

            // A copy with the same name replaces the earlier one, because FileOutputStream
            // truncates an existing file.
            val file = File(path, fileName)
            if (!file.exists()) {
                file.createNewFile()
            }

            // A null URI throws here, and the catch block handles it like any other copy failure.
            val inputStream =
                (if (uri != null) contentResolver.openInputStream(uri) else null)!!
            inputStream.use {
                val output: OutputStream = FileOutputStream(file)
                output.use {
                    // Copies in 1024-byte chunks, writing only the bytes read and stopping when
                    // read returns 0 or -1 at the end of the stream.
                    while (inputStream.read(buffer).also { bytesRead = it } > 0) {
                        output.write(buffer.copyOfRange(0, bytesRead.coerceAtLeast(0)))
                    }
                }
            }
            size = FileUtils.getFileSize(file.length())
            mCurrentFilePath = file.absolutePath

        } catch (ex: Exception) {
            Timber.d("Something went wrong.")
            mCurrentFilePath = null
        }
        return size
    }

    companion object {
        private const val TAG = "PhotoGridActivity"
    }

    /**
     * Holds the fragment instances the pager is showing, so getFragment returns the same objects
     * the upload callbacks notify.
     */
    private inner class TabAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {
        /**
         * Fragments and titles are kept in parallel lists, so addFragment must append to both to
         * keep positions aligned.
         */
        private val mFragmentList: MutableList<Fragment> = ArrayList()
        private val mFragmentTitleList: MutableList<String> = ArrayList()
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            // After a configuration change the pager may hand back a restored fragment instead of
            // the one added in onCreate; storing it here keeps getFragment pointed at the live
            // instance.
            mFragmentList[position] = fragment
            return fragment
        }

        fun addFragment(fragment: Fragment, title: String) {
            // Each tab receives the activity's extras, including key_group_members, as its
            // arguments.
            fragment.arguments = intent.extras
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        fun getFragment(pos: Int): Fragment {
            return mFragmentList[pos]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
    }
}
