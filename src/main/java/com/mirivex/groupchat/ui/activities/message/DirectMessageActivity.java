/*
 * Composes and sends a direct message from the user in Constants.GroupUID to one or more members
 * of a group, optionally with one photo from the camera or the gallery. The launching intent must
 * carry the group in key_group_members. In direct-to-member mode it also carries the recipient in
 * key_member_info; otherwise recipients come from the cached group members or from the member
 * chooser. Recipient ids collect in memberId, the photo path in mCurrentPhotoPath and the
 * attachment state in isAttached and attchmentType, and onClick reads all of them when Send is
 * tapped. Text-only sends go through NewMessageTask, which runs submitRequest off the main thread,
 * while photo sends call submitRequest directly and let PhotoUploader post the form.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.mirivex.groupchat.fileupload.PhotoUploader;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.CreateMessageResponse;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.mvvm.viewmodel.RequestPermissionViewModel;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.activities.event.LocationActivity;
import com.mirivex.groupchat.ui.activities.member.MemberSelectionActivity;
import com.mirivex.groupchat.ui.activities.photo.MultipleImagePickerActivity;
import com.mirivex.groupchat.ui.fragments.MembersFragment;
import com.mirivex.groupchat.utilities.AlertExtensionKt;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.FileUtils;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Common.Listeners.KeyboardVisibilityEvent;
import com.talredex.Mirivex.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Handles its own clicks in onClick, so every view registered in initView is routed there by its
 * view id.
 */
public class DirectMessageActivity extends BaseFrameActivity implements View.OnClickListener {
    private LinearLayout layoutGroupName, attachmentLayout;
    private TextView tvMembers, tvChars, tvSend;
    private EditText etMessage;
    private ImageView ivCamera, ivPhotoAttachment, ivLocation, ivPolls, ivAttachment, ivEvent, ivImportant;
    private String groupId, date, time;
    /**
     * Attachment kind chosen last: 0 none, 8 photo, 9 location, 10 poll. Only 8 together with
     * isAttached takes the photo upload path in onClick and submitRequest.
     */
    private int attchmentType = 0;
    /**
     * Upper bound for the remaining-characters counter in the text watcher; for example, 760 typed
     * characters show 40.
     */
    private final int maxLength = 800;
    private ArrayList<Members> selectedMembers = new ArrayList<>();
    private GroupMember groupMember;
    private List<Members> members;
    /**
     * mCurrentPhotoPath is the local image path to upload, written either by initCamera before
     * launch or by the gallery result. memberId holds the recipient user ids joined by commas, for
     * example "u1,u2".
     */
    private String mCurrentPhotoPath = null, memberId;
    private boolean isDirectMessageToMember = false;
    /**
     * Side length in pixels of the square photo preview, converted from 250dp.
     */
    private int displaySize;
    private Members selectedMember;
    /**
     * True once a photo preview has loaded. It drives the attachment strip's visibility and makes
     * the attachment icons open the delete prompt instead of a new picker.
     */
    private boolean isAttached = false;
    RequestPermissionViewModel permissionViewModel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_new_message);
        permissionViewModel = new ViewModelProvider(this).get(RequestPermissionViewModel.class);
        displaySize = Utils.dipConverter(context, 250.0F);
        isDirectMessageToMember = getIntent().getBooleanExtra("key_direct_msg_to", false);
        // groupMember must be present because groupId is read from it right away; selectedMember
        // is needed only when key_direct_msg_to is true.
        groupMember = getIntent().getParcelableExtra("key_group_members");
        selectedMember = getIntent().getParcelableExtra("key_member_info");
        groupId = groupMember.getGroupId();
        titleTextView.setText("New Message");

        // initView must run before the branches below, which write to tvMembers, and in direct
        // mode it needs selectedMember already read.
        initView();

        // Direct mode fixes the single recipient and disables the recipient field, so pickMembers
        // never runs in this mode.
        if (isDirectMessageToMember) {
            members = new ArrayList<>();
            members.add(selectedMember);
            memberId = selectedMember.getUserId();
            tvMembers.setEnabled(false);
            String memberName = selectedMember.getFirstName() + " " + selectedMember.getLastName();
            tvMembers.setText(memberName);
        } else if (GroupDB.getInstance().getMembers(groupId).isEmpty()) {
            // The members are cached by the Members tab; before its first visit they are fetched as it does.
            MembersFragment.fetchMembers(context, groupId, this::pickMembers);
        } else {
            pickMembers();
        }


        // Keeps the attachment strip visible only while an attachment exists and the keyboard is
        // closed. For example, opening the keyboard with a photo attached hides the strip, and
        // closing it shows the strip again.
        KeyboardVisibilityEvent.setEventListener(this, isOpen -> {
            if (isOpen && isAttached) {
                attachmentLayout.setVisibility(View.GONE);
            } else {
                if (isAttached) {
                    attachmentLayout.setVisibility(View.VISIBLE);
                } else {
                    attachmentLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides the keyboard whenever the screen comes back, for example from the picker or the
        // camera. It also restores the attachment strip, which the keyboard listener may have
        // hidden.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etMessage.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        if (isAttached) {
            attachmentLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Binds views and registers listeners. Location, polls, generic attachment, events and
     * important are hidden, so the camera is the only attachment control shown; location, polls
     * and events still get click listeners.
     */
    public void initView() {
        layoutGroupName = (LinearLayout) findViewById(R.id.layout_group_name);
        tvMembers = (TextView) findViewById(R.id.tv_members);
        etMessage = (EditText) findViewById(R.id.et_message);
        ivPhotoAttachment = (ImageView) findViewById(R.id.iv_photo_attachment);
        ivCamera = (ImageView) findViewById(R.id.iv_camera);
        ivLocation = (ImageView) findViewById(R.id.iv_location);
        ivPolls = (ImageView) findViewById(R.id.iv_polls);
        ivAttachment = (ImageView) findViewById(R.id.iv_attachment);
        ivEvent = (ImageView) findViewById(R.id.iv_events);
        ivImportant = (ImageView) findViewById(R.id.iv_important);
        ivImportant.setVisibility(View.GONE);
        tvChars = (TextView) findViewById(R.id.tv_chars);
        tvSend = (TextView) findViewById(R.id.tv_send);
        attachmentLayout = (LinearLayout) findViewById(R.id.layout_attachment);

        ivLocation.setVisibility(View.GONE);
        ivPolls.setVisibility(View.GONE);
        ivAttachment.setVisibility(View.GONE);
        ivEvent.setVisibility(View.GONE);

        // Only in group mode is the recipient row clickable, and it opens MemberSelectionActivity
        // through onClick; in direct mode the recipient stays fixed.
        if (!isDirectMessageToMember) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
            layoutGroupName.setEnabled(true);
            layoutGroupName.setOnClickListener(this);
        } else {
            layoutGroupName.setEnabled(false);
            memberId = selectedMember.getUserId();
        }


        tvSend.setOnClickListener(this);
        ivCamera.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        ivPolls.setOnClickListener(this);
        ivEvent.setOnClickListener(this);

        // Recomputes Send's state and the character counter after every edit.
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String member = tvMembers.getText().toString();
                if (s.length() > 0 && !member.isEmpty()) {
                    tvSend.setTextColor(getResources().getColor(R.color.blue));
                    tvSend.setEnabled(true);
                } else {
                    tvSend.setTextColor(getResources().getColor(R.color.group_textview_gray));
                    tvSend.setEnabled(false);
                }

                // Remaining characters are shown only when fewer than 100 are left
                int current = maxLength - s.length();
                // For example, 701 characters give 99 and the counter appears; 700 give 100 and it
                // stays hidden. INVISIBLE keeps its layout space, so the row does not shift.
                if (current <= 99) {
                    tvChars.setVisibility(View.VISIBLE);
                    tvChars.setText(String.valueOf(current));
                } else {
                    tvChars.setVisibility(View.INVISIBLE);
                }

                // This check runs last, so it decides Send's state: whitespace-only text disables
                // Send even when a recipient is shown, and any visible character enables it.
                // onClick still refuses to send without a memberId.
                String msg = s.toString();
                if (TextUtils.isEmpty(msg.trim())) {
                    tvSend.setTextColor(getResources().getColor(R.color.group_textview_gray));
                    tvSend.setEnabled(false);
                } else {
                    tvSend.setTextColor(getResources().getColor(R.color.blue));
                    tvSend.setEnabled(true);
                }

            }
        });

    }

    /**
     * Loads recipient candidates from GroupDB and preselects the candidate when exactly one
     * remains, so the user can send without opening the chooser. It runs either directly from
     * onCreate or as the callback once the members fetch is done.
     */
    private void pickMembers() {
        // For the plain Member role, a direct-messaging flag of 1 limits candidates to Leaders;
        // any other value offers every group member.
        if (groupMember.getRoleLabel().equalsIgnoreCase("Member")) {
            if (groupMember.getMessage_responses().getIsDirectMessagingOn() == 1) {
                members = GroupDB.getInstance().getMembersByRole(groupMember.getGroupId(), "Leader");
            } else {
                members = GroupDB.getInstance().getMembers(groupMember.getGroupId());
            }
            // A single candidate is marked selected and becomes both memberId and the label. With
            // zero or several candidates nothing is preselected, and the user must pick through
            // the chooser.
            if (members != null && members.size() == 1) {
                members.get(0).setSelected(1);
                selectedMembers.addAll(members);
                Members m = selectedMembers.get(0);
                if (m != null) {
                    memberId = selectedMembers.get(0).getUserId();
                    String memberName = m.getFirstName() + " " + m.getLastName();
                    tvMembers.setText(memberName);
                }
            }
        } else {
            members = GroupDB.getInstance().getMembers(groupMember.getGroupId());
            if (members != null) {
                // Other roles see every member except the one whose id matches Constants.GroupUID.
                // The loop breaks right after remove because continuing a for-each over a list
                // just modified can throw ConcurrentModificationException.
                for (Members m : members) {
                    if (m.getUserId().equalsIgnoreCase(Constants.GroupUID)) {
                        members.remove(m);
                        break;
                    }
                }
                // For example, a group holding the GroupUID user and one other member leaves one
                // entry here, and that entry is preselected.
                if (members != null && members.size() == 1) {
                    members.get(0).setSelected(1);
                    selectedMembers.addAll(members);
                    Members m = selectedMembers.get(0);
                    if (m != null) {
                        memberId = selectedMembers.get(0).getUserId();
                        String memberName = m.getFirstName() + " " + m.getLastName();
                        tvMembers.setText(memberName);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Send needs a non-empty memberId, which comes from direct mode, a single-candidate
        // preselection or the chooser result.
        if (v.getId() == R.id.tv_send) {
            if (memberId != null && !memberId.isEmpty()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
                // A photo send calls submitRequest on the main thread because on that path it
                // hands the form to PhotoUploader and returns null without reading a response.
                // Every other send goes through NewMessageTask, since submitRequest then makes a
                // blocking network call.
                if (attchmentType == 8 && isAttached) {
                    submitRequest();
                } else {
                    new NewMessageTask().execute();
                }
            } else {
                Toast.makeText(context, "Select member to initiate direct message.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.layout_group_name) {
            // Opens the chooser with request code 14. When recipients are already chosen, it
            // passes them under selected_member with edit_mode set.
            Intent intent = new Intent(this, MemberSelectionActivity.class);
            intent.putExtra("key_group_members", groupMember);
            if (selectedMembers != null && !selectedMembers.isEmpty()) {
                intent.putExtra("edit_mode", true);
                intent.putParcelableArrayListExtra("selected_member", selectedMembers);
            }
            startActivityForResult(intent, 14);
        } else if (v.getId() == R.id.iv_camera) {
            // The type is set before the check, so with a photo already attached the delete prompt
            // sees 8 and clears the preview.
            attchmentType = 8;
            if (isAttached) {
                popUp();
            } else {
                selectImage();
            }
        } else if (v.getId() == R.id.iv_location) {
            // As with the camera, type 9 is recorded before the check; a new location is only
            // picked when nothing is attached.
            attchmentType = 9;
            if (isAttached) {
                popUp();
            } else {
                Intent intent = new Intent(this, LocationActivity.class);
                startActivityForResult(intent, 9);
            }
        } else if (v.getId() == R.id.iv_polls) {
            // Unlike camera and location, the poll type is set only when nothing is attached, so
            // the delete prompt keeps whatever type was recorded before.
            if (isAttached) {
                popUp();
            } else {
                attchmentType = 10;
                Intent intent = new Intent(this, AddQuestionActivity.class);
                startActivityForResult(intent, 3);
            }
        } else if (v.getId() == R.id.iv_events) {
            // Events open whether or not something is attached; date and time are forwarded only
            // when non-empty.
            Intent intent = new Intent(this, AddScheduleActivity.class);
            if (date != null && !date.isEmpty()) {
                intent.putExtra("selected_date", date);
            }
            if (time != null && !time.isEmpty()) {
                intent.putExtra("selected_time", time);
            }
            startActivityForResult(intent, 5);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK returns before any state here changes.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Every returned result except the chooser's enables Send, even when the message text is
        // empty; the text watcher recomputes Send on the next edit.
        if (requestCode != 14) {
            tvSend.setEnabled(true);
            tvSend.setTextColor(getResources().getColor(R.color.blue));
        }
        // Gallery result: images is the path kept in mCurrentPhotoPath for upload, and images_path
        // is the URI used only for the preview. An empty images value leaves the attachment state
        // unchanged.
        if (requestCode == 200 && data != null) {
            String image = data.getStringExtra("images");
            String fileUri = data.getStringExtra("images_path");
            try {
                if (!TextUtils.isEmpty(image)) {
                    mCurrentPhotoPath = image;
                    Glide.with(this).load(Uri.parse(fileUri)).placeholder(R.drawable.imageprogress).override(displaySize, displaySize).fitCenter().into(ivPhotoAttachment);
                    ivPhotoAttachment.setVisibility(View.VISIBLE);
                    ivCamera.setVisibility(View.VISIBLE);
                    ivLocation.setVisibility(View.GONE);
                    ivPolls.setVisibility(View.GONE);
                    isAttached = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Failed to load image", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2) {
            if (mCurrentPhotoPath != null) {
                File imgFile = new File(mCurrentPhotoPath);
                try {
                    Uri contentUri = FileUtils.getFileUri(context, imgFile);
                    Glide.with(this).load(contentUri).placeholder(R.drawable.imageprogress).override(displaySize, displaySize).fitCenter().into(ivPhotoAttachment);
                    ivPhotoAttachment.setVisibility(View.VISIBLE);
                    ivCamera.setVisibility(View.VISIBLE);
                    ivLocation.setVisibility(View.GONE);
                    ivPolls.setVisibility(View.GONE);
                    isAttached = true;
                } catch (Exception e) {
                    Toast.makeText(context, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                    Timber.tag("Error").e("Error: %s", e.getMessage());
                }
            }

        } else if (requestCode == 14) {
            // The chooser's list replaces the previous selection; a null or empty list leaves
            // memberId and the label as they were.
            selectedMembers = data.getParcelableArrayListExtra("selected_member");
            if (selectedMembers != null && !selectedMembers.isEmpty()) {
                // Joins the ids with commas in list order; for example, ids u1, u2 and u3 give
                // "u1,u2,u3".
                for (int i = 0; i < selectedMembers.size(); i++) {
                    if (i == 0) {
                        memberId = selectedMembers.get(i).getUserId();
                    } else {
                        memberId = memberId + "," + selectedMembers.get(i).getUserId();
                    }
                }
                // The label names the first member and counts the rest, so one member gives "First
                // Last", two give "First Last and 1 other", and four give "First Last and 3
                // others".
                if (selectedMembers.size() == 1) {
                    Members m = selectedMembers.get(0);
                    if (m != null) {
                        String memberName = m.getFirstName() + " " + m.getLastName();
                        tvMembers.setText(memberName);
                    }

                } else if (selectedMembers.size() == 2) {
                    Members m = selectedMembers.get(0);
                    if (m != null) {
                        String memberName = m.getFirstName() + " " + m.getLastName();
                        tvMembers.setText(memberName + " and " + (selectedMembers.size() - 1) + " other");
                    }

                } else if (selectedMembers.size() > 2) {
                    Members m = selectedMembers.get(0);
                    if (m != null) {
                        String memberName = m.getFirstName() + " " + m.getLastName();
                        tvMembers.setText(memberName + " and " + (selectedMembers.size() - 1) + " others");
                    }
                }
            }

        }
    }

    /**
     * Builds the direct-message form fields and sends them. For an attached photo it starts
     * PhotoUploader, handles the reply in the callback and returns null. Otherwise it returns the
     * raw response of a blocking post, which NewMessageTask parses.
     */
    private String submitRequest() {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("gid", groupId);
        queryParams.put("uid", Constants.GroupUID);
        queryParams.put("iso", "0");
        // The text is trimmed before encoding, so leading and trailing spaces are never sent.
        queryParams.put("ms", Constants.getEncodedValue(etMessage.getText().toString().trim(), true));
        queryParams.put("tz", TimeZone.getDefault().getID());
        queryParams.put("idm", "1");
        // Carries either a single id or several ids joined by commas, as built in pickMembers,
        // direct mode or onActivityResult.
        queryParams.put("to", memberId);
        queryParams.put("token", FeedSecurity.getToken());
        String url = Constants.buildFeedUrl(this, R.string.group_send_direct_message_feed);
        // Only this path uploads the file at mCurrentPhotoPath, with mat set to photo.
        if (attchmentType == 8 && isAttached) {
            queryParams.put("mat", "photo");
            queryParams.put("Photo", "image");
            new PhotoUploader(this, response -> {
                Timber.d(response);
                try {
                    // The reply can arrive after the screen has closed; this guard then skips the
                    // toasts, counter updates and finish.
                    if (isFinishing()) return;
                    Gson gson = new Gson();
                    CreateMessageResponse messageResponse = gson.fromJson(response, CreateMessageResponse.class);
                    if (messageResponse != null) {
                        if (messageResponse.getRc() == 0) {
                            // Reads the group's stored unread value and passes it plus one to
                            // incrementUnreadCount; for example, 3 is passed as 4. The per-group
                            // _msgCount preference is bumped the same way.
                            int chat = GroupDB.getUnreadCount(groupMember.getGroupId(), 0, false);
                            chat++;
                            GroupDB.incrementUnreadCount(groupMember.getGroupId(), chat, false);
                            int msgCount = DataManager.getInstance().getInt(groupMember.getGroupId() + "_msgCount", 0);
                            msgCount++;
                            DataManager.getInstance().setInt(groupMember.getGroupId() + "_msgCount", msgCount);
                            Toast.makeText(getApplicationContext(), "Direct message sent successfully!", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Unable to send new message. Please try after some time.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Unable to send new message. Please try after some time.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 4, url, queryParams, mCurrentPhotoPath, null, "0").execute();
            return null;
        }
        // Text-only messages are marked with mat a and posted synchronously, which is why this
        // call must stay off the main thread.
        queryParams.put("mat", "a");

        return NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(queryParams));
    }


    /**
     * Runs submitRequest on a background thread for text-only sends and handles the parsed reply
     * on the main thread, showing the base activity's progressBar in between.
     */
    class NewMessageTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... arg0) {

            return submitRequest();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            progressBar.setVisibility(View.GONE);
            try {
                Gson gson = new Gson();
                // Gson returns null for a null response string, so a request that produced no body
                // falls through to the generic error toast.
                CreateMessageResponse messageResponse = gson.fromJson(response, CreateMessageResponse.class);
                if (messageResponse != null) {
                    // On rc 0 it increments the global key_messages_sent count and sets the two
                    // Constants refresh flags. It then updates unread counts both for the returned
                    // message id and for the group.
                    if (messageResponse.getRc() == 0) {
                        int count = DataManager.getInstance().getInt("key_messages_sent", 0);
                        count++;
                        DataManager.getInstance().setInt("key_messages_sent", count);
                        Constants.isMessageUpdate = true;
                        Constants.IS_GROUP_LIST_LOAD = true;
                        GroupDB.incrementUnreadCount(messageResponse.getMsid(), 0, true);
                        int chat = GroupDB.getUnreadCount(groupMember.getGroupId(), 0, false);
                        chat++;
                        GroupDB.incrementUnreadCount(groupMember.getGroupId(), chat, false);
                        finish();
                        int msgCount = DataManager.getInstance().getInt(groupMember.getGroupId() + "_msgCount", 0);
                        msgCount++;
                        DataManager.getInstance().setInt(groupMember.getGroupId() + "_msgCount", msgCount);
                        Toast.makeText(getApplicationContext(), "Direct message sent successfully!", Toast.LENGTH_SHORT).show();
                    } else {
                        // A non-zero rc shows the server's rm text as given.
                        Toast.makeText(getApplicationContext(), messageResponse.getRm(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Unable to send new message. Please try after some time.", Toast.LENGTH_SHORT).show();
                }
                // The screen closes after every outcome: success, server error, null response or a
                // parse exception.
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    /**
     * Returns to the group's tab screen on fragment index 0, clearing the activities above it,
     * then closes this one.
     */
    private void loadGroupHome() {
        Intent tabIntent = new Intent(this, TabActivity.class);
        tabIntent.putExtra("key_group_members", groupMember);
        tabIntent.putExtra("key_fragment", 0);
        tabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(tabIntent);
        finish();
    }


    /**
     * Offers camera or gallery. Choices are matched by their label text, so changing a label means
     * changing the equals call that matches it.
     */
    public void selectImage() {
        try {
            final CharSequence[] items = {"Take Photo",
                    "Choose from Library", "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Attach Photo!");
            builder.setItems(items, (dialog, item) -> {
                if (items[item].equals("Take Photo")) {
                    initCamera();
                } else if (items[item].equals("Choose from Library")) {
                    // S_V2 is API 32, so Android 13 and later take the newer media-permission
                    // check.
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
        // With permission already held the picker opens at once; otherwise the view model asks for
        // it and onRequestPermissionsResult continues.
        if (permissionViewModel.haveStoragePermission13(this)) {
            showImagesPicker();
        } else {
            permissionViewModel.requestPermission13(this);
        }
    }

    private void openMediaStore() {
        if (permissionViewModel.haveStoragePermission(this)) {
            showImagesPicker();
        } else {
            permissionViewModel.requestPermission(this);
        }
    }

    /**
     * Opens the in-app picker for a single image without uploading, under request code 200, which
     * onActivityResult turns into the preview.
     */
    private void showImagesPicker() {
        Intent imageIntent = new Intent(this, MultipleImagePickerActivity.class);
        imageIntent.putExtra(Constants.KEY_UPLOAD, false);
        imageIntent.putExtra("key_group_members", groupMember);
        imageIntent.putExtra(Constants.KEY_MULTI_SELECT, false);
        startActivityForResult(imageIntent, 200);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1005 is handled here; a grant opens the picker straight away.
        if (requestCode == 1005) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImagesPicker();
            } else {
                // If the system would still show a rationale, dismissing the alert goes back
                // through openMediaStore to ask again; otherwise the user is sent to the app's
                // settings.
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                AlertExtensionKt.showAlertForPermission(this, getResources().getString(R.string.permission_not_granted), (dialog, i) -> {
                    dialog.dismiss();
                    if (showRationale) {
                        openMediaStore();
                    } else {
                        permissionViewModel.goToSettings(this);
                    }
                });
            }
        }
    }

    /**
     * Launches the camera only if some app can handle image capture. The target file is created
     * and its path stored before launch, because onActivityResult for request 2 reads
     * mCurrentPhotoPath rather than the returned intent. If file creation fails, nothing is
     * launched.
     */
    private void initCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = Constants.createImageFile(DirectMessageActivity.this);
                mCurrentPhotoPath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                Timber.e(ex);
            }
            if (photoFile != null) {
                // The file is shared as a content URI from FileUtils so that the camera app can
                // write the photo into it.
                Uri photoURI = FileUtils.getFileUri(getApplicationContext(), photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        photoURI);
                startActivityForResult(takePictureIntent,
                        2);
            }
        }
    }

    /**
     * Asks whether to remove the current attachment. Delete resets isAttached and the icons,
     * clears the preview image only when the type is 8, and resets the type to 0.
     * mCurrentPhotoPath is kept, but it is not uploaded while isAttached is false.
     */
    private void popUp() {
        final CharSequence[] options = {"Delete", "Cancel"};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Attachment");
        builder.setItems(options, (dialog, item) -> {
            if (options[item].equals("Delete")) {
                isAttached = false;
                ivCamera.setVisibility(View.VISIBLE);
                ivLocation.setVisibility(View.GONE);
                ivPolls.setVisibility(View.GONE);
                ivAttachment.setVisibility(View.GONE);
                ivEvent.setVisibility(View.GONE);
                if (attchmentType == 8) {
                    ivPhotoAttachment.setImageDrawable(null);
                }
                attchmentType = 0;
                dialog.dismiss();
            } else if (options[item].equals("Cancel")) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
