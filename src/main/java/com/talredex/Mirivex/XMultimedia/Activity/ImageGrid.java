/*
 * Downloads a multimedia feed, a Flickr feed or a given feed URL, picks one gallery from it and
 * shows that gallery's low-resolution images in a three-column grid. Tapping an image opens the
 * slide activity with the gallery's high-resolution URLs. onCreate reads the extras and
 * retrieveFeed starts a DownloadOrRetrieveTask. Its callback onFeedRetrevied chooses the gallery
 * index pos, fills highResURL and calls setListView. ImageAdapter reads pos, multimediadata and
 * fetchFrom from the activity, so it is only built after pos is chosen. After a failed download,
 * the no-data dialog's OK handler retries with the plain multimedia feed.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XMultimedia.Model.MultimediaFeed;
import com.talredex.Mirivex.XMultimedia.Parser.FlickrFeedParser;
import com.talredex.Mirivex.XMultimedia.Parser.MultimediaFeedParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class ImageGrid extends BaseFrameActivity implements
		OnFeedRetreivedListener {

	private GridView gridView;
	private int width;
	private ImageAdapter imageadapter;
	protected static final String TAG = "ImageGrid";
	private MultimediaFeedParser multiMediaParser;
	private ArrayList<MultimediaFeed.Feed> multimediadata;
	public ProgressDialog dialog;
	/**
	 * URLs are appended on each successful callback, and the list is cleared only on the bottombar
	 * path; an index here matches a grid position.
	 */
	private ArrayList<String> highResURL = new ArrayList<String>();
	/**
	 * -1 (USE_DEFAULT_PICS) means no gallery has been chosen yet. A "pos" extra can preset it, and
	 * onFeedRetrevied keeps a preset value unless param matches a gallery ID.
	 */
	private int pos = -1;
	private int firstImages = -1, firstFlickr = -1;
	private Bundle bundle;
	// -1 is to enter check refresh method to logic selecting the default
	// images
	private static final int USE_DEFAULT_PICS = -1, SET_LIST = 0,
			CHECK_IMAGE_READY = 1, DIALOG_LOADING_MESSAGE = 2;
	/**
	 * The chosen gallery's type string. It fixes the adapter's isFlickr flag and is forwarded to
	 * the slide activity.
	 */
	private String fetchFrom = null;
	private DownloadOrRetrieveTask downloadTask;
	/**
	 * 9999 is the marker for no module; with it, no "mid" parameter is added to the feed URL.
	 */
	private int moduleID;
	private String param, flickrFeedUrl = null, calledFrom, title;
	private FlickrFeedParser flickrParser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.xmultimedia_imagegrid_main);

		// Screen width in pixels, used for the column width and the cell size.
		width = getWindowManager().getDefaultDisplay().getWidth();

		gridView = (GridView) findViewById(R.id.xmultimedia_imagegrid_gridview);
		setFocusFlowToBB(gridView, R.id.xmultimedia_imagegrid_gridview);
		bundle = this.getIntent().getExtras();

		if (null != bundle && bundle.containsKey("pos")) {
			pos = bundle.getInt("pos");
		}

		// retrieve params and flickr url from the intent
		moduleID = getIntent().getIntExtra("ModuleID", 9999);
		title = getIntent().getStringExtra("Title");
		param = getIntent().getStringExtra("Param");
		flickrFeedUrl = getIntent().getStringExtra("Url");
		if (title != null)
			setActivityTitle(title);
		else
			setActivityTitle(R.string.images);
		retrieveFeed();
	}

	/**
	 * The feed name grows with the parameters used. For example, param "12" and moduleID 5 give
	 * "Multimedia_12_5" and a multimedia feed URL carrying id=12 and mid=5.
	 */
	private void retrieveFeed() {
		calledFrom = getIntent().getStringExtra("calledfrom");
		String feedName = "Multimedia", feedUrl;
		boolean toParseFlickr = false;
		// The bottombar path clears param, moduleID and the Flickr fields before they are read
		// below, so the plain "Multimedia" feed is fetched.
		if (calledFrom != null && calledFrom.equals("bottombar")) {
			initDefaultGrid();
		} else if (calledFrom != null && calledFrom.equals(feedName)) {
			if (bottomBarType == R.layout.ui_bottombar
					|| bottomBarType == R.layout.ui_bottombar_wheel) {
				View pics = getBottomBar()
						.findViewById(R.id.bottombar_pics_icon);
				pics.setEnabled(false);
			}
		}

		multiMediaParser = new MultimediaFeedParser();
		gridView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);

		// create params list for paramaterized Ui to download
		// and parse xml
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		if (param != null) {
			list.add(new BasicNameValuePair("id", param));
			feedName += "_" + param;
		}
		if (moduleID != 9999) {
			list.add(new BasicNameValuePair("mid", moduleID + ""));
			feedName += "_" + moduleID;
		}

		if (list.isEmpty())
			feedUrl = Utils.buildFeedUrl(getApplicationContext(),
					R.string.multimediaFeed);
		else
			feedUrl = Utils.buildFeedUrl(getApplicationContext(),
					R.string.multimediaFeed, list);

		// A Flickr public-feed URL is switched to RSS and parsed by FlickrFeedParser under the
		// "flickr_social" name.
		if (flickrFeedUrl != null
				&& flickrFeedUrl.contains("api.flickr.com/services/feeds")) {
			feedUrl = changeRssFeed(flickrFeedUrl);
			toParseFlickr = true;
			flickrParser = new FlickrFeedParser();
			feedName = "flickr_social";
		} else if (flickrFeedUrl != null && !flickrFeedUrl.isEmpty()) {
			feedUrl = flickrFeedUrl;
			flickrFeedUrl = null;
		}

		downloadTask = new DownloadOrRetrieveTask(ImageGrid.this, feedName,
				null, feedUrl, toParseFlickr ? flickrParser : multiMediaParser,
				false, ImageGrid.this);
		downloadTask.execute();
	}

	private void initDefaultGrid() {
		param = null;
		moduleID = 9999;
		title = getIntent().getStringExtra("Title");
		flickrFeedUrl = null;
		flickrParser = null;

		if (title != null)
			setActivityTitle(title);
		else
			setActivityTitle(R.string.images);

		if (bottomBarType == R.layout.ui_bottombar
				|| bottomBarType == R.layout.ui_bottombar_wheel) {
			View pics = getBottomBar().findViewById(R.id.bottombar_pics_icon);
			pics.setEnabled(false);
		}
	}

	/**
	 * For example, "...&format=atom" becomes "...&format=rss_200"; a URL without "format=atom" is
	 * returned unchanged.
	 */
	private String changeRssFeed(String url) {
		return url.replace("format=atom", "format=rss_200");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		gridView.setVisibility(View.INVISIBLE);
		imageadapter = null;
		// Cancels the last download task started by retrieveFeed or by the retry handler.
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
	}

	/**
	 * Sets up the grid view with its adapter and item click handler.
	 * **/
	private void setListView() {

		// Three columns with four 10dp gaps: if 10dp converts to 30px on a 1080px screen, the
		// column width is (1080 - 120) / 3 = 320. getView sizes its cells with 5dp gaps instead.
		int colWidth = (width - Utils.dipConverter(context, 10) * 4) / 3;
		gridView.setColumnWidth(colWidth);

		progressBar.setVisibility(View.GONE);
		// The adapter is kept across callbacks, so its isFlickr flag reflects fetchFrom as it was
		// when the adapter was first built.
		if (null == imageadapter) {
			imageadapter = new ImageAdapter(context);
		}
		gridView.setAdapter(imageadapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View v,
					final int position, final long id) {

				Intent intent = new Intent(
						ImageGrid.this,
						((ApplicationController) getApplication())
								.getCustomClasses("slide", Slide.class));
				// Slide receives the tapped index, the full high-resolution URL list, the gallery
				// index and the gallery itself. The cast needs MultimediaFeed.Feed to be
				// Parcelable, or it throws ClassCastException.
				intent.putExtra("position", position);
				intent.putExtra("url", highResURL);
				intent.putExtra("pos", pos);
				intent.putExtra("Title", title);
				if (fetchFrom != null)
					intent.putExtra("fetchFrom", fetchFrom);
				intent.putExtra("feed", (Parcelable) multimediadata.get(pos));
				startActivityForResult(intent, SET_LIST);
				// Spaces in the screen title and the tapped image URL are replaced with
				// underscores for the tracking event.
				ApplicationController
						.sendTrackerEvent("Viewed Image",
								getActivityTitle().toString().replace(" ", "_"),
								highResURL.get(position).replace(" ", "_"), 0);

			}
		});

		gridView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFeedRetrevied(int statusCode) {
		// Selection order: a gallery whose ID matches param, ignoring case; otherwise the first
		// image gallery with default ID "1"; then the first Flickr gallery with default ID "1";
		// then the first image gallery; then the first Flickr gallery. For example, types [flickr,
		// image, image] with no defaults give pos 1.
		if (statusCode == HttpURLConnection.HTTP_OK) {
			// A bottombar launch starts selection from scratch and drops URLs gathered earlier.
			if (calledFrom != null && calledFrom.equals("bottombar")) {
				pos = -1;
				firstImages = -1;
				firstFlickr = -1;
				highResURL.clear();
			}
			// Same test retrieveFeed used to choose the parser, so the data is read from the
			// parser that filled it.
			if (flickrFeedUrl != null && !flickrFeedUrl.equals(""))
				multimediadata = flickrParser.getFeeds();
			else
				multimediadata = multiMediaParser.getFeed().getFeeds();
			if (multimediadata.size() == 0) {
				TextView noDataTv = (TextView) findViewById(R.id.empty_text);
				noDataTv.setVisibility(View.VISIBLE);
				noDataTv.setText("No Data");
			} else {
				/**
				 * First process the global images and Flickr (*this might be
				 * redundant*) and get the current pos
				 **/
				String imagetype = getResources().getString(
						R.string.imagetype);
				String flickrtype = getResources().getString(
						R.string.flickrtype);
				if (param != null && !param.equals("")) {
					for (int i = 0; i < multimediadata.size(); i++) {

						if (multimediadata.get(i).getID()
								.equalsIgnoreCase(param)) {
							pos = i;
							break;
						}
					}
				}

				if (pos == USE_DEFAULT_PICS) {
					for (int i = 0; i < multimediadata.size(); i++) {
						String defaultID = multimediadata.get(i).getDefaultID();
						if (multimediadata.get(i).getType()
								.equalsIgnoreCase(imagetype)) {
							// The first gallery of this type is recorded even if a later default
							// ends the loop, so the fallbacks below have an index to use.
							if (firstImages == USE_DEFAULT_PICS) {
								firstImages = i;
							}
							if (defaultID.equalsIgnoreCase("1")) {
								pos = i;
								break;
							}
						}
					}

					if (pos == USE_DEFAULT_PICS) {
						for (int i = 0; i < multimediadata.size(); i++) {
							String defaultID = multimediadata.get(i)
									.getDefaultID();
							if (multimediadata.get(i).getType()
									.equalsIgnoreCase(flickrtype)) {
								if (firstFlickr == USE_DEFAULT_PICS) {
									firstFlickr = i;
								}
								if (defaultID.equalsIgnoreCase("1")) {
									pos = i;
									break;
								}
							}
						}

					}
					/**
					 * If in any case there are no default pictures then use the
					 * first pic.
					 **/
					if (pos == USE_DEFAULT_PICS) {
						pos = firstImages;
					}

					if (pos == USE_DEFAULT_PICS) {
						pos = firstFlickr;
					}

					// finish() does not return from this method; pos is still -1, so the grid
					// setup below is skipped.
					if (pos == USE_DEFAULT_PICS) {
						Toast.makeText(this, "No Images to display",
								Toast.LENGTH_LONG).show();
						finish();
					}
				}

				if (pos != USE_DEFAULT_PICS) {
					// getting the feed type whether images or flickr.
					fetchFrom = multimediadata.get(pos).getType();
					// URLs are copied in image order, so highResURL.get(position) in the click
					// handler matches the tapped cell.
					for (int i = 0; i < multimediadata.get(pos).getImages()
							.size(); i++) {
						highResURL.add(multimediadata.get(pos).getImages()
								.get(i).getHighResURL());
					}

					setListView();
				}
			}
		} else {
			progressBar.setVisibility(View.GONE);
			// DIALOG_NO_DATA is defined outside this class and delegated to the base
			// onCreateDialog; its OK button leads to onNoDataDialogOKClicked.
			showDialog(DIALOG_NO_DATA);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// The loading dialog has a horizontal progress bar and can be cancelled with back but not
		// by touching outside it. Unknown ids return null.
		switch (id) {

		case DIALOG_LOADING_MESSAGE:
			dialog = new ProgressDialog(this);
			dialog.setMessage("Loading please wait...");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		case DIALOG_NO_DATA:
			return super.onCreateDialog(id);
		}
		return null;
	}

	@Override
	protected void onNoDataDialogOKClicked() {
		// A retry always uses the multimedia feed and ignores moduleID and any Flickr URL. Param
		// "12" gives the feed name "Multimedia_12" with an id=12 URL.
		multiMediaParser = new MultimediaFeedParser();
		flickrFeedUrl = null;
		if (param != null) {
			ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair pair = new BasicNameValuePair("id", param);
			list.add(pair);
			downloadTask = new DownloadOrRetrieveTask(ImageGrid.this,
					"Multimedia_" + param, null, Utils.buildFeedUrl(
							getApplicationContext(), R.string.multimediaFeed,
							list), multiMediaParser, false,
					ImageGrid.this);
		} else {
			downloadTask = new DownloadOrRetrieveTask(ImageGrid.this,
					"Multimedia", getResources().getString(
							R.string.multimediaFeed), Utils.buildFeedUrl(
							getApplicationContext(), R.string.multimediaFeed),
					multiMediaParser, false, ImageGrid.this);
		}
		downloadTask.execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only replaces the stored intent, so later getIntent calls see the new extras; no reload
		// starts here.
		setIntent(intent);
	}

	public class ImageAdapter extends BaseAdapter {

		private Activity context;
		private boolean isFlickr;

		/**
		 * isFlickr is decided once, when the adapter is built, from the activity's fetchFrom.
		 */
		public ImageAdapter(Context context) {
			this.context = (Activity) context;
			if (null != fetchFrom
					&& fetchFrom.equalsIgnoreCase(getResources().getString(
							R.string.flickrtype))) {
				isFlickr = true;
			} else {
				isFlickr = false;
			}

		}

		@Override
		public int getCount() {

			// One cell for each image of the gallery at pos; pos must not be -1 when the grid asks
			// for the count.
			return multimediadata.get(pos).getImages().size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView picturesView = null;

			// A new cell is a square ImageView using 5dp gaps, for example (1080 - 60) / 3 =
			// 340px; a recycled cell is reused and only gets a new image.
			if (convertView == null) {

				picturesView = new ImageView(context);
				picturesView.setId(R.id.imagegrid_row_image);
				int itemWidth = (width - Utils
						.dipConverter(context, 5) * 4) / 3;
				picturesView.setLayoutParams(new AbsListView.LayoutParams(
						itemWidth, itemWidth));
				picturesView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				picturesView = (ImageView) convertView;
			}

			// The grid loads the low-resolution URL, and the slide screen gets the high-resolution
			// list.
			String imgUrl = multimediadata.get(pos).getImages().get(position)
					.getLowResURL();

			Glide.with(context).load(imgUrl).centerCrop()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(picturesView);

			// context must be a BaseActivity; the view returned by its getCustomRow is used as the
			// grid cell.
			return ((BaseActivity) context).getCustomRow(context, picturesView);
		}
	}

	/**
	 * A square 100dp box with a fixed aspect ratio; at density 2.0 it is 200 by 200 pixels.
	 */
	private Utils.ImageConfig flickr = new Utils.ImageConfig() {

		@Override
		public int getWidth() {

			return (int) (100 * ApplicationController.density);
		}

		@Override
		public int getHeight() {

			return (int) (100 * ApplicationController.density);
		}

		@Override
		public boolean isFixAspect() {

			return true;
		}
	};

	/**
	 * A 100 by 130dp box without a fixed aspect ratio; at density 2.0 it is 200 by 260 pixels.
	 */
	private Utils.ImageConfig normalSize = new Utils.ImageConfig() {

		@Override
		public int getWidth() {

			return (int) (100 * ApplicationController.density);
		}

		@Override
		public int getHeight() {

			return (int) (130 * ApplicationController.density);
		}

		@Override
		public boolean isFixAspect() {

			return false;
		}
	};

}
