/*
 * Shows a module's links as a list fetched from a feed, and opens a chosen link in a viewer that
 * fits its file type and security flags. onCreate reads the module, sub-module, title, param and
 * district flag from the launching intent. onResume then calls retreiveFeed, which builds the
 * query pairs and starts a DownloadOrRetrieveTask with the parser and this activity.
 * onFeedRetrevied turns a status code into an error dialog, an empty state or a call to setList,
 * which binds CustomAdapter over the parser's items. Taps, long presses and the forward button
 * share the fromDetails flag, which decides whether a refresh looks up the school feed parameter.
 */
package com.talredex.Mirivex.Links.Activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.talredex.Mirivex.ApplicationController.ApplicationController
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity
import com.talredex.Mirivex.District.Activity.SchoolCategoryListActivity
import com.talredex.Mirivex.District.Activity.SchoolDataReader
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask
import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem
import com.talredex.Mirivex.NewsFeedParser.Parser.NewsFeedParser
import com.talredex.Mirivex.R
import com.talredex.Mirivex.Utils.Utils
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI
import com.talredex.Mirivex.pkard.PkardWebViewActivity
import com.talredex.Mirivex.yubico.YKWebviewActivity

import java.net.HttpURLConnection

class Links : BaseRetrieveListActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing ModuleID or SubModuleID falls back to 16, and retreiveFeed treats a sub-module
        // of 16 as absent and leaves out the smid pair.
        moduleID = intent.getIntExtra("ModuleID", 16)
        val bundle = intent.getExtras()
         // Together with the app-wide district flag, isDistrict turns on the school feed
         // parameter, the inline empty texts and the forward button.
         isDistrict = bundle!!.getBoolean("isDistrict", false)
        submoduleID = intent.getIntExtra("SubModuleID", 16)
        title= intent.getStringExtra("Title")
        param = intent.getStringExtra("Param")
        // A null Title extra falls back to the links heading, and retreiveFeed reuses the same
        // fallback in its empty message.
        setText(title ?: resources.getString(R.string.linksheading))

        // The forward button, labelled with the schools string, appears only when schools have
        // also been saved.
        if (ApplicationController.isDistrictApp && isDistrict && ApplicationController.isSchoolsSaved) {
            forwardButton!!.setVisibility(View.VISIBLE)
            forwardTextView!!.setText(resources.getString(R.string.schools))
            forwardTextView!!.setVisibility(View.VISIBLE)
        }
    }

    protected override fun onResume() {
        super.onResume()
        // Clearing fromDetails here means every return to this screen reloads with the school
        // parameter lookup.
        fromDetails = false
        retreiveFeed()
    }

    /**
     * Replaced by a new parser on each retreiveFeed call; the adapter and both click handlers
     * index into its getNews() list by row position.
     */
    var feedParser = NewsFeedParser()
    private var submoduleID: Int = 0

    override fun retreiveFeed() {
        progressBar!!.setVisibility(View.VISIBLE)
        // Example: module 5 with sub-module 9 sends mid=5 and smid=9, while sub-module 16 sends
        // only mid=5.
        val mid = BasicNameValuePair("mid", "" + moduleID)
        val opts = ArrayList<BasicNameValuePair>()
        opts.add(mid)
        if (submoduleID != 16) {
            val smid = BasicNameValuePair("smid", "" + submoduleID)
            opts.add(smid)
        }
        feedParser = NewsFeedParser()

        // Opening a link sets fromDetails; resuming the screen or pressing the forward button
        // clears it again, so refreshes keep the school parameter and its empty-list early return.
        if (ApplicationController.isDistrictApp && isDistrict && !fromDetails) {
            val depParm = SchoolDataReader.getSchoolFeedParms(context, moduleID.toString())
            // With no stored school parameter for this module, the screen shows the empty text
            // followed by the title, drops any adapter and returns before a download starts.
            if (depParm == null) {
                progressBar!!.setVisibility(View.GONE)
                val emptyTextView = findViewById<TextView>(R.id.empty)
                emptyTextView!!.setText(resources.getString(R.string.empty_text) + " " + (title ?: resources.getString(R.string.linksheading)))
                listView!!.setEmptyView(emptyTextView)
                listView!!.setAdapter(null)
                return
            }
            opts.add(depParm)
        }
        // When the parser holds no items, a task keyed "Links_" plus the module ID fetches the
        // feed URL built from opts into the parser; otherwise the existing items are reported as a
        // 200 result.
        if (feedParser.getNews().size == 0) {
            downloadTask = DownloadOrRetrieveTask(this, "Links_" + moduleID, null, Utils.buildFeedUrl(context, R.string.linkFeed, opts), feedParser, false, this)
            downloadTask!!.execute()
        } else {
            onFeedRetrevied(200)
        }
    }

    /**
     * Long press acts only when the usePdfShare resource is true and the row's link is non-empty
     * and detected as a PDF; true consumes the press, and false lets normal handling continue.
     */
    override fun onLongItemClick(l: ListView, v: View, position: Int, id: Long): Boolean {
        if (resources.getBoolean(R.bool.usePdfShare)) {
            val m_Url = feedParser.getNews()[position].link
            if (!m_Url.isEmpty() && Utils.FileType.PDF == Utils.getContentType(m_Url)) {
                val alert = AlertDialog.Builder(context)
                val users = arrayOf<String>("Email", "Print")
                // The chosen label is matched by its text, so the strings in users and in the when
                // branches must stay identical.
                alert.setItems(users) { dialog, which ->
                    when (users[which]) {
                        "Print" -> Utils.downloadPdf(context as Activity, m_Url)
                        "Email" -> {
                            val subject = feedParser.getNews()[position].title
                            // The email body names the item title and the app name, then gives the
                            // link and a closing thanks line.
                            val text = ("I think you might like " + subject + " from " + context.resources.getString(R.string.app_name) + "\n\n" + m_Url
                                    + " \n Thanks")

                            Utils.showEmailShareDialog(context as Activity, subject, text)

                        }
                    }
                }

                val dialog = alert.create()
                dialog.show()
                return true

            }
        }
        return false
    }

    /**
     * While true, retreiveFeed skips the school parameter lookup and its empty-list early return.
     */
    private var fromDetails: Boolean = false

    private fun onListClicked(position: Int) {
        fromDetails = true
        var linkUrl = feedParser.getNews()[position].link
        val extension = Utils.getFileExtension(linkUrl)
        val intent: Intent

        // The PDF viewer gets only Link, Callingfrom and Title, with no scroll offset and no
        // useBrowser flag.
        if (extension.equals("pdf", ignoreCase = true)) {
            intent = Intent(this, URLWebViewAPI::class.java)
            intent.putExtra("Link", linkUrl)
            intent.putExtra("Callingfrom", "Links")
            intent.putExtra("Title", feedParser.getNews()[position].title)
            startActivityForResult(intent, 0)
        } else if (extension.equals("mp4", ignoreCase = true)
                || extension.equals("mp3", ignoreCase = true)
                || extension.equals("m4a", ignoreCase = true)) {
            // Audio and video links go to whatever app handles ACTION_VIEW for the URI, with no
            // result expected.
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl))
            startActivity(intent)

        } else {
            // The item's Pkard flag takes precedence over the YubiKey resource, and plain
            // URLWebViewAPI is used only when neither applies.
            if (feedParser.getNews()[position].isPkardSecurity) {
                intent = Intent(this, PkardWebViewActivity::class.java)
            } else {
                if (resources.getBoolean(R.bool.isYubiKeyEnabled)) {
                    intent = Intent(this, YKWebviewActivity::class.java)
                }else{
                    intent = Intent(this, URLWebViewAPI::class.java)
                }

            }

            intent.putExtra("Link", linkUrl)
            intent.putExtra("Callingfrom", "Links")
            val scrollScale: Int
            // The item's autoscroll value is scaled by screen class, so autoscroll 100 gives a
            // scrollY of 300 on extra-extra-high resolution and 200 otherwise.
            if (ApplicationController.isXXHighResolution) {
                scrollScale = 3
            } else {
                scrollScale = 2
            }
            intent.putExtra("scrollY", feedParser.getNews()[position].autoscroll * scrollScale)

            intent.putExtra("Title", feedParser.getNews()[position].title)
            intent.putExtra("useBrowser", feedParser.getNews()[position].isExternal)
            startActivityForResult(intent, 0)
        }
        // Each tap in every branch is tracked, with spaces in the labels turned into underscores
        // and a BottomBar_ prefix when launched from the bottom bar, so a title of "Board Links"
        // is sent as "BottomBar_Board_Links".
        if (getIntent().getBooleanExtra("fromBottom", false)) {
            ApplicationController.sendTrackerEvent("Selected Link",
                    "BottomBar_" + getActivityTitle().toString().replace(" ", "_"),
                    "BottomBar_" + feedParser.getNews()[position].title.replace(" ", "_"),
                    0)
        } else {
            ApplicationController.sendTrackerEvent("Selected Link",
                    getActivityTitle().toString().replace(" ", "_"),
                    feedParser.getNews()[position].title.replace(" ", "_"),
                    0)
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        onListClicked(position)
    }

    override fun setList() {
        val customAdapter = CustomAdapter(this, feedParser.getNews(), R.layout.links_links_row)
        val singleCat = resources.getBoolean(R.bool.showSingleCourses)
        listView!!.setAdapter(customAdapter)
        // With showSingleCourses on and fewer than two rows, which after onFeedRetrevied means
        // exactly one, this screen closes without an animation and the single link opens at once.
        if (singleCat) {
            if (listView!!.getCount() < 2) {
                finish()
                overridePendingTransition(0, 0)
                onListClicked(0)
            } else {
                listView!!.setVisibility(View.VISIBLE)
                listView!!.requestFocus()
                setListPositon()
            }
        } else {
            listView!!.setVisibility(View.VISIBLE)
            listView!!.requestFocus()
            setListPositon()
        }
        progressBar!!.setVisibility(View.GONE)
    }

    override fun onFeedRetrevied(statusCode: Int) {
        // Only HTTP 200 counts as success, and any other code hides the progress bar and shows the
        // network dialog.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            if (feedParser.getNews().size == 0) {

                if (progressBar != null) {
                    progressBar!!.setVisibility(View.GONE)
                }
                // An empty result shows the noresults text inline in district mode and the no-data
                // dialog otherwise.
                if (ApplicationController.isDistrictApp && isDistrict) {
                    val emptyTextView = findViewById<TextView>(R.id.empty)
                    emptyTextView!!.setText(resources.getString(R.string.noresults))
                    listView!!.setEmptyView(emptyTextView)
                } else {
                    showDialog(DIALOG_NO_DATA)
                }
            } else {
                setList()
            }
        } else {
            if (progressBar != null) {
                progressBar!!.setVisibility(View.GONE)
            }
            showDialog(DIALOG_NETWORK)
        }
    }

    /**
     * Binds each NewsItem to a row inflated from resourceID, showing only its title.
     */
    inner class CustomAdapter(context: Context, items: ArrayList<NewsItem>, var resourceID: Int) : ArrayAdapter<NewsItem>(context, resourceID, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var v = convertView
            // A recycled convertView is reused, and a new row is inflated only when none is passed
            // in.
            if (v == null) {
                val vi = getContext().applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = vi.inflate(resourceID, null)
            }

            val title = v!!.findViewById<TextView>(R.id.links_row_title)
            val mNewsDetailItem = getItem(position)

            // The title is parsed as HTML, so markup in the feed title is shown formatted instead
            // of as raw tags.
            title.setText(Html.fromHtml(mNewsDetailItem!!.title))
            // The row is passed through the base activity's getCustomRow, and the view that call
            // returns is the one displayed.
            v = getCustomRow(this@Links, v as RelativeLayout?)
            return v!!
        }
    }

    override fun onForwardButtonPressed(v: View) {
        super.onForwardButtonPressed(v)
        // In district mode the button opens the school category list with the same module and
        // param, and clears fromDetails so the next retreiveFeed runs the school parameter lookup
        // again.
        if (ApplicationController.isDistrictApp && isDistrict) {
            fromDetails = false
            val intent = Intent(this, SchoolCategoryListActivity::class.java)
            intent.putExtra("ModuleID", moduleID)
            intent.putExtra("Param", param)
            startActivityForResult(intent, 0)
        }
    }

    /**
     * These four fields are filled from the launching intent in onCreate and read by the feed,
     * click and forward-button paths.
     */
    private var isDistrict: Boolean = false
    private var moduleID: Int = 0
    private var param : String? = null
    private var title: String? = null
}
