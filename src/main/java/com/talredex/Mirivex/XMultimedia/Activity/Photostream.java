/*
 * Shows a three-column thumbnail grid from a photo stream feed, optionally narrowed to one
 * category chosen by intent extras. onCreate and onNewIntent read categoryType and categoryId and
 * call setMode; onResume sets the title and calls retreiveFeed, which downloads only while
 * photostreamData is null. onFeedRetrevied stores the parsed data and calls setGridView, which
 * picks categoryFeed, fills highResUrls (plus captions and links for Instagram) and binds
 * ImageAdapter. The adapter and the item click handler read the categoryFeed and photostreamData
 * fields that setGridView sets, and a tap opens a slide screen with the full URL list and the
 * tapped position.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XMultimedia.Model.PhotoStream;
import com.talredex.Mirivex.XMultimedia.Parser.PhotoStreamParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class Photostream extends BaseFrameActivity implements OnFeedRetreivedListener {

	private int callingFromModule;
	private String title, calledFrom;
	private PhotoStream.Feed categoryFeed;
	/**
	 * From the intent extras; a null categoryType means the whole stream is shown and enables the
	 * categories button.
	 */
	private String categoryId, categoryType = null;
	private PhotoStream photostreamData;
	/**
	 * Raw display width in pixels, the basis for grid column and cell sizes.
	 */
	private int width;
	private GridView gridView;
	private ImageAdapter imageadapter;

	private DownloadOrRetrieveTask downloadTask;
	private PhotoStreamParser photostreamparser;

	/**
	 * isFlickr and isPhotoGrid come from setMode, while isInstagram is reset and set in each
	 * setGridView call.
	 */
	private boolean isFlickr, isInstagram, isPhotoGrid;

	/**
	 * Index-aligned with grid positions and rebuilt on each setGridView call, so a tapped position
	 * selects the matching full-size URL.
	 */
	private final ArrayList<String> highResUrls = new ArrayList<String>();

	/**
	 * Filled only for Instagram, in the same order as highResUrls.
	 */
	private final ArrayList<String> instagramCaptions = new ArrayList<String>();
	private final ArrayList<String> instagramLinks = new ArrayList<String>();
	
	private final Utils.ImageConfig normalSize = new Utils.ImageConfig() {
		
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
			return false;
		}
	};
	
	private final Utils.ImageConfig flickr = new Utils.ImageConfig() {
		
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
	 * Opens the categories screen and finishes this one, so Back does not return to this grid.
	 */
	private final View.OnClickListener categoriesListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(Photostream.this, PhotostreamCategories.class);
			intent.putExtra("Title", getResources().getString(R.string.categories));
			startActivity(intent);
			Photostream.this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.xmultimedia_imagegrid_main);

		callingFromModule = getIntent()
				.getIntExtra("ModuleID", 10);

		width = this.getWindowManager().getDefaultDisplay().getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		categoryType = getIntent().getStringExtra("categoryType");
		categoryId = getIntent().getStringExtra("categoryId");
		setMode();
		gridView = (GridView) findViewById(R.id.xmultimedia_imagegrid_gridview);
		setFocusFlowToBB(gridView, R.id.xmultimedia_imagegrid_gridview);

		title = getIntent().getStringExtra("Title");
		if (title == null) {
			title = getResources().getString(R.string.photostream);
		}
		setActivityTitle(title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on resume because onNewIntent may have replaced the intent.
		title = getIntent().getStringExtra("Title");
		if (title == null) {
			title = getResources().getString(R.string.photostream);
		}
		setActivityTitle(title);
		calledFrom = getIntent().getStringExtra("calledfrom");
		if (calledFrom != null && calledFrom.equals("bottombar")) {
			if(title!=null){
				setActivityTitle(title);
			}else{
			setActivityTitle(R.string.images);
			}
		}
		retreiveFeed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dropped on pause, so the next setGridView builds a fresh adapter.
		imageadapter = null;

	}

	private void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);

		// Null means nothing has been parsed in this instance yet. Once set, resumes reuse it, and
		// an empty feed only hides the progress bar.
		if (photostreamData == null) {

			final ArrayList params = new ArrayList<>();
			params.add(new BasicNameValuePair("mid", ""
					+ callingFromModule));

			String urlStr = Utils.buildFeedUrl(getApplicationContext(),R.string.photostreamfeed,params);

			photostreamparser = new PhotoStreamParser();
			// Cache key is "photostream_<mid>", e.g. "photostream_10" for the default module.
			downloadTask = new DownloadOrRetrieveTask(this,
					"photostream_" + callingFromModule, null,
					urlStr, photostreamparser,false,this);

			downloadTask.execute();
		}

		else if (!photostreamData.getFeeds().isEmpty()) {
			setGridView();
		} else {
			progressBar.setVisibility(View.GONE);
		}

	}

	@Override
	public void onFeedRetrevied(int result) {
		if (result == HttpURLConnection.HTTP_OK) {
			photostreamData = photostreamparser.getData();

			if (!photostreamData.getFeeds().isEmpty()) {
				setGridView();
			} else {
				// A successful but empty feed shows "No Data" in place of the grid.
				TextView tv = (TextView) findViewById(R.id.empty_text);
				tv.setVisibility(View.VISIBLE);
				tv.setText("No Data");
			}
		} else {
			// Any non-200 result shows the network dialog; the progress bar is hidden after either
			// outcome.
			showDialog(DIALOG_NETWORK);
		}

		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets onResume, which follows, read its title and extras; the grid
		// is rebuilt there with the new mode from the existing data.
		setIntent(intent);

		categoryType = getIntent().getStringExtra("categoryType");
		categoryId = getIntent().getStringExtra("categoryId");
		setMode();

	}

	/**
	 * Mode comes from categoryType: the flickr type, or the image type with no categoryId. It is
	 * computed again for each new intent.
	 */
	private void setMode() {
		isFlickr = categoryType != null && categoryType.equalsIgnoreCase(getResources().getString(R.string.flickrtype));
		isPhotoGrid = !isFlickr && categoryType != null && categoryId == null && categoryType.equalsIgnoreCase(getResources().getString(R.string.imagetype));
	}

	private void setGridView() {

		// Cleared first so that repeated calls from each resume do not append duplicates.
		highResUrls.clear();
		instagramCaptions.clear();
		instagramLinks.clear();
		isInstagram = false;
		// The categories button appears only when no type was requested and the stream holds more
		// than one feed.
		if (photostreamData.getFeeds().size() > 1 && categoryType==null) {
			forwardButton.setVisibility(View.VISIBLE);
			forwardTextView.setText(R.string.categories);
			forwardTextView.setVisibility(View.VISIBLE);
			forwardTextView.setOnClickListener(categoriesListener);
		}

		if (categoryType == null) {
			categoryFeed = null;
			for (final PhotoStream.Image image : photostreamData.getImages()) {
				highResUrls.add(image.getHighResURL());
			}
		} else {

			// Lookup order: an explicit categoryId wins, then the image feed, then the Flickr
			// feed, then a match by name and finally by type.
			if (categoryId != null)
				categoryFeed = photostreamData.getFeedById(categoryId);
			else if (isPhotoGrid)
				categoryFeed = photostreamData.getImageFeed();
			else if (isFlickr)
				categoryFeed = photostreamData.getFlickrFeed();
			else if (categoryType.equalsIgnoreCase("instagram")
					&& categoryId != null) {
				categoryFeed = photostreamData.getFeedById(categoryId);
			} else {
				categoryFeed = photostreamData.getFeedByName(categoryType);
				if (categoryFeed == null)
					categoryFeed = photostreamData.getFeedByType(categoryType);
			}
			// With no matching feed, categoryFeed stays null, so both highResUrls and the adapter
			// fall back to all images and stay aligned.
			if (categoryFeed != null) {
				for (final PhotoStream.Image image : categoryFeed.getImages())
					highResUrls.add(image.getHighResURL());

				if (categoryType.equalsIgnoreCase("instagram")) {
					isInstagram = true;
					for (final PhotoStream.Image image : categoryFeed.getImages()) {
						// Captions are HTML, converted to plain text before being passed on.
						instagramCaptions.add(String.valueOf(Html.fromHtml(image.getCaption())));
						instagramLinks.add(image.getImageLink());
					}
				}
			} else {
				for (final PhotoStream.Image image : photostreamData.getImages())
					highResUrls.add(image.getHighResURL());
			}
		}

		// If dipConverter gives 30 px on a 1080 px screen, the column width is (1080 - 120) / 3 =
		// 320 px.
		final int additionalWidth = Utils.dipConverter(context, 10);
		final int columnWidth = (width - additionalWidth * 4) / 3;

		gridView.setColumnWidth(columnWidth);
		progressBar.setVisibility(View.GONE);
		// Kept across calls unless onPause cleared it.
		if (imageadapter == null) {
			imageadapter = new ImageAdapter(context);
		}
		gridView.setAdapter(imageadapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int pos,
					long id) {
				
				// Instagram uses InstagramSlide; otherwise ApplicationController.getCustomClasses
				// chooses the class for "slide", given Slide.class.
				final Class slideClass = isInstagram?InstagramSlide.class:((ApplicationController)getApplication()).getCustomClasses("slide", Slide.class);
				final Intent i = new Intent(Photostream.this, slideClass);
				i.putExtra("position", pos);
				// The whole list is passed so that the slide screen can page, and "position"
				// indexes into it.
				i.putExtra("url", highResUrls);
				i.putExtra("Title", title);

				if (isInstagram) {
					i.putStringArrayListExtra("captions", instagramCaptions);
					i.putStringArrayListExtra("links", instagramLinks);
				}
				startActivityForResult(i, 0);
			}
		});
		
		gridView.setVisibility(View.VISIBLE);
		
	}

	public class ImageAdapter extends BaseAdapter {
		private Activity context;

		public ImageAdapter(Context c) {
			this.context = (Activity) c;
		}

		@Override
		public int getCount() {
			// Uses the same source as setGridView: categoryFeed when set, otherwise all images.
			if(categoryFeed == null)
				return photostreamData.getImages().size();
			else
				return categoryFeed.getImages().size();
		}

		@Override
		public Object getItem(int position) {
			// Only the position is returned as the item; getView reads the image data itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView imageView = null;

			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setId(R.id.imagegrid_row_image);
				// With 15 px spacing on a 1080 px screen, each cell is (1080 - 60) / 3 = 340 px
				// square.
				final int spacing = Utils.dipConverter(context, 5);
				final int columnWidth = (width - (spacing * 4)) / 3;
				
				imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
				imageView.setAdjustViewBounds(true);
			} 
			else 
				imageView = (ImageView) convertView;

			// Thumbnails load the low-res URL, while taps send the high-res list.
			final String url = (categoryFeed == null) ? photostreamData.getImages().get(position).getLowResURL(): categoryFeed.getImages().get(position).getLowResURL();
			
			// Glide center-crops into the square cell and caches on disk; loading into a recycled
			// view replaces its earlier request.
			Glide.with(context).load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
			
			return imageView;
		}
	}
}
