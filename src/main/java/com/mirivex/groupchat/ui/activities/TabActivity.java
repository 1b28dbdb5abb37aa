package com.mirivex.groupchat.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.ui.activities.message.DirectMessageActivity;
import com.mirivex.groupchat.ui.activities.setting.GroupMemberSettingsActivity;
import com.mirivex.groupchat.ui.activities.setting.GroupSettingsActivity;
import com.mirivex.groupchat.ui.fragments.EventsFragment;
import com.mirivex.groupchat.ui.fragments.MembersFragment;
import com.mirivex.groupchat.ui.fragments.MembersInviteFragment;
import com.mirivex.groupchat.ui.fragments.MessageFragment;
import com.mirivex.groupchat.ui.fragments.PhotosFragment;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.DrawRectangle;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

public class TabActivity extends BaseFrameActivity implements View.OnClickListener {
    private static final int counts = 0;
    private static final DataManager dataManager = DataManager.getInstance();
    /**
     * Static so the static updateBadgeCounts can read it. Every onCreate overwrites it, and
     * displayFragment swaps it for the database copy.
     */
    private static GroupMember mGroupMember = null;

    /**
     * Current totals for the open group. Set in onCreate and cleared in onDestroy.
     */
    public static BadgeCount badgeCount;
    String msgId;

    /**
     * Recomputes all four tab badges for the loaded group and hides the badge of the tab given in
     * simpleResId. Does nothing when the activity is null or finishing, or when no group has been
     * loaded into the static mGroupMember.
     */
    public static void updateBadgeCounts(Activity activity, BadgeCount badgeCounts, int simpleResId) {
        if ((activity != null) && !activity.isFinishing() && mGroupMember != null) {
            TextView tvMsg = activity.findViewById(R.id.tv_message_badge_count);
            TextView tvEvent = activity.findViewById(R.id.tv_event_badge_count);
            TextView tvPhotos = activity.findViewById(R.id.tv_photos_badge_count);
            TextView tvMember = activity.findViewById(R.id.tv_members_badge_count);
            tvMsg.setVisibility(View.GONE);
            BadgeCount bc = new BadgeCount();
            // The tab being viewed is marked as seen: its current total is stored as the group's
            // baseline under groupId plus a per-tab suffix, so its badge drops to zero.
            if (simpleResId == R.id.tv_message_badge_count) {
                dataManager.setInt(mGroupMember.getGroupId()+"_msgCount", badgeCounts.messageCount);
            } else if (simpleResId == R.id.tv_event_badge_count) {
                dataManager.setInt(mGroupMember.getGroupId()+"_eCount", badgeCounts.eventCount);
            } else if (simpleResId == R.id.tv_photos_badge_count) {
                dataManager.setInt(mGroupMember.getGroupId()+"_pCount", badgeCounts.photosCount);
            } else if (simpleResId == R.id.tv_members_badge_count) {
                dataManager.setInt(mGroupMember.getGroupId()+"_mbrCount", badgeCounts.membersCount);
            }
            // Each badge is the current total minus the stored baseline. For example, 12 messages
            // with a stored 9 shows 3, and after the message tab stores 12 it shows 0.
            bc.messageCount = badgeCounts.messageCount - dataManager.getInt(mGroupMember.getGroupId()+"_msgCount");
            bc.eventCount = badgeCounts.eventCount - dataManager.getInt(mGroupMember.getGroupId()+"_eCount");
            bc.photosCount = badgeCounts.photosCount - dataManager.getInt(mGroupMember.getGroupId()+"_pCount");
            bc.membersCount = badgeCounts.membersCount - dataManager.getInt(mGroupMember.getGroupId()+"_mbrCount");
            tvMsg.setText(String.valueOf(bc.messageCount));
            tvEvent.setText(String.valueOf(bc.eventCount));
            tvPhotos.setText(String.valueOf(bc.photosCount));
            tvMember.setText(String.valueOf(bc.membersCount));
            // Only positive differences are shown, so a total that fell below its baseline never
            // shows a badge.
            tvEvent.setVisibility(bc.eventCount > 0 ? View.VISIBLE : View.GONE);
            tvMsg.setVisibility((bc.messageCount > 0 ? View.VISIBLE : View.GONE));
            tvPhotos.setVisibility(bc.photosCount > 0 ? View.VISIBLE : View.GONE);
            tvMember.setVisibility((bc.membersCount > 0 ? View.VISIBLE : View.GONE));
            activity.findViewById(simpleResId).setVisibility(View.GONE);
        }
    }

    private ImageView ivMessage;
    private ImageView ivMember;
    private ImageView ivEvent;
    private ImageView ivPhoto;
    private ImageView ivShare;
    private ImageView ivDirectMsg;
    private ImageView ivSettings;
    private ImageView ivBack;
    private ImageView ivHeaderBackground;

    private View headerRectangle;

    private TextView tvName;
    private TextView tvGroupId;

    private Fragment messageFragment;
    private Fragment memberFragment;
    private Fragment eventFragment;
    private Fragment photoFragment;
    private Fragment shareFragment;
    private int defaultTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_groups_frgment_container);


        ApplicationController.sendTrackerAppScreen(TabActivity.this, Constants.GA_GROUP_HOME_SCREEN);

        mGroupMember = getIntent().getParcelableExtra("key_group_members");
        msgId = getIntent().getStringExtra("key_message_id");

        // Without a group the screen has nothing to show and closes before any view or badge work.
        if (mGroupMember == null) {
            Toast.makeText(TabActivity.this, "Group details not found!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        badgeCount = new BadgeCount();
        badgeCount.messageCount = mGroupMember.getMessagesCount();
        badgeCount.eventCount = mGroupMember.getEventsCount();
        badgeCount.membersCount = mGroupMember.getMembersCount();
        badgeCount.photosCount = mGroupMember.getPhotosCount();


        // With no stored baseline (the default -1), this is the first visit to the group, so all
        // four baselines are seeded with the current totals and no badges appear. Otherwise the
        // message tab is marked as seen, whichever tab defaultTab opens.
        if (dataManager.getInt(mGroupMember.getGroupId() +"_msgCount", -1) < 0) {
            dataManager.setInt(mGroupMember.getGroupId()+"_msgCount", badgeCount.messageCount);
            dataManager.setInt(mGroupMember.getGroupId()+"_eCount", badgeCount.eventCount);
            dataManager.setInt(mGroupMember.getGroupId()+"_pCount", badgeCount.photosCount);
            dataManager.setInt(mGroupMember.getGroupId()+"_mbrCount", badgeCount.membersCount);
        } else {
            updateBadgeCounts(TabActivity.this, badgeCount, R.id.tv_message_badge_count);
        }
        ivHeaderBackground = findViewById(R.id.iv_tab_background);

        // Tab indexes follow displayFragment: 0 chats, 1 events, 2 photos, 3 members, 4 invite, 5
        // direct message.
        defaultTab = getIntent().getIntExtra("key_fragment", 0);
        headerRectangle = findViewById(R.id.header_icon_place_holder);
        ivMessage = findViewById(R.id.iv_chats);
        ivEvent = findViewById(R.id.iv_events);
        ivPhoto = findViewById(R.id.iv_media);
        ivMember = findViewById(R.id.iv_members);
        ivDirectMsg = findViewById(R.id.iv_message);
        ivShare = findViewById(R.id.iv_share);
        ivSettings = findViewById(R.id.iv_settings);
        ivBack = findViewById(R.id.iv_back);
        tvName = findViewById(R.id.tv_name);
        tvGroupId = findViewById(R.id.tv_group_id);
        tvName.setText(mGroupMember.getName());
        tvGroupId.setText("Group Code: " +mGroupMember.getGroupIdentifier());

        ivMessage.setOnClickListener(this);
        ivEvent.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        ivMember.setOnClickListener(this);
        ivDirectMsg.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivSettings.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // A wallpaper whose file name matches a bundled drawable is shown from resources
        boolean assetWallpaper = false;
        // A wallpaper stored for this group takes precedence over the one that came with the
        // group.
        String wallpaper = DataManager.getInstance().getString("key_wallpaper_"+mGroupMember.getGroupId());
        if (wallpaper == null) {
            wallpaper = mGroupMember.getWallpaper();
        }
        String fileName = URLUtil.guessFileName(wallpaper, null, null);

        if (!TextUtils.isEmpty(fileName)) {
            // The file name without its extension is looked up as a drawable name, e.g. a URL
            // ending in forest.jpg is looked up as "forest".
            String f = fileName.substring(0, fileName.lastIndexOf('.'));
            if (!TextUtils.isEmpty(f)) {
                int resId = getResources().getIdentifier(f, "drawable", getPackageName());
                // getIdentifier returns 0 when no drawable has that name.
                if (resId > 0) {
                    ivHeaderBackground.setImageResource(resId);
                    assetWallpaper = true;
                }
            }
        }

        // When no bundled drawable matched, the wallpaper is loaded from its URL at the screen
        // width.
        if (!assetWallpaper) {
            ImageUtils.displayImage(ivHeaderBackground, wallpaper, (int) ApplicationController.screenWidth, 0, 0);
        }

        displayFragment(defaultTab);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ApplicationController.rateDialogStatus == 1) {
            ApplicationController.rateDialogStatus = 2;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        badgeCount = null;
    }

    /**
     * Shows the tab at position (0 to 5) in the fragment container and highlights its icon.
     * Position 5 never changes the container and only opens the direct message screen or shows a
     * message.
     */
    private void displayFragment(int position) {
        if (mGroupMember == null || TextUtils.isEmpty(mGroupMember.getGroupId())) {
            return;
        }

        // Prefers the locally stored copy of the group so fragments get its latest fields. The
        // intent's copy is kept when the database has none.
        GroupMember tmp = GroupDB.getInstance().getGroupMember(mGroupMember.getGroupId(), Constants.GroupUID);
        if (tmp != null) {
            mGroupMember = tmp;
        }

        Bundle args = new Bundle();
        args.putParcelable("key_group_members", mGroupMember);
        if (!TextUtils.isEmpty(msgId)) {
            args.putString("key_message_id", msgId);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.disallowAddToBackStack();
        ApplicationController.messageListGroupId = null;

        // Direct message leaves the current tab in place, so the icon highlight is only reset for
        // the other positions.
        if (position != 5) {
            ivMessage.setColorFilter(null);
            ivEvent.setColorFilter(null);
            ivPhoto.setColorFilter(null);
            ivMember.setColorFilter(null);
            ivDirectMsg.setColorFilter(null);

            ivMessage.setBackground(null);
            ivEvent.setBackground(null);
            ivPhoto.setBackground(null);
            ivMember.setBackground(null);
            ivDirectMsg.setBackground(null);
        }
        switch (position) {
            case 0: // Chats / Messages
                if (mGroupMember != null && !TextUtils.isEmpty(mGroupMember.getName())) {
                    ApplicationController.sendTrackerEvent (Constants.GA_GROUP_MESSAGES_TRACK_ACTION,
                            String.format(Constants.GA_GROUP_MESSAGES_TRACK, mGroupMember.getName()));
                }


                ivMessage.setBackground(ContextCompat.getDrawable(context, R.drawable.bigmessage));
                ivEvent.setBackground(ContextCompat.getDrawable(context, R.drawable.smallevents));
                ivPhoto.setBackground(ContextCompat.getDrawable(context, R.drawable.smallphotos));
                ivMember.setBackground(ContextCompat.getDrawable(context, R.drawable.smallmembers));
                ivDirectMsg.setBackground(ContextCompat.getDrawable(context, R.drawable.smalldirect_message));

                if (messageFragment == null) {
                    messageFragment = new MessageFragment();
                }
                // Arguments are bound only the first time a fragment instance is used. A reused
                // fragment keeps its first bundle, including an earlier group copy and message id.
                if (messageFragment.getArguments() == null) {
                    messageFragment.setArguments(args);
                }
                transaction.replace(R.id.fragment_container, messageFragment);
                break;
            case 1: // Events
                if (mGroupMember != null && !TextUtils.isEmpty(mGroupMember.getName())) {
                    ApplicationController.sendTrackerEvent (Constants.GA_GROUP_EVENTS_TRACK_ACTION,
                            String.format(Constants.GA_GROUP_EVENTS_TRACK, mGroupMember.getName()));
                }
                ivMessage.setBackground(ContextCompat.getDrawable(context, R.drawable.smallmessage));
                ivEvent.setBackground(ContextCompat.getDrawable(context, R.drawable.bigevents));
                ivPhoto.setBackground(ContextCompat.getDrawable(context, R.drawable.smallphotos));
                ivMember.setBackground(ContextCompat.getDrawable(context, R.drawable.smallmembers));
                ivDirectMsg.setBackground(ContextCompat.getDrawable(context, R.drawable.smalldirect_message));

                if (eventFragment == null) {
                    eventFragment = new EventsFragment();
                }
                if (eventFragment.getArguments() == null) {
                    eventFragment.setArguments(args);
                }
                transaction.replace(R.id.fragment_container, eventFragment);
                break;
            case 2: // Photos

                Constants.isPhotoVisited = false;

                if (mGroupMember != null && !TextUtils.isEmpty(mGroupMember.getName())) {
                    ApplicationController.sendTrackerEvent (Constants.GA_GROUP_PHOTOS_TRACK_ACTION,
                            String.format(Constants.GA_GROUP_PHOTOS_TRACK, mGroupMember.getName()));
                }
                ivMessage.setBackground(ContextCompat.getDrawable(context, R.drawable.smallmessage));
                ivEvent.setBackground(ContextCompat.getDrawable(context, R.drawable.smallevents));
                ivPhoto.setBackground(ContextCompat.getDrawable(context, R.drawable.bigphotos));
                ivMember.setBackground(ContextCompat.getDrawable(context, R.drawable.smallmembers));
                ivDirectMsg.setBackground(ContextCompat.getDrawable(context, R.drawable.smalldirect_message));

                if (photoFragment == null) {
                    photoFragment = new PhotosFragment();
                }
                if (photoFragment.getArguments() == null) {
                    photoFragment.setArguments(args);
                }
                transaction.replace(R.id.fragment_container, photoFragment);
                break;
            case 3: // Members list
                if (mGroupMember != null && !TextUtils.isEmpty(mGroupMember.getName())) {
                    ApplicationController.sendTrackerEvent (Constants.GA_GROUP_MEMBERS_TRACK_ACTION,
                            String.format(Constants.GA_GROUP_MEMBERS_TRACK, mGroupMember.getName()));
                }

                ivMessage.setBackground(ContextCompat.getDrawable(context, R.drawable.smallmessage));
                ivEvent.setBackground(ContextCompat.getDrawable(context, R.drawable.smallevents));
                ivPhoto.setBackground(ContextCompat.getDrawable(context, R.drawable.smallphotos));
                ivMember.setBackground(ContextCompat.getDrawable(context, R.drawable.bigmembers));
                ivDirectMsg.setBackground(ContextCompat.getDrawable(context, R.drawable.smalldirect_message));

                if (memberFragment == null) {
                    memberFragment = new MembersFragment();
                }
                if (memberFragment.getArguments() == null) {
                    memberFragment.setArguments(args);
                }
                transaction.replace(R.id.fragment_container, memberFragment);
                break;
            case 4: // Invite Members
                if (mGroupMember != null && !TextUtils.isEmpty(mGroupMember.getName())) {
                    ApplicationController.sendTrackerEvent (Constants.GA_GROUP_SHARE_TRACK_ACTION,
                            String.format(Constants.GA_GROUP_SHARE_TRACK, mGroupMember.getName()));
                }

                ivMessage.setBackground(ContextCompat.getDrawable(context, R.drawable.smallmessage));
                ivEvent.setBackground(ContextCompat.getDrawable(context, R.drawable.smallevents));
                ivPhoto.setBackground(ContextCompat.getDrawable(context, R.drawable.smallphotos));
                // Invite shares the members tab's highlighted icon, and it also shares the header
                // marker (see the post below).
                ivMember.setBackground(ContextCompat.getDrawable(context, R.drawable.bigmembers));
                ivDirectMsg.setBackground(ContextCompat.getDrawable(context, R.drawable.smalldirect_message));

                if (shareFragment == null) {
                    shareFragment = new MembersInviteFragment();
                }
                if (shareFragment.getArguments() == null) {
                    shareFragment.setArguments(args);
                }
                transaction.replace(R.id.fragment_container, shareFragment);
                break;
            case 5: // Direct Message
                if (mGroupMember != null && !TextUtils.isEmpty(mGroupMember.getName())) {
                    ApplicationController.sendTrackerEvent (Constants.GA_GROUP_DIRECT_COMPOSE_TRACK_ACTION,
                            String.format(Constants.GA_GROUP_DIRECT_COMPOSE_TRACK, mGroupMember.getName()));
                }
                // Starts at 1 and adds one for each group, led or joined, that has members, so cnt
                // > 1 means at least one of the user's groups has members. For example, groups
                // with 0 and 4 members give cnt 2.
                int cnt = 1;
                for (GroupMember m : GroupDB.getInstance().getGroups(Constants.GroupUID, "Leader")) {
                    if (m.getMembersCount() > 0) {
                        cnt++;
                    }
                }
                for (GroupMember m : GroupDB.getInstance().getGroups(Constants.GroupUID, "Member")) {
                    if (m.getMembersCount() > 0) {
                        cnt++;
                    }
                }


                if (Constants.isInternetAvailable()) {
                    // Opening direct messages needs a connection, the group's response flag set to
                    // 1 and isDirectRepliesOn equal to "1", "3" or "4". Any other value of
                    // isDirectRepliesOn does nothing and shows no message.
                    if (mGroupMember.getMessage_responses() != null && mGroupMember.getMessage_responses().getIsResponseDirectReplyOn() == 1) {
                        if ((mGroupMember.getIsDirectRepliesOn().equalsIgnoreCase("1")) || (mGroupMember.getIsDirectRepliesOn().equalsIgnoreCase("3")) || mGroupMember.getIsDirectRepliesOn().equalsIgnoreCase("4")) {
                            if (cnt > 1) {
                                    Intent intent = new Intent(TabActivity.this, DirectMessageActivity.class);
                                    intent.putExtra("key_group_members", mGroupMember);
                                    startActivityForResult(intent, 14);
                            } else {
                                try {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setMessage("Please invite a member before sending a direct message.");
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(TabActivity.this, "Direct Message is switched off for this group.",
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(TabActivity.this, "No network connection, please try later.", Toast.LENGTH_SHORT).show();
                }

                // Returns before the commit below, so no transaction or header change happens for
                // this position.
                return;
        }
        // Deferred to the header view's queue so the rectangle is built after this call returns.
        // Invite uses the members position 3 for the marker.
        headerRectangle.post(() -> {
            if (position == 4) {
                headerRectangle.setBackground(new DrawRectangle(headerRectangle, 3));
            } else {
                headerRectangle.setBackground(new DrawRectangle(headerRectangle, position));
            }
        });
        // Allows the tab switch even after the activity's state was saved, and runs it at once
        // instead of waiting for the next frame.
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_chats) {
            displayFragment(0);
        } else if (id == R.id.iv_events) {
            displayFragment(1);
        } else if (id == R.id.iv_media) {
            if (mGroupMember != null) {
                displayFragment(2);
            }
        } else if (id == R.id.iv_members) {
            displayFragment(3);
        } else if (id == R.id.iv_message) {
            displayFragment(5);
        } else if (id == R.id.iv_share) {
            displayFragment(4);
        } else if (id == R.id.iv_settings) {
            if (mGroupMember != null) {

                if (mGroupMember != null && !TextUtils.isEmpty(mGroupMember.getName())) {
                    ApplicationController.sendTrackerEvent (Constants.GA_GROUP_SETTINGS_TRACK_ACTION,
                            String.format(Constants.GA_GROUP_SETTINGS_TRACK, mGroupMember.getName()));
                }
                // Leaders open group settings with request 200, whose result is handled in
                // onActivityResult. Anyone else opens member settings with request 0, which has no
                // result handling. An empty role label opens nothing.
                if (!TextUtils.isEmpty(mGroupMember.getRoleLabel())) {
                    if (mGroupMember.getRoleLabel().equalsIgnoreCase("leader")) {
                        Intent intent = new Intent(context, GroupSettingsActivity.class);
                        intent.putExtra("key_group_members", mGroupMember);
                        startActivityForResult(intent, 200);
                    } else {
                        Intent intent = new Intent(context, GroupMemberSettingsActivity.class);
                        intent.putExtra("key_group_members", mGroupMember);
                        startActivityForResult(intent, 0);
                    }
                }
            } else {
                Toast.makeText(context, "Something went wrong, try later.", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The stored wallpaper is reapplied after every child screen returns, whatever its
            // result code, because settings may have changed it.
            String wallpaper = DataManager.getInstance().getString(
                    "key_wallpaper_" + mGroupMember.getGroupId());
            if (!TextUtils.isEmpty(wallpaper)) {
                if (ivHeaderBackground != null) {
                    ImageUtils.displayImage(ivHeaderBackground, wallpaper, (int) ApplicationController.screenWidth, 0, 0);
                }
            }
            if (ApplicationController.rateDialogStatus == 2) {
                showRateAppDialog();
            }
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            switch (requestCode) {
                // Request 200 is the leader settings screen. Each returned field replaces the
                // group's value only when it is non-empty.
                case 200: {
                    if (resultCode == Activity.RESULT_OK) {
                        String groupName =data.getStringExtra("group_name");
                        if (!TextUtils.isEmpty(groupName)) {
                            mGroupMember.setName(groupName);
                            tvName.setText(groupName);
                        }
                        String groupIdentifier =data.getStringExtra("group_code");
                        if (!TextUtils.isEmpty(groupIdentifier)) {
                            mGroupMember.setGroupIdentifier(groupIdentifier);
                            tvGroupId.setText("Group Code: " +groupIdentifier);
                        }
                        String isRespond = data.getStringExtra("group_response");
                        if (!TextUtils.isEmpty(isRespond)) {
                            mGroupMember.setIsDirectRepliesOn(isRespond);
                        }
                    }
                    break;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // When this screen is the task's only activity, the group list is started first so
            // back leads there instead of leaving the app.
            if (isTaskRoot()) {
                startActivity(new Intent(TabActivity.this, GroupListActivity.class));
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        } catch (Exception ex) {
            super.onBackPressed();
        }
    }

    /**
     * Four per-tab counts. They hold either the group's current totals or, in updateBadgeCounts,
     * the unseen difference from the stored baselines.
     */
    public static class BadgeCount {
        public int messageCount;
        public int eventCount;
        public int photosCount;
        public int membersCount;
    }
}
