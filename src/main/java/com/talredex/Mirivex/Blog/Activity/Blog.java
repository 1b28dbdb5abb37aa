/*
 * Shows a blog feed as a searchable list in one of three modes chosen by the launching intent: the
 * full feed, one category filtered from an already-loaded feed, or a district feed built from
 * saved schools and categories. onCreate sets the title and URL, adds the search header and calls
 * retreiveFeed. retreiveFeed starts a DownloadOrRetrieveTask, or calls onFeedRetrevied directly
 * when the static parser already holds data. onFeedRetrevied either chains a second download
 * (district categories, then posts) or calls setList to build the adapter. The static parser and
 * fromDetails are shared across instances, so category screens and returns from details reuse the
 * loaded feed.
 */
package com.talredex.Mirivex.Blog.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Blog.Adapter.BlogAdapter;
import com.talredex.Mirivex.Blog.Model.BlogCategory;
import com.talredex.Mirivex.Blog.Model.BlogItem;
import com.talredex.Mirivex.Blog.Parser.BlogCategoryFeedParser;
import com.talredex.Mirivex.Blog.Parser.BlogFeedParser;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.Common.Activity.NewsDetails;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Displays Blog Feed list
 */
public class Blog extends BaseRetrieveListActivity {

	private static final String TAG = "Blog";
	/**
	 * Static so it outlives a single instance: it is read through getCategoryList and
	 * getCategoryItems, and a new instance reuses its data instead of downloading again.
	 */
	private static BlogFeedParser parser;
	private BlogAdapter adapter;
	private int callingFromModule;
	private String strURL;
	/**
	 * Set when an item is opened and cleared when this screen shows again. While true, onDestroy
	 * keeps the parser and retreiveFeed does not rebuild the district request.
	 */
	public static boolean fromDetails;
	private RelativeLayout searchHeader;
	private EditText searchField;
	private ImageView searchButton;
	@SuppressWarnings("unused")
	private int searchBarHeight;
	private Parcelable state;
	private Parcelable listState;
	private String title;
	/**
	 * In district mode, true means the next successful callback checks blogCategoryParser for a
	 * category feed to cache; it is cleared once categories are cached or when no schools are
	 * saved.
	 */
	protected boolean loadAccounts = true;
	private boolean isFromCategory = false;
	private boolean isDistrict;
	private String category;
	/**
	 * Filled by the district category download; onFeedRetrevied checks it for a non-empty feed to
	 * decide whether the callback carried categories.
	 */
	private BlogCategoryFeedParser blogCategoryParser = new BlogCategoryFeedParser();
	private String searchString = "";
	/**
	 * Guards the one-time scroll, because the layout listener fires on every layout pass.
	 */
	private boolean isAnimated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (parser == null) {
			parser = new BlogFeedParser();
		}

		// ModuleID defaults to 30 and is sent as the "mid" parameter and appended to the names
		// given to each DownloadOrRetrieveTask.
		callingFromModule = getIntent().getIntExtra("ModuleID",
				30);
		isDistrict = getIntent().getExtras().getBoolean("isDistrict", false);
		// Activity title and feed URL passed by the launching intent
		title = getIntent().getStringExtra("Title");
		strURL = getIntent().getStringExtra("Url");

		// A "category" extra switches to category mode: the title becomes the category, and
		// setList filters the shared parser's items instead of showing all.
		if (getIntent().hasExtra("category")) {
			category = getIntent().getStringExtra("category");
			isFromCategory = true;
		}

		if (!isFromCategory) {
			if (title == null) {
				setText(R.string.blogHeading);
			} else {
				setText(title);
			}

		} else {
			setText(category);
		}
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("mid", callingFromModule + "");

		// An explicit Url extra wins; otherwise the blog feed URL is built with only the module
		// id.
		if (strURL == null || strURL.length() == 0) {
			strURL = Utils.buildFeedUrl(this, R.string.blogFeed, requestMap);
		}

		// adding Search to List
		searchHeader = (RelativeLayout) (getLayoutInflater().inflate(
				R.layout.twitter_list_header, listView, false));

		searchHeader.setBackgroundColor(ContextCompat.getColor(context,R.color.mirivex_blue));

		// keeps the header from collapsing to zero height on configuration changes
		searchHeader.setMinimumHeight((int) (45 * ApplicationController.density));

		listView.addHeaderView(searchHeader, null, false);

		searchField = (EditText) searchHeader
				.findViewById(R.id.twitter_main_searchText);

		// to get search bar size
		ViewTreeObserver vto = searchHeader.getViewTreeObserver();
		// After the first layout, scrolls down by the header's height over 1500 ms to slide the
		// search bar out of view; a header at its 45 dp minimum on density 2.0 gives a 90 px
		// scroll.
		vto.addOnGlobalLayoutListener(() -> {
			searchBarHeight = searchHeader.getHeight();

			if (!isAnimated) {
				listView.smoothScrollBy(searchBarHeight, 1500);
				isAnimated = true;
			}

		});

		searchButton = (ImageView) searchHeader
				.findViewById(R.id.twitter_main_searchicon);
		searchField.setCursorVisible(true);
		searchField.setBackgroundColor(Color.TRANSPARENT);
		// search field text change listener
		searchField.addTextChangedListener(searchTextWatcher);

		ImageView divider = (ImageView) searchHeader
				.findViewById(R.id.twittericon);
		divider.setVisibility(View.GONE);

		searchButton.setOnClickListener(searchListener);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// District screens with saved schools show a Categories button that leads to school
		// selection.
		if (ApplicationController.isDistrictApp && isDistrict) {
			if (ApplicationController.isSchoolsSaved) {
				forwardButton.setVisibility(View.VISIBLE);
				forwardTextView.setText(getResources().getString(
						R.string.categories));
				forwardTextView.setVisibility(View.VISIBLE);

			}
		}

		retreiveFeed();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing this on every return lets onDestroy drop the parser and lets the next district
		// retreiveFeed rebuild its request.
		fromDetails = false;

		// The district list stays hidden until setList shows it again; meanwhile the empty view
		// shows the feed title.
		if (ApplicationController.isDistrictApp && isDistrict) {
			listView.setVisibility(View.GONE);
			TextView txtView = (TextView) findViewById(R.id.empty);
			txtView.setText(getResources().getString(R.string.empty_text) + " "
					+ title);
			listView.setEmptyView(txtView);

		}

		// this makes sure about search text and adapter data list
		if (adapter != null && searchString.length() > 0) {

			// Re-applies a search typed before leaving, since the filter is not kept on its own
			// across the pause.
			adapter.getFilter().filter(searchString);

		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// saving the listView position for later use to come to same position
		// of list
		if (listView != null) {
			// Saved here and reapplied by setListPositon at the end of setList, so the scroll
			// position survives leaving and returning.
			listState = listView.onSaveInstanceState();
		}

	}

	@Override
	protected void setListPositon() {
		// coming to same pos of list from where we left
		if (listView != null && listState != null) {
			listView.onRestoreInstanceState(listState);
		}

	}

	// restores the saved list position after a configuration change
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listViewState");

	}

	@Override
	protected void onForwardButtonPressed(View v) {
		if (ApplicationController.isDistrictApp && isDistrict) {
			fromDetails = false;
			// Setting loadAccounts makes the next successful callback look for a category feed to
			// cache again.
			loadAccounts = true;
			Intent i = new Intent(context, BlogSchoolListActivity.class);
			i.putExtra("ModuleID", callingFromModule);
			startActivityForResult(i, 0);

		} else {
			Intent intent = new Intent(context, BlogCategoryList.class);
			intent.putExtra("Title", "Blog Categories");
			startActivityForResult(intent, 0);
		}

	}

	/**
	 * @return the categories of the current feed, or null if none is loaded
	 */
	public static ArrayList<String> getCategoryList() {
		if (parser == null)
			return null;
		return parser.getCategories();
	}

	/**
	 * @return the items of the current feed, or null if none is loaded
	 */
	public static ArrayList<BlogItem> getCategoryItems() {
		if (parser == null)
			return null;
		return parser.getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Keeps the shared parser while a details screen or a category instance uses it; otherwise
		// the next visit downloads a fresh feed.
		if (!fromDetails && !isFromCategory) {
			parser = null;
		}
	}

	/**
	 * Feed detail description row click
	 * 
	 * @param position
	 *            The Position of feed row clicked.
	 * 
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		fromDetails = true;
		// Header rows count in the ListView but not in the adapter, so the difference is
		// subtracted: with one search header and 10 items, count is 11, len is 1, and a click at
		// position 3 selects adapter item 2.
		int len = l.getCount() - adapter.getCount();
		position = position - len;

		Log.d(this.getClass().getSimpleName(),
				" onListItemClick position:" + position);
		BlogItem item = adapter.getItem(position);

		// Saved for setList to restore when the list is rebuilt after returning.
		state = l.onSaveInstanceState();
		// Items with at least 5 characters of description or content, or with no link at all, open
		// in NewsDetails; an item that has only a link opens it in URLWebView.
		if ((!item.getDescription().isEmpty() && item.getDescription().length() >= 5)
				|| (!item.getContent().isEmpty() && item.getContent().length() >= 5)
				|| item.getLink().isEmpty()) {
			Intent intent = new Intent();
			intent.setClass(this, NewsDetails.class);
			intent.putExtra("Des", item.getDescription());

			intent.putExtra("Title", item.getTitle());

			intent.putExtra("PubDate", item.getPubDate());
			intent.putExtra("Link", item.getLink());
			intent.putExtra("Content", item.getContent());

			intent.putExtra("Author", item.getAuthor());

			intent.putExtra("imageThumbnailUrl", item.getImageURL());
			intent.putExtra("TitleBarName", getActivityTitle());
			intent.putExtra("Callingfrom", TAG);
			startActivityForResult(intent, 0);
		} else {
			Intent intent = new Intent(this, URLWebView.class);
			intent.putExtra("Link", item.getLink());
			intent.putExtra("Title", "Blog");
			intent.putExtra("Callingfrom", TAG);
			startActivityForResult(intent, 0);
		}
		ApplicationController.sendTrackerEvent("Selected " + item.getTitle(),
				getActivityTitle().toString());

	}

	@Override
	protected void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);

		// District mode rebuilds the request on each fresh visit but not on a return from details;
		// old posts are cleared before the new selection is requested.
		if (ApplicationController.isDistrictApp && isDistrict && !fromDetails) {

			// build the request from the saved schools and categories
			parser.getData().clear();
			List<String> schoolsList = new SchoolDataReader(context)
					.getSchoolIds();
			Map<String, String> requestMap = new HashMap<String, String>();
			requestMap.put("mid", callingFromModule + "");

			if (schoolsList != null && !schoolsList.isEmpty()) {

				List<String> catList = SchoolDataReader.getSavedCategories(
						context, callingFromModule + "");

				// A null category list triggers the category feed download for the selected
				// schools, joined by commas (ids 4 and 7 give "4,7"); onFeedRetrevied caches the
				// result and then requests the posts.
				if (catList == null) {
					requestMap.put("schools", TextUtils.join(",", schoolsList));
					String catURL = Utils.buildFeedUrl(this,
							R.string.blogCategoryFeed, requestMap);

					// fresh category parser for each request
					blogCategoryParser = new BlogCategoryFeedParser();
					downloadTask = new DownloadOrRetrieveTask(this, TAG + "_"
							+ "Category" + "_" + callingFromModule, null,
							catURL, blogCategoryParser, false, this);
					downloadTask.execute();

				} else if (catList.isEmpty()) {

					// An empty but non-null list shows the empty message and makes no request.
					progressBar.setVisibility(View.GONE);
					TextView txtView = (TextView) findViewById(R.id.empty);
					txtView.setText(getResources().getString(
							R.string.empty_text)
							+ " " + title);
					listView.setEmptyView(txtView);

				} else {

					// Saved categories are joined into one comma-separated categoryId parameter.
					requestMap.put("categoryId",
							TextUtils.join(",", catList));
					strURL = Utils.buildFeedUrl(this, R.string.blogFeed,
							requestMap);

					downloadTask = new DownloadOrRetrieveTask(this, TAG + "_"
							+ callingFromModule, null, strURL, parser, false,
							this);
					downloadTask.execute();
				}
			} else {
				// With no saved schools, schools=0 is sent and loadAccounts is cleared, so the
				// callback handles the result as posts straight away.
				loadAccounts = false;
				requestMap.put("schools", "0");

				strURL = Utils.buildFeedUrl(this, R.string.blogFeed, requestMap);
				downloadTask = new DownloadOrRetrieveTask(this, TAG + "_"
						+ callingFromModule, null, strURL, parser, false, this);
				downloadTask.execute();
			}

		} else if (parser.getData().isEmpty()) {
			// Outside district mode, downloads only when the shared parser is empty, so a new
			// instance reuses a feed already held there.
			downloadTask = new DownloadOrRetrieveTask(this, TAG + "_"
					+ callingFromModule, null, strURL, parser, false, this);
			downloadTask.execute();
		} else {
			// Cached data takes the success path at once, as if a download had returned 200.
			onFeedRetrevied(200);
		}
	}

	@Override
	protected void setList() {

		if (ApplicationController.isAccessibilityEnabled()) {
			Utils.enableFocusToList(context, listView);
			listView.setSelector(R.drawable.selector_background);
			listView.setDrawSelectorOnTop(true);
			setFocusFlowToBB(listView, R.id.common_baseretreivelistactivity_list);
		}

		listView.setBackground(ContextCompat.getDrawable(context,R.drawable.blogbackground));
		// let the search bar scroll run again for the new adapter
		isAnimated = false;
		// The full feed shows a Categories button only when it has more than one category.
		if (!isFromCategory && !isDistrict) {
			if (parser.getCategories().size() > 1) {
				forwardButton.setVisibility(View.VISIBLE);
				forwardTextView.setText("Categories");
				forwardTextView.setVisibility(View.VISIBLE);
			}

			adapter = new BlogAdapter(this, R.layout.blog_blog_normalrow,
					parser.getData());
		} else {

			// Category mode copies matching items from the shared parser into a new list,
			// comparing each item's category with equals, so the adapter works on its own list.
			ArrayList<BlogItem> items = new ArrayList<BlogItem>();
			if (!isDistrict) {
				forwardButton.setVisibility(View.GONE);
				forwardTextView.setVisibility(View.GONE);
				ArrayList<BlogItem> dataItems = getCategoryItems();
				for (BlogItem item : dataItems) {
					if (item.getCategory().equals(category)) {
						items.add(item);
					}
				}
				adapter = new BlogAdapter(this, R.layout.blog_blog_normalrow,items);
				adapter.setCategory(true);
			} else {
				// District mode copies all posts into a new list for the adapter.
				items.addAll(parser.getData());
				adapter = new BlogAdapter(this, R.layout.blog_blog_normalrow,
						items);
			}

		}

		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);

		listView.requestFocus();
		progressBar.setVisibility(View.GONE);

		// coming to left position in list for going from Details to same List
		if (state != null) {
			// Restores the position saved at the last item click; listState is applied afterwards,
			// so it takes precedence.
			listView.onRestoreInstanceState(state);
		}

		// to come back to list position, setListPositon() always call after
		// state code.
		setListPositon();
	}

	/**
	 * Called when the feed retreival operation is complete.
	 * 
	 * @param status
	 *            Indicates the status of the feed retreival operation. A value
	 *            of 200 indicates success.
	 */
	@Override
	public void onFeedRetrevied(int status) {
		if (status == HttpURLConnection.HTTP_OK) {

			if (ApplicationController.isDistrictApp && isDistrict
					&& loadAccounts) {

				// A non-empty category feed means this callback carried categories. Each category
				// is cached with its school id, then the cached ids are read back and joined into
				// a new post request, whose callback returns with loadAccounts false.
				if (blogCategoryParser != null
						&& blogCategoryParser.getFeed() != null
						&& blogCategoryParser.getFeed().size() != 0) {
					loadAccounts = false;
					List<BlogCategory> data = blogCategoryParser.getFeed();

					for (BlogCategory category : data) {

						SchoolDataReader.cacheCategoryList(context,
								callingFromModule + "", category.getSchoolid(),
								category.getId(), category.getName());
					}

					Map<String, String> requestMap = new HashMap<String, String>();

					List<String> catList = SchoolDataReader.readCategoryfromCache(
							context, callingFromModule + "", null, "0");

					if (catList != null && !catList.isEmpty()) {

						requestMap.put("categoryId",
								TextUtils.join(",", catList));
						// A new parser replaces the shared one, so posts for these categories
						// start from empty.
						parser = new BlogFeedParser();
						String catURL = Utils.buildFeedUrl(this,
								R.string.blogFeed, requestMap);

						downloadTask = new DownloadOrRetrieveTask(this, TAG
								+ "_" + callingFromModule, null, catURL, parser,
								false, this);
						downloadTask.execute();
					} else {

						// With no cached categories only the spinner is hidden, and the list is
						// left as it was.
						progressBar.setVisibility(View.GONE);

					}

				} else {

					// An empty category feed means this result is handled as the posts feed.
					if (parser.getData().size() == 0) {
						if (progressBar != null)
							progressBar.setVisibility(View.GONE);
						if (!ApplicationController.isDistrictApp
								&& !isDistrict) {
							showDialog(DIALOG_NO_DATA);
						} else {
							TextView txtView = (TextView) findViewById(R.id.empty);
							txtView.setText(getResources().getString(
									R.string.noresults));
							listView.setEmptyView(txtView);
						}
					} else {

						// With isInitialCategory the screen opens the category picker at once and
						// closes itself, unless it is a category instance or a return from
						// details.
						if (getIntent().getBooleanExtra("isInitialCategory",false) && !isFromCategory && !fromDetails) {
							onForwardButtonPressed(null);
							finish();
						} else {
							setList();

							Utils.enableFocusToList(this, listView);
							listView.requestFocus();
						}

					}
				}

			} else if (parser.getData().size() == 0) {
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
				// A plain app shows the no-data dialog, while district setups show a no-results
				// message in the empty view.
				if (!ApplicationController.isDistrictApp && !isDistrict) {
					showDialog(DIALOG_NO_DATA);
				} else {
					TextView txtView = (TextView) findViewById(R.id.empty);
					txtView.setText(getResources().getString(
							R.string.noresults));
					listView.setEmptyView(txtView);
				}

			} else {
				if (getIntent().getBooleanExtra("isInitialCategory", false)
						&& !isFromCategory && !fromDetails) {
					onForwardButtonPressed(null);
					finish();
				} else {
					setList();

					Utils.enableFocusToList(this, listView);
					listView.requestFocus();
				}
			}

		} else {

			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			// Any status other than 200 hides the spinner and shows the network error dialog.
			showDialog(DIALOG_NETWORK);
		}
	}

	// this listener looks the search text window to match with content of Data
	// items in Adapter
	private final TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			searchField.setCursorVisible(true);
			// Only non-empty text is stored and filtered; the button then turns into a close icon
			// that clears the search.
			if (s.length() > 0) {
				searchString = s.toString();
				if (adapter != null) {
					adapter.getFilter().filter(s);
				}
				searchButton.setImageResource(R.drawable.close);
			}
		}

	};

	// listener for closing search bar and restoring Adapter instance to
	// original list content
	private final View.OnClickListener searchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (adapter != null) {
				searchString = "";
				// setText("") fires the watcher with empty text, which it ignores, so the filter
				// is reset explicitly on the next line.
				searchField.setText("");
				adapter.getFilter().filter(searchString);

				searchButton.setImageResource(R.drawable.search);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
			}

		}
	};

}
