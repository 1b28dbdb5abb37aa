/*
 * Fetches a direct-call feed and hands its first number to the phone dialer. onCreate reads the
 * title and the module and submodule ids from intent extras. It closes at once if the device has
 * no call feature, and otherwise starts the download. The anonymous listener finishes the activity
 * when the response arrives, then either opens the dialer or shows a "No data found" toast.
 */
package com.talredex.Mirivex.Call;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class ActivityDirectCall extends BaseFrameActivity implements OnGsonRetreivedListener {
	/**
	 * Used when the intent has no "ModuleID" extra.
	 */
	String mid = "87";
	Directcall directcall;
	int smid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityTitle(getIntent().getExtras().getString("Title", "DirectCall"));
		smid = getIntent().getExtras().getInt("SubModuleID", 0);
		mid  = getIntent().getExtras().getString("ModuleID", "87");
		
		/** check if device has phone */		
		if(!Utils.isPhoneEnabled(context)) {
			Toast.makeText(context, "No call feature available in device", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			reterieveFeed();
		}		
	}
	
	private void reterieveFeed(){
		
		progressBar.setVisibility(View.VISIBLE);
		// "smid" is sent only when it is positive; "mid" is always sent.
		ArrayList params = new ArrayList<>();
		if(smid > 0)
		params.add(new BasicNameValuePair("smid", ""+smid));
		
		params.add(new BasicNameValuePair("mid", mid));
		
		String feedURL = Utils.buildFeedUrl(context, R.string.directcall_feed, params);
		
		// The Directcall type is passed as the shape of the expected result, and the anonymous
		// listener takes the response.
		DownloadOrRetrieveTask task = new DownloadOrRetrieveTask(this, "direct_call", null, "direct_call", feedURL, new Directcall() , Directcall.class, true, new OnGsonRetreivedListener() {
			
			@Override
			public void onGsonReceived(Object obj, int request) {
				progressBar.setVisibility(View.GONE);
				// The activity finishes before the result is checked, so the dialer or the toast
				// appears as this screen closes.
				finish();
				if(request== HttpURLConnection.HTTP_OK && obj !=null) {
				directcall = (Directcall) obj;
				/** setup call **/
				if(directcall != null &&  directcall.getDirectcall() != null && !directcall.getDirectcall().isEmpty()){
					String mCall = directcall.getDirectcall().get(0).getCallnumber();
					if(!TextUtils.isEmpty(mCall)){
					
						Intent intent = new Intent(Intent.ACTION_DIAL);
												
						// A bare number gets the scheme added, e.g. "5551234" becomes
						// "tel:5551234". ACTION_DIAL only opens the dialer with the number filled
						// in.
						if(!mCall.contains("tel:"))
							mCall = "tel:"+mCall;
						intent.setData(Uri.parse(mCall));
						startActivity(intent);
					
						// Returning here skips the "No data found" toast, which covers every other
						// outcome.
						return;
					}
					
			   }			
			}	
				Toast.makeText(context, "No data found", Toast.LENGTH_SHORT).show();
			}	
		});
		
		task.execute();
		
		
	}

	/**
	 * Left empty; the results go to the anonymous listener passed to the task.
	 */
	@Override
	public void onGsonReceived(Object obj, int request) {
		
	}
	
	/**
	 * Response shape: the top-level object holds a list of entries, and only the first entry's
	 * callnumber is read.
	 */
	static class Directcall{
		
		String displaynumber;
		String callnumber;
		String directcallId;
		List<Directcall> directcall;
		
		public List<Directcall> getDirectcall(){
			return directcall;
		}
		public String getCallnumber(){
			return callnumber;			
		}
		
	}

}
