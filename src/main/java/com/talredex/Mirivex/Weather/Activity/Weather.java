/*
 * Shows weather in a swipeable pager with one page per current-conditions entry, each paired with
 * the forecast entry at the same position, and a row of dots marking the selected page. Every
 * onResume calls retreiveFeed. It reuses both parsers' data when both are already filled, and
 * otherwise downloads the two feeds in one task. Either path ends in onFeedRetrevied, which builds
 * the pager or shows a no-data or network dialog. The no-data dialog's OK button runs the same
 * path again.
 */
package com.talredex.Mirivex.Weather.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.DownloadTaskItem;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.Weather.Fragment.WeatherFragment;
import com.talredex.Mirivex.Weather.Parser.CurrentWeatherParser;
import com.talredex.Mirivex.Weather.Parser.ForecastWeatherParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class Weather extends BaseFrameActivity implements OnFeedRetreivedListener{
	
	protected static final String TAG = "Weather";
	
	private final ForecastWeatherParser forecastParser = new ForecastWeatherParser();
	private final CurrentWeatherParser currentWeatherParser = new CurrentWeatherParser();
	private int callingFromModule;
	private ViewPager weatherPager;
	private WeatherPagerAdapter adapter;
	private LinearLayout dotsLayout;
	private ImageView[] dots;
	private LinearLayout.LayoutParams layoutdots;
	private int totalWeatherCount ;
	private DownloadOrRetrieveTask downloadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.weather_weather_galleryview);
		// Module id 14 is used when the intent carries none. The id is sent as the mid feed
		// parameter and is part of both download keys.
		callingFromModule = getIntent().getIntExtra("ModuleID", 14);
		String activityTitle = getIntent().getStringExtra("Title");
		setActivityTitle(activityTitle == null ? getResources().getString(R.string.Title) : activityTitle);
		weatherPager = (ViewPager)findViewById(R.id.weather_main_pager);
		dotsLayout = (LinearLayout)findViewById(R.id.weather_main_DotsLayout);
		// One parameter object is shared by every dot view, and its margins are raw pixels, not
		// dp.
		layoutdots = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutdots.setMargins(10, 10, 10, 10);
	}
	
	/**
	 * Needs the dots array built by setList, which exists only when there are two or more entries.
	 */
	private void resetDots(int currentpage)
	{
		for(int i=0;i<totalWeatherCount;i++)
		{
			if(i ==currentpage)
				dots[i].setBackgroundResource(R.drawable.slidedot_white);
			else
				dots[i].setBackgroundResource(R.drawable.slidedot_gray);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		retreiveFeed();
	}
	
	private void setList()
	{
		// With no current entries there is nothing to page through, so any existing adapter and
		// dots are left unchanged.
		if(currentWeatherParser.getParsedData().isEmpty())
			return;
		adapter = new WeatherPagerAdapter(getSupportFragmentManager(),currentWeatherParser,forecastParser);
		totalWeatherCount = currentWeatherParser.getParsedData().size();
		weatherPager.setAdapter(adapter);
		weatherPager.setOnPageChangeListener(weatherChangeListener);
		// A single page needs no indicator, so the dots row is hidden.
		if(totalWeatherCount >1)
		{
			// Clearing first stops a rebuild on a later resume from adding a second set of dots.
			dotsLayout.removeAllViews();
			dots = new ImageView[totalWeatherCount];
			for(int i =0; i<totalWeatherCount;i++)
			{
				dots[i] = new ImageView(this);
				if(i==0)
					dots[i].setBackgroundResource(R.drawable.slidedot_white);
				else
					dots[i].setBackgroundResource(R.drawable.slidedot_gray);
				dotsLayout.addView(dots[i],layoutdots);
			}
		}
		else
			dotsLayout.setVisibility(View.GONE);
		
	}
	/**
	 * Only page selection is handled: it moves the white dot to the new page.
	 */
	private final ViewPager.OnPageChangeListener weatherChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			Log.d(TAG, "current page state "+position);
			resetDots(position);
			
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
			
		}
	};
	/**
	 * Only the three-argument constructor sets the parsers that getCount and getItem read.
	 */
	public static class WeatherPagerAdapter extends FragmentPagerAdapter{
		private CurrentWeatherParser weatherparser;
		private ForecastWeatherParser forecastparser;
		public WeatherPagerAdapter(FragmentManager fm ) {
			super(fm);
		}

		public WeatherPagerAdapter(FragmentManager fm,CurrentWeatherParser weatherparser,ForecastWeatherParser forecastparser) {
			super(fm);
			this.weatherparser =weatherparser;
			this.forecastparser =forecastparser;
		}

		@Override
		public int getCount() {			
			// The page count follows the current feed alone. getItem reads the forecast list at
			// the same index, so the forecast list needs at least as many entries.
			return weatherparser.getParsedData().size();
		}

		@Override
		public Fragment getItem(int position) {
			return WeatherFragment.newInstance(weatherparser.getParsedData().get(position),forecastparser.getParsedData().get(position));
		}

	}
	private void retreiveFeed() {
		
		progressBar.setVisibility(View.VISIBLE);
		// Both parsers already hold data, as on a later resume, so the pager is rebuilt from them
		// without downloading. 200 equals HTTP_OK.
		if(forecastParser.getParsedData()!=null &&forecastParser.getParsedData().size() != 0 &&currentWeatherParser.getParsedData()!=null &&currentWeatherParser.getParsedData().size() != 0 )
		{			
			onFeedRetrevied(200);
		}
				else
		{
					/* otherwise download both feeds */

				ArrayList modelist = new ArrayList();
				// Both feed URLs are built from this same parameter list and differ only in the
				// feed resource.
				modelist.add(new BasicNameValuePair("mid", "" + callingFromModule));
				String currentFeedURL = Utils.buildFeedUrl(this,R.string.weatherCurrentFeed,modelist );
				String forecastFeedURL = Utils.buildFeedUrl(this,R.string.weatherForecastFeed,modelist );
				// The keys differ by feed kind and by module id.
				DownloadTaskItem currentDownload = new DownloadTaskItem(this, "WeatherCurrent_" + callingFromModule, null, currentFeedURL, currentWeatherParser, true);
				DownloadTaskItem forecastDownload = new DownloadTaskItem(this, "WeatherForecast_" + callingFromModule, null, forecastFeedURL, forecastParser, true);					
				ArrayList<DownloadTaskItem> currentDownloads = new ArrayList<DownloadTaskItem>();
                currentDownloads.add(currentDownload);
                currentDownloads.add(forecastDownload);
				// One task runs both downloads, with this activity passed as its
				// OnFeedRetreivedListener.
				downloadTask = new DownloadOrRetrieveTask(currentDownloads, this);
				downloadTask.execute();
		}
		
	}

	@Override
	public void onFeedRetrevied(int error) {
		
		// A success code alone is not enough: both lists must be non-empty before the pager is
		// built, otherwise the no-data dialog is shown.
		if(error == HttpURLConnection.HTTP_OK)
		{
			if(currentWeatherParser.getParsedData()!=null && !currentWeatherParser.getParsedData().isEmpty()
					&& forecastParser.getParsedData()!=null && !forecastParser.getParsedData().isEmpty())
			{
				setList();
				progressBar.setVisibility(View.INVISIBLE);
			}
			else{
				progressBar.setVisibility(View.INVISIBLE);
				// Dialogs are skipped while the activity is finishing.
				if(!isFinishing())
					showDialog(DIALOG_NO_DATA);
			}
			
		}else{
			progressBar.setVisibility(View.INVISIBLE);
			if(!isFinishing())
				showDialog(DIALOG_NETWORK);
		}
	}

	@Override
	protected void onNoDataDialogOKClicked() {
		retreiveFeed();
	}
	
	
}
