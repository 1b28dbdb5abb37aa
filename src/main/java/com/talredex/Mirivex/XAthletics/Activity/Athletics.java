/*
 * Shows the athletic categories of a feed in a list and opens a screen for the chosen sport. Each
 * resume calls retreiveFeed, which builds the feed URL from mid, smid and, when one is set, the
 * campus id. It then downloads into categoryFeedParser, or reuses categories already parsed.
 * onFeedRetrevied then calls setList, which copies the category names into list. The position of a
 * list row therefore also indexes the parser's categories in onListItemClick. The forward button
 * opens AthleticsCampusChooser. Its result drops the parser and reloads the feed for the new
 * campus.
 */
package com.talredex.Mirivex.XAthletics.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XAthletics.Model.Category;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.SportsImageGrid;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.SportsNews;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.SportsRoster;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.SportsSchedule;
import com.talredex.Mirivex.XAthletics.Parser.CategoryFeedParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class Athletics extends BaseRetrieveListActivity {

	/**
	 * Category names in the same order as categoryFeedParser.getCategories(), so one position
	 * works in both lists.
	 */
	private final ArrayList<String> list = new ArrayList<String>();

	public static final String TAG = "Athletics";

	/**
	 * Null until the first retrieval, and set to null again after a campus change so the next
	 * retrieval downloads instead of reusing.
	 */
	private CategoryFeedParser categoryFeedParser;

	private boolean isAthleticsLandingEnabled = false;
	private boolean showSchedule = false;
	private boolean showHeadlines = false;

	static boolean finish_flag;

	private int mid;
	private int smid;
	private String selectedCampusID;

	/**
	 * Request code for the campus chooser. The chooser also returns this same value as its result
	 * code when a campus is picked.
	 */
	private static final int REQUEST_ATHLETICS_CHOOSER = 1001;

	private ArrayList<SubModuleData.SubModule> subModuleItems;
	/**
	 * Set just before the reload that follows a campus pick. onActivityResult runs before
	 * onResume, so the flag keeps onResume from starting a second retrieval, and onFeedRetrevied
	 * clears it.
	 */
	private boolean isFromChooser = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title comes from the "Title" extra, or the default athletics heading when the extra
		// is absent.
		final String incomingTitle = getIntent().getStringExtra("Title");
		showSchedule = this.getResources().getBoolean(R.bool.showSchedule);

		if (incomingTitle != null)
			setText(incomingTitle);
		else
			setText(getResources().getString(R.string.athleticsheading));

		// Top-navigation tabs from the caller, which may be null. Whether this is null decides
		// which family of screens onListItemClick opens.
		subModuleItems = getIntent().getParcelableArrayListExtra("topNavModules");
		// When the landing flag is true, setList never shows the Campuses button.
		isAthleticsLandingEnabled = getIntent().getExtras().getBoolean("athleticslanding");
		selectedCampusID = getIntent().getExtras().getString("athleticsCampusID");
		// Both ids fall back to -1 and are still sent as "-1" in the feed parameters.
		mid = getIntent().getIntExtra("ModuleID", -1);
		smid = getIntent().getIntExtra("SubModuleID", -1);
		isFromChooser = false;
	}

	@Override
	protected void setList() {
		categoryFeedParser.isScheduleDisabled();
		categoryFeedParser.isNewsDisabled();
		showSchedule = this.getResources().getBoolean(R.bool.showSchedule);
		list.clear();
		// Rebuilds list from the category names in feed order, clearing it first so repeated calls
		// do not duplicate rows.
		for (int i = 0; i < categoryFeedParser.getCategories().size(); i++)
			list.add(categoryFeedParser.getCategories().get(i).getName());
		Athletics.this.listView.setAdapter(new CustomAdapter(this,
				R.layout.common_normal_row, list));
		listView.setVisibility(View.VISIBLE);

		// The Campuses forward button appears only when the feed lists more than one campus and
		// the landing flag is off.
		if (categoryFeedParser.getCampuses() != null
				&& categoryFeedParser.getCampuses().size() > 1 && !isAthleticsLandingEnabled) {
			forwardTextView.setText("Campuses");
			forwardTextView.setVisibility(View.VISIBLE);
			forwardButton.setVisibility(View.VISIBLE);
		}

		setListPositon();

	}

	/**
	 * Row adapter for category names. It inflates the row only when no recycled view is given,
	 * sets the trimmed name, and shows what getCustomRow returns for that view.
	 */
	class CustomAdapter extends ArrayAdapter<String> {

		int resourceID;

		public CustomAdapter(Context context, int textViewResourceId,
				List<String> objects) {

			super(context, textViewResourceId, objects);
			resourceID = textViewResourceId;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(resourceID, null);
			}

			final TextView tv = (TextView) v
					.findViewById(R.id.common_normalrow_Entry);

			tv.setText(getItem(position).trim());

			return Athletics.this.context.getCustomRow(Athletics.this.context, v);
		}
	}

	// Reload list once selection is made
	@Override
	protected void onResume() {
		super.onResume();

		if (!isFromChooser)
			retreiveFeed();
	}

	@Override
	protected void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		String feedURL = null;
		// A campus id counts as absent when it is null, "none" or empty. For id "12", mid 5 and
		// smid 7 the parameters are CampusId=12, mid=5, smid=7, and without a campus only mid and
		// smid are sent.
		if (selectedCampusID != null && !selectedCampusID.equals("none")
				&& !selectedCampusID.isEmpty()) {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("CampusId", selectedCampusID));
			params.add(new BasicNameValuePair("mid", mid + ""));
			params.add(new BasicNameValuePair("smid", smid + ""));
			feedURL = Utils.buildFeedUrl(this, R.string.athleticsCategoryFeed,
					params);
		} else {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("mid", mid + ""));
			params.add(new BasicNameValuePair("smid", smid + ""));
			feedURL = Utils.buildFeedUrl(this, R.string.athleticsCategoryFeed,
					params);
		}
		// Downloads only when no categories are held yet. The cache key joins "Athletics_" with
		// the campus id. Otherwise it calls onFeedRetrevied(200) directly and rebuilds the list
		// with no network call.
		if (categoryFeedParser == null
				|| categoryFeedParser.getCategories().size() == 0) {
			categoryFeedParser = new CategoryFeedParser();
			downloadTask = new DownloadOrRetrieveTask(this,
					"Athletics_" + selectedCampusID, null, feedURL, categoryFeedParser,
					false, this);
			downloadTask.execute();
		} else {
			onFeedRetrevied(200);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		Log.e("ATHLETICS", list.get(position).trim());
		Log.e("ATHLETICS", Integer.toString(position));

		final Intent intent = new Intent();
		intent.putExtra("GameName", list.get(position).trim());

		// Replaces subModuleItems with tabs for this category whenever it has any feature enabled.
		// A category with a feature therefore always takes the tab-based branch below.
		addSubmoduleItems(categoryFeedParser.getCategories().get(position));

		// A row named like the sports heading opens SportsHeadlines and gets only GameName.
		if (list.get(position).trim()
				.equalsIgnoreCase(getResources().getString(R.string.sportsheading))) {
			intent.setClass(this, SportsHeadlines.class);
		} else {
			int corrected = position;
			// When showHeadlines is true, category lookups use one less than the list position.
			// The name and the tabs above still use the raw position.
			if (showHeadlines) {
				corrected = position - 1;
				intent.putExtra("SportID", categoryFeedParser.getCategories().get(corrected).getSportID());
			}
			else
				intent.putExtra("SportID", categoryFeedParser.getCategories().get(position).getSportID());

			if(subModuleItems != null) {
				// Updates the enabled flags of the existing tabs in place for this category.
				filterSubModuleItems(subModuleItems, categoryFeedParser.getCategories().get(corrected));
			}

			intent.putParcelableArrayListExtra("topNavModules", subModuleItems);

			// The schedule extra is sent when the feed has not disabled schedules or the
			// showSchedule resource forces them. Its value is true if the category has a schedule
			// or showSchedule is set.
			if (!categoryFeedParser.isScheduleDisabled() || showSchedule) {
				// If Schedule is not disabled or we have to show it then we
				// must send whether schedule is enabled
				intent.putExtra(
						"AthleticsScheduleEnabled",
						(categoryFeedParser.getCategories().get(corrected).isScheduleEnabled()  || showSchedule));
			}

			if (!categoryFeedParser.isNewsDisabled()) {
				intent.putExtra("AthleticsNewsEnabled",
						categoryFeedParser.getCategories().get(corrected).isNewsEnabled());
			}
			// With no tabs the choice is binary: a category with news opens AthleticsNews and any
			// other opens ScheduleEvent.
			if(subModuleItems == null){
				if (!categoryFeedParser.getCategories().get(corrected).isNewsEnabled())
				{
					intent.setClass(this,  ScheduleEvent.class);
				}
				else
					intent.setClass(this, AthleticsNews.class);
			}
			else
			{
				// With tabs, the first matching feature opens: schedule when there is no news,
				// then roster, then photos. For example, news false, schedule false, roster false
				// and photos true gives SportsImageGrid, and anything with news falls through to
				// SportsNews.
				if((categoryFeedParser.getCategories().get(corrected).isNewsEnabled() == false) && (categoryFeedParser.getCategories().get(corrected).isScheduleEnabled() || showSchedule))
				{
					intent.setClass(this, SportsSchedule.class);
				}
				else if((categoryFeedParser.getCategories().get(corrected).isNewsEnabled() == false) && (categoryFeedParser.getCategories().get(corrected).isScheduleEnabled() == false) && (categoryFeedParser.getCategories().get(corrected).isRosterEnabled()))
				{
					intent.setClass(this, SportsRoster.class);
				}
				else if((categoryFeedParser.getCategories().get(corrected).isNewsEnabled() == false) && (categoryFeedParser.getCategories().get(corrected).isScheduleEnabled() == false) && (categoryFeedParser.getCategories().get(corrected).isRosterEnabled() == false) && (categoryFeedParser.getCategories().get(corrected).isImageGridEnabled()))
				{
					intent.setClass(this, SportsImageGrid.class);
				}
				else
				{
				intent.setClass(this, SportsNews.class);
				}
			}
		}

		// Request code 0 is ignored by onActivityResult. The tracker event uses the title and row
		// name with spaces replaced by underscores.
		startActivityForResult(intent, 0);
		ApplicationController.sendTrackerEvent("Selected " + list.get(position).trim(), this.getActivityTitle().toString().replace(" ", "_"), list.get(position).trim().replace(" ", "_"), 0);
	}

	/**
	 * Sets each tab's enabled flag by its code identifier and leaves unknown identifiers
	 * untouched. The schedule tab is also enabled by the showSchedule resource.
	 */
	private void filterSubModuleItems(ArrayList<SubModuleData.SubModule> subModules, Category category) {
		for (SubModuleData.SubModule subModule : subModules) {
			switch (subModule.getCodeIdentifier()) {
				case "athletics_news":
					subModule.setEnabled(category.isNewsEnabled());
					break;
				case "athletics_roster":
					subModule.setEnabled(category.isRosterEnabled());
					break;
				case "athletics_schedule":
					subModule.setEnabled(category.isScheduleEnabled() || showSchedule);
					break;
				case "athletics_photos":
					subModule.setEnabled(category.isImageGridEnabled());
					break;
			}
		}

	}

	/**
	 * Builds one tab per enabled feature in the order news, schedule, roster, photos. Every tab
	 * uses id 2001, group "topnav" and feed type "InCode". Here the schedule tab depends only on
	 * the category flag, not on showSchedule.
	 */
	private void addSubmoduleItems(Category category) {

		ArrayList<SubModuleData.SubModule> subModuleArrayList = new ArrayList<>();

		if (category.isNewsEnabled()) {
			SubModuleData.SubModule subModuleNews = new SubModuleData.SubModule();
			subModuleNews.setCodeIdentifier("athletics_news");

			subModuleNews.setSubModuleID(2001);
			subModuleNews.setCodeSegmentID(2001);
			subModuleNews.setGroup("topnav");
			subModuleNews.setTitle("News");
			subModuleNews.setEnabled(true);
			subModuleNews.setFeedType("InCode");

			subModuleArrayList.add(subModuleNews);
		}

		if (category.isScheduleEnabled()) {
			SubModuleData.SubModule subModuleSchedule = new SubModuleData.SubModule();
			subModuleSchedule.setCodeIdentifier("athletics_schedule");

			subModuleSchedule.setSubModuleID(2001);
			subModuleSchedule.setCodeSegmentID(2001);
			subModuleSchedule.setGroup("topnav");
			subModuleSchedule.setTitle("Schedule");
			subModuleSchedule.setEnabled(true);
			subModuleSchedule.setFeedType("InCode");

			subModuleArrayList.add(subModuleSchedule);
		}

		if (category.isRosterEnabled()) {
			SubModuleData.SubModule subModuleRoster = new SubModuleData.SubModule();
			subModuleRoster.setCodeIdentifier("athletics_roster");

			subModuleRoster.setSubModuleID(2001);
			subModuleRoster.setCodeSegmentID(2001);
			subModuleRoster.setGroup("topnav");
			subModuleRoster.setTitle("Roster");
			subModuleRoster.setEnabled(true);
			subModuleRoster.setFeedType("InCode");

			subModuleArrayList.add(subModuleRoster);
		}

		if (category.isImageGridEnabled()) {
			SubModuleData.SubModule subModuleImage = new SubModuleData.SubModule();
			subModuleImage.setCodeIdentifier("athletics_photos");

			subModuleImage.setSubModuleID(2001);
			subModuleImage.setCodeSegmentID(2001);
			subModuleImage.setGroup("topnav");
			subModuleImage.setTitle("Photos");
			subModuleImage.setEnabled(true);
			subModuleImage.setFeedType("InCode");

			subModuleArrayList.add(subModuleImage);
		}

		// subModuleItems is replaced only when at least one tab was built. Otherwise it keeps the
		// list from the intent or from an earlier click.
		if(!subModuleArrayList.isEmpty()) {
			subModuleItems = new ArrayList<>();
			subModuleItems.addAll(subModuleArrayList);
		}

	}

	@Override
	public void onFeedRetrevied(int statusCode) {

		isFromChooser = false;

		// Status 200 with categories fills the list, and 200 with none shows a "No Items Found"
		// toast. Any other status shows the network dialog.
		if (statusCode == HttpURLConnection.HTTP_OK) {
			if (categoryFeedParser.getCategories().size() != 0) {
				setList();
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(this, "No Items Found", Toast.LENGTH_SHORT)
				.show();
			}
		} else {
			progressBar.setVisibility(View.GONE);
			showDialog(DIALOG_NETWORK);
		}

	}

	@Override
	protected void onForwardButtonPressed(View view) {
		// Hands the parser's campus list to the chooser and waits for its result under
		// REQUEST_ATHLETICS_CHOOSER.
		final Intent intent = new Intent(this, AthleticsCampusChooser.class);
		intent.putParcelableArrayListExtra("campuses",
				categoryFeedParser.getCampuses());
		startActivityForResult(intent, REQUEST_ATHLETICS_CHOOSER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_ATHLETICS_CHOOSER) {
			// The chooser answers with its request code and leaves the campus in the preferences.
			if (resultCode == REQUEST_ATHLETICS_CHOOSER) {
				// The chooser writes the campus id to the "u360prefs" preferences, so it is read
				// from there, falling back to the current id.
				selectedCampusID = getSharedPreferences("u360prefs", MODE_PRIVATE).getString("athleticsCampusID", selectedCampusID);
				listView.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				// Dropping the parser makes retreiveFeed download the new campus's feed instead of
				// reusing old categories.
				categoryFeedParser = null;
				isFromChooser = true;
				retreiveFeed();
			}
		}
	}
}
