/*
 * Shows a list of multimedia entries and opens a different screen for each entry's type. onResume
 * calls retreiveFeed, which starts a DownloadOrRetrieveTask only while the parser holds no feeds,
 * and otherwise reports success at once. onFeedRetrevied then fills the list through setList or
 * shows a no-data dialog. setList binds CustomAdapter to the parser's feed list, and onListClicked
 * sends a tracker event before choosing a target screen from the entry's type string. Because the
 * parser lives as long as the activity, later resumes reuse data already parsed.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.Course.Activity.CourseList;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.Links.Activity.Links;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.SubModuleGeneric;
import com.talredex.Mirivex.Twitter.Activity.TwitterMain;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.XCampusNews.Activity.Campusnews;
import com.talredex.Mirivex.XMultimedia.Model.MultimediaFeed;
import com.talredex.Mirivex.XMultimedia.Parser.MultimediaFeedParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class Multimedia extends BaseRetrieveListActivity{

	
	private static final String TAG = "Multimedia";

	/**
	 * Module id from the "ModuleID" extra, defaulting to 10. It is sent as the "mid" feed
	 * parameter, forms the cache key "Multimedia_<mid>" and is passed on to most child screens.
	 */
	private int callingFromModule;
	private int smid;
	 	/**
	 	 * Kept for the activity's lifetime; its non-empty feed list is what lets retreiveFeed skip
	 	 * the download on later resumes.
	 	 */
	 	private final MultimediaFeedParser parser = new MultimediaFeedParser();
	/**
	 * The same list the adapter shows, so a list position indexes straight into it in
	 * onListClicked and CustomAdapter.
	 */
	private ArrayList<MultimediaFeed.Feed> multimediadata;

	/**
	 * When true and the feed has exactly one entry, setList opens that entry directly and closes
	 * this screen.
	 */
	private boolean showSingleItem = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showSingleItem = getResources().getBoolean(R.bool.showSingleCourses);
		
		callingFromModule = getIntent().getIntExtra("ModuleID", 10);
		smid	=	getIntent().getExtras().getInt("SubModuleID");
		String title = getIntent().getStringExtra("Title");
		// A missing "Title" extra falls back to the string resource heading.
		if(title == null)
			title = getString(R.string.multimediaheading);
		setText(title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including a return from a child screen; the parser cache keeps
		// this from downloading again.
		retreiveFeed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		multimediadata = null;
	}
	
	@Override
	protected void retreiveFeed() {

		progressBar.setVisibility(View.VISIBLE);
		if (parser.getFeed().getFeeds().isEmpty()) {
			final ArrayList params = new ArrayList<>();
			// For module 10 this gives mid=10 and the cache key "Multimedia_10".
			params.add(new BasicNameValuePair("mid", "" + callingFromModule));
			downloadTask = new DownloadOrRetrieveTask(this,
					"Multimedia_" + callingFromModule, null,
					Utils.buildFeedUrl(getApplicationContext(),R.string.multimediaFeed,params), parser,
					false,this);
			downloadTask.execute();
		} else
			onFeedRetrevied(200);
	}

	@Override
	public void onFeedRetrevied(int result) {
		// Any result other than 200 hides the progress bar and shows the no-data dialog instead of
		// the list.
		if (result == HttpURLConnection.HTTP_OK)
			setList();
		else {
			progressBar.setVisibility(View.GONE);
			showDialog(DIALOG_NO_DATA);}
	}
	
	@Override
	protected void setList(){
		multimediadata = parser.getFeed().getFeeds();
		listView.setAdapter(new CustomAdapter(this, R.layout.common_normal_row, multimediadata));
		// An empty feed hides the list and only shows a toast.
		if(listView.getCount()==0)
		{
			listView.setVisibility(View.GONE);
			Toast.makeText(context, "No Data Found", Toast.LENGTH_SHORT).show();
		
		}
		else if(showSingleItem && listView.getCount()<2)
		{
			// A row view for position 0 is built with no parent only to hand to onListClicked. The
			// screen finishes first, and overridePendingTransition(0, 0) drops its exit animation,
			// so the user lands on the child screen as if it had opened directly.
			View view = listView.getAdapter().getView(0, null, null);
			this.finish();
			overridePendingTransition(0, 0);
			onListClicked(0, view);
		}
		else{
		listView.setVisibility(View.VISIBLE);
		listView.requestFocus();
	setListPositon();}	
		// The progress bar is hidden after each of the three branches.
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		onListClicked(position, v);
	}
	
	private void onListClicked(int pos, View view) {
		
		// The type string alone picks the target screen. Matching ignores case, and a type
		// matching no branch only sends the tracker event.
		String type = multimediadata.get(pos).getType();
		// With "fromBottom" set, category and label get a "BottomBar_" prefix, and spaces become
		// underscores, e.g. "Photo Gallery" becomes "BottomBar_Photo_Gallery".
		if(getIntent().getBooleanExtra("fromBottom", false)){
			ApplicationController.sendTrackerEvent("Selected BottomBar_"
					+ multimediadata.get(pos).getName(), "BottomBar_"+
					getActivityTitle().toString().replace(" ", "_"),"BottomBar_"+
					multimediadata.get(pos).getName().replace(" ", "_"),0);
		}else
		{
			ApplicationController.sendTrackerEvent("Selected " + multimediadata.get(pos).getName(), 
					getActivityTitle().toString().replace(" ", "_"), 
			multimediadata.get(pos).getName().replace(" ", "_"), 0);
		}

		if (type.equalsIgnoreCase(getResources().getString(R.string.imagetype))) {
			Intent intent = new Intent(this, ImageGrid.class);
			Log.d("Multimedia", "image started");
			intent.putExtra("pos", pos);
			intent.putExtra("calledfrom", "Multimedia");
			intent.putExtra("ModuleID", callingFromModule);
			intent.putExtra("Title", multimediadata.get(pos).getName());
			startActivityForResult(intent, 0);
		}
		else if (type.equalsIgnoreCase(getResources().getString(R.string.flickrtype))) {
			// Same target as the image type; the extra "fetchFrom"=flickr is the only difference.
			Intent intent = new Intent(this, ImageGrid.class);
			Log.d("Multimedia", "flickr started");
			intent.putExtra("pos", pos);
			intent.putExtra("calledfrom", "Multimedia");
			intent.putExtra("ModuleID", callingFromModule);
			intent.putExtra("fetchFrom", "flickr");
			intent.putExtra("Title", multimediadata.get(pos).getName());
			startActivityForResult(intent, 0);
		}
		else if (type.equalsIgnoreCase("Media")) {
			// Media and News entries hand their parcelable lists to the target, so it receives the
			// items with the intent.
			Intent intent = new Intent(this, ItemDisplayer.class);
			intent.putExtra("Title", multimediadata.get(pos).getName());
			intent.putExtra("ModuleID", callingFromModule);
			intent.putParcelableArrayListExtra("medias", multimediadata.get(pos).getMedias());
			startActivityForResult(intent, 0);
		}
		else if (type.equalsIgnoreCase("News")) {
			Intent intent = new Intent(this, Campusnews.class);
			intent.putExtra("Title", multimediadata.get(pos).getName());
			intent.putExtra("ModuleID", callingFromModule);
			intent.putParcelableArrayListExtra("news", multimediadata.get(pos).getNews());
			startActivityForResult(intent, 0);
		}
		else if (type.equalsIgnoreCase(getResources().getString(R.string.utube))) {
			String url = multimediadata.get(pos).getURL();
			Intent intent = new Intent(this, VideoList.class);
			intent.putExtra("url", url);
			intent.putExtra("position", pos);
			intent.putExtra("Title", multimediadata.get(pos).getName());
			intent.putExtra("calledfrom", "Multimedia");
			intent.putExtra("ModuleID", callingFromModule);
			startActivityForResult(intent, 0);
		}
		else if (type.equalsIgnoreCase(getResources().getString(R.string.vimeo)))
		{
			String url = multimediadata.get(pos).getURL();
			Intent intent = new Intent(this, VimeoList.class);
			intent.putExtra("url", url);
			intent.putExtra("calledfrom", "Multimedia");
			intent.putExtra("ModuleID", callingFromModule);
			intent.putExtra("Title", multimediadata.get(pos).getName());
			startActivityForResult(intent, 0);
		}
		else if (type.equalsIgnoreCase(getResources().getString(R.string.instagram))||type.equalsIgnoreCase(getResources().getString(R.string.smugmug)))
		{
			Intent intent = new Intent(this, Photostream.class);
			intent.putExtra("categoryId",multimediadata.get(pos).getID());
			intent.putExtra("categoryType", type);
			intent.putExtra("ModuleID", callingFromModule);
			intent.putExtra("Title", multimediadata.get(pos).getName());
			intent.putExtra("calledfrom", "Multimedia");
			startActivityForResult(intent, 0);
		}
		else if (type.equalsIgnoreCase(getResources().getString(R.string.facebook)))
		{			
			String url = multimediadata.get(pos).getURL();
			Intent intent = new Intent(this, URLWebView.class);
			intent.putExtra("url", url);
			intent.putExtra("calledfrom", "Multimedia");
			intent.putExtra("Title", multimediadata.get(pos).getName());
			startActivityForResult(intent, 0);
		}
		else if (type.equalsIgnoreCase(getResources().getString(R.string.twitter)))
		{			
			String url = multimediadata.get(pos).getURL();
			Intent intent = new Intent(this, TwitterMain.class);
			intent.putExtra("calledfrom", "Multimedia");
			intent.putExtra("Title", multimediadata.get(pos).getName());
			intent.putExtra("Url", url);
			startActivityForResult(intent, 0);
		} else if (type.equalsIgnoreCase("References")) {
			Intent intent = new Intent(this, CourseList.class);
			intent.putExtra("Title", multimediadata.get(pos).getName());
			intent.putExtra("feed", R.string.referenceFeed);
			intent.putExtra("ModuleID", callingFromModule);
			intent.putExtra("SubModuleID", multimediadata.get(pos).getID());
			startActivityForResult(intent, 0);
		} 
		
		else if (type.equalsIgnoreCase("Module")) {
			// The entry's mid text is parsed with Integer.parseInt, so it must hold a decimal
			// integer or NumberFormatException is thrown.
			Intent intent = new Intent(context,SubModuleGeneric.class);
				intent.putExtra("ModuleID", Integer.parseInt(multimediadata.get(pos).getMid()));
				intent.putExtra("Title",multimediadata.get(pos).getName());
				intent.putExtra("SubModuleID",multimediadata.get(pos).getID());
				startActivityForResult(intent, 0);
			}
else if (type.equalsIgnoreCase(getResources().getString(R.string.linktype)))

		{
			// Link entries are checked in order: PDF (by extension or Utils.isUrlFile) opens in
			// the web view, audio extensions go to an external player, an empty URL opens Links,
			// and anything else opens in the web view.
			String filepath = multimediadata.get(pos).getURL();

			String ext = Utils.getFileExtension(filepath);

			if (ext.equalsIgnoreCase("pdf") || Utils.isUrlFile(filepath, Utils.FileType.PDF, true)) {
				Intent it=new Intent(this, URLWebView.class);
				it.putExtra("Link", filepath);
				it.putExtra("Title", multimediadata.get(pos).getName());
				startActivityForResult(it,0);
			} 
			
			else if (ext.equalsIgnoreCase("mp4")||ext.equalsIgnoreCase("mp3")||ext.equalsIgnoreCase("m4a")) 
			{
				// If no installed app handles the audio view intent, startActivity throws, and the
				// catch offers a market search instead.
				try
				{
					Intent it = new Intent(Intent.ACTION_VIEW);
	            	it.setDataAndType(Uri.parse(filepath), "audio/*");
	            	startActivity(it);
				}
				catch (Exception e) {
					createAudioPlayerDialog().show();
				}
			}
			
			else if (filepath.isEmpty()||TextUtils.isEmpty(filepath))
			{
			// An empty URL sends the entry's id to Links as SubModuleID instead of opening a page.
			Intent intent=new Intent(this,Links.class);
			intent.putExtra("Callingfrom", "Multimedia");
			intent.putExtra("Title", multimediadata.get(pos).getName());
			intent.putExtra("SubModuleID",multimediadata.get(pos).getID());
			startActivityForResult(intent, 0);
			}
			else 
			{
			Intent intent=new Intent(this,URLWebView.class);
			intent.putExtra("Link", filepath);
			intent.putExtra("Callingfrom", "Multimedia");
			intent.putExtra("Title", multimediadata.get(pos).getName());
			startActivityForResult(intent, 0);
			}
			
		}

		
	 }

	/**
	 * Rows read from the outer multimediadata field rather than from the adapter's own items;
	 * setList passes that same list in, so the two stay aligned.
	 */
	class CustomAdapter extends ArrayAdapter<MultimediaFeed.Feed> {
		private final Activity context;
		private final int resourceID;

		public CustomAdapter(Context context, int resource,  List<MultimediaFeed.Feed> objects) {
			super(context, resource, objects);
			this.context = (Activity) context;
			this.resourceID = resource;		
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View rowView;
			// A recycled row view is reused; only a missing one is inflated.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(resourceID, null);

			} else
				rowView = view;
				TextView tv = (TextView) rowView.findViewById(R.id.common_normalrow_Entry);
				ImageView listIcon = (ImageView) rowView.findViewById(R.id.common_normalrow_icon);


				// An empty icon name hides the icon view. Any exception while loading the icon is
				// printed, and the row still gets its name below.
				try{
					if(TextUtils.isEmpty(multimediadata.get(position).getIcon())){
						listIcon.setVisibility(View.GONE);
					} else{
						listIcon.setVisibility(View.VISIBLE);
						listIcon.setBackground(null);
 						listIcon.setImageDrawable(Utils.getCustomDrawable(context, multimediadata.get(position).getIcon()));
					}
				}catch(Exception e){e.printStackTrace();}
				tv.setText(multimediadata.get(position).getName());

			// The context is cast to BaseActivity so that getCustomRow can apply the shared row
			// styling; the adapter must be built with a BaseActivity.
			return ((BaseActivity) context).getCustomRow(context, rowView);	
			}

	}
	
	/**
	 * Shown only when no app could play a linked audio file. The positive button opens a market
	 * search URI, and Cancel just dismisses.
	 */
	protected AlertDialog createAudioPlayerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Audio Player");
		builder.setMessage(getString(R.string.audio_problem_msg))

				.setCancelable(true)
				.setPositiveButton("Goto Market",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Launching the Market to install the MP3 player
								Uri uri = Uri.parse("market://search?q=mp3+player&c=apps");
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						}).setIcon(android.R.drawable.ic_media_play);

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		return builder.create();

	}
}
