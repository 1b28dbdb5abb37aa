package com.mirivex.groupchat.ui.activities.group;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.UserData;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.services.BackgroundUpdateIntentService;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.activities.denali.DenaliNotificationActivity;
import com.mirivex.groupchat.ui.activities.message.NewMessageActivity;
import com.mirivex.groupchat.ui.activities.user.AffiliationActivity;
import com.mirivex.groupchat.ui.activities.user.RegisterUserActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupListActivity extends BaseFrameActivity implements OnGsonRetreivedListener, View.OnClickListener {

    private LinearLayout swnView, leaderView, memberView;
    private EditText etGroupSearch;
    private TextView tvGroupSearch, tvKeybSearch;

    private List<GroupMember> memberGroups;
    private List<GroupMember> leaderGroups;


    private LinearLayout layoutCreateJoin;
    private TextView tvCreate, tvJoin, tvGroupCreateMessage;

    private String roleUpdate;
    private String lvgid;
    private BackgroundUpdateResultReceiver mResultReceiver;
    /**
     * Registered only between onResume and onPause. A "group_list" broadcast triggers a type 1
     * background update while this screen is visible.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startBackgroundUpdateService(1);
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.is_teamreach)) {
            setContentView(R.layout.groupchat_list_layout);
            ImageView ivLogo = findViewById(R.id.iv_logo);
            Drawable background = ContextCompat.getDrawable(GroupListActivity.this, R.drawable.teamreach_groups_background);
            getWindow().setBackgroundDrawable(background);
            ivLogo.setVisibility(View.VISIBLE);
            rootLayout = findViewById(R.id.group_list_layout);
        } else {
            setContentPane(R.layout.groupchat_list_layout);
            ImageView ivLogo = findViewById(R.id.iv_logo);
            ImageView ivRoot = findViewById(R.id.iv_root);
            Drawable background = com.talredex.Mirivex.Utils.Utils.getCustomDrawable(context, R.drawable.groups_background);
            ivRoot.setBackground(background);
            // The base frame background is cleared so that the image set on iv_root shows through.
            findViewById(R.id.common_baseframe_mainlayout).setBackground(null);
            ivLogo.setVisibility(View.GONE);

            LinearLayout headerBox = findViewById(R.id.layout_header_box);
            if (headerBox != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerBox.getLayoutParams();
                if (params != null) {
                    // 13 dp margins on the left, top and right, with none at the bottom.
                    int margin = Utils.dipConverter(GroupListActivity.this, 13);
                    params.setMargins(margin, margin, margin, 0);
                    headerBox.setLayoutParams(params);
                }
            }

            TextView topbarText = findViewById(R.id.common_topbar_title);
            topbarText.setText(getResources().getString(R.string.groups));
            rootLayout = findViewById(R.id.baseframe_layout);
        }
        Constants.GroupUID = DataManager.getInstance().getString("key_uid", null);
        db = GroupDB.getInstance();
        mResultReceiver = new BackgroundUpdateResultReceiver(new Handler());

        if (getResources().getBoolean(R.bool.is_teamreach)) {
            initViews();
        } else {
            String userId= DataManager.getInstance().getString("key_uid", null);
            String userRole= DataManager.getInstance().getString("key_user_role","");
            boolean isActive=DataManager.getInstance().getBoolean("key_active", false);
            // When no uid is stored the list is still built, but onResume finishes the activity
            // because Constants.GroupUID is empty.
            if(isActive||userId==null) {
                initViews();
            }else{
                // Faculty/staff and coach roles, or a disabled group feature, leave this screen.
                // With the flag on they always go to registration. Otherwise they go to
                // registration only when auto approval is 1, and to affiliation in every other
                // case.
                if (userRole.equalsIgnoreCase(getString(R.string.faculty_staff))||userRole.equalsIgnoreCase(getString(R.string.coach))||!ApplicationController.isGroupFlagOn){
                        DataManager.getInstance().setBoolean("key_active", false);
                        if(ApplicationController.isGroupFlagOn) {
                            startNextActivity(true);
                        }else{
                            int autoApproved=DataManager.getInstance().getInt("key_is_auto_approval",0);
                            startNextActivity(autoApproved==1);
                        }
                }else{
                    initViews();
                }
            }
        }
    }

    /**
     * With isRegister the cached groups, the stored uid and Constants.GroupUID are all cleared
     * before registration starts. This screen is finished in both branches, so back navigation
     * does not return here.
     */
    private void startNextActivity(boolean isRegister) {
        Intent intent;
        if(isRegister) {
            GroupDB.getInstance().clearGroupCache();
            DataManager.getInstance().removeKey("key_uid");
            Constants.GroupUID = null;
             intent = new Intent(GroupListActivity.this, RegisterUserActivity.class);
            UserData userData = new UserData();
            userData.setLoginType("0");
            intent.putExtra("group", group);
            intent.putExtra("isJoinGroup", false);
            intent.putExtra("user_data", userData);
        }else{
            intent= new Intent(GroupListActivity.this, AffiliationActivity.class);
        }

        intent.putExtra("is_update",true);
        startActivityForResult(intent, 0);
        finish();
    }

    private void initViews() {

        mResultReceiver = new BackgroundUpdateResultReceiver(new Handler());

        db = GroupDB.getInstance();
        NestedScrollView scrollView = findViewById(R.id.scroll_view);
        layoutCreateJoin = findViewById(R.id.layout_create_join);
        tvCreate = findViewById(R.id.btn_create_group);
        tvJoin = findViewById(R.id.btn_search_group);
        tvGroupCreateMessage = findViewById(R.id.tv_group_create_message);

        leaderView = findViewById(R.id.group_leader_list_place_holder);
        memberView = findViewById(R.id.group_member_list_place_holder);
        swnView = findViewById(R.id.layout_swn_group);
        etGroupSearch = findViewById(R.id.et_group_search);
        tvGroupSearch = findViewById(R.id.tv_group_search);

        ImageView ivCompose = findViewById(R.id.iv_group_compose);
        ImageView ivAdd = findViewById(R.id.iv_group_add);
        ImageView ivProfile = findViewById(R.id.iv_group_profile);
        progressBar = findViewById(R.id.group_list_progress);
        progressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.orange),
                ContextCompat.getColor(this, R.color.green),
                ContextCompat.getColor(this, R.color.blue)
        );

        // progressType 1 makes showProgress and hideProgress use the swipe spinner instead of the
        // progress bar. hideProgress sets it back to 0.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            progressType = 1;
            loadData();
        });
        ivCompose.setOnClickListener(GroupListActivity.this);
        ivAdd.setOnClickListener(GroupListActivity.this);
        ivProfile.setOnClickListener(GroupListActivity.this);

        tvKeybSearch = findViewById(R.id.tv_bottombar_search);
        tvGroupSearch.setOnClickListener(GroupListActivity.this);
        etGroupSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                joinGroup();
                return true;
            }
            return false;
        });
        tvKeybSearch.setOnClickListener(GroupListActivity.this);
        etGroupSearch.setCursorVisible(false);
        etGroupSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    tvGroupSearch.setVisibility(View.VISIBLE);
                    etGroupSearch.setCursorVisible(true);
                } else {
                    tvGroupSearch.setVisibility(View.GONE);
                    etGroupSearch.setCursorVisible(false);
                }

                // Spaces are stripped from the group code as it is typed. Calling setText
                // re-enters this callback once, but the new text has no spaces, so the recursion
                // stops. For example, "AB 12" becomes "AB12" with the cursor moved to the end.
                if (etGroupSearch.getText().toString().contains(" ")) {
                    etGroupSearch.setText(etGroupSearch.getText().toString().replaceAll(" ", ""));
                    etGroupSearch.setSelection(etGroupSearch.getText().length());
                }
            }
        });
        etGroupSearch.setOnClickListener(view -> {

            etGroupSearch.setCursorVisible(true);
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                etGroupSearch.setCursorVisible(false);
            }
        });

        // A stored uid with no stored email starts background update type 9.
        String uid = DataManager.getInstance().getString("key_uid", "");
        String email = DataManager.getInstance().getString("key_email", "");
        if (!TextUtils.isEmpty(uid) && TextUtils.isEmpty(email)) {
            Intent intent = new Intent(GroupListActivity.this, BackgroundUpdateIntentService.class);
            intent.putExtra("key_update_type", 9);
            startService(intent);
        }

        // The keyboard listener is attached after a 1000 ms delay. onDestroy removes both the
        // pending callback and the listener.
        keyboardHandler.postDelayed(() -> {
            if (rootLayout != null) {
                rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        }, 1000L);
    }

    /**
     * The receiver is registered on every resume and unregistered in onPause, so the two calls
     * stay paired. The search field is cleared before the data reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("group_list");
            registerReceiver(receiver, intentFilter);
            etGroupSearch.setText("");
            tvGroupSearch.setVisibility(View.GONE);
            loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(Constants.GroupUID)) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregisterReceiver throws when the receiver is not registered, for example if
        // registration failed in onResume, so the call is wrapped.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        Bundle bundle = new Bundle();
        bundle.putInt("key_type", 1);
        bundle.putParcelable("key_group", group);
        if (view.getId() == R.id.iv_group_compose) {
            sendComposeRequest();
        } else if (view.getId() == R.id.iv_group_add) {
            Bundle popupBundle = new Bundle();
            popupBundle.putParcelable("key_group", group);
            showGroupSelectionPopup(popupBundle);
        } else if (view.getId() == R.id.iv_group_profile) {
            startActivityForResult(new Intent(context, RegisterUserActivity.class), 100);
        } else if (view.getId() == R.id.tv_group_search) {
            etGroupSearch.setText("");
            tvGroupSearch.setVisibility(View.GONE);
        } else if (view.getId() == R.id.common_topbar_leftarrow) {
            finish();
        } else if (view.getId() == R.id.btn_create_group) {
            Intent intent = new Intent(context, CreateGroupActivity.class);
            intent.putExtra("is_from_list", true);
            startActivityForResult(intent, 0);
        } else if (view.getId() == R.id.btn_search_group) {
            startActivity(new Intent(GroupListActivity.this,SearchGroupActivity.class));
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        } else if (view.getId() == R.id.tv_bottombar_search) {
            joinGroup();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataManager.getInstance().setString("server_timestamp", "0");
        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        if (keyboardHandler != null) {
            keyboardHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Leader groups qualify when direct replies are "1", "3" or "4". Member groups qualify only
     * with "4", when they are active (inactive "0") and not pending an invitation
     * (easyMemberStatus 0).
     */
    private void sendComposeRequest(){
        Intent intent = new Intent(context, NewMessageActivity.class);
        intent.putExtra("title", "New Message");
        ArrayList<GroupMember> newMsgFromList=new ArrayList<>();
        if (leaderGroups != null && !leaderGroups.isEmpty()) {
            for (GroupMember member : leaderGroups) {
                if (member.getIsDirectRepliesOn().equalsIgnoreCase("1") || member.getIsDirectRepliesOn().equalsIgnoreCase("3") || member.getIsDirectRepliesOn().equalsIgnoreCase("4")) {
                    newMsgFromList.add(member);
                }
            }
        }
        if (memberGroups != null && !memberGroups.isEmpty()){
            for (GroupMember item: memberGroups
            ) {
                if(item.getIsDirectRepliesOn().equalsIgnoreCase("4") && item.getInactive().equalsIgnoreCase("0") && item.getEasyMemberStatus()==0){
                    newMsgFromList.add(item);
                }
            }
        }
        if (newMsgFromList!=null && !newMsgFromList.isEmpty()){
            intent.putExtra("key_new_msg_from", true);
            intent.putParcelableArrayListExtra("key_group", newMsgFromList);
            startActivityForResult(intent, 0);
        }else {
            // The singular or plural wording depends on the member list of the last fetched feed.
            // No toast appears when that list is null or empty.
            if (group != null && group.getMembers() != null && !group.getMembers().isEmpty()) {
                if (group.getMembers().size() == 1) {
                    Toast.makeText(context, "Message creation is turned off for this group.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Message creation is turned off for these groups.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * A response other than 200 skips straight to setView, so the screen redraws from the local
     * cache. A join response is handled separately and returns without touching the cache.
     */
    @Override
    public void onGsonReceived(Object object, int responseCode) {
        try {
            progressBar.setVisibility(View.GONE);
            if (responseCode != HttpURLConnection.HTTP_OK) {
            } else if (object != null) {
                group = (Group) object;
                // Join results: rc 1 or 2 shows the server message, any other non-zero rc shows a
                // generic retry hint, and rc 0 reports success.
                if (joinRequest) {
                    if (group.getRc() == 1 || group.getRc() == 2) {
                        showAlert(0, null, group.getRm());
                    } else if (group.getRc() != 0) {
                        showAlert(0, null, "Please try entering the Group Code again or contact a group member for the code.");
                    } else {
                        if (group != null && group.getGroupdetails() != null && !TextUtils.isEmpty(group.getGroupdetails().getName())) {
                            showAlert(1, "Congratulations", "You have successfully joined\n" + group.getGroupdetails().getName());
                        } else
                            showAlert(1, "Congratulations", "You have successfully joined the group.");
                    }
                    joinRequest = false;
                    return;
                }

                // The server timestamp saved here is sent back as "ts" by the next retrieveFeed.
                // Groups are written to the cache only when leaders or members are present, and
                // cache rows are only added here, never removed.
                if (group.getRc() == 0) {
                    GroupDB.getInstance().addGroupListTimestamp(Constants.GroupUID, group.getServer_timestamp());
                    DataManager.getInstance().setInt("key_post_max_size", group.getPost_max_size());
                    if (!TextUtils.isEmpty(group.getUemail())) {
                        DataManager.getInstance().setString("key_email", group.getUemail());
                        ApplicationController.securityToken = null;
                    }

                    if (!TextUtils.isEmpty(group.getUemail())) {
                        DataManager.getInstance().setString("key_email", group.getUemail());
                        ApplicationController.securityToken = null;
                    }
                    updateAppRateStatus(group.getRatingStatus());
                    hideProgress();
                    if (group.getLeaders() != null || group.getMembers() != null) {
                        addGroupsToDb();
                        setView();
                        return;
                    }
                }
            }
            setView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any returning child activity shows the rate dialog once the prompt is armed, and the
        // status moves to 2.
        if (ApplicationController.rateDialogStatus > 0) {
            ApplicationController.rateDialogStatus = 2;
            showRateAppDialog();
        }



    }

    /**
     * The result receiver travels under the key "androidx.multidex.RECEIVER", so the service must
     * read the same key. lvgid is the last group opened from this list, or null if none was
     * opened.
     */
    private void startBackgroundUpdateService(int updateType) {
        try {
            Intent intent = new Intent(GroupListActivity.this, BackgroundUpdateIntentService.class);
            intent.putExtra("key_update_type", updateType);
            intent.putExtra("key_last_visited_group", lvgid);
            intent.putExtra("androidx.multidex.RECEIVER", mResultReceiver);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a rating status of "1" arms the rate prompt. It starts update type 8, sets
     * rateDialogStatus to 1 and starts the countdown.
     */
    private void updateAppRateStatus(String ratingStatus) {
        if(!TextUtils.isEmpty(ratingStatus) && ratingStatus.equalsIgnoreCase("1")){
            startBackgroundUpdateService(8);
            ApplicationController.rateDialogStatus = 1;
            ApplicationController.rateAppCountDownTimer.start();
        }
    }

    /**
     * Results are posted on the main-thread Handler created with the receiver. Views are updated
     * only for result code 0 and only while the activity is neither finishing nor destroyed.
     */
    class BackgroundUpdateResultReceiver extends ResultReceiver {

        public BackgroundUpdateResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            try {
                if (resultCode == 0 && !isDestroyed() && !isFinishing()) {
                    final String ratingStatus = resultData.getString("RatingStatus");
                    updateAppRateStatus(ratingStatus);
                    setView();
                }
            } catch (Exception e) {
                e.printStackTrace();
                e.printStackTrace();
            }
        }
    }

    /**
     * isFinishing is checked because showing a dialog on a finishing activity can fail. alertType
     * 1 marks a successful join, which runs the extra steps after OK.
     */
    private void showAlert(int alertType, String title, String msg) {
        try {
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GroupListActivity.this);
                if (!TextUtils.isEmpty(title)) {
                    builder.setTitle(title);
                }
                builder.setMessage(msg);
                builder.setPositiveButton("OK", (dialog, arg1) -> {
                    dialog.dismiss();
                    etGroupSearch.setText("");
                    // After a successful join, the new group's local unread count is reset and
                    // seeded with the server count, so it starts without a badge. The list is then
                    // fetched again so the group appears.
                    if (alertType == 1) {
                        etGroupSearch.setText("");
                        if (group != null && group.getGroupdetails() != null && !TextUtils.isEmpty(group.getGroupdetails().getGroupId())) {
                            GroupDB.resetUnreadCount(group.getGroupdetails().getGroupId());
                            GroupDB.incrementUnreadCount(group.getGroupdetails().getGroupId(), group.getGroupdetails().getUnreadCount(), false);
                        }
                        retrieveFeed();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is written without a uid, because every row is keyed by Constants.GroupUID. Leaders
     * and members share addGroup, while SWN groups use addSwnGroup.
     */
    private void addGroupsToDb() {
        if (!TextUtils.isEmpty(Constants.GroupUID)) {
            if (group.getLeaders() != null && !group.getLeaders().isEmpty()) {
                for (GroupMember member : group.getLeaders()) {
                    db.addGroup(Constants.GroupUID, member);
                }
            }

            if (group.getMembers() != null && !group.getMembers().isEmpty()) {
                for (GroupMember member : group.getMembers()) {
                    db.addGroup(Constants.GroupUID, member);
                }
            }

            if (group.getSWNGroup() != null && !group.getSWNGroup().isEmpty()) {
                for (GroupMember member : group.getSWNGroup()) {
                    db.addSwnGroup(Constants.GroupUID, member);
                }
            }
        }
    }

    private void showProgress() {
        if (progressType == 0) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private void hideProgress() {
        if (progressType == 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressType = 0;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * With an empty cache the feed is fetched only when online; offline nothing is drawn or shown.
     * With cached groups the rows are drawn at once and a type 1 background update runs in the
     * background.
     */
    private void loadData() {
        List<GroupMember> lists = db.getAllGroups(Constants.GroupUID);
        if (lists == null || lists.isEmpty()) {
            if (!Constants.isInternetAvailable()) {
            } else {
                retrieveFeed();
            }
        } else {
            setView();
            hideProgress();
            startBackgroundUpdateService(1);
        }
    }

    private final Handler keyboardHandler = new Handler();

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            // rough minimum height difference that indicates the keyboard is shown
            final int keyboardThreshold = Utils.dipConverter(context, 200);
            // Compares the window height with the root layout height plus a 60 dp allowance. For
            // example, at density 2.0 with 200 dp converted to 400 px, a 1920 px window and a 1000
            // px layout give 1920 - (1000 + 120) = 800 > 400, so the keyboard counts as shown.
            final boolean isKeyboardShown = (rootLayout.getRootView().getHeight() - (rootLayout.getHeight() + 60 * ApplicationController.density)) > keyboardThreshold;
            if (isKeyboardShown) {
                tvKeybSearch.setVisibility(View.VISIBLE);
            } else {
                tvKeybSearch.setVisibility(View.GONE);
            }
        }
    };

    /**
     * joinRequest routes the next onGsonReceived to the join branch. The code sent as "gi" is the
     * field text with spaces already removed, and an empty field is sent as is.
     */
    private void joinGroup() {
        joinRequest = true;
        final ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("gi", etGroupSearch.getText().toString()));

        String url = Constants.buildFeedUrl(context, R.string.group_join_feed, params);
        final DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(context, "join_group", null,
                "group_members", url, new Group(), Group.class, true, GroupListActivity.this);
        task.execute();
        progressBar.setVisibility(View.VISIBLE);


    }

    /**
     * Rebuilds all three sections from GroupDB on every call. The old rows are removed first so
     * that repeated calls from refreshes and result callbacks never stack duplicate rows.
     */
    private void setView() {
        try {
            Constants.IS_GROUP_LIST_LOAD = false;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            leaderView.removeAllViews();
            memberView.removeAllViews();
            swnView.removeAllViews();

            int tleadercount = 0;
            int newCount = 0;
            int totalUnreadCount = 0;
            boolean isFirstVisit = DataManager.getInstance().getBoolean("key_first_visit", false);

            leaderGroups = db.getGroups(Constants.GroupUID, "Leader");

            if (leaderGroups != null) {
                int pos = 0;
                for (final GroupMember member : leaderGroups) {
                    pos++;
                    @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.common_group_row, null);
                    final TextView title = view.findViewById(R.id.groupchat_row_title);
                    title.setText(member.getName());
                    // isGroupApproved "1" shows the role label; any other value shows "Pending
                    // approval". Tapping is blocked only for the value "0".
                    if (member.getIsGroupApproved().equalsIgnoreCase("1")) {
                        ((TextView) view.findViewById(R.id.groupchat_row_sub_title)).setText(member.getRoleLabel());
                    } else {
                        ((TextView) view.findViewById(R.id.groupchat_row_sub_title)).setText("Pending approval");
                    }

                    TextView tvCount = view.findViewById(R.id.tv_message_count);

                    // On the first visit the local unread count is seeded with the server count
                    // and the row badge stays hidden. That makes the next visit show only messages
                    // that arrived after this one. The flag is cleared at the end of setView.
                    if (isFirstVisit) {
                        GroupDB.resetUnreadCount(member.getGroupId());
                        tvCount.setVisibility(View.INVISIBLE);
                        GroupDB.incrementUnreadCount(member.getGroupId(), member.getUnreadCount(), false);
                        tleadercount = tleadercount + member.getUnreadCount();
                    } else {
                        // Badge value is the server count minus the locally recorded count, shown
                        // only when positive. For example, server 7 and local 4 shows "(3)". A
                        // local count above the server count shows nothing.
                        int offlineUnreadCount = GroupDB.getUnreadCount(member.getGroupId(), 0, false);
                        tleadercount = tleadercount + member.getUnreadCount();
                        int unreadChatCount = member.getUnreadCount() - offlineUnreadCount;
                        if (unreadChatCount > 0) {
                            tvCount.setText("(" + unreadChatCount + ")");
                            newCount = newCount + unreadChatCount;
                        }
                    }

                    totalUnreadCount = totalUnreadCount + member.getUnreadCount();
                    final ImageView groupIcon = view.findViewById(R.id.iv_avatar);
                    ImageUtils.loadCircleProfileImage(groupIcon, member.getIcon(), null, null, null, Constants.minProfile);

                    // The separator is hidden under the last row of each section.
                    if (pos == leaderGroups.size()) {
                        view.findViewById(R.id.groupchat_list_seprator).setVisibility(View.INVISIBLE);
                    } else {
                        view.findViewById(R.id.groupchat_list_seprator).setVisibility(View.VISIBLE);
                    }

                    leaderView.addView(view);
                    view.setOnClickListener(v -> {

                        if (member.getIsGroupApproved().equalsIgnoreCase("0")) {
                            Toast.makeText(context, "This group not yet active.\nPlease try again later or contact the group leader.", Toast.LENGTH_SHORT).show();
                        } else {
                            // lvgid records the opened group and is sent with later background
                            // updates.
                            lvgid = member.getGroupId();
                            Intent intent = new Intent(context, TabActivity.class);
                            intent.putExtra("key_group_members", member);
                            startActivityForResult(intent, 0);
                        }
                    });
                }
                leaderView.setVisibility(View.VISIBLE);
            }

            memberGroups = db.getGroups(Constants.GroupUID, "Member");
            if (memberGroups != null) {
                int pos = 0;
                for (final GroupMember member : memberGroups) {
                    pos++;
                    @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.common_group_row, null);
                    final TextView title = view.findViewById(R.id.groupchat_row_title);
                    title.setText(member.getName());
                    final TextView subtitle = view.findViewById(R.id.groupchat_row_sub_title);
                    final TextView tvCount = view.findViewById(R.id.tv_message_count);
                    LinearLayout buttonsView = view.findViewById(R.id.layout_btns);
                    TextView tvAccept = view.findViewById(R.id.tv_accept);
                    TextView tvDecline = view.findViewById(R.id.tv_decline);

                    if (isFirstVisit) {
                        GroupDB.resetUnreadCount(member.getGroupId());
                        tvCount.setVisibility(View.INVISIBLE);
                        GroupDB.incrementUnreadCount(member.getGroupId(), member.getUnreadCount(), false);
                        tleadercount = tleadercount + member.getUnreadCount();
                    } else {
                        // Unlike leader rows, member rows add the local count to tleadercount and
                        // show a badge only when some local count already exists. A member group
                        // with no local count therefore never shows a badge here.
                        int offlineUnreadCount = GroupDB.getUnreadCount(member.getGroupId(), 0, false);
                        tleadercount = tleadercount + offlineUnreadCount;

                        if (offlineUnreadCount > 0) {
                            int unreadChatCount = member.getUnreadCount() - offlineUnreadCount;
                            if (unreadChatCount > 0) {
                                tvCount.setText("(" + unreadChatCount + ")");
                                newCount = newCount + unreadChatCount;
                            }
                        }
                    }

                    totalUnreadCount = totalUnreadCount + member.getUnreadCount();

                    try {
                        final String groupId = member.getGroupId();
                        if (member.getIsUpdateRole().equalsIgnoreCase("1")) {
                            buttonsView.setVisibility(View.VISIBLE);
                            subtitle.setText(member.getRolePendingText());
                            String pendingText = subtitle.getText().toString();
                            // Bolds the text before this phrase, which is the name of whoever
                            // changed the role. If the phrase is missing, split returns the whole
                            // text and the whole subtitle is bolded.
                            String[] splittedText = pendingText.split(" has changed your status to Leader.");

                            if (splittedText != null && splittedText[0] != null && !splittedText[0].isEmpty()) {
                                Spannable spannable = Spannable.Factory.getInstance().newSpannable(pendingText);
                                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                                spannable.setSpan(boldSpan, 0, splittedText[0].length(), 0);
                                subtitle.setText(spannable);
                            }
                            // roleUpdate must be set before execute, because submitRequest reads
                            // the field on the background thread. "ua" accepts the leader role and
                            // "m" keeps the member role.
                            tvAccept.setOnClickListener(v -> {
                                roleUpdate = "ua";
                                new AcceptRejectTask().execute(groupId);
                            });

                            tvDecline.setOnClickListener(v -> {
                                roleUpdate = "m";
                                new AcceptRejectTask().execute(groupId);
                            });

                        } else {
                            // easyMemberStatus 1 marks a pending join invitation. Accept sends act
                            // 1 and decline sends act 2. A successful decline also deletes the
                            // group from the local cache.
                            if (member.getEasyMemberStatus() == 1) {
                                buttonsView.setVisibility(View.VISIBLE);
                                subtitle.setText(member.getMemberPendingText());
                                tvAccept.setOnClickListener(v -> new MemberApprovalTask(member.getGroupId(), 1).execute());
                                tvDecline.setOnClickListener(v -> new MemberApprovalTask(member.getGroupId(), 2).execute());
                            } else {
                                subtitle.setText(member.getRoleLabel());
                                buttonsView.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    final ImageView groupIcon = view.findViewById(R.id.iv_avatar);
                    ImageUtils.loadCircleProfileImage(groupIcon, member.getIcon(), null, null, null, Constants.minProfile);


                    if (pos == memberGroups.size()) {
                        view.findViewById(R.id.groupchat_list_seprator).setVisibility(View.INVISIBLE);
                    } else {
                        view.findViewById(R.id.groupchat_list_seprator).setVisibility(View.VISIBLE);
                    }

                    memberView.addView(view);

                    view.setOnClickListener(v -> {

                        if (member.getEasyMemberStatus() == 1) {
                            Toast.makeText(context, "Please accept Group Join invitation to get inside.", Toast.LENGTH_SHORT).show();
                        } else if (member.getIsGroupApproved().equalsIgnoreCase("0")) {
                            Toast.makeText(context, "This group not yet active.\nPlease try again later or contact the group leader.", Toast.LENGTH_SHORT).show();
                        } else {
                            lvgid = member.getGroupId();
                            Intent intent = new Intent(context, TabActivity.class);
                            intent.putExtra("key_group_members", member);
                            startActivityForResult(intent, 0);
                        }
                    });
                }
                memberView.setVisibility(View.VISIBLE);
            }

            // SWN rows always use the same title and subtitle, show no unread count, and open the
            // notification screen instead of TabActivity.
            final List<GroupMember> swnGroups = db.getSwnGroups(Constants.GroupUID);

            if (swnGroups != null) {
                int pos = 0;
                for (final GroupMember member : swnGroups) {
                    pos++;
                    @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.common_group_row, null);
                    final TextView title = view.findViewById(R.id.groupchat_row_title);
                    title.setText("All User Notifications");
                    ((TextView) view.findViewById(R.id.groupchat_row_sub_title)).setText("Special Access");

                    TextView tvCount = view.findViewById(R.id.tv_message_count);
                    tvCount.setVisibility(View.GONE);

                    final ImageView groupIcon = view.findViewById(R.id.iv_avatar);
                    ImageUtils.loadCircleProfileImage(groupIcon,member.getIcon(),null,null,null, Constants.minProfile);

                    if (pos == swnGroups.size()) {
                        view.findViewById(R.id.groupchat_list_seprator).setVisibility(View.INVISIBLE);
                    } else {
                        view.findViewById(R.id.groupchat_list_seprator).setVisibility(View.VISIBLE);
                    }

                    swnView.addView(view);

                    view.setOnClickListener(v -> {
                        Intent intent = new Intent(GroupListActivity.this, DenaliNotificationActivity.class);
                        intent.putExtra("key_group_members", member);
                        startActivity(intent);
                    });
                }

                swnView.setVisibility(View.VISIBLE);
            }
            // In the teamreach build, the create/join panel appears only when there are no leader
            // and no member groups; SWN groups are not counted. The other build also requires the
            // SWN list to be empty.
            if (getResources().getBoolean(R.bool.is_teamreach)) {
                if (leaderGroups == null || leaderGroups.isEmpty()) {
                    if (memberGroups == null || memberGroups.isEmpty()) {
                        leaderView.setVisibility(View.GONE);
                        memberView.setVisibility(View.GONE);
                        layoutCreateJoin.setVisibility(View.VISIBLE);
                        tvGroupCreateMessage.setVisibility(View.GONE);
                        tvCreate.setOnClickListener(GroupListActivity.this);
                        tvJoin.setOnClickListener(GroupListActivity.this);
                    } else {
                        layoutCreateJoin.setVisibility(View.GONE);
                    }
                } else {
                    layoutCreateJoin.setVisibility(View.GONE);
                }

            } else {
                if ((leaderGroups == null || leaderGroups.isEmpty()) && (memberGroups == null || memberGroups.isEmpty()) && (swnGroups == null || swnGroups.isEmpty())) {
                    leaderView.setVisibility(View.GONE);
                    memberView.setVisibility(View.GONE);
                    swnView.setVisibility(View.GONE);
                    layoutCreateJoin.setVisibility(View.VISIBLE);
                    // A missing stored role defaults to faculty/staff, which gets the create
                    // button. Every other role gets the message with a "here." link instead.
                    String userRole = DataManager.getInstance().getString("key_user_role", getString(R.string.faculty_staff));
                    if (userRole.equalsIgnoreCase(getString(R.string.faculty_staff))) {
                        tvCreate.setVisibility(View.VISIBLE);
                        tvCreate.setOnClickListener(GroupListActivity.this);
                        tvGroupCreateMessage.setVisibility(View.GONE);
                    } else {
                        /*split the create-group message at the text before the link,
                          so that the remaining "here." part can be made a hyperlink.
                        */
                        tvCreate.setVisibility(View.GONE);
                        tvGroupCreateMessage.setVisibility(View.VISIBLE);
                        String originalCreateNewGroupStringValue = "Groups can be created by Faculty/Staff,\nOrganizers, and/or Student Leaders here.";
                        String stringToBeParsed = "Groups can be created by Faculty/Staff,\nOrganizers, and/or Student Leaders ";
                        /*the hyperlink starts right after the text of stringToBeParsed*/
                        String[] stringArray = originalCreateNewGroupStringValue.split(stringToBeParsed);
                        // split treats the prefix as a regular expression. It contains no special
                        // characters, so the result is an empty string followed by "here.".
                        if ((stringArray != null && stringArray.length >= 2) && (stringArray[1] != null && !stringArray[1].isEmpty())) {
                            // The span runs from the end of the prefix for 5 characters, which
                            // covers exactly "here.". setMovementMethod is needed for the
                            // ClickableSpan to receive taps.
                            int charCountBeforeHyperlink = stringToBeParsed.length();
                            tvGroupCreateMessage.setMovementMethod(LinkMovementMethod.getInstance());
                            tvGroupCreateMessage.setText(originalCreateNewGroupStringValue, TextView.BufferType.SPANNABLE);
                            Spannable spans = (Spannable) tvGroupCreateMessage.getText();
                            // make the "here." text clickable.
                            spans.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    //start activity to create a new group.
                                    Intent intent = new Intent(context, CreateGroupActivity.class);
                                    intent.putExtra("is_from_list", true);
                                    startActivityForResult(intent, 0);
                                }
                            }, charCountBeforeHyperlink, charCountBeforeHyperlink + 5, 0);
                            tvGroupCreateMessage.setText(spans);
                        }
                    }
                    tvJoin.setOnClickListener(GroupListActivity.this);
                } else {
                    layoutCreateJoin.setVisibility(View.GONE);
                }
            }
            // Leader rows add the same server count to totalUnreadCount and tleadercount, so they cancel
            // out; only member rows outside the first visit move this total. For example, a member
            // group with server count 5 and local count 2 adds 5 - 2 = 3 to badge_unread_messages.
            int unreadCount = totalUnreadCount - tleadercount;
            DataManager.getInstance().setInt("badge_unread_messages", unreadCount);
            ApplicationController.setBadge(newCount);
            DataManager.getInstance().setBoolean("key_first_visit", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both uid and auid are the current user. act 1 accepts the invitation and act 2 declines it.
     */
    class MemberApprovalTask extends AsyncTask<String, Void, String> {

        private final String groupId;
        private final int request;

        public MemberApprovalTask(String groupId, int request) {
            this.groupId = groupId;
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... voids) {
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", Constants.GroupUID);
            params.put("gid", groupId);
            params.put("auid", Constants.GroupUID);
            params.put("act", String.valueOf(request));
            return NetworkUtils.getNetworkResponse(Constants.buildFeedUrl(context, R.string.group_easyjoin_member_status_change_feed), NetworkUtils.getEntity(params));
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            progressBar.setVisibility(View.GONE);
            try {
                // An empty or unparsable response yields null or throws, and both cases end in the
                // error toast.
                Group member = new Gson().fromJson(response, Group.class);
                if (member != null && member.getRc() == 0) {
                    if (request == 2) {
                        GroupDB.getInstance().deleteGroup(Constants.GroupUID, groupId);
                    }
                    retrieveFeed();
                } else {
                    Toast.makeText(context, "Oops! something went wrong.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(context, "Oops! something went wrong.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * params[0] is the group id. A non-zero rc shows the server's own message.
     */
    class AcceptRejectTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            return submitRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            progressBar.setVisibility(View.GONE);
            Group member = new Gson().fromJson(response, Group.class);
            if (member != null) {
                if (member.getRc() == 0) {
                    retrieveFeed();
                } else {
                    Toast.makeText(context, member.getRm(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String submitRequest(String groupId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", groupId);
        String user = Constants.GroupUID;
        params.put("uid", user);
        params.put("rt", roleUpdate);
        return NetworkUtils.getNetworkResponse(Constants.buildFeedUrl(context, R.string.group_member_role_update_feed), NetworkUtils.getEntity(params));
    }

    /**
     * The local unread counts of all leader and member groups are summed and sent as "trc". The
     * group field is replaced by a new Group that receives the parsed feed.
     */
    private void retrieveFeed() {
        showProgress();
        int totalUnreadCount = 0;
        List<GroupMember> leaders = db.getGroups(Constants.GroupUID, "Leader");
        if (leaders != null && !leaders.isEmpty()) {
            for (GroupMember m : leaders) {
                int offlineUnreadCount = GroupDB.getUnreadCount(m.getGroupId(), 0, false);
                totalUnreadCount = totalUnreadCount + offlineUnreadCount;
            }
        }

        List<GroupMember> members = db.getGroups(Constants.GroupUID, "Member");
        if (members != null && !members.isEmpty()) {
            for (GroupMember m : members) {
                int offlineUnreadCount = GroupDB.getUnreadCount(m.getGroupId(), 0, false);
                totalUnreadCount = totalUnreadCount + offlineUnreadCount;
            }
        }

        group = new Group();
        if (Constants.GroupUID != null) {
            final ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
            params.add(new BasicNameValuePair("uid", Constants.GroupUID));
            params.add(new BasicNameValuePair("trc", String.valueOf(totalUnreadCount)));
            String groupListTimestamp = GroupDB.getInstance().getGroupListTimestamp(Constants.GroupUID);
            params.add(new BasicNameValuePair("ts", groupListTimestamp));

            String url = Constants.buildFeedUrl(context, R.string.group_list_user_feed, params);
            final DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(context, "group_user_ist", null,
                    "group_user_list", url, group, Group.class, true, GroupListActivity.this);
            task.execute();
        } else {
            // Without a uid the callback runs directly with an empty Group, so the screen still
            // redraws from the cache.
            this.onGsonReceived(group, 200);
        }
    }

    /**
     * 0 selects the progress bar and 1 selects the swipe refresh spinner.
     */
    private int progressType = 0;
    private ProgressBar progressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GroupDB db;
    private Group group;
    /**
     * Set by joinGroup and cleared once the join response has been handled.
     */
    private boolean joinRequest = false;
    private View rootLayout;
}
