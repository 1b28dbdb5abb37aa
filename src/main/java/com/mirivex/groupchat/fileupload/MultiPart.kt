/*
 * Uploads an array of files one at a time as multipart POSTs and reports per-file and overall
 * percentages through FileUploaderCallback. uploadFiles resets the counters and totals, then calls
 * uploadNext. uploadNext adds the finished file's size, advances the index, and either starts
 * uploadSingleFile or calls onFinish. Each response calls uploadNext again, so requests run
 * strictly in sequence, and a network failure calls onError and ends the chain. PRRequestBody
 * streams the file and posts ProgressUpdater runnables to the main thread, which read the shared
 * totals and uploadIndex. The JSON from one upload is kept in jsonElement and supplies the message
 * id sent with later files.
 */
package com.mirivex.groupchat.fileupload

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.mirivex.groupchat.mvp.data.CreateMessageResponse
import com.mirivex.groupchat.mvp.data.Group
import com.mirivex.groupchat.utilities.Constants
import com.talredex.Mirivex.R
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.BufferedSink
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap
import retrofit2.http.Url

class MultiPart {
    /**
     * Every entry must be non-null: uploadFiles applies !! to each length, so a null entry throws
     * before any request.
     */
    private lateinit var files: Array<File?>
    private var activity: Activity? = null

    /**
     * One slot per file, by index; a successful response with a null body leaves its slot null.
     */
    private lateinit var responses: Array<String?>
    private var uploadURL = ""
    private var fileKey = ""
    /**
     * The file at index imageCount - 1 is sent with islph=1, but only when jsonElement is set.
     */
    private var imageCount = 0
    private lateinit var params: MutableMap<String, String>
    var uploadIndex = -1

    /**
     * Byte totals; totalFileUploaded counts only files already finished.
     */
    private var totalFileLength: Long = 0
    private var totalFileUploaded: Long = 0
    /**
     * Set by the caller or by the previous response; when non-null, it is parsed for the message
     * id.
     */
    var jsonElement: JsonElement? = null
    var fileUploaderCallback: FileUploaderCallback? = null

    private var type = 0
    /**
     * "0" means no id has been derived yet; the derivation runs only while it is still "0".
     */
    private var messageId = "0"

    private val uploadInterface: UploadInterface

    init {
        uploadInterface = ApiClient.getRetrofitObject()!!.create(UploadInterface::class.java)
    }

    interface FileUploaderCallback {
        fun onProgressUpdate(currentPercent: Int, totalPercent: Int, fileNumber: Int)
        fun onError()
        fun onFinish(responses: Array<String?>)
    }

    /**
     * The params map is the caller's and is changed in place (islph, msid). For files of 1000 and
     * 3000 bytes, totalFileLength becomes 4000.
     */
    fun uploadFiles(type: Int, url: String, params: MutableMap<String, String>, fileKey: String, files: Array<File?>, fileUploaderCallback: FileUploaderCallback, activity: Activity?, count: Int) {
        this.activity = activity
        this.type = type
        this.fileUploaderCallback = fileUploaderCallback
        this.files = files
        this.uploadIndex = -1// first call adds one so it starts at 0
        this.uploadURL = url
        this.fileKey = fileKey
        this.params = params
        this.imageCount = count
        this.totalFileUploaded = 0
        this.totalFileLength = 0

        responses = arrayOfNulls(files.size)

        for (file in files) {
            this.totalFileLength += file?.length()!!
        }

        uploadNext()
    }

    // upload the next file in the queue
    private fun uploadNext() {
        // An empty array finishes at once with an empty responses array.
        if (this.files.isNotEmpty()) {
            if (uploadIndex != -1) {
                // The file just completed is added here; after a 1000-byte first file,
                // totalFileUploaded is 1000 before the index moves to 1.
                this.totalFileUploaded += this.files[uploadIndex]?.length()!!
            }
            //add one to the index
            this.uploadIndex++
            if (uploadIndex < this.files.size) {
                uploadSingleFile(this.uploadIndex)
            } else {
                fileUploaderCallback!!.onFinish(this.responses)
            }
        } else {
            fileUploaderCallback!!.onFinish(this.responses)
        }
    }

    // upload a single file
    private fun uploadSingleFile(index: Int) {
        // A missing file starts no request; it records an empty string and the queue moves on,
        // on the main thread like after a response.
        if (files[index]!!.exists()) {
            //progress update and file path
            val fileBody = PRRequestBody(files[index]!!)
            // The part's form field name is fileKey, and its filename is the file's own name.
            val filePart = MultipartBody.Part.createFormData(this.fileKey, files[index]?.name, fileBody)

            if (jsonElement != null) {
                if (index == imageCount - 1) {
                    // Because params is shared, islph stays set for any files after this one too.
                    params["islph"] = "1"
                }
                val gson = Gson()
                // The id is read from whatever jsonElement holds now, possibly the previous
                // upload's reply. A type other than 0, 3 or 6 leaves it "0", and "0" is sent as
                // msid.
                if (messageId.equals("0", ignoreCase = true)) {
                    when (type) {
                        0 -> {
                            val group = gson.fromJson<Group>(jsonElement.toString(), Group::class.java)
                            messageId = group.messageId
                        }
                        3 -> {
                            // Types 3 and 6 replace the URL the caller passed, for this file and
                            // all later ones.
                            uploadURL = Constants.buildFeedUrl(activity, R.string.group_message_photos_create_feed)
                            val createMessageResponse = gson.fromJson<CreateMessageResponse>(jsonElement.toString(), CreateMessageResponse::class.java)
                            messageId = createMessageResponse.msid
                        }
                        6 -> {
                            uploadURL = Constants.buildFeedUrl(activity, R.string.group_swnmessage_photos_create_feed)
                            val createMessageResponse = gson.fromJson<CreateMessageResponse>(jsonElement.toString(), CreateMessageResponse::class.java)
                            messageId = createMessageResponse.msid
                        }
                    }

                    params["msid"] = messageId
                }
            }

            // enqueue is asynchronous; the next file starts only from inside this callback.
            uploadInterface.uploadFile(uploadURL, params, filePart).enqueue(object : Callback<JsonElement> {
                override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                    if (response.isSuccessful) {
                        // The reply replaces jsonElement, so it is what the next file's id logic
                        // sees.
                        jsonElement = response.body()
                        if (jsonElement != null) {
                            responses[index] = jsonElement.toString()
                        }
                    } else {
                        responses[index] = ""
                    }
                    this@MultiPart.uploadNext()
                }

                override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                    // uploadNext is not called here, so the remaining files are never sent and
                    // onFinish never fires.
                    fileUploaderCallback!!.onError()
                }
            })
        } else {
            responses[index] = ""
            // Posting lets this call return before uploadNext runs, so a run of missing files does
            // not nest calls on the stack.
            Handler(Looper.getMainLooper()).post { uploadNext() }
        }
    }

    interface UploadInterface {

        @Multipart
        @POST
        fun uploadFile(@Url url: String, @QueryMap params: Map<String, String>, @Part file: MultipartBody.Part): Call<JsonElement>
    }

    ///////////////// Request Body for progress /////////////////////////

    inner class PRRequestBody(private val mFile: File) : RequestBody() {

        /**
         * The MIME type comes from the file's extension. For an unknown extension, the string
         * "null" is not a valid media type, so the part gets no content type.
         */
        override fun contentType(): MediaType? {
            val uri = Uri.fromFile(mFile)
            val url = uri.toString()
            val extension = MimeTypeMap.getFileExtensionFromUrl(url)
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            return mimeType.toString().toMediaTypeOrNull()
        }

        /**
         * Reporting the file size lets OkHttp send a fixed length matching the bytes writeTo
         * writes.
         */
        override fun contentLength(): Long {
            return mFile.length()
        }

        @Throws(IOException::class)
        override fun writeTo(sink: BufferedSink) {
            val fileLength = mFile.length()
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            FileInputStream(mFile).use { `in` ->
                val handler = Handler(Looper.getMainLooper())
                var uploaded: Long = 0
                var read: Int

                while (true) {
                    read = `in`.read(buffer)
                    if (read == -1) {
                        break
                    }
                    //update progress on UI thread
                    handler.post(ProgressUpdater(uploaded, fileLength))
                    uploaded += read.toLong()
                    sink.write(buffer, 0, read)
                }


            }
        }


    }

    private inner class ProgressUpdater(private val mUploaded: Long, private val mTotal: Long) : Runnable {
        override fun run() {
            // A runnable exists only after a successful read, so mTotal is not zero. For 2048 of
            // 5000 bytes, the result is 40. With 1000 bytes finished and 2048 of 4000 total, the
            // overall figure is 76.
            val percantage = (100 * mUploaded / mTotal).toInt()
            val totalPercentage = (100 * (this@MultiPart.totalFileUploaded + mUploaded) / totalFileLength).toInt()

            // The file number is 1-based and reads uploadIndex when the runnable runs, not when it
            // was posted.
            fileUploaderCallback!!.onProgressUpdate(percantage, totalPercentage, this@MultiPart.uploadIndex + 1)
        }
    }

    companion object {
        /**
         * Bytes per read, which also sets how often progress is posted.
         */
        private const val DEFAULT_BUFFER_SIZE = 2048
    }
}
