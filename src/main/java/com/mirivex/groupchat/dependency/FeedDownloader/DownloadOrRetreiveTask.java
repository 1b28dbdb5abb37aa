/*
 * Fetches one or more feed URLs, parses each response body and reports an HTTP-style status to a
 * listener. A constructor fixes the parse mode (SAX XML, a BaseJSONReader, Gson into one model
 * class, or Gson into a list Type), the listener and the list of DownloadTaskItem. execute then
 * passes that list to runTask, which subscribes to one network request per item. The response
 * callbacks share taskIndex, taskitem, statusCode and the parsed model fields, and results are
 * delivered through sendResult. taskIndex counts handled items, and the value -1 marks a failure
 * after which later responses are ignored.
 */
package com.mirivex.groupchat.dependency.FeedDownloader;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mirivex.groupchat.dependency.Common.Parser.BaseJSONReader;
import com.mirivex.groupchat.dependency.Common.Parser.BaseParser;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.NetworkAdapter;
import com.talredex.Mirivex.Utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import timber.log.Timber;

public class DownloadOrRetreiveTask {
    private static final String TAG = "DownloadOrRetreiveTask";
    /**
     * Items to fetch in order. The list constructors store the caller's list object itself rather
     * than a copy.
     */
    List<DownloadTaskItem> tasks = new ArrayList<>();
    /**
     * Item whose result is being reported. Each callback reassigns it before calling sendResult,
     * because sendResult reads its item id.
     */
    private DownloadTaskItem taskitem;

    private Class<?> modelClass;
    private Type modelType;
    private boolean isStreamGzipped = false;
    private BaseJSONReader reader;
    private int statusCode;
    private FeedType feedType = FeedType.XML;
    private boolean isStatusNeeded = false;
    private boolean isTaskList = false;
    private Object modelObject;
    /**
     * Starts as the listener's getModelList() and is replaced by the Gson result once a JSON_ARRAY
     * body is parsed.
     */
    private ArrayList<? extends Parcelable> modelArray;
    /**
     * Lock taken only around the gsonArrayListener callback.
     */
    private final Object consumeObject = new Object();
    private OnFeedRetreivedListener listener;
    private OnGsonRetreivedListener gsonListener;
    private OnGsonListRetreivedListener gsonListListener;
    private OnGsonListArrayListener gsonArrayListener = null;

    /**
     * Counts responses handled so far. The completion handler compares it with the list size, and
     * -1 makes later callbacks return at once.
     */
    int taskIndex = 0;
    /**
     * Counts XML parse failures for the whole task and is never reset. Failures on one item
     * therefore leave fewer retries for the items after it.
     */
    private int parseCount = 0;

    public DownloadOrRetreiveTask() {
        if (isStreamGzipped) {
            isStreamGzipped = false;
        }
    }

    public DownloadOrRetreiveTask(Context context, String strURL, String strObjectID, String cachePath,
                                  BaseParser item, boolean fromCache, OnFeedRetreivedListener listener) {
        DownloadTaskItem inputItem = new DownloadTaskItem(context, strURL, strObjectID, cachePath, item, fromCache);
        this.listener = listener;
        feedType = FeedType.XML;
        tasks.add(inputItem);
    }

    /**
     * Reader mode: the body is fed to reader as a stream, and reader.getData() becomes the model
     * passed to gsonListener.
     */
    public DownloadOrRetreiveTask(Context context, String strURL, String strObjectID, String cachePath,
                                  String httpMethod, Object objModel, Class<?> modelClass,
                                  BaseJSONReader<?> reader, boolean fromCache, OnGsonRetreivedListener gsonListener) {
        DownloadTaskItem inputItem = new DownloadTaskItem(context, strURL, strObjectID, httpMethod, cachePath, fromCache);
        this.modelClass = modelClass;
        this.modelObject = objModel;
        this.reader = reader;
        this.gsonListener = gsonListener;
        this.listener = null;
        feedType = FeedType.JSON_READER;
        tasks.add(inputItem);
    }

    public DownloadOrRetreiveTask(Context context, String strURL, String strObjectID, String cachePath, String httpMethod, Object objModel,
                                  Class<?> modelClass, ArrayList<NameValuePair> headers, String postParameters, BaseJSONReader<?> reader,
                                  boolean fromCache, OnGsonRetreivedListener gsonListener) {
        DownloadTaskItem inputItem = new DownloadTaskItem(context, strURL, strObjectID, cachePath, httpMethod, fromCache, headers, postParameters);
        this.modelClass = modelClass;
        this.reader = reader;
        this.modelObject = objModel;
        this.gsonListener = gsonListener;
        this.listener = null;
        feedType = FeedType.JSON_READER;
        tasks.add(inputItem);
    }

    public DownloadOrRetreiveTask(Context context, String strURL, String strObjectID, String cachePath, String httpMethod, Object objModel,
                                  Class<?> modelClass, ArrayList<NameValuePair> headers, String postParameters, boolean fromCache,
                                  OnGsonRetreivedListener gsonListener) {
        DownloadTaskItem inputItem = new DownloadTaskItem(context, strURL, strObjectID, cachePath, httpMethod, fromCache, headers, postParameters);
        this.modelClass = modelClass;
        this.modelObject = objModel;
        this.gsonListener = gsonListener;
        this.listener = null;
        feedType = FeedType.GSON;
        tasks.add(inputItem);
    }

    public DownloadOrRetreiveTask(Context context, String strURL, String strObjectID, String cachePath, String httpMethod, Object objModel,
                                  Class<?> modelClass, boolean fromCache, OnGsonRetreivedListener gsonListener) {
        DownloadTaskItem inputItem = new DownloadTaskItem(context, strURL, strObjectID, httpMethod, cachePath, fromCache);
        this.modelClass = modelClass;
        this.modelObject = objModel;
        this.gsonListener = gsonListener;
        this.listener = null;
        feedType = FeedType.GSON;
        tasks.add(inputItem);
    }

    /**
     * Single-request list mode: the parsed list goes to gsonListListener, which sendResult never
     * clears.
     */
    public DownloadOrRetreiveTask(Context context, String strURL, String strObjectID, String cachePath, String httpMethod, Type objModel,
                                  boolean fromCache, OnGsonListRetreivedListener gsonListener) {
        DownloadTaskItem inputItem = new DownloadTaskItem(context, strURL, strObjectID, httpMethod, cachePath, fromCache);
        this.modelArray = gsonListener.getModelList();
        this.modelType = objModel;
        this.gsonListListener = gsonListener;
        this.gsonListener = null;
        this.listener = null;
        feedType = FeedType.JSON_ARRAY;
        tasks.add(inputItem);
    }

    public DownloadOrRetreiveTask(Context context, String strURL, String strObjectID, String cachePath,
                                  ArrayList<NameValuePair> headers, String postParameters,
                                  DefaultHandler item, boolean fromCache, OnFeedRetreivedListener listener) {
        DownloadTaskItem inputItem = new DownloadTaskItem(context, strURL, strObjectID, cachePath, item, fromCache, headers, postParameters);
        this.listener = listener;
        feedType = FeedType.XML;
        tasks.add(inputItem);
    }

    public DownloadOrRetreiveTask(Context context, String strURL, String strObjectID, String cachePath,
                                  DefaultHandler item, boolean fromCache, OnFeedRetreivedListener listener) {
        DownloadTaskItem inputItem = new DownloadTaskItem(context, strURL, strObjectID, cachePath, item, fromCache);
        this.listener = listener;
        feedType = FeedType.XML;
        tasks.add(inputItem);
    }

    /**
     * feedType keeps its XML default and isTaskList stays false. Several items therefore yield one
     * result, sent when the last one completes.
     */
    public DownloadOrRetreiveTask(List<DownloadTaskItem> downloadItem, OnFeedRetreivedListener listener) {
        this.tasks = downloadItem;
        gsonListListener = null;
        gsonListener = null;
        gsonArrayListener = null;
        this.listener = listener;

        if (tasks.isEmpty()) {

            // Thrown after the fields are assigned, so an empty list fails construction rather
            // than running nothing.
            throw new ArrayIndexOutOfBoundsException("Tasks can't be empty");
        }

    }

    public DownloadOrRetreiveTask(List<DownloadTaskItem> downloadItem, Object objModel, Class<?> modelClass, OnGsonRetreivedListener listener) {
        this.tasks = downloadItem;
        this.modelClass = modelClass;
        this.modelObject = objModel;
        this.gsonListener = listener;
        this.listener = null;
        feedType = FeedType.GSON;
        // With two items, isTaskList is true. Each item reports 200 as it arrives, and the
        // listeners are kept until taskIndex reaches 2.
        if (downloadItem.size() > 1) {
            isTaskList = true;
        } else {
            isTaskList = false;
        }
        if (tasks.isEmpty()) {

            throw new ArrayIndexOutOfBoundsException("Tasks can't be empty");
        }

    }

    public DownloadOrRetreiveTask(List<DownloadTaskItem> downloadItem, Type modelType, OnGsonListArrayListener listener) {
        this.tasks = downloadItem;
        this.modelArray = listener.getModelList();
        this.modelType = modelType;
        this.gsonListListener = null;
        this.gsonListener = null;
        this.gsonArrayListener = listener;
        this.listener = null;
        feedType = FeedType.JSON_ARRAY;
        if (downloadItem.size() > 1) {
            isTaskList = true;
        } else {
            isTaskList = false;
        }
        if (tasks.isEmpty()) {

            throw new ArrayIndexOutOfBoundsException("Tasks can't be empty");
        }

    }

    public void cancel() {
    }

    public void setCacheMode(boolean cacheMode) {
    }

    public void setMaxRetries() {
    }

    public void setStatusRequired(boolean isStatusNeeded) {
        this.isStatusNeeded = isStatusNeeded;
    }

    public void setGzipMode(boolean streamGzipped) {
        this.isStreamGzipped = streamGzipped;
    }

    public void execute() {
        if (isStreamGzipped) {
            isStreamGzipped = false;
        }
        runTask(tasks);
    }

    public void runTask(List<DownloadTaskItem> downloadItems) {
        for (DownloadTaskItem item : downloadItems) {
            taskitem = item;
            // Reset for every item and set to 200 once a body arrives. This value is what callers
            // get instead of the status when setStatusRequired(true) is set.
            statusCode = HttpURLConnection.HTTP_NOT_FOUND;
            // When the connection status equals 3, 502 is reported and the method returns, so
            // neither this item nor any later item is requested.
            if (Utils.getConnectionStatus(taskitem.getContext()) == 3) {
                sendResult(HttpURLConnection.HTTP_BAD_GATEWAY);
                return;
            }
            // The request runs on the io scheduler and its callbacks on the Android main thread.
            // Only the feed URL is passed to pullData.
            NetworkAdapter.getNetworkApi(300).pullData(item.getStrFeedURL())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(data -> {
                // A failure on an earlier item set taskIndex to -1, so this response is dropped.
                if (taskIndex == -1) {
                    return;
                }
                if (TextUtils.isEmpty(data)) {
                    // taskIndex is not advanced here, so the completion handler will not send a
                    // second result for this item.
                    sendResult(HttpURLConnection.HTTP_BAD_GATEWAY);
                    return;
                }
                statusCode = HttpURLConnection.HTTP_OK;
                if (feedType == FeedType.JSON_READER) {
                    // getBytes() uses the platform default charset to turn the body back into
                    // bytes for the reader.
                    InputStream dataAsInPutStream = new ByteArrayInputStream(data.getBytes());
                    reader.readJsonStream(dataAsInPutStream);
                    modelObject = reader.getData();
                } else if (feedType == FeedType.GSON) {
                    modelObject = new Gson().fromJson(data, modelClass);
                } else if (feedType == FeedType.JSON_ARRAY) {
                    modelArray = new Gson().fromJson(data, modelType);
                } else if (feedType == FeedType.XML) {
                    parseXml(data, item);
                    // parseXml sets taskIndex to -1 after its last failed attempt, and it has
                    // already reported 502 by then.
                    if (taskIndex == -1) {
                        return;
                    }
                }
                if (isTaskList) {
                    // Re-pins taskitem so the per-item result carries this item's id rather than
                    // one set by the loop or another callback.
                    taskitem = item;
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                taskIndex++;
                // A list of several items hands on each item's result as it arrives.
                if (isTaskList) {
                    sendResult(HttpURLConnection.HTTP_OK);
                }
            }, throwable -> {
                // The error is reported as 502 for this item. Setting taskIndex to -1 afterwards
                // stops later responses and keeps the completion check from ever matching.
                Timber.tag(TAG).e(throwable);
                taskitem = item;
                sendResult(HttpURLConnection.HTTP_BAD_GATEWAY);
                taskIndex = -1;
            }, () -> {
                //Complete
                //Only if task index is same as list's size
                if (downloadItems.size() == taskIndex) {
                    // For three items, the third handled response makes taskIndex 3, which equals
                    // the size, so a final 200 is sent.
                    sendResult(HttpURLConnection.HTTP_OK);
                }
            });
        }

    }


    private void parseXml(String data, DownloadTaskItem taskToRun) {
        try {
            // The body is copied into a byte stream in 32768-byte chunks. The parser reads from
            // that copy, unzipped first when gzip mode is set.
            InputStream dataAsInPutStream = new ByteArrayInputStream(data.getBytes());
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parserxml = spf.newSAXParser();
            XMLReader xr = parserxml.getXMLReader();
            // Do not resolve external entities from downloaded feeds
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                Timber.d(e);
            }
            // The item's handler receives the SAX events, so the parsed result stays in that
            // handler rather than in this class.
            ContentHandler contentHandler = taskToRun.getParser();
            xr.setContentHandler(contentHandler);
            byte[] buff = new byte[8192 * 4];
            int readBytes;
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            while ((readBytes = dataAsInPutStream.read(buff)) > 0) {
                os.write(buff, 0, readBytes);
            }
            if (isStreamGzipped) {
                xr.parse(new InputSource(new GZIPInputStream(new ByteArrayInputStream(os.toByteArray()))));
            } else {
                Timber.d("Size of Stream:%s", os.size());
                xr.parse(new InputSource(new ByteArrayInputStream(os.toByteArray())));
            }
            dataAsInPutStream.close();
            os.close();
        } catch (FileNotFoundException e) {
            // A FileNotFoundException is only logged: no retry and no result here. runTask then
            // counts the item as handled.
            Timber.d(e);
        } catch (Exception e) {
            Timber.d(e);
            // Worked case: the first failure makes parseCount 1 and the second makes it 2, and
            // both retry. The third makes it 3, which reports 502 and sets taskIndex to -1.
            parseCount++;
            if (parseCount < 3) {
                parseXml(data, taskToRun);
            } else {
                taskitem = taskToRun;
                sendResult(HttpURLConnection.HTTP_BAD_GATEWAY);
                taskIndex = -1;
            }
        }
    }


    /**
     * Notifies every listener that is set, then clears all but gsonListListener once no more
     * items of a list are to come. A later call therefore reaches only that one.
     */
    private void sendResult(int status) {
        if (listener != null)
            listener.onFeedRetrevied(status);
        if (gsonListener != null)
            gsonListener.onGsonReceived(modelObject, isStatusNeeded ? statusCode : status);
        if (gsonListListener != null)
            gsonListListener.onGsonListReceived(modelArray, status);
        if (gsonArrayListener != null) {
            Timber.d("Task Item %s", taskitem);
            // Calls to onGsonListItemReceived from this task are serialised on consumeObject, and
            // each call carries the reporting item's id.
            synchronized (consumeObject) {
                gsonArrayListener
                        .onGsonListItemReceived(modelArray, isStatusNeeded ? statusCode : status,
                                taskitem.getItemId());
            }

        }

        // We won't listen anymore, unless more items of a list are to come...
        if (!isTaskList || status != HttpURLConnection.HTTP_OK || taskIndex == tasks.size()) {
            // In a two-item list, the first 200 arrives with taskIndex 1 and keeps these
            // listeners. The second arrives with taskIndex 2, equal to the size, and clears them.
            // Any non-200 status clears them at once.
            gsonListener = null;
            listener = null;
            gsonArrayListener = null;
        }
    }

    /**
     * Selects the parsing branch in runTask's response handler. XML is the field's default when a
     * constructor does not set it.
     */
    public enum FeedType {
        XML,
        GSON,
        JSON_READER,
        JSON_ARRAY
    }
}
