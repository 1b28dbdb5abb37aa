/*
 * Shows an information or settings screen, depending on ApplicationController.isDistrictApp, and
 * fills a vertical list with one row for each enabled sub-module in the SubModuleData passed to
 * setList. A tap on a row is routed by its code identifier to one of several actions: the
 * clear-cache popup, an activity from the activities map, the share dialog, a support email, the
 * school or category landing, or the base class's parseItemClick. Seven quick taps on the
 * background image write device metrics to a text file and upload it through PhotoUploader.
 * onPhotoUpload reports the upload result as a toast. InfoAdapter inflates each row and picks a
 * rounded background from the row's position.
 */
package com.talredex.Mirivex.Info.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mirivex.groupchat.fileupload.PhotoUploader;
import com.mirivex.groupchat.listeners.OnPhotoUploadListener;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.DeviceUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.ShareAppData;
import com.talredex.Mirivex.Common.Tasks.ResDownloaderTask;
import com.talredex.Mirivex.District.Activity.DistrictCategoryActivity;
import com.talredex.Mirivex.District.Activity.DistrictCategoryLanding;
import com.talredex.Mirivex.District.Activity.SchoolLanding;
import com.talredex.Mirivex.GlobalShare.ShareDialog;
import com.talredex.Mirivex.Notifications.Activity.NotificationLanding;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Information / settings screen listing the configured sub-modules.
 */
public class Info extends AbstractFramedSubModule implements OnPhotoUploadListener {
    /**
     * Maps a code identifier to the activity class that a tap on its row opens. It is filled in
     * setActivities, and in the click handler it is checked after the clear-cache identifier and
     * before the other identifiers.
     */
    @SuppressWarnings("rawtypes")
    protected Map<String, Class> activities = new HashMap<String, Class>();
    /**
     * Three gradient stops, all white, that InfoAdapter's constructor passes to
     * Utils.setgradientColor before it builds any row backgrounds.
     */
    private static final int[] gdColors = new int[]{Color.WHITE, Color.WHITE, Color.WHITE};

    /**
     * Transparent border colour that InfoAdapter's constructor hands to Utils.setBorderColor.
     */
    private static int bColor = Color.TRANSPARENT;
    private Activity context;
    private LinearLayout infoLayoutContainer;
    private LinearLayout listLayout;
    /**
     * Keys are the title-only copies also held in listItems, and values are the full sub-module
     * items. The click handler looks up the same key objects it stored, so it gets the original
     * item back.
     */
    private final Map<SubModuleData.SubModule, SubModuleData.SubModule> listMap = new HashMap<SubModuleData.SubModule, SubModuleData.SubModule>();
    private ArrayList<SubModuleData.SubModule> listItems;
    /**
     * Ten density-independent pixels in screen pixels, truncated to an int. On a display with
     * density 2.0 this is 20 px. It is used for the left and right padding in setList.
     */
    private int DIP_10;
    private TextView copyline;
    private ImageView bg;
    private TextView emailof;
    private TextView webof;
    private ShareDialog shareAppDialog;

    private String title;
	/**
	 * Read again from the "u360prefs" preferences on every onResume, and empty when no value is
	 * stored.
	 */
	private String userType ="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.info_info_main);

        context = this;

        infoLayoutContainer = (LinearLayout) findViewById(R.id.info_main_listlayout);
        // District builds title the screen with the settings heading, and other builds with the
        // information heading.
        if(!ApplicationController.isDistrictApp) {
            title = context.getResources().getString(R.string.information);
        } else {
            title = context.getResources().getString(R.string.settingsheading);
        }
        setActivityTitle(title);

        //set up margin to be in consistence
        DIP_10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        bg = (ImageView) findViewById(R.id.info_main_bgimage);
		// On XX-high-resolution screens the background is replaced with about_1, resized through
		// Utils.resizeToXXhdpi.
		if(ApplicationController.isXXHighResolution){
			bg.setBackgroundDrawable(Utils.resizeToXXhdpi(this,R.drawable.about_1));
		}

        copyline = (TextView) findViewById(R.id.info_main_copyright);
        String year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
        copyline.setText(getResources().getString(R.string.copysym) + year + " " + getResources().getString(R.string.copyright));

        emailof = (TextView) findViewById(R.id.info_main_emailof);
        emailof.setText(getResources().getString(R.string.emailof));

        webof = (TextView) findViewById(R.id.info_main_webof);

        // When the hobsons string resource is "1" (case is ignored), the email and web links are
        // hidden and the cobranded background is shown. Otherwise both links get click handlers.
        if(getResources().getString(R.string.hobsons).equalsIgnoreCase("1")){
            emailof.setVisibility(View.GONE);
            webof.setVisibility(View.GONE);
            if(ApplicationController.isXXHighResolution){
                bg.setBackground(Utils.resizeToXXhdpi(context,R.drawable.about_cobrand_hobsons));
            }else{
                bg.setBackground(ContextCompat.getDrawable(this, R.drawable.about_cobrand_hobsons));
            }
        }else{
            // Addresses the email to whatever text the link shows. The message/rfc822 type narrows
            // the chooser to apps that handle email.
            emailof.setOnClickListener(view -> {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailof.getText().toString()});
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.email)));
            });

            // Opens the weblink resource inside URLWebView and passes the caller name and a fixed
            // title as extras.
            webof.setOnClickListener(view -> {
                Intent intent = new Intent(Info.this, URLWebView.class);
                intent.putExtra("Link", getResources().getString(R.string.weblink));
                intent.putExtra("Callingfrom", "Info");
                intent.putExtra("Title", "Details");
                startActivity(intent);
            });
        }

        // With accessibility on, focus moves from the back arrow to the web link, the email link
        // and then the list.
        if (ApplicationController.isAccessibilityEnabled()) {
            getFocusFlowToContent(new int[]{
                    R.id.common_topbar_leftarrow,
                    R.id.info_main_webof,
                    R.id.info_main_emailof,
                    R.id.info_main_listlayout
            });
        }

        // The share dialog is built once, from the bottom bar's share data, and reused on every
        // tap of the share-app row.
        shareAppDialog = new ShareDialog(context, new ShareAppData(context, getBottomBar().getShareData()));

        setActivities();

        // seven taps on the background within the time window upload the device info file
        bg.setOnClickListener(new View.OnClickListener() {
            // Counts taps on the background. The first tap schedules a reset of the counter 3
            // seconds later. If the count reaches 7 before then, the counter is reset, the pending
            // reset is cancelled and the upload starts. For example, seven taps within 2 seconds
            // upload the file, but six taps followed by a pause only reset the count to 0.
            int cnt = 0;
            private final Handler handler = new Handler();
            @Override
            public void onClick(View v) {
                ++cnt;
                if(cnt == 1){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.removeCallbacks(this);
                             cnt=0;
                        }
                    }, 3000);
                }else {
                    if (cnt >= 7) {
                        cnt = 0;
                        // Cancels the pending reset so that it can't clear a new tap sequence
                        // started right after this upload.
                        handler.removeCallbacksAndMessages(null);
                        uploadFile();
                    }
                }
            }
        });

    }

    /**
     * Collects device and display values as key=value lines, writes them to DeviceInfo.txt in
     * ApplicationController.ImageCacheDir, and uploads that file as the multipart part "att". An
     * IOException is only printed, so the user sees no message when the write fails.
     */
    private void uploadFile() {
        try{
            StringBuilder data = new StringBuilder();
            // The first line has the form "DeviceName=MODEL,MANUFACTURERPRODUCT, DEVICE".
            // Manufacturer and product are joined with no separator.
            data.append("DeviceName="+ Build.MODEL+","+Build.MANUFACTURER+Build.PRODUCT+", "+Build.DEVICE);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            data.append("\nWidthPixel="+displayMetrics.widthPixels);
            data.append("\nHeightPixel="+displayMetrics.heightPixels);
            data.append("\nScreenSize="+ApplicationController.screenSize);
            data.append("\nDM-Density="+displayMetrics.density);
            data.append("\nApp-Density="+ApplicationController.density);
            data.append("\nDensityDpi="+displayMetrics.densityDpi);
            data.append("\nis7Tablet="+ApplicationController.is7Tablet);
            data.append("\nis10Tablet="+ApplicationController.is10Tablet);
            data.append("\nisHighResolution="+ApplicationController.isHighResolution);
            data.append("\nisXHighResolution="+ApplicationController.isXHighResolution);
            data.append("\nisXXHighResolution="+ApplicationController.isXXHighResolution );

            File file = new File(ApplicationController.ImageCacheDir, "DeviceInfo.txt");
            // FileWriter replaces any earlier contents of the file, and try-with-resources closes
            // the writer even when the append throws.
            try (FileWriter writer = new FileWriter(file)) {
                writer.append(data.toString());
                writer.flush();
            }
            // The toast below appears only when the file doesn't exist after the write, even
            // though it talks about empty content.
            if (file.exists()) {
                HashMap<String, String> multipartAttrsMap = new HashMap<>();
                multipartAttrsMap.put("name", "att");
                multipartAttrsMap.put("filename", "DeviceInfo.txt");
                // This activity is passed as the listener, so the server's reply comes back
                // through onPhotoUpload.
                PhotoUploader photoUploader = new PhotoUploader(this, this, 5,
                        Constants.buildFeedUrl(this, R.string.group_file_upload_feed), multipartAttrsMap,
                        file.getPath(), "text/html", "");
                photoUploader.execute();
            }else {
                Toast.makeText(this, "File content is empty.", Toast.LENGTH_SHORT).show();
            }
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so that a change made on another screen shows up when the user
        // returns here.
        userType =getSharedPreferences("u360prefs", MODE_PRIVATE).getString("usertype", "");
    }

    /**
     * Each row identifier is paired with a built-in activity class, and the class stored is the
     * one that app.getCustomClasses returns for that pair.
     */
    protected void setActivities() {
        ApplicationController app = (ApplicationController) getApplication();
        activities.put("info_termsofuse", app.getCustomClasses("info_termsofuse", TermOfUse.class));
        activities.put("info_categories", app.getCustomClasses("info_categories", DistrictCategoryActivity.class));
		activities.put("info_accessibility", app.getCustomClasses("info_accessibility", Accessibility.class));
		activities.put("info_notifications", app.getCustomClasses("info_notifications", NotificationLanding.class));
    }

    @Override
    protected String getDefaultTitle() {
        // Title the base class uses when no other title is supplied.
        return getResources().getString(R.string.information);
    }

    @Override
    protected String getDefaultParam() {
        return "28";
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void setList(SubModuleData data) {
        // Clears the container and builds a new list layout each time, so calling setList again
        // replaces the rows instead of adding to them. The list gets 10 dp of side padding and 20
        // dp of top padding, and the progress bar is hidden once the rows are added.
        infoLayoutContainer.removeAllViews();
        int DIP_20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listLayout.setPadding(DIP_10, DIP_20, DIP_10, 0);

        setupListElements(data);
        infoLayoutContainer.addView(listLayout);
        progressBar.setVisibility(ProgressBar.GONE);
    }

    /**
     * Builds a row for each enabled sub-module and sets its tag and click listener.
     */
    private void setupListElements(SubModuleData data) {
        // A new list and a cleared map on every call, so rows from earlier data never linger or
        // map to stale items.
        listItems = new ArrayList<SubModuleData.SubModule>();
        listMap.clear();
        for (SubModuleData.SubModule item : data.getSubModules()) {
            if (item.isEnabled()) {
                // The copy carries only the title, which is all the adapter shows. The click
                // handler maps the copy back to the full item.
                SubModuleData.SubModule subModule = new SubModuleData.SubModule();
                subModule.setTitle(item.getTitle());
                listItems.add(subModule);
                listMap.put(subModule, item);
            }
        }
        // The adapter is used only to create row views one by one and is never attached to a list
        // view. Every getView call passes a null convertView, so each row is newly inflated and
        // gets its position-based background.
        InfoAdapter arrayAdapter = new InfoAdapter(context, R.layout.info_list_layout_row, listItems);

        listLayout.removeAllViews();
        for (int id = 0; id < arrayAdapter.getCount(); id++) {
            View view = arrayAdapter.getView(id, null, null);
            // The row's index is stored as an Integer tag. This overwrites the item tag set in
            // InfoAdapter.getView, and the click handler depends on it.
            view.setTag(id);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Object tag = v.getTag();
                    // Resolves the tapped row by going from tag index, to the title-only copy, to
                    // the original sub-module.
                    SubModuleData.SubModule temp = listMap.get(listItems.get((Integer) tag));
                    if (temp != null) {
                        // The first matching branch wins. For example, "info_termsofuse" is found
                        // in the activities map and opens TermOfUse, while an identifier matched
                        // nowhere falls through to parseItemClick.
                        if (temp.getCodeIdentifier().equalsIgnoreCase("info_clearcatch")) {
                            String title = getResources().getString(R.string.Clear_Catch);
                            showClearCachePopup(temp.getTitle(), title);
                        } else if (activities.containsKey(temp.getCodeIdentifier())) {
                            Class cls = activities.get(temp.getCodeIdentifier());
                            Intent i = new Intent(Info.this, cls);
                            i.putExtra("Title", temp.getTitle());
                            i.putExtra("fromSetting",true);
                            startActivityForResult(i, 0);
                        } else if (temp.getCodeIdentifier().equalsIgnoreCase("info_shareapp")) {
                            shareAppDialog.showDialog(context);
                        } else if (temp.getCodeIdentifier().equalsIgnoreCase("usertype")) {
                            // user type rows open nothing
                        }  else if (temp.getSubModuleType().equalsIgnoreCase("Email") || temp.getCodeIdentifier().equalsIgnoreCase("info_emailsupport")) {
                            // The address comes from the sub-module's param, or from the
                            // email_address resource when the param is empty. The body starts with
                            // two blank lines and then lists device, OS version and app version.
                            String email;
                            if (temp.getParam().isEmpty()) {
                                email = getResources().getString(R.string.email_address);
                            }else {
                                email = temp.getParam();
                            }
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                            StringBuilder bodyBuilder = new StringBuilder();
                            bodyBuilder.append("\n");
                            bodyBuilder.append("\n");
                            bodyBuilder.append("Device: " + DeviceUtils.getDeviceName());
                            bodyBuilder.append("\n");
                            bodyBuilder.append("OS Versions: " + Build.VERSION.RELEASE);
                            bodyBuilder.append("\n");
                            // The label for the version line depends on the versionName resource.
                            // For example, "M360Mobile" gives "M3 Versions: " followed by
                            // version_code, and an unlisted name gives "App Versions: ".
                            switch (getResources().getString(R.string.versionName)) {
                                case "U360Mobile":
                                    bodyBuilder.append("U3 Versions: " + getResources().getString(R.string.version_code));
                                    break;
                                case "M360Mobile":
                                    bodyBuilder.append("M3 Versions: " + getResources().getString(R.string.version_code));
                                    break;
                                case "SchoolMobile":
                                    bodyBuilder.append("S3 Versions: " + getResources().getString(R.string.version_code));
                                    break;
                                default:
                                    bodyBuilder.append("App Versions: " + getResources().getString(R.string.version_code));
                                    break;
                            }
                            bodyBuilder.append("\n");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, bodyBuilder.toString());
                            emailIntent.setType("message/rfc822");
                            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.email)));
                        }else if (temp.getCodeIdentifier().equalsIgnoreCase("info_myschool")) {
                            // finish() only schedules this screen's removal, so the landing screen
                            // still starts, and Back won't come back to this screen.
                            finish();
                            Intent intent = new Intent(Info.this, SchoolLanding.class);
                            intent.putExtra("showAll",false);
                            intent.putExtra("Title", temp.getTitle());
                            startActivity(intent);
                        } else if (temp.getCodeIdentifier().equalsIgnoreCase("info_categories")) {
                            finish();
                            Intent intent = new Intent(Info.this, DistrictCategoryLanding.class);
                            intent.putExtra("Title", temp.getTitle());
                            startActivity(intent);
                        } else {
                            // Identifiers not handled above are turned into an intent by the base
                            // class.
                            Intent i = parseItemClick(temp);
                            startActivityForResult(i, 0);
                        }
                    }
                    // Every resolved tap is tracked, including user-type rows that open nothing.
                    // Spaces in the screen title and the row title are replaced with underscores.
                    if (temp != null) {
                        ApplicationController.sendTrackerEvent(
                                "Selected " + temp.getTitle(),
                                getActivityTitle().toString().replace(" ", "_"),
                                temp.getTitle().replace(" ", "_"),
                                0);
                    }
                }
            });

            //sets the id as view position
            listLayout.addView(view);
            // Row ids run from 0 to count−1, which lets the last row's id be handed to
            // setFocusFlowRightToBB.
            listLayout.getChildAt(id).setId(id);
        }
        //enable focus and accessibility
        Utils.enableFocusToLayoutItems(listLayout);
        // With no rows there is no last child to link to the bottom bar, so this step is skipped.
        if(!arrayAdapter.isEmpty()) {
            this.setFocusFlowRightToBB(listLayout.getChildAt(arrayAdapter.getCount() - 1 ), listLayout.getChildAt(arrayAdapter.getCount() - 1 ).getId());
        }
    }

    /**
     * Reuses the block_member_popup layout as a full-screen confirmation popup. Its background
     * alpha is set to 190 out of 255, so the screen behind stays partly visible.
     */
    protected void showClearCachePopup(String title, String message) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.block_member_popup, null);
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.getBackground().setAlpha(190);
        popup.showAtLocation(new View(context), Gravity.CENTER, 0, 0);
        // The no-op listener set further down replaces this one, so a tap on the backdrop leaves
        // the popup open and only Cancel or Clear close it.
        view.setOnClickListener(v -> popup.dismiss());
        TextView header = (TextView) view.findViewById(R.id.tv_dialog_title);
        TextView body = (TextView) view.findViewById(R.id.tv_dialog_text);
        header.setVisibility(View.VISIBLE);
        header.setText(title);
        body.setText(message);
        // The cancel view is hidden, and the block and remove buttons are relabelled to act as
        // Cancel and Clear.
        view.findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        TextView block = (TextView) view.findViewById(R.id.tv_block);
        TextView remove = (TextView) view.findViewById(R.id.tv_remove);
        view.setOnClickListener(v -> {
        });
        block.setText("Cancel");
        block.setOnClickListener(v -> popup.dismiss());
        remove.setText("Clear");
        // Clear dismisses the popup, then deletes the app cache directory through
        // ResDownloaderTask.deleteDirectory with an empty list, resets stored modification times
        // and sets ApplicationController.clearCache. It then removes three keys from "u360prefs",
        // empties the "ChecklistName" and "BulletinsPrefs" preferences, and clears the group
        // cache. Each preference edit is applied on its own and written asynchronously.
        remove.setOnClickListener(v -> {
            popup.dismiss();
            File dir = new File(context.getCacheDir().getAbsolutePath());
            ResDownloaderTask.deleteDirectory(dir, new ArrayList<>());
            Utils.removeModTime();
            ApplicationController.clearCache = true;
            SharedPreferences prefs = getSharedPreferences("u360prefs",MODE_PRIVATE);
            prefs.edit().remove("athleticsCampusID").apply();
            prefs.edit().remove("directory_username").apply();
            prefs.edit().remove("directory_password").apply();
            SharedPreferences prefs1 = getSharedPreferences("ChecklistName", MODE_PRIVATE);
            prefs1.edit().clear().apply();
            SharedPreferences prefs2 = getSharedPreferences("BulletinsPrefs", MODE_PRIVATE);
            prefs2.edit().clear().apply();

            GroupDB.getInstance().clearGroupCache();
        });
    }

    @Override
    public void onPhotoUpload(String result) {
        // An empty or null reply shows a failure toast. A non-empty reply shows success only when
        // it contains "rc":0, and any other reply shows nothing.
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(this, "Result : Failed", Toast.LENGTH_SHORT).show();
        } else {
            if (result.contains("\"rc\":0")) {
                Toast.makeText(this, "Result : Success", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adapter for text-only rows with rounded top/middle/bottom row backgrounds.
     */
    public static class InfoAdapter extends ArrayAdapter<SubModuleData.SubModule> {

        /**
         * The adapter keeps its own reference to the list it was given, and getCount and getView
         * read titles and size from it.
         */
        private int resourceID;
        private Context context;
        private List<SubModuleData.SubModule> items;

        public InfoAdapter(Context context, int resourceID, List<SubModuleData.SubModule> items) {
            super(context, resourceID, items);
            this.resourceID = resourceID;
            this.context = context;
            this.items = items;
            // Sets Utils' corner radius, border and gradient before getView asks Utils for row
            // drawables, so the rows are built with these values.
            Utils.setCornerRadii(15);
            Utils.setBorderColor(bColor);
            Utils.setgradientColor(gdColors);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // The background is chosen only when a row is newly inflated. A lone item gets the
            // single-row shape. With three items, position 0 gets the top shape, position 1 the
            // middle shape and position 2 the bottom shape.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(resourceID, null);
                {
                    Drawable d;
                    //sets graphics
                    if (getCount() == 1) {
                        d = Utils.getSingleRow();
                    } else if (position == 0) {
                        d = Utils.getTopRow();

                    } else if (position == getCount() - 1) {
                        d = Utils.getBottomRow();

                    } else {
                        d = Utils.getMiddleRow();

                    }
                    //sets graphics
                    row.findViewById(R.id.info_row_wrapper).setBackgroundDrawable(d);
                }
            }
            TextView tvText = (TextView) row.findViewById(R.id.info_row_Entry);
            tvText.setText(items.get(position).getTitle());
            // The item is stored as the row's tag, and Info's setupListElements later replaces it
            // with the row index.
            row.setTag(items.get(position));
            return row;
        }

        @Override
        public int getCount() {
            // Reads the size from the adapter's own list reference.
            return items.size();
        }
    }
}
