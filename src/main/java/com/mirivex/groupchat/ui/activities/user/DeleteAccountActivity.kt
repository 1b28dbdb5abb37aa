/*
 * Shows a warning about account deletion with two phrases styled bold italic, then asks for
 * confirmation in a full-screen popup before sending the delete request. Confirm takes the default
 * request parameters, adds the stored group UID and security token, and passes them to
 * GroupsViewModel.deleteAccount. The observer registered in onCreate handles whatever arrives on
 * groupObserver. A result with rc 0 wipes the stored user fields, the security token and the group
 * cache, then moves to GroupWelcome. Any other result only shows its message.
 */
package com.mirivex.groupchat.ui.activities.user

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.mirivex.groupchat.mvp.DataManager
import com.mirivex.groupchat.mvp.data.Group
import com.mirivex.groupchat.mvp.database.GroupDB
import com.mirivex.groupchat.mvvm.viewmodel.GroupsViewModel
import com.mirivex.groupchat.security.FeedSecurity
import com.mirivex.groupchat.ui.activities.group.GroupWelcome
import com.mirivex.groupchat.utilities.Constants
import com.talredex.Mirivex.ApplicationController.ApplicationController
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity
import com.talredex.Mirivex.R

class DeleteAccountActivity : BaseFrameActivity(), View.OnClickListener {
    private lateinit var deleteDescription: TextView
    private lateinit var deleteAccount: TextView
    private lateinit var groupsViewModel: GroupsViewModel

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentPane(R.layout.activity_delete_account)

        // ViewModelProvider scopes the view model to this activity, so the same instance and its
        // observer source survive configuration changes.
        groupsViewModel = ViewModelProvider(this).get(GroupsViewModel::class.java)

        // The title comes from the caller's "title" extra and is null when the caller did not
        // supply one.
        val title = intent.getStringExtra("title")
        setActivityTitle(title)
        deleteDescription = findViewById(R.id.delete_description)
        deleteAccount = findViewById(R.id.delete_account)
        val content = "Are you sure? By deleting your account you will NO longer be able to log in and your account information will be PERMANENTLY DELETED and cannot be restored."
        val word1 = "NO"
        val word2 = "PERMANENTLY DELETED"
        val span1 = SpannableString(content)
        val boldSpan = StyleSpan(Typeface.BOLD_ITALIC)
        // Each styled range runs from the phrase's first occurrence to that index plus the phrase
        // length, so the "PERMANENTLY DELETED" span covers 19 characters.
        val startIndex1 = content.indexOf(word1)
        val endIndex1 = startIndex1 + word1.length
        span1.setSpan(boldSpan, startIndex1, endIndex1, 0)
        val startIndex2 = content.indexOf(word2)
        val endIndex2 = startIndex2 + word2.length
        // A new StyleSpan instance is needed here because setting boldSpan a second time would
        // move its existing range instead of adding another one.
        span1.setSpan(StyleSpan(Typeface.BOLD_ITALIC), startIndex2, endIndex2, 0)
        deleteDescription.text = span1

        deleteAccount.setOnClickListener(this)
        groupsViewModel.groupObserver.observe(this, Observer { result: Group? ->

            val status: Boolean = (result != null && result.rc == 0)
            if (status) {
                showSnackBar(result.rm)
                // Clears every stored identity field, the token and the cached groups, so no later
                // screen sees the deleted account's session.
                Constants.GroupUID = null
                DataManager.getInstance().setString("key_uid",null)
                DataManager.getInstance().setString("key_first_name",null)
                DataManager.getInstance().setString("key_last_name",null)
                DataManager.getInstance().setString("key_user_role",null)
                DataManager.getInstance().setString("key_email",null)
                ApplicationController.securityToken = null
                GroupDB.getInstance().clearGroupCache()

                val intent = Intent(this, GroupWelcome::class.java)
                startActivity(intent)
                // Finishing removes this screen, so Back from GroupWelcome does not return to it.
                finish()
            } else {
                // When result is null, rm is passed as null to the snackbar.
                showSnackBar(result?.rm)
            }
        })
    }

    override fun onClick(view: View?) {
        // A null view is ignored, and only the delete button is handled.
        if (null != view) {
            when (view.id) {
                R.id.delete_account -> {
                    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    // The layout is shared with the subscribe-success popup, so its buttons and
                    // message are relabelled below for Cancel and Confirm.
                    val view = inflater.inflate(R.layout.layout_custom_subscribe_success, null)

                    val width = LinearLayout.LayoutParams.MATCH_PARENT
                    val height = LinearLayout.LayoutParams.MATCH_PARENT
                    // MATCH_PARENT in both dimensions makes the popup cover the whole window.
                    val popupWindow = PopupWindow(view, width, height)

                    popupWindow.showAtLocation(deleteAccount, Gravity.CENTER, 0, 0)
                    val subscribeSuccess = view.findViewById<LinearLayout>(R.id.subscribe_success)
                    val tvSubscribeSuccess = view.findViewById<TextView>(R.id.tv_subscribe_success)
                    val tvViewEvents = view.findViewById<TextView>(R.id.tv_subscribe_view_events)
                    val tvDone = view.findViewById<TextView>(R.id.tv_subscribe_done)

                    tvViewEvents.text = "Cancel"
                    tvDone.text = "Confirm"

                    subscribeSuccess.background = ContextCompat.getDrawable(context, R.drawable.corner_rounded_subscribe)
                    tvSubscribeSuccess.text = "Please confirm you want to Permanently Delete your account."

                    // Cancel only closes the popup and sends no request.
                    tvViewEvents.setOnClickListener {
                        popupWindow.dismiss()
                    }

                    // Confirm closes the popup before sending the request, and inside this lambda
                    // this refers to the activity.
                    tvDone.setOnClickListener {
                        popupWindow.dismiss()
                        val parameters = this.getDefaultParams()
                        // The uid is read from Constants.GroupUID, the same field the success path
                        // sets to null.
                        parameters["uid"] = Constants.GroupUID
                        parameters["token"] = FeedSecurity.getToken()
                        groupsViewModel.deleteAccount(this, parameters)
                    }
                }
            }
        }
    }
}
