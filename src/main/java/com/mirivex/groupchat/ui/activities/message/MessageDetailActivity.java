/*
 * Shows one group message with its comments and lets the user comment or reply with text or a
 * photo, and edit or delete the message and comments. The message comes in as an intent extra, or
 * is fetched by id when only a message id is given. Either way it ends in setViews and
 * retrieveFeed. The comment feed is written to GroupDB and read back through a leader or member
 * query, and setViews then rebuilds the whole row from the message field. The message,
 * groupMember, the comment edit state and mCurrentPhotoPath are shared by the dialogs, the
 * AsyncTasks and the upload callback. A receiver that is live between onResume and onPause
 * refreshes comments when a broadcast arrives for this group.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.fileupload.PhotoUploader;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Comments;
import com.mirivex.groupchat.mvp.data.CommentsList;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.mvp.data.MessagesList;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.mvvm.viewmodel.RequestPermissionViewModel;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.ui.activities.photo.MultipleImagePickerActivity;
import com.mirivex.groupchat.ui.adapters.IRefreshView;
import com.mirivex.groupchat.ui.adapters.MessageAttachment;
import com.mirivex.groupchat.utilities.AlertExtensionKt;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.DateTimeUtils;
import com.mirivex.groupchat.utilities.FileUtils;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * MessageAttachment.addPollsView and showEmojy receive this activity as their IRefreshView, so
 * poll and emoji changes come back through initRefresh and onRefresh. The click listener serves
 * the reply button, the message edit icon and the top bar arrow.
 */
public class MessageDetailActivity extends BaseFrameActivity implements OnGsonRetreivedListener, IRefreshView,
		View.OnClickListener {

	private final String TAG = this.getClass().getSimpleName();
	private GroupDB db;
	private GroupMember groupMember;
	/**
	 * Stays null until the by-id fetch returns when the screen is opened without a message extra;
	 * setViews, retrieveFeed and sendReply dereference it, so they must only run after it is set.
	 */
	private Messages message;
	private String imgProfile64String;
	private EditText etReply;
	private RelativeLayout messageBottomBar;
	RequestPermissionViewModel permissionViewModel;
	/**
	 * Holds either the absolute path of the file created for the camera, or the string from the
	 * picker's "images" extra; sendReply passes it to PhotoUploader as the photo source, and the
	 * upload callback clears it.
	 */
	private String mCurrentPhotoPath = null;
	private TextView tvCommentReply;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * 0 means loads show the activity's progress bar; 1 means a pull-to-refresh is running and the
	 * swipe spinner is used instead. hideProgress resets it to 0, so only the load that the swipe
	 * started uses the spinner.
	 */
	private int progressType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentPane(R.layout.groupchat_messages_details);
		// Scoped to this activity; supplies the storage permission checks, the permission requests
		// and the jump to the settings screen used by the photo picker path.
		permissionViewModel = new ViewModelProvider(this).get(RequestPermissionViewModel.class);

		db = GroupDB.getInstance();
		if (getIntent() != null) {
			message = getIntent().getParcelableExtra("key_message");
			groupMember = getIntent().getParcelableExtra("key_group_members");
		}

		// These views are inherited from BaseFrameActivity; this screen has no forward action, so
		// both are hidden.
		forwardTextView.setVisibility(View.GONE);
		setActivityTitle("Message");

		forwardButton.setVisibility(View.GONE);

		messageBottomBar = (RelativeLayout) this.findViewById(R.id.message_bottom_bar);
		etReply = (EditText) this.findViewById(R.id.et_message);
		tvCommentReply = this.findViewById(R.id.tv_message_reply);
		mSwipeRefreshLayout = this.findViewById(R.id.layout_swipe_refresh);
		// With no message loaded yet there is no id to query, so the spinner is stopped at once.
		// Otherwise progressType is set to 1 first, so the showProgress call inside retrieveFeed
		// keeps the swipe spinner rather than the progress bar.
		mSwipeRefreshLayout.setOnRefreshListener(() -> {
			if (message == null) {
				mSwipeRefreshLayout.setRefreshing(false);
				return;
			}
			progressType = 1;
			retrieveFeed();
		});

		tvCommentReply.setOnClickListener(this);
		// Toggles the reply button between a camera icon (empty input, tap picks a photo) and a
		// text label, which reads "Update" while a comment is being edited and "Send" otherwise.
		etReply.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					tvCommentReply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.camera_blue, 0, 0, 0);
					tvCommentReply.setText("");
				} else {
					tvCommentReply.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					if (!isCommentEdit) {
						tvCommentReply.setText("Send");
					} else {
						tvCommentReply.setText("Update");
					}
				}

				// This check on the trimmed text runs after the first one and decides the final
				// state, so input made only of spaces, such as "   ", shows the camera icon again.
				if (TextUtils.isEmpty(s.toString().trim())) {
					tvCommentReply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.camera_blue, 0, 0, 0);
					tvCommentReply.setText("");
				} else {
					tvCommentReply.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					if (!isCommentEdit) {
						tvCommentReply.setText("Send");
					} else {
						tvCommentReply.setText("Update");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Whichever branch runs below, the indicator is hidden later by setViews or by a fetch
		// callback.
		showProgress();
		// Reply mode "0" means replies are off, so the input bar is hidden before anything is
		// drawn.
		if (groupMember.getIsDirectRepliesOn().equalsIgnoreCase("0")) {
			messageBottomBar.setVisibility(View.GONE);
		}
		// Opened from a notification with only "key_message_id": the empty row is hidden until
		// fetchMessageBasedOnNotification loads the message, and setViews makes the row visible
		// again.
		if (message == null) {
			findViewById(R.id.layout_message_row).setVisibility(View.GONE);
			fetchMessageBasedOnNotification();
		} else {
			// Comments carried in the extra are dropped, so the first draw shows none and the list
			// comes only from the role-filtered GroupDB read in onGsonReceived.
			message.setGrpmsgcomments(null);
			setViews();
			retrieveFeed();
		}
		if (ApplicationController.rateDialogStatus == 1) {
			ApplicationController.rateDialogStatus = 2;
		}


	}


	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so the receiver is live only while
		// the screen is in the foreground; the two calls must stay paired or unregisterReceiver
		// throws.
		IntentFilter filter = new IntentFilter();
		filter.addAction("comments_received");
		this.registerReceiver(receiver, filter);
		// Publishes the group shown while this screen is visible; onPause sets it back to null.
		ApplicationController.commentsGroupId = groupMember.getGroupIdentifier();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reset when leaving; the receiver, a successful reply and the delete tasks set it to
		// true.
		Constants.isMessageUpdate = false;
		this.unregisterReceiver(receiver);
		ApplicationController.commentsGroupId = null;
	}

	/**
	 * Reacts to "comments_received" broadcasts only when their "gid" extra matches this group's
	 * identifier (getGroupIdentifier, not the getGroupId sent in requests). It plays the default
	 * notification sound, sets the update flag and reloads the comments.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent in) {
			String groupId = in.getStringExtra("gid");
			if (groupMember.getGroupIdentifier().equalsIgnoreCase(groupId)) {
				// A failure to play the sound is caught here, so the flag and the refresh below
				// still run.
				try {
					Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Ringtone r = RingtoneManager.getRingtone(context, notification);
					r.play();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Constants.isMessageUpdate = true;
				// While the notification fetch is still pending, message is null and retrieveFeed
				// would dereference it.
				if (message != null) {
					MessageDetailActivity.this.retrieveFeed();
				}
			}
		}
	};

	/**
	 * Called again after every fetch, so it first empties the attachment and comment containers
	 * and hides them; without that, each refresh would add a second copy of the attachments and
	 * comments.
	 */
	private void setViews() {
		View convertView = findViewById(R.id.layout_message_row);
		convertView.setVisibility(View.VISIBLE);
		LinearLayout llAttachmentLayout = (LinearLayout) convertView
				.findViewById(R.id.layout_message_attachment);
		View llDirectMessage = convertView.findViewById(R.id.layout_direct_message);
		ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
		TextView tvMemberName = (TextView) convertView.findViewById(R.id.tv_member_name);
		TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
		TextView tvMessage = (TextView) convertView.findViewById(R.id.tv_message_text);
		ImageView ivEdit = (ImageView) convertView.findViewById(R.id.iv_edit);
		LinearLayout llCommentsLayout = convertView.findViewById(R.id.comments_layout);

		llAttachmentLayout.removeAllViews();
		llAttachmentLayout.setVisibility(View.GONE);
		llCommentsLayout.removeAllViews();
		llCommentsLayout.setVisibility(View.GONE);
		llDirectMessage.setVisibility(View.GONE);
		findViewById(R.id.message_row_divider).setVisibility(View.GONE);
		TextView comments = (TextView) convertView.findViewById(R.id.tv_comments);

		// The builder is also handed to addLocationView, so the text shown at the end is whatever
		// it holds after the attachment step; an empty result hides the text view.
		StringBuilder builder = new StringBuilder(message.getMessage().trim());

		// Set Member Avatar
		ImageUtils.loadCircleProfileImage(ivAvatar, message.getmPhoto(),
				message.getFirstName(), message.getLastName(), message.getUserId(), Constants.minProfile);

		// Get Member Name
		tvMemberName.setText(message.getFirstName() + " " + message.getLastName());

		View upperBg = convertView.findViewById(R.id.layout_user_info);
		// 10dp of left padding and 7dp of top padding around the author header, converted to
		// pixels for the current screen.
		upperBg.setPadding(Utils.dipConverter(context, 10.0F), Utils.dipConverter(context, 7.0F), 0, 0);
		// Messages marked important ("1") get a yellow header; all others get white.
		upperBg.setBackgroundColor(
				ContextCompat.getColor(context, message.getIsMarkedImportant().equalsIgnoreCase("1") ? R.color.important_yellow : R.color.white

				)
		);

		// A scheduled message shows its schedule time: once DateTimeUtils reports it as sent, it
		// shows plainly with no icon; before that, it shows as "Sending on: ..." with the events
		// icon. Unscheduled messages show their creation timestamp.
		if (message.getIsScheduleOn() != null && message.getIsScheduleOn().equals("1")) {
			if (DateTimeUtils.isScheduledMessageSent(message.getScheduleTime())) {

				tvTime.setCompoundDrawables(null, null, null, null);
				tvTime.setCompoundDrawablePadding(0);

				tvTime.setText(DateTimeUtils.formatToYesterdayOrToday(message.getScheduleTime()));
			} else {
				tvTime.setText("Sending on: " + DateTimeUtils.formatToYesterdayOrToday(message.getScheduleTime()));
				tvTime.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_groupchat_messages_events), null, null, null);
				tvTime.setCompoundDrawablePadding(5);

			}
		} else {
			tvTime.setCompoundDrawables(null, null, null, null);
			tvTime.setCompoundDrawablePadding(0);
			tvTime.setText(DateTimeUtils.formatMessageDateTime(message.getCreatedOnTimeStamp(), false));
		}

		// Chooses the attachment view from the label, compared without regard to case; a label
		// outside these four adds nothing, so the container stays as cleared above.
		if (message.getAttachmentTypeLabel() != null) {

			if (message.getAttachmentTypeLabel().equalsIgnoreCase("photo")) {
				MessageAttachment.addPhotoAttachment(llAttachmentLayout, message, groupMember);
			} else if (message.getAttachmentTypeLabel().equalsIgnoreCase("mcq")) {
				MessageAttachment.addPollsView(llAttachmentLayout, groupMember, message, this);
			} else if (message.getAttachmentTypeLabel().equalsIgnoreCase("location")) {

				MessageAttachment.addLocationView(llAttachmentLayout, message, builder);
			} else if (message.getAttachmentTypeLabel().equalsIgnoreCase("attachment")) {

				MessageAttachment.addAttachmentView(llAttachmentLayout, message);
			}
		}


		// Only a non-empty comment list is drawn; after the reset in onCreate or a fetch, this
		// happens once onGsonReceived has filled the list.
		if (message.getGrpmsgcomments() != null && message.getGrpmsgcomments().size() > 0) {
			addCommentsViews(llCommentsLayout, comments, message, "", true);
		}

		tvMessage.setVisibility(builder.length() == 0 ? View.GONE : View.VISIBLE);
		tvMessage.setText(builder.toString());
		// The emoji control is hidden for direct messages and in reply modes "0" and "1"; in other
		// modes, such as "3" and "4", it is shown and wired up by MessageAttachment.showEmojy.
		if (message.getIsDirectMessage().equalsIgnoreCase("1") ||
				groupMember.getIsDirectRepliesOn().equalsIgnoreCase("0")
				|| groupMember.getIsDirectRepliesOn().equalsIgnoreCase("1")) {
			convertView.findViewById(R.id.iv_smiley).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.iv_smiley).setVisibility(View.VISIBLE);
			MessageAttachment.showEmojy(convertView, message, this);
		}

		hideProgress();
		// Reply modes: "0" hides the input bar and the comment counter; "1" shows the bar only
		// when the schedule time is not in the future and hides the counter; "3" and "4" use the
		// same bar rule but show the counter. Any other value leaves both as they were.
		if (groupMember.getIsDirectRepliesOn().equalsIgnoreCase("0")) {
			messageBottomBar.setVisibility(View.GONE);
			comments.setVisibility(View.GONE);
		} else if (groupMember.getIsDirectRepliesOn().equalsIgnoreCase("1")) {

			if (DateTimeUtils.isGreaterThanCurrentDate(message.getScheduleTime())) {
				messageBottomBar.setVisibility(View.GONE);
			} else {
				messageBottomBar.setVisibility(View.VISIBLE);
			}
			comments.setVisibility(View.GONE);
		} else if (groupMember.getIsDirectRepliesOn().equalsIgnoreCase("3") || groupMember.getIsDirectRepliesOn().equalsIgnoreCase("4")) {

			if (DateTimeUtils.isGreaterThanCurrentDate(message.getScheduleTime())) {
				messageBottomBar.setVisibility(View.GONE);
			} else {
				messageBottomBar.setVisibility(View.VISIBLE);
			}
			comments.setVisibility(View.VISIBLE);
		}

		// This block runs after the reply-mode checks above and only shows the bottom bar where
		// those checks allow it; the smiley keeps what the check above set. If isModified is "2",
		// the bar, the edit icon and the smiley are all hidden.
		if (message != null && !TextUtils.isEmpty(message.getIsModified()) &&
				message.getIsModified().equalsIgnoreCase("2")) {
			messageBottomBar.setVisibility(View.GONE);
			ivEdit.setVisibility(View.GONE);
			convertView.findViewById(R.id.iv_smiley).setVisibility(View.GONE);
		} else {
			if (!groupMember.getIsDirectRepliesOn().equalsIgnoreCase("0")
					&& !DateTimeUtils.isGreaterThanCurrentDate(message.getScheduleTime())) {
				messageBottomBar.setVisibility(View.VISIBLE);
			}
			// A member who neither leads the group nor wrote the message sees the edit icon only
			// for an edited message ("1"), and with no click listener. Leaders and the author get
			// the icon wired to the edit/remove popup.
			if (!groupMember.getRoleLabel().equalsIgnoreCase("Leader")
					&& !message.getUserId().equalsIgnoreCase(Constants.GroupUID)) {

				if (message != null && !TextUtils.isEmpty(message.getIsModified()) &&
						message.getIsModified().equalsIgnoreCase("1")) {
					ivEdit.setVisibility(View.VISIBLE);
				} else {
					ivEdit.setVisibility(View.GONE);
				}
			} else {
				ivEdit.setVisibility(View.VISIBLE);
				ivEdit.setOnClickListener(this);
			}
		}
	}

	/**
	 * Request codes: 200 is the image picker, 2 is the camera and 111 is the message editor. A
	 * cancelled or failed result of any kind is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}

		// The picker returns two extras: "images" becomes the upload source in mCurrentPhotoPath,
		// and "images_path" is only used for the preview; a failure while building the preview
		// ends in the toast.
		if (requestCode == 200 && data != null) {
			String photo64String = data.getStringExtra("images");
			String imagePath = data.getStringExtra("images_path");
			try {
				if (!TextUtils.isEmpty(photo64String)) {
					mCurrentPhotoPath = photo64String;

				}
				showConfirmation(Uri.parse(imagePath));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "Failed to load image", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 2) {
			if (mCurrentPhotoPath != null) {
				File file = new File(mCurrentPhotoPath);
				try {
					Uri fileUri = FileUtils.getFileUri(context, file);
					showConfirmation(fileUri);

				} catch (Exception e) {
					Toast.makeText(context, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
					Timber.tag("Error").e("Error: %s", e.getMessage());
				}
			}
		} else if (requestCode == 111) {
			// Directly refresh the particular message
			fetchUpdatedMessage();
		}
	}

	/**
	 * Reloads the single message by id after it was edited or one of its comments was deleted. The
	 * cache is bypassed, the message is replaced, its comments are cleared, and then setViews and
	 * retrieveFeed run in that order, just as in onCreate.
	 */
	private void fetchUpdatedMessage() {
		try {
			showProgress();
			ApplicationController.clearCache = true;
			ArrayList<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("uid", Constants.GroupUID));
			params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
			params.add(new BasicNameValuePair("msid", message.getMessageId()));
			params.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));

			String messageByIdUrl = Constants.buildFeedUrl(context, R.string.group_message_byid, params);

			DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(this, "group_comments_ist",
					null, "group_comments_ist", messageByIdUrl,
					new MessagesList(), MessagesList.class, true, new OnGsonRetreivedListener() {
				@Override
				public void onGsonReceived(Object gsonObject, int eCode) {

					hideProgress();
					if (eCode == HttpURLConnection.HTTP_OK && gsonObject != null) {
						MessagesList msgList = (MessagesList) gsonObject;
						// The by-id feed is read as a list, and only its first entry is used.
						message = msgList.getMessages().get(0);
						message.setGrpmsgcomments(null);
						setViews();
						retrieveFeed();
					}

				}
			});
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same request as fetchUpdatedMessage, but the id comes from the intent because no message
	 * object exists yet. Once the callback sets message, the screen behaves as if it had been
	 * opened with the extra.
	 */
	private void fetchMessageBasedOnNotification() {
		try {
			showProgress();
			String messageId = getIntent().getStringExtra("key_message_id");
			ArrayList<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("uid", Constants.GroupUID));
			params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
			params.add(new BasicNameValuePair("msid", messageId));
			params.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));

			String messageByIdUrl = Constants.buildFeedUrl(context, R.string.group_message_byid, params);

			DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(this, "group_comments_ist",
					null, "group_comments_ist", messageByIdUrl,
					new MessagesList(), MessagesList.class, true, new OnGsonRetreivedListener() {
				@Override
				public void onGsonReceived(Object gsonObject, int eCode) {

					hideProgress();
					if (eCode == HttpURLConnection.HTTP_OK && gsonObject != null) {
						MessagesList msgList = (MessagesList) gsonObject;
						message = msgList.getMessages().get(0);
						message.setGrpmsgcomments(null);
						setViews();
						retrieveFeed();
					}

				}
			});
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Requests the comment list for the current message; the result arrives in this activity's
	 * onGsonReceived, because this is passed as the listener.
	 */
	private void retrieveFeed() {
		showProgress();
		// Comments change with every reply, edit and delete: fetched afresh, not from the 5-minute feed cache.
		ApplicationController.clearCache = true;

		ArrayList<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("uid", Constants.GroupUID));
		params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
		params.add(new BasicNameValuePair("msid", message.getMessageId()));
		params.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));

		String messageByIdUrl = Constants.buildFeedUrl(context, R.string.group_message_comments, params);

		DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(this, "group_comments_ist",
				null, "group_comments_ist", messageByIdUrl,
				new CommentsList(), CommentsList.class, true, this);
		task.execute();
	}

	/**
	 * Handles only the comment feed. On HTTP 200 with comments, they are written to GroupDB and
	 * read back through the leader or member query, and the total is set to the number read back.
	 * For example, if the member query returns 3 rows, the total is 3 and the counter reads "3
	 * Comments". The emoji id and the like count are copied even when the list is empty.
	 */
	@Override
	public void onGsonReceived(Object gsonObject, int eCode) {


		hideProgress();

		if (eCode == HttpURLConnection.HTTP_OK && gsonObject != null) {
			CommentsList commentsList = (CommentsList) gsonObject;
			// With an empty or missing list the stored comments are left alone; after the reset
			// done before each fetch that means null, so setViews draws no comments.
			if (commentsList.getComments() != null && !commentsList.getComments().isEmpty()) {
				db.addComments(commentsList.getComments());
				List<Comments> comments = null;
				if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
					comments = db.getLeaderComments(message.getMessageId());
				} else {
					comments = db.getMemberComments(message.getMessageId());
				}

				message.setGrpmsgcomments(comments);
				if (comments != null && !comments.isEmpty()) {
					message.setGrpmsgcommentstotal(comments.size());
				} else {
					message.setGrpmsgcommentstotal(0);
				}
			}
			message.setEmojiId(commentsList.getEmojiIconId());
			message.setTotalLikes(commentsList.getTotalLikes());
			setViews();
		}

	}

	@Override
	public void onClick(View v) {
		// The reply button sends when there is text, disabling itself until MessageReplyTask
		// finishes so a second tap can't post twice, and opens the photo chooser when empty. The
		// edit icon opens the popup for the message itself (null comment).
		if (v.getId() == R.id.tv_message_reply) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etReply.getWindowToken(), 0);
			if (!TextUtils.isEmpty(etReply.getText().toString())) {
				tvCommentReply.setEnabled(false);
				new MessageReplyTask().execute();
			} else {
				selectImage();
			}

		} else if (v.getId() == R.id.common_topbar_rightarrow) {
			showDeleteAlert();
		} else if (v.getId() == R.id.iv_edit) {
			showUpdatePopup(v, null);
		}
	}

	/**
	 * Asks for confirmation first. On "Delete" it hides the keyboard if a focused view has a
	 * window token, then starts DeleteMessageTask with the message currently shown.
	 */
	private void showDeleteAlert() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(MessageDetailActivity.this);
			builder.setMessage("Are you sure you want to delete the message?");
			builder.setPositiveButton("Delete", (dialog, i) -> {
				dialog.dismiss();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
				new DeleteMessageTask().execute(message);
			});
			builder.setNegativeButton("No", (dialog, i) -> dialog.dismiss());
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The comment captured here is the one DeleteCommentTask removes, whatever selectedComment
	 * holds at that time.
	 */
	private void showCommentDeleteAlert(final Comments comment) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(MessageDetailActivity.this);
			builder.setMessage("Are you sure you want to delete the comment?");
			builder.setPositiveButton("Delete", (dialog, i) -> {
				dialog.dismiss();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etReply.getWindowToken(), 0);
				new DeleteCommentTask(comment).execute();
			});
			builder.setNegativeButton("No", (dialog, i) -> dialog.dismiss());
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Used for new photo comments and for replacing the photo of an edited comment. The menu is
	 * matched by item text, so the labels in items and the checks below must change together.
	 */
	public void selectImage() {
		try {
			final CharSequence[] items = {"Take Photo", "Choose from Library",
					"Cancel"};

			AlertDialog.Builder builder = new AlertDialog.Builder(MessageDetailActivity.this);
			builder.setTitle("Attach Photo!");
			builder.setItems(items, (dialog, item) -> {
				if (items[item].equals("Take Photo")) {
					initCamera();

				} else if (items[item].equals("Choose from Library")) {
					// S_V2 is API 32, so API 33 and above take the permission path in
					// openMediaStore13; older versions use the storage permission path.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
						openMediaStore13();
					} else {
						openMediaStore();
					}
				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openMediaStore13() {
		if (permissionViewModel.haveStoragePermission13(MessageDetailActivity.this)) {
			showImagesPicker();
		} else {
			permissionViewModel.requestPermission13(MessageDetailActivity.this);
		}
	}

	private void openMediaStore() {
		if (permissionViewModel.haveStoragePermission(MessageDetailActivity.this)) {
			showImagesPicker();
		} else {
			permissionViewModel.requestPermission(MessageDetailActivity.this);
		}
	}

	/**
	 * The picker gets KEY_UPLOAD false and KEY_MULTI_SELECT false: it returns a single image
	 * without uploading, and the upload happens in sendReply after the confirmation dialog.
	 */
	private void showImagesPicker() {
		Intent selectImgAcctivity = new Intent(MessageDetailActivity.this, MultipleImagePickerActivity.class);
		selectImgAcctivity.putExtra(Constants.KEY_UPLOAD, false);
		selectImgAcctivity.putExtra("key_group_members", groupMember);
		selectImgAcctivity.putExtra(Constants.KEY_MULTI_SELECT, false);
		startActivityForResult(selectImgAcctivity, 200);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 1006 starts the camera once granted. For code 1005, a refusal checks the rationale
		// flag for READ_EXTERNAL_STORAGE: if it is still true the dialog retries openMediaStore;
		// otherwise it sends the user to the app settings.
		if (requestCode == 1006) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initCamera();
			}
		} else if (requestCode == 1005) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showImagesPicker();
			} else {
				boolean permissionRequestState = ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_EXTERNAL_STORAGE);
				AlertExtensionKt.showAlertForPermission(this, getResources().getString(R.string.permission_not_granted), (dialog, which) -> {
					dialog.dismiss();
					if (permissionRequestState) {
						openMediaStore();
					} else {
						permissionViewModel.goToSettings(MessageDetailActivity.this);
					}
				});
			}
		}
	}

	/**
	 * Runs only on a device with a camera. The target file is created and its path stored before
	 * launching, because the camera result (code 2) carries no path and onActivityResult reads
	 * mCurrentPhotoPath. If creating the file fails, nothing is launched.
	 */
	private void initCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = Constants.createImageFile(MessageDetailActivity.this);
				mCurrentPhotoPath = photoFile.getAbsolutePath();
			} catch (IOException ex) {
				Timber.e(ex);
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						FileUtils.getFileUri(getApplicationContext(), photoFile));
				startActivityForResult(cameraIntent, 2);
			}
		}

	}

	@Override
	public void initRefresh() {
		showProgress();
	}

	/**
	 * A poll change reloads the whole message with fetchPollsData; any other change reloads the
	 * comments.
	 */
	@Override
	public void onRefresh(String feed, boolean isPolls) {
		if (isPolls) {
			fetchPollsData();
		} else {
			retrieveFeed();
		}
	}

	/**
	 * Reloads the message by id under its own "group_polls_update" key and saves it to GroupDB.
	 * Unlike fetchUpdatedMessage, it neither clears the comments nor calls retrieveFeed, so
	 * setViews draws whatever comment list came inside the returned message.
	 */
	private void fetchPollsData() {
		showProgress();
		ApplicationController.clearCache = true;
		ArrayList<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("uid", Constants.GroupUID));
		params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
		params.add(new BasicNameValuePair("msid", message.getMessageId()));
		params.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));

		String messageByIdUrl = Constants.buildFeedUrl(context, R.string.group_message_byid, params);

		DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(this, "group_polls_update", null,
				"group_polls_update", messageByIdUrl, new MessagesList(), MessagesList.class,
				true, new OnGsonRetreivedListener() {
			@Override
			public void onGsonReceived(Object gsonObject, int eCode) {

				hideProgress();
				if (eCode == HttpURLConnection.HTTP_OK && gsonObject != null) {
					MessagesList messagesList = (MessagesList) gsonObject;
					if (messagesList != null && messagesList.getMessages() != null) {
						message = messagesList.getMessages().get(0);
						GroupDB.getInstance().addMessages(messagesList.getMessages());
						setViews();
					}
				}
				hideProgress();
			}
		});
		task.execute();
	}

	/**
	 * Used by every load in this screen, so the choice depends only on progressType at the moment
	 * of the call.
	 */
	private void showProgress() {
		if (progressType == 0) progressBar.setVisibility(View.VISIBLE);
		else mSwipeRefreshLayout.setRefreshing(true);
	}

	private void hideProgress() {
		if (progressType == 0) progressBar.setVisibility(View.GONE);
		else {
			// Resetting here makes only the load started by a swipe use the spinner; later loads
			// go back to the progress bar.
			progressType = 0;
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Previews the chosen or captured image. "Upload" disables the reply button and calls
	 * sendReply(true) on the UI thread; in that mode sendReply hands the request to PhotoUploader
	 * and returns before the blocking network call.
	 */
	private void showConfirmation(Uri uri) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(MessageDetailActivity.this);
			LayoutInflater inflater = LayoutInflater.from(MessageDetailActivity.this);
			final View dialogView = inflater.inflate(R.layout.layout_image_dialog, null);
			ImageView ImgProfile = (ImageView) dialogView.findViewById(R.id.iv_image);
			ImageUtils.displayImage(ImgProfile, uri, 0, 0, false);
			builder.setView(dialogView);
			builder.setPositiveButton("Upload", (dialog, whichButton) -> {
				tvCommentReply.setEnabled(false);
				sendReply(true);
				dialog.dismiss();

			});
			builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
			builder.show();


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the form for a reply. In reply mode "1" it is a direct message to the message's
	 * admin, with "rmid" pointing at this message; otherwise it is a comment, posted new or, when
	 * a comment is being edited, updated through "cmtid". A text reply ends in a blocking network
	 * call that returns the raw response, so that path must run off the UI thread, as
	 * MessageReplyTask does.
	 */
	private String sendReply(boolean isImageUpload) {

		Map<String, String> params = new HashMap<>();
		String commentId = "";
		// commentId is filled only while editing; it selects the update endpoint and marks a photo
		// upload as a replacement.
		if (selectedComment != null && isCommentEdit) {
			commentId = selectedComment.getMessageCommentId();
		}
		params.put("gid", groupMember.getGroupId());
		params.put("uid", Constants.GroupUID);
		params.put("iso", "0");
		params.put("tz", TimeZone.getDefault().getID());
		params.put("token", FeedSecurity.getToken());

		int idFeed;
		if (groupMember.getIsDirectRepliesOn().equalsIgnoreCase("1")) {
			params.put("idm", "1");
			params.put("to", message.getMsgAdmin());
			// The typed text is trimmed, then encoded with Constants.getEncodedValue before it is
			// sent.
			params.put("ms", Constants.getEncodedValue(etReply.getText().toString().trim(), true));
			params.put("rmid", message.getMessageId());
			idFeed = R.string.group_send_direct_message_feed;
		} else {
			params.put("msid", message.getMessageId());
			params.put("cmt", Constants.getEncodedValue(etReply.getText().toString().trim(), true));
			params.put("token", FeedSecurity.getToken());
			if (selectedComment != null && !TextUtils.isEmpty(commentId)) {
				params.put("cmtid", commentId);
				idFeed = R.string.group_comment_update;
			} else {
				idFeed = R.string.group_comment_post;
			}
		}

		String url = Constants.buildFeedUrl(context, idFeed);

		// The photo fields are added and a per-group counter stored under "<groupId>_pCount" goes
		// up by one; for example, a stored 2 becomes 3.
		if (isImageUpload) {
			if (!TextUtils.isEmpty(commentId)) {
				params.put("uph", "1");
			}
			params.put("mat", "photo");
			params.put("Photo", "image");
			params.put("phcount", "image");
			int pCount = DataManager.getInstance().getInt(groupMember.getGroupId() + "_pCount");
			DataManager.getInstance().setInt(groupMember.getGroupId() + "_pCount", pCount + 1);
			new PhotoUploader(MessageDetailActivity.this,
					resultCode -> {
						Timber.d(resultCode);
						try {
							if (isFinishing()) {
								return;
							}
							tvCommentReply.setEnabled(true);
							mCurrentPhotoPath = null;
							selectedComment = null;
							etReply.setText("");
						} catch (Exception e) {
							e.printStackTrace();
						}
						retrieveFeed();
					}, 4, url, params, mCurrentPhotoPath, null, message.getMessageId()).execute();
			return null;
		} else {
			// A text reply uses "mat" "a"; a photo reply uses "photo".
			params.put("mat", "a");
		}

		return NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(params));
	}

	/**
	 * Adds one layout_user_info row per comment to the given container. A deleted comment
	 * (isModified "2") shows its alias text and a "View >" link instead of its content. Any
	 * failure here is caught, and a toast is shown instead of a crash.
	 */
	private void addCommentsViews(LinearLayout llCommentsLayout, TextView commentText,
								  Messages message, String latestCommentId, boolean isCommentsShown) {
		Context context = null;
		boolean isLatestCommentSet = false;

		try {

			context = llCommentsLayout.getContext();
			List<Comments> comments = message.getGrpmsgcomments();
			if (comments == null || comments.isEmpty()) {
				if (commentText != null) {
					commentText.setText("Comment");
				}
				return;
			} else {
				if (commentText != null) {
					commentText.setVisibility(View.VISIBLE);
					// The label follows the stored total: 1 gives "1 Comment", and 2 or more gives
					// "N Comments".
					commentText.setText((message != null && message.getGrpmsgcommentstotal() > 1)
							? message.getGrpmsgcommentstotal() + " Comments"
							: message.getGrpmsgcommentstotal() + " Comment");
				}
			}


			llCommentsLayout.setVisibility(View.VISIBLE);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			for (Comments comment : comments) {
				View view = inflater.inflate(R.layout.layout_user_info, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.iv_avatar);
				TextView timeView = (TextView) view.findViewById(R.id.tv_time);
				TextView comment1 = (TextView) view.findViewById(R.id.tv_message_text);
				TextView tvMemberName = (TextView) view.findViewById(R.id.tv_member_name);
				TextView tvCommentTime = (TextView) view.findViewById(R.id.tv_comment_time);
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_message_attachment);
				ImageView ivEdit = (ImageView) view.findViewById(R.id.iv_comments_edit);
				ImageView ivMoreEdit = (ImageView) view.findViewById(R.id.iv_comment_up_edit);
				TextView tvRemovedText = view.findViewById(R.id.tv_deleted_message);
				TextView tvSeeMessage = view.findViewById(R.id.tv_see_message);
				if (!TextUtils.isEmpty(comment.getIsModified()) && comment.getIsModified().equalsIgnoreCase("2")) {


					timeView.setVisibility(View.GONE);
					comment1.setVisibility(View.GONE);
					tvMemberName.setVisibility(View.GONE);
					tvCommentTime.setVisibility(View.GONE);
					layout.setVisibility(View.GONE);
					tvRemovedText.setVisibility(View.VISIBLE);
					tvSeeMessage.setVisibility(View.VISIBLE);
					tvRemovedText.setText(comment.getAliasComment());
					tvSeeMessage.setText("View >");
					imageView.setImageBitmap
							(ImageUtils.getDeletedAvatarBitmap(imageView.getContext(), "Leader",
									"Message", comment.getUserId(), Constants.verySmallProfile));

					// Opens RemovedCommentsActivity with both the message and the comment, so it
					// can show what was removed.
					tvSeeMessage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Showing the removed comment logs
							Intent removedIntent = new Intent(MessageDetailActivity.this, RemovedCommentsActivity.class);
							removedIntent.putExtra("key_message", message);
							removedIntent.putExtra("key_comment", comment);
							startActivity(removedIntent);
						}
					});

				} else {
					timeView.setVisibility(View.VISIBLE);
					comment1.setVisibility(View.VISIBLE);
					tvMemberName.setVisibility(View.VISIBLE);
					tvCommentTime.setVisibility(View.VISIBLE);
					layout.setVisibility(View.VISIBLE);
					tvRemovedText.setVisibility(View.GONE);
					tvSeeMessage.setVisibility(View.GONE);
					comment1.setAutoLinkMask(Linkify.ALL);
					comment1.setLinkTextColor(ContextCompat.getColor(llCommentsLayout.getContext(), R.color.blue));
					// Only the first comment whose id matches latestCommentId gets the highlight
					// background; the flag stops any later match.
					if (!isLatestCommentSet && comment.getMessageId().equalsIgnoreCase(latestCommentId)) {
						view.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_latest_comment));
						view.setPadding(20, 0, 0, 0);
						isLatestCommentSet = true;
					}
					view.findViewById(R.id.tv_time).setVisibility(View.GONE);
					tvCommentTime.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(comment.getIsModified()) && comment.getIsModified().equalsIgnoreCase("2")) {
						ivEdit.setVisibility(View.GONE);
					} else if (!TextUtils.isEmpty(comment.getIsModified()) && comment.getIsModified().equalsIgnoreCase("1")) {
						if (comment.getUserId().equalsIgnoreCase(Constants.GroupUID)) {
							ivMoreEdit.setVisibility(View.VISIBLE);
							ivMoreEdit.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									showUpdatePopup(view, comment);
								}
							});
						} else {
							ivEdit.setVisibility(View.VISIBLE);
						}
					} else {
						// For a comment that is neither deleted nor edited, leaders and the author
						// get the edit icon with the popup; other members get no icon.
						if (!groupMember.getRoleLabel().equalsIgnoreCase("Leader")
								&& !comment.getUserId().equalsIgnoreCase(Constants.GroupUID)) {
							ivEdit.setVisibility(View.GONE);
						} else {
							ivEdit.setVisibility(View.VISIBLE);
							ivEdit.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									showUpdatePopup(view, comment);
								}
							});
						}
					}


					tvCommentTime.setText(DateTimeUtils.formatMessageDateTime(comment.getCreatedOnTimeStamp(), true));
					ImageUtils.loadCircleProfileImage(imageView, comment.getmPhoto(),
							comment.getFirstName(), comment.getLastName(), comment.getUserId(), Constants.verySmallProfile);
					timeView.setVisibility(View.GONE);
					String commentTxt = comment.getComment();
					if (TextUtils.isEmpty(commentTxt)) {
						comment1.setVisibility(View.GONE);
					} else {
						comment1.setText(commentTxt);
					}
					String firstName = comment.getFirstName() + " " + comment.getLastName();

					if (firstName != null) {
						tvMemberName.setText(firstName);
					}
					// Photo comments add an image grid inside the row's attachment area.
					if (!TextUtils.isEmpty(comment.getPhoto()))
						layout.addView(ImageUtils.getImageGrid(context, comment.getPhoto(), false));
				}

				llCommentsLayout.addView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(llCommentsLayout.getContext(), "Something went wrong, please try later.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Set by "Edit" in the comment popup. sendReply reads both to switch from posting to updating,
	 * and the TextWatcher shows "Update" while isCommentEdit is true. MessageReplyTask clears
	 * isCommentEdit, and both it and the photo upload callback clear selectedComment.
	 */
	private Comments selectedComment = null;
	private boolean isCommentEdit = false;

	/**
	 * A null comment means the popup acts on the message itself. The author sees edit and remove;
	 * a leader who is not the author sees remove only; for anyone else no item is given a
	 * listener.
	 */
	protected void showUpdatePopup(View anchorView, Comments comments) {
		View popupView = LayoutInflater.from(context).inflate(R.layout.layout_edit_remove, null);
		// Creating the PopupWindow
		PopupWindow popupWindow = new PopupWindow(context);
		popupWindow.setContentView(popupView);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);

		// Clear the default translucent background
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// Displaying the popup below the anchor view.
		popupWindow.showAsDropDown(anchorView);
		View.OnClickListener clickListener = view -> {

			// Editing the message opens NewMessageActivity with code 111, so onActivityResult
			// reloads it. Editing a photo comment asks for a new image. Editing a text comment
			// loads its text into the input for an update.
			if (view.getId() == R.id.tv_edit) {
				if (comments == null) {
					Intent intent = new Intent(MessageDetailActivity.this, NewMessageActivity.class);
					intent.putExtra("message_edit", true);
					intent.putExtra("message", message);
					startActivityForResult(intent, 111);
				} else {
					// Edit Comment
					isCommentEdit = true;
					selectedComment = comments;
					if (!TextUtils.isEmpty(comments.getPhoto())) {
						selectImage();
					} else {
						etReply.setText(comments.getComment());
						tvCommentReply.setText("Update");

					}
				}
			} else if (view.getId() == R.id.tv_remove) {
				if (comments == null) {
					showDeleteAlert();
				} else {
					showCommentDeleteAlert(comments);
				}
			}
			// The popup closes after any tap on its items, whether or not an action ran.
			popupWindow.dismiss();
		};

		TextView tvEdit = popupView.findViewById(R.id.tv_edit);
		TextView tvRemove = popupView.findViewById(R.id.tv_remove);
		View divider = popupView.findViewById(R.id.view_divider);
		if (comments == null) {
			if (message.getUserId().equalsIgnoreCase(Constants.GroupUID)) {
				tvEdit.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);
				tvRemove.setVisibility(View.VISIBLE);
				tvEdit.setOnClickListener(clickListener);
				tvRemove.setOnClickListener(clickListener);
			} else if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
				tvEdit.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				tvRemove.setVisibility(View.VISIBLE);
				tvRemove.setOnClickListener(clickListener);
			}

		} else {
			if (comments.getUserId().equalsIgnoreCase(Constants.GroupUID)) {
				tvEdit.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);
				tvRemove.setVisibility(View.VISIBLE);
				tvEdit.setOnClickListener(clickListener);
				tvRemove.setOnClickListener(clickListener);
			} else if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
				tvEdit.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				tvRemove.setVisibility(View.VISIBLE);
				tvRemove.setOnClickListener(clickListener);
			}
		}


	}

	/**
	 * Runs sendReply(false) on a background thread because a text reply makes a blocking network
	 * call. The JSON reply is read as a Group status, where rc 0 means success and rm holds the
	 * server message. In reply mode "1" success closes the screen; otherwise it pops the back
	 * stack, clears the input and reloads the comments.
	 */
	class MessageReplyTask extends AsyncTask<Void, Void, String> {

		private String commentId;

		public MessageReplyTask() {
		}

		public MessageReplyTask(String commentId) {
			this.commentId = commentId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected String doInBackground(Void... params) {

			return sendReply(false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The button and the edit mode are reset before the result is read, so they recover
			// even when the send fails.
			tvCommentReply.setEnabled(true);
			isCommentEdit = false;
			hideProgress();
			try {
				Gson gson = new Gson();
				Group statusVo = gson.fromJson(result, Group.class);
				if (statusVo != null) {
					if (statusVo.getRc() == 0) {
						if (selectedComment != null) {
							selectedComment = null;
						}
						if (groupMember.getIsDirectRepliesOn().equalsIgnoreCase("1")) {
							finish();

						} else {
							Constants.isMessageUpdate = true;
							context.getSupportFragmentManager().popBackStackImmediate();
							etReply.setText("");
							retrieveFeed();
						}

					} else {
						Toast.makeText(context, statusVo.getRm(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "Unable to send message.", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "Unable to send message.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends the comment's id as "cid". On success the whole message is reloaded through
	 * fetchUpdatedMessage, which then reloads the comments.
	 */
	class DeleteCommentTask extends AsyncTask<Messages, Void, String> {
		private final Comments comment;

		public DeleteCommentTask(Comments comment) {
			this.comment = comment;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected String doInBackground(Messages... params) {
			return deleteCommentRequest();
		}

		/**
		 * Called from doInBackground, so the blocking network call stays off the UI thread.
		 */
		private String deleteCommentRequest() {
			Map<String, String> params = new HashMap<>();
			params.put("gid", groupMember.getGroupId());
			params.put("uid", Constants.GroupUID);
			params.put("cid", comment.getMessageCommentId());
			params.put("token", FeedSecurity.getToken());

			String url = Constants.buildFeedUrl(context, R.string.group_comments_delete);
			return NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(params));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			hideProgress();
			try {
				Gson gson = new Gson();
				Group statusVo = gson.fromJson(result, Group.class);
				if (statusVo != null) {
					if (statusVo.getRc() == 0) {
						Toast.makeText(context, "Comment deleted.", Toast.LENGTH_SHORT).show();
						Constants.isMessageUpdate = true;
						fetchUpdatedMessage();
					} else {
						Toast.makeText(context, statusVo.getRm(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "Unable to delete comment.", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "Unable to delete comment.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Takes the message as its first execute argument and sends its id with "t" set to "1". On
	 * success it removes the message from GroupDB, sets the update flag and closes the screen,
	 * since there is nothing left to show.
	 */
	class DeleteMessageTask extends AsyncTask<Messages, Void, String> {
		private Messages deleteMessage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected String doInBackground(Messages... params) {
			// Kept in a field because onPostExecute needs the same message to delete it locally.
			deleteMessage = params[0];
			return deleteMessageRequest(deleteMessage);
		}

		private String deleteMessageRequest(Messages deleteMessage) {
			Map<String, String> params = new HashMap<>();
			params.put("gid", groupMember.getGroupId());
			params.put("uid", Constants.GroupUID);
			params.put("t", "1");
			params.put("id", deleteMessage.getMessageId());
			params.put("token", FeedSecurity.getToken());

			String url = Constants.buildFeedUrl(context, R.string.group_messages_events_delete);
			return NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(params));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			hideProgress();
			try {
				Gson gson = new Gson();
				Group statusVo = gson.fromJson(result, Group.class);
				if (statusVo != null) {
					if (statusVo.getRc() == 0) {
						db.deleteMessage(deleteMessage);

						Constants.isMessageUpdate = true;
						Toast.makeText(context, "Message Deleted!", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(context, statusVo.getRm(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "Unable to delete message.", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "Unable to delete message.", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
