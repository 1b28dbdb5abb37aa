/*
 * Downloads each queued feed on an IO thread, then handles the text on the main thread. It parses
 * the text as XML, Gson or a JSON reader depending on feedType, and reports a status to its
 * listeners. The constructor queues a single task and registers the feed listener, and execute
 * walks the task list through runTask. taskIndex counts handled emissions; it is set to -1 to mark
 * a failed run, which makes later emissions skip their work and prevents the final 200. sendResult
 * then clears most listeners, so those are told once.
 */
package com.talredex.Mirivex.FeedDownloader

import android.content.Context
import android.os.Parcelable
import android.text.TextUtils

import com.google.gson.Gson
import com.talredex.Mirivex.Common.Parser.BaseJSONReader
import com.talredex.Mirivex.Utils.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.lang.reflect.Type
import java.util.zip.GZIPInputStream

import javax.xml.parsers.SAXParserFactory

import org.xml.sax.ContentHandler
import org.xml.sax.InputSource
import org.xml.sax.helpers.DefaultHandler

import timber.log.Timber

class DownloadAndRetrieveTask(context: Context?, moduleName: String?, feedName: String?, strFeedURL: String?, parser: DefaultHandler?, isForceUpdate: Boolean, listeners: OnFeedRetreivedListener) {
    /**
     * Chooses how the downloaded text becomes a model; the constructor fixes it at XML.
     */
    enum class FeedType {
        XML, GSON, JSON_READER, JSON_ARRAY
    }

    private val consumeObject = Any()
    private var reader: BaseJSONReader<*>? = null
    private var taskIndex = 0
    /**
     * Counts failed XML parse attempts over this object's life and is never reset, which caps
     * retries in parseXml.
     */
    private var parseCount = 0
    private var isStatusNeeded = false
    private var listener: OnFeedRetreivedListener? = null
    private var gsonListener: OnGsonRetreivedListener? = null
    private var taskitem: DownloadTaskItem? = null
    private var feedType: FeedType? = FeedType.XML
    private var isParcelable = false
    private var isTaskList = false
    private val modelCacheName = ""
    private var isStreamGzipped = false
    private var statusCode = 0
    private var modelClass: Class<*>? = null
    private var gsonListListener: OnGsonListRetreivedListener? = null
    private var gsonArrayListener: OnGsonListArrayListener? = null
    var tasks: ArrayList<DownloadTaskItem> = ArrayList<DownloadTaskItem>()

    init {
        val item = DownloadTaskItem(context, moduleName, feedName, strFeedURL, parser, isForceUpdate)
        listener = listeners
        isParcelable = false
        feedType = FeedType.XML
        tasks.add(item)
    }

    private var modelObject: Any? = null
    private var modelType: Type? = null
    fun setStatusRequired(value: Boolean) {
        isStatusNeeded = value
    }

    fun setGzipMode(isStreamGzipped: Boolean) {
        this.isStreamGzipped = isStreamGzipped
    }

    /**
     * Clears any gzip flag set earlier, so parseXml reads plain XML unless setGzipMode is called
     * again afterwards.
     */
    fun execute() {
        if (isStreamGzipped) {
            isStreamGzipped = false
        }
        runTask(tasks)
    }

    fun cancel(isForceCancel: Boolean) {}
    private fun runTask(tasks: List<DownloadTaskItem>) {
        for (taskItem in tasks) {
            taskitem = taskItem
            // This value is reported instead of the result status when isStatusNeeded is true.
            // sendResult sets it to the result status before reporting.
            statusCode = 404
            // A connection status of 3 ends the whole run at once with 502, before any request is
            // made for this or any later task.
            if (Utils.getConnectionStatus(taskItem.context) == 3) {
                sendResult(502)
                return
            }

            Timber.d("invalidateCacheTime: %s", 300)

            // Fetches on an IO thread and handles results on the main thread, so parsing and the
            // listener calls happen there.
            NetworkAdapter.getNetworkApi(300).pullData(taskItem.strFeedURL).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ data ->
                if (taskIndex == -1)
                    return@subscribe
                // Empty data reports 502 and skips the increment below, so this emission never
                // counts toward the completion check.
                if (TextUtils.isEmpty(data)) {
                    sendResult(502)
                    return@subscribe
                }

                if (feedType == FeedType.JSON_READER) {
                    reader!!.readJsonStream(ByteArrayInputStream(data.toByteArray()))

                    this.modelObject = reader!!.getData()
                } else if (feedType == FeedType.GSON) {
                    val gson = Gson()
                    modelObject = gson.fromJson<Any>(data, modelClass)
                } else if (feedType == FeedType.JSON_ARRAY) {
                    val gson = Gson()
                    modelArray = gson.fromJson<java.util.ArrayList<out Parcelable>>(data, modelType)
                } else if (feedType == FeedType.XML) {
                    // parseXml sets taskIndex to -1 once parsing finally fails, which the next
                    // check catches.
                    parseXml(data, taskItem)
                    if (taskIndex == -1)
                        return@subscribe
                }

                if (isTaskList) {
                    taskitem = taskItem
                    try {
                        Thread.sleep(200)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
                // Counts one handled emission; with the single task queued by the constructor,
                // taskIndex goes from 0 to 1 and matches tasks.size on completion.
                ++taskIndex


            }, { throwable ->
                Timber.e(throwable)
                sendResult(502)
                // Marks the run as failed so later emissions are ignored
                taskIndex = -1
            }, {
                // Sends 200 only when every task has a counted emission; a failed run at -1 or a
                // skipped empty result doesn't match.
                if (tasks.size == taskIndex) {
                    sendResult(200)
                }
            })
        }
    }




    private fun parseXml(strData: String, taskItem: DownloadTaskItem) {

        try {
            val mInputstream: InputStream = ByteArrayInputStream(strData.toByteArray())
            val spf = SAXParserFactory.newInstance()
            // External entities are switched off, so the parser won't pull in outside content
            // named inside the feed.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false)
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            val sp = spf.newSAXParser()
            val xr = sp.xmlReader
            // The task's parser receives the SAX events and so ends up holding whatever the feed
            // parses into.
            xr.contentHandler = taskItem.parser as ContentHandler?
            val buffer = ByteArray(32768)
            var bytesRead: Int
            val output = ByteArrayOutputStream()
            // Copies the string's bytes 32768 at a time into one buffer, which then feeds either
            // the gzip or the plain parse.
            while (mInputstream.read(buffer).also { bytesRead = it } > 0) {
                output.write(buffer, 0, bytesRead)
            }
            // When the flag is set, the bytes are treated as a gzip stream and decompressed while
            // the SAX parser reads them.
            if (isStreamGzipped) {
                val gzipInputStream: InputStream = ByteArrayInputStream(output.toByteArray())
                val out = GZIPInputStream(gzipInputStream)
                xr.parse(InputSource(out))
            } else {
                Timber.d("Size of Stream:%s", output.size())
                xr.parse(InputSource(ByteArrayInputStream(output.toByteArray())))
            }
            mInputstream.close()
            output.close()
        } catch (exception: FileNotFoundException) {
            Timber.d("Exception at Parse XML%s", exception)
            sendResult(502)
            taskIndex = -1
        } catch (exception: Exception) {
            Timber.d("Exception at Parse XML%s", exception)
            // Parses the same text again until parseCount reaches 3: failures at counts 1 and 2
            // retry, and the third reports 502 and marks the run failed.
            ++parseCount
            if (parseCount < 3
            ) parseXml(strData, taskItem)
            else {
                sendResult(502)
                taskIndex = -1
            }
        }
    }

    private fun sendResult(status: Int) {
        statusCode = status
        if (listener != null) listener!!.onFeedRetrevied(status)
        if (gsonListener != null) gsonListener!!.onGsonReceived(modelObject, if (isStatusNeeded) statusCode else status)
        if (gsonListListener != null) gsonListListener!!.onGsonListReceived(modelArray, status)
        if (gsonArrayListener != null) {
            Timber.d("Task Item %s", taskitem)
            // The array listener is called while holding consumeObject, a lock private to this
            // object.
            synchronized(consumeObject) {
                gsonArrayListener!!.onGsonListItemReceived(modelArray,
                    if (isStatusNeeded) statusCode else status,
                    taskitem!!.itemId)
            }
        }
        // Clearing these three listeners means a second sendResult, such as a later 502, no longer
        // reaches them.
        gsonListener = null
        listener = null
        gsonArrayListener = null
    }

    private var modelArray: ArrayList<out Parcelable>? = null

}
