/*
 * Builds a list dialog of share targets for the data from a ShareDataProvider. The constructor
 * starts the Twitter SDK and adds a row for each target the provider enables, plus a final "more"
 * row. A tapped row is matched to its action by comparing the row's label with the localized
 * titles. The matching action is then either the Facebook share dialog, the tweet composer, or a
 * send or view intent built from the provider's ShareData.
 */
package com.talredex.Mirivex.GlobalShare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.share.model.ShareLinkContent;
import com.mirivex.groupchat.security.FeedSecurity;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.talredex.Mirivex.GlobalShare.Model.SharingService;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * ****************************************************************************
 * ShareDialog comments :- For Share service dialog
 * ****************************************************************************
 */

public class ShareDialog
{
	/**
	 * Built on the first showDialog call and then reused, so later calls keep the context it was
	 * first built with.
	 */
	private AlertDialog dialog;
	private final ShareDataProvider dataProvider;
	private final ArrayList<SharingService> sharingServices;

	/**
	 * These titles are read once and serve both as row labels and as the keys that identify the
	 * tapped row.
	 */
	private final String shareFaceBook;
	private final String shareTwitter;
	private final String shareEmail;
	private final String shareText;
	private final String shareMore;

	public ShareDialog(final Activity activity,
					   final ShareDataProvider dataProvider)
	{
		// The consumer key and secret come from string resources passed through
		// FeedSecurity.decrypt. Twitter.initialize runs each time a dialog is constructed.
		TwitterAuthConfig authConfig = new TwitterAuthConfig(
				FeedSecurity.decrypt(activity.getResources()
						.getString(R.string.twitter_consumer_key)),
				FeedSecurity.decrypt(activity.getResources()
						.getString(R.string.twitter_consumer_secret)));
		TwitterConfig config = new TwitterConfig.Builder(activity)
				.logger(new DefaultLogger(Log.DEBUG))
				.twitterAuthConfig(authConfig)
				.debug(true)
				.build();
		Twitter.initialize(config);
		this.dataProvider = dataProvider;
		this.sharingServices = new ArrayList<>();

		shareFaceBook = activity.getResources().getString(R.string.facebooksharetitle);
		shareTwitter = activity.getResources().getString(R.string.twittersharetitle);
		shareEmail = activity.getResources().getString(R.string.emailsharetitle);
		shareText = activity.getResources().getString(R.string.smssharetitle);
		shareMore = activity.getResources().getString(R.string.moresharetitle);

		// The order of these adds sets the row order. The "more" row is always added last, so the
		// list is never empty.
		if (dataProvider.isFacebookEnabled())
			sharingServices.add(new SharingService(R.drawable.action_facebook,
					shareFaceBook));
		if (dataProvider.isTwitterEnabled())
			sharingServices.add(new SharingService(R.drawable.action_twitter,
					shareTwitter));
		if (dataProvider.isEmailEnabled())
			sharingServices.add(new SharingService(R.drawable.action_email, shareEmail));
		if (dataProvider.isSMSEnabled())
			sharingServices.add(new SharingService(R.drawable.action_sms,
					shareText));
		sharingServices
				.add(new SharingService(R.drawable.action_more, shareMore));
	}

	public AlertDialog getShareDialog(final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(dataProvider.getDialogTitle());
		// The click index "which" points into sharingServices, the same list the adapter shows, so
		// rows and actions line up. Any exception from an action is caught and only logged.
		builder.setAdapter(new SharingServiceListAdapter(context,
						sharingServices),
				(dialog, which) ->
				{
					try
					{
						// Facebook is matched ignoring case and the other titles exactly. If two
						// titles were equal, the earlier branch would win.
						if (sharingServices
								.get(which).nameService
								.equalsIgnoreCase(shareFaceBook))
						{
							onFaceBookClicked(context);
						} else if (sharingServices.get(which)
								.nameService.equals(shareTwitter))
						{
							final TweetComposer.Builder tweet =
									new TweetComposer.Builder(context)
									.text(dataProvider.getData().getTwitterMessage());
							tweet.show();
						} else if (sharingServices
								.get(which).nameService.equals(shareEmail))
						{
							onEmailClicked(context);
						} else if (sharingServices.get(which)
								.nameService.equals(shareText))
						{
							onSMSClicked(context);
						} else if (sharingServices.get(which)
								.nameService.equals(shareMore))
						{
							onMoreClicked(context);
						}

					} catch (Exception e)
					{
						Timber.e(e.getMessage());
					}
				});
		builder.setInverseBackgroundForced(true);
		final AlertDialog b = builder.create();
		b.setCancelable(true);
		return b;
	}

	public void showDialog(Context context)
	{
		if (dialog == null) {
			dialog = getShareDialog(context);
		}
		// The constructor always adds the "more" row, so this check passes whenever the dialog
		// exists.
		if (sharingServices.size() > 0) {
			dialog.show();
		}
	}

	public void dismissDialog()
	{
		if (dialog != null && dialog.isShowing())
			this.dialog.dismiss();
	}

	private void onFaceBookClicked(final Context context)
	{

		com.facebook.share.widget.ShareDialog shareDialog
				= new com.facebook.share.widget.ShareDialog((Activity) context);
			// With a non-empty link and Facebook able to show link content, that link is shared.
			// Otherwise an empty ShareLinkContent is shown.
			if (com.facebook.share.widget.ShareDialog
					.canShow(ShareLinkContent.class)
					&& dataProvider.getData() != null
					&& !TextUtils.isEmpty(dataProvider.getData().getUrlResource()))
			{
				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(dataProvider.getData()
								.getUrlResource()))
						.build();
				shareDialog.show(content);
			} else
			{
				ShareLinkContent content = new ShareLinkContent.Builder().build();
				shareDialog.show(content);
			}
	}

	private void onEmailClicked(final Context context)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, dataProvider.getData().getEmailSubject());
		intent.putExtra(Intent.EXTRA_TEXT, dataProvider.getData().getEmailBody());
		// The "message/rfc822" type limits the chooser to mail apps. getData is read here without
		// the null check used for SMS, so a null there throws and the click handler's catch logs
		// it.
		intent.setType("message/rfc822");
		context.startActivity(Intent.createChooser(intent, "Send mail..."));
	}

	private void onSMSClicked(final Context context)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A bare "sms:" URI carries no number, so the user picks the recipient. The email body is
		// reused as the message text.
		intent.setData(Uri.parse("sms:"));
		if(dataProvider.getData() != null)
		{
			intent.putExtra("sms_body", dataProvider.getData().getEmailBody());
		}

		context.startActivity(intent);
	}

	private void onMoreClicked(final Context context)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, dataProvider.getData().getEmailSubject());
		intent.putExtra(Intent.EXTRA_TEXT, dataProvider.getData().getEmailBody());
		// Plain text lets any sending app appear in the chooser, which takes the provider's dialog
		// title as its heading.
		intent.setType("text/plain");
		context.startActivity(Intent.createChooser(intent, dataProvider.getDialogTitle()));
	}

	private static class SharingServiceListAdapter extends ArrayAdapter<SharingService>
	{
		SharingServiceListAdapter(final Context context,
								  final List<SharingService> list)
		{
			super(context, R.layout.globalshare_servicelist_row, list);
		}

		@Override
		public View getView(final int position,
							View convertView,
							final ViewGroup parent)
		{
			// Rows that scroll off screen are handed back as convertView and reused. Only a new
			// row is inflated, and with a null parent.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.globalshare_servicelist_row, null);
			}

			RelativeLayout rowLayout = convertView
					.findViewById(R.id.globalshare_service_rowlayout);
			ImageView iconSerivce = convertView
					.findViewById(R.id.globalshare_service_imgIconService);
			TextView textViewService = convertView
					.findViewById(R.id.globalshare_service_textViewService);

			// The icon is a drawable resource id stored in each SharingService, resolved through
			// the adapter's context.
			iconSerivce.setImageDrawable(ContextCompat.getDrawable(getContext(),
					getItem(position).icon));
			textViewService.setText(getItem(position).nameService);
			return convertView;
		}
	}

}
