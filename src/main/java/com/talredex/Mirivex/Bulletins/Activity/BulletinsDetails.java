/*
 * Displays one bulletin item, received as the "details" parcelable, in a WebView, along with its
 * title, publish date and time and a row for each attachment. It also supplies the data for a
 * share dialog. onCreate reads the item and wires the share button; onResume calls setDataToViews,
 * which rebuilds every view from that item on each resume. Links tapped inside the HTML go either
 * to the system, for mailto, sms and tel, or to an in-app web screen. The share dialog calls back
 * into getData and into the enabled checks, each of which reads a string resource.
 */
package com.talredex.Mirivex.Bulletins.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;
import com.talredex.Mirivex.GlobalShare.ShareDataProvider;
import com.talredex.Mirivex.GlobalShare.ShareDialog;
import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;

import java.util.regex.Pattern;

import org.jsoup.Jsoup;

public class BulletinsDetails extends BaseFrameActivity implements ShareDataProvider,
		OnFeedRetreivedListener {
	/**
	 * Length limit passed to getShortenedName when building the Twitter message.
	 */
	private static final int MAX_NAME_LENGTH = 100;
	private ShareDialog shareArticleDialog;
	private static final String HTML_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";
	private final Pattern pattern = Pattern.compile(HTML_PATTERN);
	private NewsItem newsItem;
	/**
	 * Loaded from a boolean resource; it decides whether the title, date and time views are shown.
	 */
	private boolean showHeader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The next lines dereference newsItem at once, so this extra must be present.
		newsItem = getIntent().getParcelableExtra("details");
		showHeader = getResources().getBoolean(R.bool.showBulletinHeader);
		setContentPane(R.layout.bulletins_bulletinsdetails_main);

		// When the title is null or empty, the literal "Details" is used instead.
		if (newsItem.getTitle() != null && !newsItem.getTitle().isEmpty()) {
			setActivityTitle(newsItem.getTitle());
		} else {
			setActivityTitle("Details");
		}

		shareArticleDialog = new ShareDialog(this, this);

		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(v -> shareArticleDialog.showDialog(context));
	}

	@Override
	protected void onResume() {
		super.onResume();
		setDataToViews();
	}

	private void setDataToViews() {

		// This plain TextView is shown here and then hidden further down, after the WebView is set
		// up, so the description always appears as HTML.
		TextView description = (TextView) findViewById(R.id.bulletins_details_desc);
		description.setVisibility(View.VISIBLE);

		WebView descriptionWebView = (WebView) findViewById(R.id.bulletins_details_webview);

		WebSettings webSettings = descriptionWebView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		// Turns the current scale factor into a percentage for setInitialScale. For example, a
		// scale of 1.0 gives 100.
		int height = (int) (descriptionWebView.getScale() * 100);
		descriptionWebView.setInitialScale(height);

		// Yields the description, or an empty string when it is null or empty, so the load below
		// never receives null.
		String newsItemDescription = StringBuilder.class.cast(
				!TextUtils.isEmpty(newsItem.getDescription()) ? new StringBuilder(newsItem
						.getDescription()) : new StringBuilder("")).toString();
		descriptionWebView.loadDataWithBaseURL(null, newsItemDescription, "text/html", "utf-8", null);
		// This client controls link taps and page progress from this point on.
		descriptionWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {

				// mailto, sms and tel URLs are sent to whichever app handles ACTION_VIEW. If
				// starting it throws, a toast is shown instead.
				if (request.getUrl().toString().startsWith("mailto:")
						|| request.getUrl().toString().startsWith("sms:")
						|| request.getUrl().toString().startsWith("tel:")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(context, "No call Feature in this device!", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Every other URL opens in URLWebView. If the item's link is the empty string,
					// the tapped URL is passed on; otherwise the item's own link is passed,
					// whatever was tapped.
					Intent intent = new Intent(BulletinsDetails.this, URLWebView.class);
					intent.putExtra("Title", BulletinsDetails.this.newsItem.getTitle());
					intent.putExtra("Link", BulletinsDetails.this.newsItem.getLink().equals("") ? request.getUrl().toString() : BulletinsDetails.this.newsItem.getLink());
					startActivityForResult(intent, 0);
				}
				// Returning true stops the WebView from loading the tapped URL itself.
				return true;
			}

			@Override
			public void onPageStarted(final WebView view, final String url,
									  final Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(final WebView view, final String url) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedSslError(WebView v, final SslErrorHandler handler, SslError e) {
				progressBar.setVisibility(View.GONE);
				// The load is cancelled before the dialog appears, and the dialog's only button
				// closes this screen.
				handler.cancel();
				final AlertDialog errorDialog = new AlertDialog.Builder(context)
						.create();

				errorDialog.setTitle("Security warning");
				errorDialog.setMessage("The identity of this website can't be verified and we can't confirm a secure connection.");
				errorDialog.setButton("Cancel",
						(arg0, arg1) -> finish());
				errorDialog.show();
			}
		});

		descriptionWebView.setVisibility(View.VISIBLE);
		description.setVisibility(View.GONE);

		findViewById(R.id.bulletins_details_shimdesc).setVisibility(View.GONE);

		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.bulletins_button_layout);

		// 10 dp converted to pixels, used for the margins and padding of each attachment row.
		int dp = Utils.dipConverter(context, 10);

		if (newsItem.getAttachment() != null && newsItem.getAttachment().size() > 0) {
			buttonLayout.setVisibility(View.VISIBLE);
			// Old rows are cleared first because setDataToViews runs on every resume and would
			// otherwise add the rows again.
			buttonLayout.removeAllViews();

			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			lParams.rightMargin = dp;
			lParams.bottomMargin = dp;

			for (NewsItem.Attachment attachment : newsItem.getAttachment()) {
				TextView tv = new TextView(context);
				tv.setLayoutParams(lParams);

				Drawable drawable = ContextCompat.getDrawable(context,R.drawable.rectangle_border_black);
				tv.setBackground(drawable);
				tv.setText(attachment.getName());
				tv.setGravity(Gravity.START);
				tv.setTextColor(Color.BLACK);
				// The URL is kept in the view tag so the click listener can read it back. Each tap
				// opens URLWebViewAPI with that URL under "Url".
				tv.setTag(attachment.getUrl());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				// Vertical padding is a quarter of the horizontal, using integer division. For
				// example, if 10 dp is 30 px, the top and bottom get 7 px.
				tv.setPadding(dp, dp / 4, dp, dp / 4);
				tv.setOnClickListener(v -> {
					String url = v.getTag().toString();
					Intent intent = new Intent(context, URLWebViewAPI.class);
					intent.putExtra("Url", url);
					startActivity(intent);
				});

				buttonLayout.addView(tv);
			}
		}

		TextView titleView = (TextView) findViewById(R.id.bulletins_details_title);
		String name = newsItem.getTitle();
		titleView.setText(name);
		if (showHeader) {
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}

		TextView pubDate = (TextView) findViewById(R.id.bulletins_details_pubdate);
		if (showHeader) {
			pubDate.setVisibility(View.VISIBLE);
		} else {
			pubDate.setVisibility(View.GONE);
		}
		// The date text is set only when a publish date exists; its visibility follows showHeader
		// either way.
		if (newsItem.getPubDate() != null) {
			pubDate.setText(getDateString(newsItem.getPubDate().trim()));
		}
		pubDate.setTextColor(Color.GRAY);
		
		TextView pubTime = (TextView) findViewById(R.id.bulletins_details_pubtime);
		// The time view is touched only when a date exists. Any exception while deriving the time
		// is printed, and the view is left as it was.
		if (newsItem.getPubDate() != null) {
			try {
				if (showHeader) {
					pubTime.setVisibility(View.VISIBLE);
				} else {
					pubTime.setVisibility(View.GONE);
				}
				pubTime.setText(getAmPmTimeString(getTimeString(newsItem.getPubDate().trim())));
				pubTime.setTextColor(Color.GRAY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// With accessibility on, the header views become focusable. Focus moves from the WebView
		// back to the time view, and from the title to the share button.
		if(ApplicationController.isAccessibilityEnabled()){
			Utils.enableFocus(context, titleView);
			Utils.enableFocus(context, pubDate);
			Utils.enableFocus(context, pubTime);
			descriptionWebView.setNextFocusLeftId(R.id.bulletins_details_pubtime);
			descriptionWebView.setNextFocusUpId(R.id.bulletins_details_pubtime);
			titleView.setNextFocusLeftId(R.id.common_topbar_sharebutton);
			titleView.setNextFocusUpId(R.id.common_topbar_sharebutton);
			setFocusFlowRightToBB(descriptionWebView, R.id.bulletins_details_webview);
		}
	}

	/**
	 * Builds the data to be shared for this bulletin.
	 */
	@Override
	public ShareData getData() {
		// Holds each attachment URL, each one followed by a blank line.
		StringBuilder attachments = new StringBuilder();
		ShareData shareData = new ShareData();

		// A null or empty attachment list adds nothing.
		if (this.newsItem.getAttachment() != null && !TextUtils.isEmpty(this.newsItem.getAttachment().toString())) {
			for (NewsItem.Attachment item : this.newsItem.getAttachment()) {
				attachments.append(item.getUrl());
				attachments.append("\n\n");
			}
		}

		// Generate content
		shareData.setName(this.newsItem.getTitle());
		// The caption is the raw publish date string, not the formatted one shown on screen.
		shareData.setCaption(this.newsItem.getPubDate());

		if (!TextUtils.isEmpty(this.newsItem.getLink())) {
			shareData.setUrlResource(this.newsItem.getLink());
		}

		if (!TextUtils.isEmpty(this.newsItem.getImageURL())) {
			shareData.setUrlImgThumbnail(this.newsItem.getImageURL());
		}

		// The Twitter text is the name, shortened to MAX_NAME_LENGTH.
		shareData.setTwitterMessage(shareData.getShortenedName(MAX_NAME_LENGTH));

		// E-mail of news
		StringBuilder messageBody = new StringBuilder();

		// The email body is built from the name, the plain description, the link and the
		// attachments, in that order. Each part is skipped when empty and is followed by a blank
		// line.
		if (!TextUtils.isEmpty(shareData.getName())) {
			messageBody.append(shareData.getName());
			messageBody.append("\n\n");
		}

		// Jsoup strips the markup so the email gets plain text. A null description becomes an
		// empty string.
		String description = this.newsItem.getDescription() == null ? "" : Jsoup.parse(this.newsItem.getDescription()).text();

		if (!TextUtils.isEmpty(description)) {
			messageBody.append(description);
			messageBody.append("\n\n");
		}
		if (!TextUtils.isEmpty(shareData.getUrlResource())) {
			messageBody.append(shareData.getUrlResource());
			messageBody.append("\n\n");
		}

		// The "Attachment:" heading is added only when at least one URL was collected.
		if (!TextUtils.isEmpty(attachments)) {
			messageBody.append("Attachment:\n").append(attachments);
		}

		shareData.setEmailBody(String.valueOf(messageBody));
		// The subject is the same as the name, which may be null.
		shareData.setEmailSubject(shareData.getName());
		return shareData;
	}

	@Override
	public boolean isEmailEnabled() {
		// Each share channel is enabled only when its string resource is exactly "true".
		return getResources().getString(R.string.shareEmailEnabled).equals("true") ? true : false;
	}

	@Override
	public boolean isFacebookEnabled() {
		return getResources().getString(R.string.shareFacebookEnabled).equals("true") ? true : false;
	}

	@Override
	public boolean isSMSEnabled() {
		return getResources().getString(R.string.shareSMSEnabled).equals("true") ? true : false;
	}

	@Override
	public boolean isTwitterEnabled() {		
		return getResources().getString(R.string.shareTwitterEnabled).equals("true") ? true : false;
	}

	@Override
	public String getDialogTitle() {		
		return getResources().getString(R.string.shareArticleTitle);
	}

	@Override
	public void onFeedRetrevied(int result) {
		// do nothing
	}

}
