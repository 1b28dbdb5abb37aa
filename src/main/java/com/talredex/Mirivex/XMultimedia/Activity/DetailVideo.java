/*
 * Shows the details of one video taken from the launching intent's extras: its name, description,
 * thumbnail, like and dislike counts, view count and a five-star rating. Tapping the thumbnail or
 * the play button hands the content URL to an external viewer. onCreate reads every extra once
 * into views and fields, and playContent and getData later read strContentURL and thumb_url, so
 * both rely on onCreate having run. The activity is also the share dialog's data provider, so the
 * dialog built in onCreate reads back getData and the four enabled checks.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;
import com.talredex.Mirivex.GlobalShare.ShareDataProvider;
import com.talredex.Mirivex.GlobalShare.ShareDialog;
import com.talredex.Mirivex.R;

public class DetailVideo extends BaseFrameActivity implements ShareDataProvider {

	private ImageView thumbnail;
	private ImageView star_1, star_2, star_3, star_4, star_5;
	private static final String TAG = "DetailVideo";

	/** this string variable will store the apage content **/
	private String strContent = "";
	private String strThumb;
	private Bitmap mIcon_val;
	private String strContentURL;
	private static final int MAX_NAME_LENGTH = 40;
	private String thumb_url;

	private ShareDialog shareArticleDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.xmultimedia_detailvideo_main);

		shareButton.setVisibility(View.VISIBLE);
		// The activity is passed twice: as the dialog's context and as the ShareDataProvider whose
		// getData, flags and dialog title the dialog reads.
		shareArticleDialog = new ShareDialog(this, this);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareArticleDialog.showDialog(context);
			}
		});

		// The capitalised "Title" extra only sets the bar title; the video name shown on screen
		// comes from the lowercase "title" extra.
		String title = getIntent().getStringExtra("Title");
		if (title != null)
			setActivityTitle(title);
		else
			setActivityTitle(R.string.videoheading);
		TextView name = (TextView) findViewById(R.id.xmultimedia_detailvideo_name);
		thumbnail = (ImageView) findViewById(R.id.xmultimedia_detailvideo_icon);
		ImageView playbutton = (ImageView) findViewById(R.id.xmultimedia_detailvideo_playButton);

		TextView description = (TextView) findViewById(R.id.xmultimedia_detailvideo_description);

		star_1 = (ImageView) findViewById(R.id.xmultimedia_detailvideo_star1);
		star_2 = (ImageView) findViewById(R.id.xmultimedia_detailvideo_star2);
		star_3 = (ImageView) findViewById(R.id.xmultimedia_detailvideo_star3);
		star_4 = (ImageView) findViewById(R.id.xmultimedia_detailvideo_star4);
		star_5 = (ImageView) findViewById(R.id.xmultimedia_detailvideo_star5);

		TextView viewers = (TextView) findViewById(R.id.xmultimedia_videolist_likes);
		TextView disLikers = (TextView) findViewById(R.id.xmultimedia_videolist_dislikes);

		// get and set the value of the strContent variable
		Bundle bundle = getIntent().getExtras();
		// getExtras must be non-null here. Of the keys read below, only "content" and "largethumb"
		// are optional; "title", "average", "contenturl", "viewcount", "likes" and "disLikes" are
		// trimmed unguarded, so a missing one throws NullPointerException.
		if (bundle.getString("content") != null) {

			strContent = bundle.getString("content").trim();
		}

		String strName = bundle.getString("title").trim();
		if (bundle.getString("largethumb") != null) {

			strThumb = bundle.getString("largethumb").trim();

		}
		String strStars = bundle.getString("average").trim();
		strContentURL = bundle.getString("contenturl").trim();
		String strViewers = bundle.getString("viewcount").trim();
		String strLikes = bundle.getString("likes").trim();
		String strDisLikes = bundle.getString("disLikes").trim();
		Log.e(TAG, strContentURL);

		description.setText(strContent);
		name.setText(strName);

		viewers.setVisibility(View.VISIBLE);
		// The view with the likes id receives the like count, and disLikers the dislike count; the
		// view count goes to a separate TextView further down.
		viewers.setText(strLikes);

		disLikers.setVisibility(View.VISIBLE);
		disLikers.setText(strDisLikes);

		// thumb_url stays null when no "largethumb" extra was given; the image load below is then
		// skipped, and getData shares a null thumbnail.
		thumb_url = strThumb;
		// set On Click Listener to Thumbnail
		thumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				playContent();
			}

		});
		// set On Click Listener to play button
		playbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				playContent();
			}

		});

		// The image is only loaded for a non-empty URL, scaled to the screen width by 150dp with
		// no fade-in; the black background fills any area the image leaves uncovered.
		if (thumb_url != null && (!thumb_url.isEmpty())) {
			Log.e(TAG, thumb_url);
			Glide.with(this)
					.load(thumb_url)
					.override((int) ApplicationController.screenWidth,
							Utils.dipConverter(this, 150)).dontAnimate()
					.into(thumbnail);
			thumbnail.setBackgroundColor(Color.BLACK);
		}

		int iStars = 0;
		// "NotThere" is the marker for no rating and gives zero stars; any other value must parse
		// as a double or Double.parseDouble throws NumberFormatException.
		if (strStars.equalsIgnoreCase("NotThere")) {
			iStars = 0;
		} else {
			// The cast truncates toward zero, so "3.7" gives 3 and fills the first three stars;
			// values above 5 fill all five, and negative values fill none.
			iStars = (int) Double.parseDouble(strStars);
		}

		// Star k is full when iStars is greater than k - 1, so each star is set to either the full
		// or the empty drawable on every pass.
		if (iStars > 0)
			star_1.setBackgroundResource(R.drawable.full_star);
		else
			star_1.setBackgroundResource(R.drawable.empty_star);

		if (iStars > 1)
			star_2.setBackgroundResource(R.drawable.full_star);
		else
			star_2.setBackgroundResource(R.drawable.empty_star);

		if (iStars > 2)
			star_3.setBackgroundResource(R.drawable.full_star);
		else
			star_3.setBackgroundResource(R.drawable.empty_star);

		if (iStars > 3)
			star_4.setBackgroundResource(R.drawable.full_star);
		else
			star_4.setBackgroundResource(R.drawable.empty_star);

		if (iStars > 4)
			star_5.setBackgroundResource(R.drawable.full_star);
		else
			star_5.setBackgroundResource(R.drawable.empty_star);

		// for view
		TextView views = (TextView) findViewById(R.id.xmultimedia_detailvideo_views);
		// A view count of "1200" is shown as "1200" followed by a space and the R.string.views
		// text.
		views.setText(strViewers + " " + getString(R.string.views));

		// FOCUS FLOW
		if (ApplicationController.isAccessibilityEnabled()) {
			// Focus Flow down from the topbar share icon to the content
			int[] focusableIds = { R.id.common_topbar_sharebutton,
					R.id.xmultimedia_detailvideo_icon,
					R.id.xmultimedia_detailvideo_playButton,
					R.id.xmultimedia_detailvideo_name,
					R.id.xmultimedia_detailvideo_description,
					R.id.xmultimedia_detailvideo_views };
			// The array order is the focus order, from the share button down to the view count.
			getFocusFlowToContent(focusableIds);

			// Focus Flow From BB right to right
			setFocusFlowRightToBB(views, R.id.xmultimedia_detailvideo_views);
		}
	}

	/**
	 * function to play content in external player(web-browser, Vlc, setPlayer,
	 * etc)
	 * **/
	private void playContent() {
		// An empty URL only shows a toast. Otherwise ACTION_VIEW lets the system choose the
		// player; startActivity throws ActivityNotFoundException when no installed app handles the
		// URI.
		if (!strContentURL.equalsIgnoreCase("")) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(strContentURL));
			startActivity(intent);
		} else {
			Toast.makeText(this, "no url posted to play!", Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		star_1 = null;
		star_2 = null;
		star_3 = null;
		star_4 = null;
		star_5 = null;
		thumbnail = null;
		if (mIcon_val != null)
			mIcon_val.recycle();
	}

	@Override
	public ShareData getData() {
		ShareData shareData = new ShareData();
		// The share name and description both embed the app_name string resource.
		shareData.setName("I've shared a video with you from the "
				+ getResources().getString(R.string.app_name) + " Mobile App");
		shareData.setDescription("Check out the video from "
				+ getResources().getString(R.string.app_name));
		shareData.setUrlResource(strContentURL);
		shareData.setUrlImgThumbnail(thumb_url);

		// The Twitter message and the email body are both the description, a blank line and the
		// content URL; the email subject repeats the share name.
		shareData.setTwitterMessage(shareData.getDescription() + "\n\n"
				+ strContentURL);
		shareData.setEmailBody(shareData.getDescription() + "\n\n"
				+ shareData.getUrlResource());
		shareData.setEmailSubject(shareData.getName());
		return shareData;
	}

	@Override
	public boolean isEmailEnabled() {
		// equals is case-sensitive, so only the exact resource text "true" enables a channel;
		// "TRUE" or an empty string disables it. The three checks below follow the same rule.
		return getResources().getString(R.string.shareEmailEnabled).equals(
				"true");
	}

	@Override
	public boolean isFacebookEnabled() {
		return getResources().getString(R.string.shareFacebookEnabled).equals(
				"true");
	}

	@Override
	public boolean isSMSEnabled() {
		return getResources().getString(R.string.shareSMSEnabled).equals(
				"true");
	}

	@Override
	public boolean isTwitterEnabled() {
		return getResources().getString(R.string.shareTwitterEnabled).equals(
				"true");
	}

	@Override
	public String getDialogTitle() {
		return "Share this video";
	}

}
