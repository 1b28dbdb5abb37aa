/*
 * Opens a Facebook page in a Chrome custom tab, or in another browser when Chrome is not
 * installed, then finishes. In a district app with saved schools, FbCategoryList picks the page,
 * and its id is saved to preferences. Otherwise the module's social feed is downloaded, and
 * onFeedRetrevied hands off to loadURL. Both paths end in openCustomTab.
 */
package com.talredex.Mirivex.Social.fb

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent

import com.talredex.Mirivex.ApplicationController.ApplicationController
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener
import com.talredex.Mirivex.R
import com.talredex.Mirivex.Social.parser.SocialFeedParser
import com.talredex.Mirivex.ThemeManager.ThemeManager
import com.talredex.Mirivex.Utils.Utils

import java.net.HttpURLConnection

class FacebookWallActivity : BaseFrameActivity(), OnFeedRetreivedListener {


    companion object {
        /**
         * One parser is shared by every instance of this activity, so the facebookData read in
         * onFeedRetrevied is whatever its last parse produced.
         */
        private val socialFeedParser = SocialFeedParser()
    }

    private var isDistrictApp = false
    private var moduleID = 0
    /**
     * Set only when FbCategoryList returns a page. loadURL builds its link in a local variable of
     * the same name and leaves this field unchanged.
     */
    private var strLink = ""

    var downloadTask: DownloadOrRetrieveTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // extras!! throws if the activity starts with no extras at all. A missing "isDistrict" key
        // alone just gives false.
        isDistrictApp = intent.extras!!.getBoolean("isDistrict", false)
        moduleID = intent.getIntExtra("ModuleID", 57)
        setActivityTitle(intent.extras!!.getString("Title", "Facebook"))
        shareButton.visibility = View.GONE

        // All three flags must be true for the page picker to open. If any one is false, the feed
        // is downloaded instead.
        if (ApplicationController.isDistrictApp && isDistrictApp && ApplicationController.isSchoolsSaved) {
            isDistrictApp = true
            val fbCategory = Intent(context, FbCategoryList::class.java)
            fbCategory.putExtra("ModuleID", moduleID)

            startActivityForResult(fbCategory, 0)
        } else {
            retreiveFeed()
        }

    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result closes this activity with no page launched.
        if (resultCode == Activity.RESULT_OK) {
            val strPageid = data!!.getStringExtra("page_id")
            strLink = "http://m.facebook.com/$strPageid"
            openCustomTab(strLink)
            // Saved so that a later launch that goes through the feed opens this same page,
            // because loadURL prefers "fb_page_id". A missing school id is stored as 0.
            mPrefs.edit().putString("fb_page_id", strPageid).apply()
            mPrefs.edit().putInt("fb_school_id", data.getIntExtra("fb_school_id", 0)).apply()
        } else {
            finish()
        }
    }

    fun retreiveFeed() {
        progressBar!!.visibility = View.VISIBLE

        val parameters = ArrayList<BasicNameValuePair>()
        // The module id is sent as "mid", and the same id keys the cache entry below, so each
        // module caches its own feed.
        parameters.add(BasicNameValuePair("mid", "" + moduleID))

        // Feed URL
        val strURL = Utils.buildFeedUrl(context, R.string.socialfeed, parameters)

        // Retrieve CMS Feed
        downloadTask = DownloadOrRetrieveTask(
            context,
            "facebookdata_$moduleID",
            "facebooktems_",
            strURL,
            socialFeedParser,
            false,
            this
        )
        downloadTask!!.setCacheMode(false)
        downloadTask!!.execute()
    }

    override fun onFeedRetrevied(statusCode: Int) {
        if (statusCode == HttpURLConnection.HTTP_OK) {
            // A 200 response with a parsed list opens a page. An empty list opens the bare
            // mobile Facebook address.
            if (socialFeedParser.facebookData != null) {
                progressBar!!.visibility = View.GONE
                loadURL()
            }
        } else {
            // Any status other than 200 only hides the progress bar, and the activity stays open
            // with no page launched.
            progressBar!!.visibility = View.GONE
        }
    }

    private fun loadURL() {
        var strLink = "http://m.facebook.com/"

        for (facebookItem in socialFeedParser.facebookData) {
            val pageId = ApplicationController.getPrefs().getString("fb_page_id", facebookItem.pageId)
            strLink = "http://m.facebook.com/$pageId"
            break
        }
        openCustomTab(strLink)
    }

    private fun openCustomTab(strLink: String) {

        // Custom tab Configurations
        val closeButton = BitmapFactory.decodeResource(context.resources, R.drawable.arrow_left)
        val builder = CustomTabsIntent.Builder()
            .setDefaultColorSchemeParams(
                CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ThemeManager.getCustomColor("mirivex_blue"))
                    .build()
            )
            .setColorSchemeParams(
                CustomTabsIntent.COLOR_SCHEME_DARK,
                CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ThemeManager.getCustomColor("mirivex_blue"))
                    .build()
            )
            .setUrlBarHidingEnabled(true)
            .setShowTitle(true)
            .setCloseButtonIcon(closeButton)
        val customTabs = builder.build()
        // The custom tab is used only when the Chrome package is installed. Otherwise the link
        // goes to any app that handles ACTION_VIEW.
        if (Utils.isAppInstalled(this, "com.android.chrome"))
            customTabs.launchUrl(this, Uri.parse(strLink))
        else
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(strLink)))
        // Runs after either launch, so this activity does not stay behind the opened page.
        finish()
    }
}
