/*
 * Shows one counselor in a ViewFlipper with a photo side and a bio side, and builds the share text
 * for ShareDialog through the ShareDataProvider methods. onCreate resolves the counselor by GUID
 * from CounselorListHolder, falling back to the "counselor" parcelable. It then fills the name,
 * title, phone, email and web views and wires their actions. When accessibility is on it also sets
 * the focus order. flipView and gridListener share the fromGrid and showListView flags to decide
 * what the top grid button shows and does on each side.
 */
package com.talredex.Mirivex.Admissions.Counselor.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.talredex.Mirivex.Admissions.Counselor.CounselorListHolder;
import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;
import com.talredex.Mirivex.GlobalShare.ShareDataProvider;
import com.talredex.Mirivex.GlobalShare.ShareDialog;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.util.ArrayList;
import java.util.List;

public class CounselorDetails extends BaseFrameActivity implements ShareDataProvider {

	private Counselor counselor = null;
	private ViewFlipper flipper;
	private String strTitle;
	/**
	 * Read from a bool resource. When true, the activity title becomes the counselor's job title.
	 */
	boolean displayTitleAsJobTitle;
	/**
	 * True only when the "fromGrid" extra says so. It lets the grid button appear on the photo
	 * side and makes that button finish the activity.
	 */
	private boolean fromGrid = false;
	/**
	 * When true, the grid button stays hidden on both sides and the share button is shown instead.
	 */
	private boolean showListView;
	private ShareDialog shareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.admissions_counselor_counselordetails_main);
		displayTitleAsJobTitle = getResources().getBoolean(R.bool.counselor_title_job_title);
		showListView = getResources().getBoolean(R.bool.showCounselorList);
		
		int mID = getIntent().getExtras().getInt("ModuleID");

        // Changing the Background
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.admissions_counselordetails_main_layout);

        Drawable background;
        // Module 22 uses unsuffixed resource names, while other modules use id-suffixed ones: mID
        // 5 looks up "admisbackground_5". A null drawable leaves the layout background as it was.
        if(mID!=22)
            background= Utils.getCustomDrawable(context, "admisbackground_"+mID);
        else
            background= Utils.getCustomDrawable(context, "admisbackground");
        if(background!=null)
            relativeLayout.setBackground(background);


		// This will Display the Grid Icon in BB.
		gridButton.setBackground(ContextCompat.getDrawable(context,R.drawable.groupphotoicon));
		gridButton.setVisibility(View.VISIBLE);
		gridButton.setContentDescription("Grid");
		
		gridButton.setOnFocusChangeListener((view, hasFocus) -> {
			// Refreshes the bottom bar whenever the grid button gains focus.
			if(hasFocus) bottomBar.refreshView();
		});
		
		Bundle extras = getIntent().getExtras();

		// Used only if no holder entry matches the GUID.
		counselor = extras.getParcelable("counselor");
		String counselorGuid = extras.getString("counselorGuid");
		boolean detailFirst = extras.getBoolean("detailFirst");

		// Stays false when the extra is absent, which hides the grid button just below.
		if (extras.containsKey("fromGrid"))
			fromGrid = extras.getBoolean("fromGrid");

		if (!fromGrid)
			gridButton.setVisibility(View.GONE);
			
		// Making Sure we use the object in the CounselorListHolder if we have 1 there.
		ArrayList<Counselor> list = CounselorListHolder.getInstance().getCounselors();
		// A holder entry with a matching GUID (case-insensitive) replaces the parcelable. A null
		// counselorGuid matches nothing, so the parcelable is kept.
		for (Counselor c : list) {
			if (c.getIServGUID().equalsIgnoreCase(counselorGuid)) {
				counselor = c;
				break;
			}
		}
		
		if(counselor!=null) {
			// Inserting at index 0 twice gives "<counselorphone label> <number>". An empty phone
			// stays empty and hides bioPhone below.
			StringBuilder phone = new StringBuilder(counselor.getPhone());
			if (phone.length()>0)
				phone.insert(0, " ").insert(0, getResources().getString(R.string.counselorphone));
			
			String title = counselor.getTitle();
			String email = counselor.getEmail();
			String link = counselor.getLink();
			// Html.fromHtml turns the details into plain text. Bracket pairs left in that text are
			// later turned into tags for the web view.
			String bio = String.valueOf(Html.fromHtml(counselor.getDetails()));

			flipper = ((ViewFlipper) findViewById(R.id.admissions_counselordetails_main_flipper));

			flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.grow_fade_in_center));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.shrink_fade_out_center));

			// Tapping the bio, the photo or either indicator all flip the view.
			findViewById(R.id.admissions_counselordetails_main_bio).setOnClickListener(flipListener);
			ImageView flipIndicator2 = (ImageView) findViewById(R.id.admissions_counselordetails_main_flipIndicator2);
			flipIndicator2.setOnClickListener(flipListener);
			ImageView flipIndicator1 = (ImageView) findViewById(R.id.admissions_counselordetails_main_flipIndicator1);
			flipIndicator1.setOnClickListener(flipListener);

		    //If on an xxhdpi device, apply an XXhdpi resized flip indicators:
		    if (ApplicationController.isXXHighResolution) {
		        flipIndicator2.setImageDrawable(Utils.resizeToXXhdpi(context, flipIndicator2.getDrawable()));
		        flipIndicator1.setImageDrawable(Utils.resizeToXXhdpi(context, flipIndicator1.getDrawable()));
		    }

			findViewById(R.id.admissions_counselordetails_main_photo).setOnClickListener(flipListener);
			
			gridButton.setOnClickListener(gridListener);
			
			TextView counselorName = (TextView) findViewById(R.id.admissions_counselordetails_main_counselorName);
			TextView counselorTitle = (TextView) findViewById(R.id.admissions_counselordetails_main_counselorTitle);
			
			TextView bioName = (TextView) findViewById(R.id.admissions_counselordetails_main_bioName);
			TextView bioTitle = (TextView) findViewById(R.id.admissions_counselordetails_main_bioTitle);
			ImageView bioEmail = (ImageView) findViewById(R.id.admissions_counselordetails_main_bioEmail);
			TextView bioPhone = (TextView) findViewById(R.id.admissions_counselordetails_main_bioPhone);
			ImageView bioWeb = (ImageView) findViewById(R.id.admissions_counselordetails_main_bioWeb);
			RelativeLayout bioContainerLayout = (RelativeLayout) findViewById(R.id.admissions_counselordetails_main_bioContainer);
			//If on an xxhdpi device, apply an XXhdpi resized background image: 
		    if (ApplicationController.isXXHighResolution) {
		    	bioContainerLayout.setBackground(Utils.resizeToXXhdpi(context, Utils.getCustomDrawable(context, R.drawable.profilebackground)));
		    }
			
			ImageView imageBig = (ImageView) findViewById(R.id.admissions_counselordetails_main_photoBig);
			ImageView bioImage = (ImageView) findViewById(R.id.admissions_counselordetails_main_bioPhoto);
			
			WebView bioWebView = (WebView) findViewById(R.id.admissions_counselordetails_main_counselorBio);
			bioWebView.getSettings().setDefaultTextEncodingName("utf-8");
			
			counselorName.setText(counselor.getFullName());
			if(mID!=22) {
			    counselorName.setTextColor(ThemeManager.getCustomColor(mID+"counselordetails"));
                counselorTitle.setTextColor(ThemeManager.getCustomColor(mID+"counselordetails"));
            }else{
                counselorName.setTextColor(context.getResources().getColor(R.color.counselordetails));
                counselorTitle.setTextColor(context.getResources().getColor(R.color.counselordetails));
            }
			counselorName.setSingleLine(false);
			bioName.setText(counselor.getFullName());
			// With an empty title, both title views are hidden and the title is left out of the
			// focus order.
			if (title.length() > 0) {
				counselorTitle.setText(title);
				bioTitle.setText(title);
			} else {
				counselorTitle.setVisibility(View.GONE);
				bioTitle.setVisibility(View.GONE);
			}

			shareDialog = new ShareDialog(this, this);
			// When set, this overrides the earlier grid button setup. flipView keeps the button
			// hidden from then on.
			if(showListView) {
				gridButton.setVisibility(View.GONE);
				shareButton.setVisibility(View.VISIBLE);

				shareButton.setOnClickListener(view -> {
					shareDialog.showDialog(context);
				});
			}

			// Title priority: the job title if present, else the counselorheading string. When job
			// titles are off, modules other than 22 use a non-empty "<mID>counselorheading" custom
			// text; otherwise onCreate leaves the title as it is.
			if(displayTitleAsJobTitle) {
				if (!TextUtils.isEmpty(title)) {
					setActivityTitle(title);
				}else
					setActivityTitle(getResources().getString(R.string.counselorheading));
			}else if(mID != 22 && ThemeManager.getCustomText(mID + "counselorheading") != null && !ThemeManager.getCustomText(mID + "counselorheading").isEmpty())
				setActivityTitle(ThemeManager.getCustomText(mID + "counselorheading"));
			
			// Only visibility depends on the email. The click listener below is attached either
			// way.
			if (email.length() == 0)
				bioEmail.setVisibility(View.GONE);
			else
				bioEmail.setVisibility(View.VISIBLE);
			bioEmail.setOnClickListener(
					v -> {
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						// EXTRA_EMAIL expects a String array. The "message/rfc822" type limits the
						// chooser to email-capable apps.
						emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
						emailIntent.setType("message/rfc822");
						startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.sendemail)));
					});
			
			if (phone.length() > 0)
				bioPhone.setText(phone);
			else
				bioPhone.setVisibility(View.GONE);
			bioPhone.setOnClickListener(
					v -> {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						// Dials the raw phone, not the labelled text, with hyphens removed:
						// "555-123-4567" becomes "tel:5551234567". The catch shows a toast when no
						// app can handle ACTION_DIAL.
						intent.setData(Uri.parse("tel:"+counselor.getPhone().replaceAll("-","")));
						try{
							startActivity(intent);
						}
						catch(Exception e) {
							Toast.makeText(v.getContext(), "No dial feature availalbe", Toast.LENGTH_SHORT).show();
						}
					});
			
			if (link.length() > 0)
				bioWeb.setVisibility(View.VISIBLE);
			else
				bioWeb.setVisibility(View.GONE);
			bioWeb.setOnClickListener(
					v -> {
						Intent intent = new Intent(CounselorDetails.this, URLWebView.class);
						// Opens the link inside the app's own URLWebView rather than an outside
						// browser.
						intent.putExtra("Link", link);
						startActivityForResult(intent, 0);
					});
						
			// Turn the brackets in the bio into html tags when generating a web view.
			bioWebView.loadDataWithBaseURL(null, bio.replace("[", "<").replace("]", ">"), "text/html", "UTF-8",null);

			Glide.with(context).load(counselor.getImgLarge()).into(imageBig);

			Glide.with(context).load(counselor.getImgProfile()).into(bioImage);

			// Everything in this block only sets focus links and order for accessibility services.
			if(ApplicationController.isAccessibilityEnabled()) {
				//First screen TB and GF----
				findViewById(R.id.admissions_counselordetails_main_photoBig).setNextFocusUpId(R.id.common_topbar_gridbutton);
				findViewById(R.id.common_topbar_gridbutton).setNextFocusDownId(R.id.admissions_counselordetails_main_photoBig);
				//TalkBack(Set the focus to first two views when view swipes)
				Utils.enableFocusToItems((ViewGroup)findViewById(R.id.admissions_counselordetails_main_photo));
				//----Second Screen TB and Gesture Focus----
				List<Integer> focusTagViews = new ArrayList<>();
				focusTagViews.add(R.id.common_topbar_gridbutton);
				focusTagViews.add(R.id.admissions_counselordetails_main_flipIndicator2);
				focusTagViews.add(R.id.admissions_counselordetails_main_bioPhoto);
				focusTagViews.add(R.id.admissions_counselordetails_main_bioName);
				// Optional fields are added only when non-empty, so the order matches the views
				// that are actually visible.
				if (title.length() > 0)
					focusTagViews.add(R.id.admissions_counselordetails_main_bioTitle);
				if (email.length() > 0)
					focusTagViews.add(R.id.admissions_counselordetails_main_bioEmail);
				if (phone.length() > 0)
					focusTagViews.add(R.id.admissions_counselordetails_main_bioPhone);
				if (link.length() > 0)
					focusTagViews.add(R.id.admissions_counselordetails_main_bioWeb);
				// Copies the list into an int array in the same order. That order becomes the
				// focus order on the bio side.
				int []refTags = new int[focusTagViews.size()];
				int i=0;
				for(Integer d:focusTagViews){
					refTags[i] = d;
					i++;
				}
				ViewGroup container = findViewById(R.id.admissions_counselordetails_main_bio);
				Utils.enableFocusToItems(container,true,refTags);

				// Setting focus to title or name.
				if(title.length()>0)
					setFocusFlowRightToBB(counselorTitle);
				else
					setFocusFlowRightToBB(counselorName);

				//With gesture, BB is focus, and we flick right to get into the content in the order specified here.
				bioWebView.setNextFocusUpId(refTags[focusTagViews.size()-1]);
				bioWebView.setNextFocusLeftId(refTags[focusTagViews.size()-1]);
				// Flow from bio web view also reach BB.
				setFocusFlowRightToBB(bioWebView);
			}
		} else {
			// flipper stays null on this path, so the detailFirst check below does nothing.
			Toast.makeText(this, "Counselor not found", Toast.LENGTH_LONG).show();

			this.finish();
		}
		
		// With the "detailFirst" extra, the screen opens on the bio side.
		if(detailFirst && flipper != null) {
			flipView();
		}

	}
	/**
	 * Moves to the next flipper child, then sets up the grid button. showListView keeps it hidden.
	 * On the bio side (or flipIndicator2) it becomes a "Profile" button that flips back. On the
	 * photo side it is the "Grid" button only when fromGrid; otherwise it is hidden.
	 */
	private void flipView() {
		flipper.showNext();

		if(showListView)
			gridButton.setVisibility(View.GONE);
		else if (flipper.getCurrentView().getId() == R.id.admissions_counselordetails_main_bio
                || flipper.getCurrentView().getId() == R.id.admissions_counselordetails_main_flipIndicator2) {
			gridButton.setBackground(ContextCompat.getDrawable(context,R.drawable.bigphotoicon));
			gridButton.setContentDescription("Profile");
			gridButton.setVisibility(View.VISIBLE);
		} else if (fromGrid) {
			gridButton.setBackground(ContextCompat.getDrawable(context,R.drawable.groupphotoicon));
			gridButton.setContentDescription("Grid");
			gridButton.setVisibility(View.VISIBLE);
		} else {
			gridButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * On the bio side, flips back to the photo. On the photo side, finishes only when the screen
	 * was opened from the grid, and otherwise does nothing.
	 */
	private final View.OnClickListener gridListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(flipper.getCurrentView().getId() == R.id.admissions_counselordetails_main_bio)
				flipView();
			else {
				if (fromGrid)
					finish();
			}
		}
	};
	
	private final View.OnClickListener flipListener = view -> flipView();

	@Override
	public ShareData getData() {
		String name = counselor.getFullName();
		String title = counselor.getTitle();
		String email = counselor.getEmail();
		String phone = counselor.getPhone();
		StringBuilder messageBuilder = new StringBuilder();
		if(email != null && !email.isEmpty() && !email.equals("null") && phone != null && !phone.isEmpty() && !phone.equals("null"))
			messageBuilder.append("Name : ").append(name).append("\n").append("Job Title : ").append(title).append("\n").append("Email : ").append(email).append("\n").append("Phone : ").append(phone).append("\n");
		else
			messageBuilder.append("Name : ").append(name).append("\n").append("Job Title : ").append(title);
		ShareData shareData = new ShareData();
		shareData.setName(strTitle);
		shareData.setCaption(messageBuilder.toString());
		shareData.setDescription(messageBuilder.toString());
		shareData.setUrlResource("");
		shareData.setUrlImgThumbnail("");

		StringBuilder twitterMsgBuilder = new StringBuilder();
		if(email != null && !email.isEmpty() && !email.equals("null") && phone != null && !phone.isEmpty() && !phone.equals("null"))
			twitterMsgBuilder.append("Name : ").append(name).append("\n").append("Job Title : ").append(title).append("\n").append("Email : ").append(email).append("\n").append("Phone : ").append(phone).append("\n");
		else
			twitterMsgBuilder.append("Name : ").append(name).append("\n").append("Job Title : ").append(title);
		shareData.setTwitterMessage(twitterMsgBuilder.toString());

		StringBuilder messageEmailBuilder = new StringBuilder();
		if(email != null && !email.isEmpty() && !email.equals("null") && phone != null && !phone.isEmpty() && !phone.equals("null"))
			messageEmailBuilder.append("Name : ").append(name).append("\n").append("Job Title : ").append(title).append("\n").append("Email : ").append(email).append("\n").append("Phone : ").append(phone).append("\n");
		else
			messageEmailBuilder.append("Name : ").append(name).append("\n").append("Job Title : ").append(title);

		shareData.setEmailBody(messageEmailBuilder.toString());
		shareData.setEmailSubject(title+" "+ name + " Details.");
		return shareData;
	}

	@Override
	public boolean isFacebookEnabled() {
		// Each share channel is enabled only when its string resource is exactly "true".
		return (getResources().getString(R.string.shareFacebookEnabled).equals("true")) ? true : false;
	}

	@Override
	public boolean isSMSEnabled() {
		return (getResources().getString(R.string.shareSMSEnabled).equals("true")) ? true : false;
	}

	@Override
	public boolean isTwitterEnabled() {
		return (getResources().getString(R.string.shareTwitterEnabled).equals("true")) ? true : false;
	}

	@Override
	public boolean isEmailEnabled() {
		return (getResources().getString(R.string.shareEmailEnabled).equals("true")) ? true : false;
	}

	@Override
	public String getDialogTitle() {
		// Every share dialog uses the shareArticleTitle string.
		return getResources().getString(R.string.shareArticleTitle);
	}

}
