/*
 * Shows the About screen as a list of fixed labels and opens a follow-up screen when one is
 * tapped. onCreate reads an optional "type" extra, fills adapterData only for the "info" type,
 * then attaches an InfoAdapter that reads that same list for its rows and count. Taps are matched
 * by the tapped row's label text, so the labels in loadInfoData and in the click handler must stay
 * identical.
 */
package com.mirivex.groupchat.ui.activities.user

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mirivex.groupchat.ui.activities.setting.PrivacyPolicyActivity
import com.mirivex.groupchat.ui.custom.RecycleViewItemClickListener
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity
import com.talredex.Mirivex.R

class AboutActivity : BaseFrameActivity() {

    private lateinit var aboutRecyclerView: RecyclerView
    var info = "info"
    /**
     * Defaults to info, and getString below falls back to info when the intent has no "type"
     * extra, so the info list is shown by default.
     */
    var type: String? = info
    /**
     * Stays null until loadInfoData runs; the adapter reads it with non-null assertions, so it
     * must be filled before the list is laid out.
     */
    var adapterData: ArrayList<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentPane(R.layout.activity_about)
        try {
            val intent = intent
            val extra = intent.extras
            if (extra != null) {
                type = extra.getString("type", info)
            }
            // Only the "info" type sets a title and loads data; any other value leaves adapterData
            // null.
            if (!TextUtils.isEmpty(type)) if (type == info) {
                setActivityTitle("About")
                loadInfoData()
            }
            val infoAdapter = InfoAdapter()

            aboutRecyclerView = findViewById(R.id.aboutRecyclerView)
            aboutRecyclerView.layoutManager = LinearLayoutManager(this)
            aboutRecyclerView.adapter = infoAdapter
            // Looks up the label at the tapped position and dispatches on its text; "App Versions"
            // has no branch, so tapping it does nothing.
            aboutRecyclerView.addOnItemTouchListener(
                RecycleViewItemClickListener(
                    this
                )
                { _: View, position: Int ->
                    val element = infoAdapter.data[position]
                    if (type == info) {
                        when (element) {
                            "Privacy Policy" -> {
                                // Privacy Policy and Terms of Service open the same
                                // PrivacyPolicyActivity, differing only in the title and the url
                                // string resource passed as extras.
                                val intent =
                                    Intent(context, PrivacyPolicyActivity::class.java)
                                intent.putExtra("title", "Privacy Policy")
                                intent.putExtra("url", resources.getString(R.string.Group_Legalinfo_Privacyurl))
                                startActivity(intent)
                            }
                            "Terms of Service" -> {
                                val intent =
                                    Intent(context, PrivacyPolicyActivity::class.java)
                                intent.putExtra("title", "Terms of Service")
                                intent.putExtra("url", resources.getString(R.string.Group_Legalinfo_Termurl))
                                startActivity(intent)
                            }
                            "Delete Account" -> {
                                val intent =
                                    Intent(context, DeleteAccountActivity::class.java)
                                // Only a title is passed here, with no url extra.
                                intent.putExtra("title", "Delete Account")
                                startActivity(intent)
                            }
                        }
                    }
                })
        } catch (ex: Exception) {
            // Covers failures during setup only; exceptions thrown later inside the click lambda
            // run outside this try.
            showSnackBar("Something went wrong, please try later.")
            finish()
        }

    }

    private fun loadInfoData() {
        // The order of the adds sets the row order; bind treats the last label specially.
        adapterData = ArrayList()
        adapterData!!.add("Privacy Policy")
        adapterData!!.add("Terms of Service")
        adapterData!!.add("Delete Account")
        adapterData!!.add("App Versions")
    }

    inner class InfoAdapter : RecyclerView.Adapter<InfoAdapter.InfoViewHolder>() {

        /**
         * Lets the click handler map a tapped position to its label.
         */
        val data: List<String>
            get() = adapterData!!

        inner class InfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val rightArrow: ImageView =
                itemView.findViewById(R.id.about_row_arrow)
            var version: TextView =
                itemView.findViewById(R.id.about_row_version)
            var title: TextView =
                itemView.findViewById(R.id.about_row_label)

            fun bind(infoData: String?) {
                title.text = infoData
                // The version row shows the app version instead of an arrow
                if (infoData.equals("App Versions")) {
                    version.visibility = View.VISIBLE
                    // Text comes from the version_code string resource.
                    version.text = getString(R.string.version_code)
                    rightArrow.visibility = View.GONE
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.activity_about_row, parent, false)
            return InfoViewHolder(view)
        }

        override fun onBindViewHolder(holder: InfoViewHolder, position: Int) {
            // Position is always below getItemCount, so get stays within the list.
            holder.bind(adapterData?.get(position))
        }

        override fun getItemCount(): Int {
            // Four rows once loadInfoData has run.
            return adapterData!!.size
        }
    }
}
