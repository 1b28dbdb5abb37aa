/*
 * Uploads local files in the background through MultiPart, shows a horizontal progress dialog, and
 * passes each server response to an OnPhotoUploadListener. The constructor chosen sets the file
 * source (picker items, a list of path strings, or a single path) and the type that doInBackground
 * switches on. onPreExecute builds the dialog with a maximum equal to the file count.
 * doInBackground writes msid and islph into the shared params map and hands a File array to
 * uploadPhotoFile. The MultiPart callback then moves the progress bar, bumps the DataManager badge
 * counters and calls setResult, which dismisses the dialog and then either calls the listener or
 * shows a toast.
 */
package com.mirivex.groupchat.fileupload

import android.app.Activity
import android.app.ProgressDialog
import android.os.AsyncTask
import android.text.TextUtils
import android.widget.Toast
import com.mirivex.groupchat.listeners.OnPhotoUploadListener
import com.mirivex.groupchat.mvp.DataManager
import com.mirivex.groupchat.mvp.data.MultipleImagePickerData
import java.io.File
import timber.log.Timber

class PhotoUploader : AsyncTask<String, String, String?> {
    /**
     * Created only in onPreExecute, and only when the activity is not finishing, so later code
     * reaches it through ?. or a null check.
     */
    private var progressDialog: ProgressDialog? = null
    private var onPhotoUploadListener: OnPhotoUploadListener? = null
    /**
     * The caller's map is stored by reference, so the msid and islph entries written in
     * doInBackground also show up in the caller's map. The badge method reads gid from the same
     * map.
     */
    private var params: MutableMap<String, String?> = HashMap()
    private var imageList: List<MultipleImagePickerData> = ArrayList()
    private var images: List<String> = ArrayList()
    /**
     * Chooses the branch in doInBackground. A value with no branch there returns null without
     * uploading.
     */
    private var type = 0
    private var baseUrl: String? = null
    /**
     * Maximum of the progress bar. It stays 1 unless a list constructor sets it to the list size;
     * for example, four picked images give a bar from 0 to 4.
     */
    private var progressMax = 1
    private var messageId: String? = null
    private var image: String? = null
    private var mimeType: String? = null
    private var activity: Activity? = null
    /**
     * Picks the toast text in showError and is false only when type is 5.
     */
    private var isPhoto = true


    /**
     * Leaves type at 0 with an empty imageList, so doInBackground builds an empty array and calls
     * uploadPhotoFile with count 0 without reading messageId.
     */
    constructor(activity: Activity, onPhotoUploadListener: OnPhotoUploadListener?) {
        this.activity = activity
        this.onPhotoUploadListener = onPhotoUploadListener
    }

    /**
     * Source for branch 0, which uploads the sdcardPath of each picker item.
     */
    constructor(
        activity: Activity,
        onPhotoUploadListener: OnPhotoUploadListener?,
        type: Int,
        baseUrl: String?,
        params: MutableMap<String, String?>,
        imageList: List<MultipleImagePickerData>,
        messageId: String?
    ) {
        this.activity = activity
        this.onPhotoUploadListener = onPhotoUploadListener
        this.type = type
        this.baseUrl = baseUrl
        this.params = params
        this.imageList = imageList
        progressMax = imageList.size
        this.messageId = messageId
        isPhoto = this.type != 5
    }

    /**
     * Path-string source read by branches 3 and 6.
     */
    constructor(
        activity: Activity,
        onPhotoUploadListener: OnPhotoUploadListener?,
        type: Int,
        baseUrl: String?,
        params: MutableMap<String, String?>,
        images: List<String>,
        isMessage: Boolean,
        messageId: String?
    ) {
        this.activity = activity
        this.onPhotoUploadListener = onPhotoUploadListener
        this.type = type
        this.baseUrl = baseUrl
        this.params = params
        this.images = images
        progressMax = images.size
        this.messageId = messageId
        isPhoto = this.type != 5
    }


    /**
     * Single-path source read by branches 1, 4, 5 and 7, where progressMax stays 1.
     */
    constructor(
        activity: Activity,
        onPhotoUploadListener: OnPhotoUploadListener?,
        type: Int,
        baseUrl: String?,
        params: MutableMap<String, String?>,
        image: String?,
        mimeType: String?,
        messageId: String?
    ) {
        this.activity = activity
        this.onPhotoUploadListener = onPhotoUploadListener
        this.type = type
        this.baseUrl = baseUrl
        this.params = params
        this.image = image
        this.mimeType = mimeType
        this.messageId = messageId
        isPhoto = this.type != 5
    }

    /**
     * Sets no file source, so image stays null and both lists stay empty.
     */
    constructor(
        activity: Activity,
        onPhotoUploadListener: OnPhotoUploadListener?,
        type: Int,
        baseUrl: String?,
        params: MutableMap<String, String?>,
        messageId: String?
    ) {
        this.activity = activity
        this.onPhotoUploadListener = onPhotoUploadListener
        this.type = type
        this.baseUrl = baseUrl
        this.params = params
        this.messageId = messageId
        isPhoto = this.type != 5
    }


    @Deprecated("Deprecated in Java")
    override fun onPreExecute() {
        super.onPreExecute()
        try {
            // Skips the dialog while the activity is finishing. Any exception here is only
            // printed, and the upload still runs.
            if (!activity!!.isFinishing) {
                progressDialog = ProgressDialog(activity)
                progressDialog!!.setMessage("Uploading in progress...")
                progressDialog!!.setIndeterminate(false)
                progressDialog!!.max = progressMax
                progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                // Passing a null format hides the percentage text and leaves only the count
                // against progressMax.
                progressDialog!!.setProgressPercentFormat(null)
                progressDialog!!.setCancelable(false)
                progressDialog!!.show()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * With gid "12" and a stored 12_msgCount of 4, the message count becomes 5 and 12_pCount also
     * rises by one. A missing or empty gid changes nothing. It runs on every progress callback,
     * not once per upload.
     */
    private fun IncrementPhotoNdMessageBadgeCountByOne() {
        var gId = params["gid"]
        if (!TextUtils.isEmpty(gId)) {
            val dataManager = DataManager.getInstance()
            val count = dataManager.getInt("${gId}_msgCount")
            dataManager.setInt("${gId}_msgCount", (count + 1))
            dataManager.setInt("${gId}_pCount", (dataManager.getInt("${gId}_pCount") + 1))
        }
    }

    /**
     * Always returns null, so results arrive only through the MultiPart callbacks. List branches
     * send islph "0" and single-path branches send "1". Branches 1, 4 and 7 run the same steps,
     * and only branches 3 and 6 pass their own type on to MultiPart.
     */
    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg strings: String): String? {
        when (type) {
            0 -> try {
                val fileArr = arrayOfNulls<File>(imageList.size)
                var i = 0
                for (g in imageList) {
                    // The msid and islph keys are set once, on the first item, and apply to the
                    // whole request.
                    if (i == 0) {
                        // A null messageId throws here. The catch below reports it as a failed
                        // upload, so no upload starts and the listener is never called.
                        params["msid"] = messageId!!
                        params["islph"] = "0"
                    }
                    // Only the File object is built here; whether the path exists is not checked.
                    val f = File(g.sdcardPath)
                    fileArr[i] = f
                    i++
                }
                uploadPhotoFile(baseUrl, params, "Photo", fileArr, 0, imageList.size)
            } catch (e: Exception) {
                e.printStackTrace()
                // This runs on the worker thread, so setResult is posted to the UI thread, where
                // it dismisses the dialog and shows the toast.
                activity?.runOnUiThread { setResult(null) }
            }
            1 -> try {
                var i = 0
                val fileArr = arrayOfNulls<File>(1)
                // The loop body runs exactly once and fills the single slot.
                while (i < 1) {
                    params["msid"] = messageId!!
                    params["islph"] = "1"
                    val f = File(image!!)
                    fileArr[i] = f
                    i++
                }
                uploadPhotoFile(baseUrl, params, "Photo", fileArr, 0, 1)
            } catch (e: Exception) {
                e.printStackTrace()
                activity?.runOnUiThread { setResult(null) }
            }
            6 -> try {
                var i = 0
                val fileArr = arrayOfNulls<File>(images.size)
                for (g in images) {
                    if (i == 0) {
                        params["msid"] = messageId!!
                        params["islph"] = "0"
                    }
                    fileArr[i] = File(g)
                    i++
                }
                uploadPhotoFile(baseUrl, params, "Photo", fileArr, 6, images.size)
            } catch (e: Exception) {
                e.printStackTrace()
                activity?.runOnUiThread { setResult(null) }
            }
            4 -> try {
                var i = 0
                val fileArr = arrayOfNulls<File>(1)
                while (i < 1) {
                    params["msid"] = messageId!!
                    params["islph"] = "1"
                    val f = File(image!!)
                    fileArr[i] = f
                    i++
                }
                uploadPhotoFile(baseUrl, params, "Photo", fileArr, 0, 1)
            } catch (e: Exception) {
                e.printStackTrace()
                activity?.runOnUiThread { setResult(null) }
            }
            7 -> try {
                var i = 0
                val fileArr = arrayOfNulls<File>(1)
                while (i < 1) {
                    params["msid"] = messageId!!
                    params["islph"] = "1"
                    val f = File(image!!)
                    fileArr[i] = f
                    i++
                }
                uploadPhotoFile(baseUrl, params, "Photo", fileArr, 0, 1)
            } catch (e: Exception) {
                e.printStackTrace()
                activity?.runOnUiThread { setResult(null) }
            }
            5 -> {
                // Set again so that a failure shows the file message instead of the photo one.
                isPhoto = false
                try {
                    var i = 0
                    val fileArr = arrayOfNulls<File>(1)
                    while (i < 1) {
                        params["msid"] = messageId!!
                        params["islph"] = "1"

                        // In Kotlin, toString on a null image gives the text "null", so this
                        // branch builds a File from that text rather than throwing as the other
                        // single-path branches do.
                        val f = File(image.toString())
                        fileArr[i] = f
                        i++
                    }
                    // Sends the file under the form field "att" rather than "Photo".
                    uploadPhotoFile(baseUrl, params, "att", fileArr, 0, 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                    activity?.runOnUiThread { setResult(null) }
                }
            }
            3 -> try {
                var i = 0
                val fileArr = arrayOfNulls<File>(images.size)
                for (g in images) {

                    if (i == 0) {
                        params["msid"] = messageId!!
                        params["islph"] = "0"
                    }
                    fileArr[i] = File(g)
                    i++
                }
                // Passes type 3 to MultiPart, while branches 0, 1, 4, 5 and 7 pass 0.
                uploadPhotoFile(baseUrl, params, "Photo", fileArr, 3, images.size)
            } catch (e: Exception) {
                e.printStackTrace()
                activity?.runOnUiThread { setResult(null) }
            }
        }
        return null
    }

    /**
     * The count and activity go straight to MultiPart, and the params map is handed over as the
     * same object.
     */
    private fun uploadPhotoFile(
        baseUrl: String?,
        params: MutableMap<String, String?>,
        fileParam: String,
        filesToUpload: Array<File?>,
        type: Int,
        count: Int
    ) {

        MultiPart().uploadFiles(type, baseUrl.toString(), params as MutableMap<String, String>, fileParam, filesToUpload,
            object : MultiPart.FileUploaderCallback {
                // Only dismisses the dialog; neither the listener nor the error toast is called on
                // this path.
                override fun onError() {

                    hideProgress()
                }

                override fun onFinish(responses: Array<String?>) {
                    // Get a response String array from server for
                    // multiple files
                    var i = 0
                    // With two responses, setResult runs twice: the dismissal happens twice and
                    // the listener gets two calls. A null entry shows the toast instead.
                    while (i < responses.size) {
                        val mainResponse = responses[i]
                        Timber.e("RESPONSE $i $mainResponse")
                        setResult(mainResponse)
                        i++
                    }
                }

                override fun onProgressUpdate(
                    currentPercent: Int, totalPercent: Int, fileNumber: Int
                ) {
                    // Only the file number is published; the two percentage arguments are ignored,
                    // and onProgressUpdate parses the number back to an Int.
                    publishProgress(fileNumber.toString())

                    // Runs on every progress callback, so a file that reports progress several
                    // times adds several to each counter.
                    IncrementPhotoNdMessageBadgeCountByOne()

                }
            }, activity, count
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onProgressUpdate(vararg values: String) {
        super.onProgressUpdate(*values)
        try {
            val text = values[0]
            val value = text.toInt()
            // A null activity would throw here, and the catch below would absorb it, just as it
            // does a value that will not parse.
            if (!this@PhotoUploader.activity?.isFinishing!!) {
                progressDialog?.progress = value


            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dismisses the dialog first, then calls the listener only for a non-null result; a null
     * result shows the toast. Exceptions are only printed.
     */
    fun setResult(result: String?) {
        try {
            hideProgress()
            if (result != null) {
                onPhotoUploadListener?.onPhotoUpload(result)
            } else {
                showError()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun hideProgress() {
        // Dismisses only while the activity is neither destroyed nor finishing; otherwise the
        // dialog is left alone.
        if (!activity?.isDestroyed!! && activity?.isFinishing != true) {
            if (progressDialog != null) {
                progressDialog!!.dismiss()
            }
        }
    }

    /**
     * Uses isPhoto, which is false only for type 5, to choose between the photo text and the file
     * text.
     */
    private fun showError() {
        if (isPhoto) {
            Toast.makeText(activity, "Unable to upload photo, please try later.", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(activity, "Unable to upload file, please try later.", Toast.LENGTH_SHORT).show()
        }
    }
}
