/*
 * Shows blog entries as list rows with an optional thumbnail, the title, the category and a
 * formatted publish date, and narrows them by a title search. The full list passed in is kept in
 * items, while the rows actually shown come from filteredBlogs, which getItem and getCount read
 * instead of the superclass list. BlogFilter builds a new list from items on the filter's worker
 * thread and publishResults swaps it into filteredBlogs before notifying the list. setCategory
 * hides the category line for every row drawn after the call.
 */
package com.talredex.Mirivex.Blog.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Blog.Model.BlogItem;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * getCount and getItem are overridden, so the list view sees filteredBlogs rather than the list
 * handed to the superclass.
 */
public class BlogAdapter extends ArrayAdapter<BlogItem> implements Filterable {
	private final Activity context;
	/**
	 * The unfiltered source for every filter pass; it is the same list reference that was given to
	 * the superclass.
	 */
	private List<BlogItem> items;
	private final int resourceId;
	private BlogFilter filter;
	/**
	 * When true, each row hides its category text view.
	 */
	private boolean isCategory = false;

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");

	public BlogAdapter(Context context, int textViewResourceId,
					   List<BlogItem> objects) {
		super(context, textViewResourceId, objects);
		this.context = (Activity) context;
		this.resourceId = textViewResourceId;
		this.items = objects;
		// Starts as a copy of all items so every row shows before any filter runs; later changes
		// to items appear only after the next filter pass.
		filteredBlogs = new ArrayList<>(this.items);

		ApplicationController.getBottomBarLayout(Utils
				.getUIChoice(context));

		// Dimensions in dp converted to pixels and truncated by the cast, e.g. a density of 1.5
		// gives 60 px for dip40 and 7 px for dip5.
		dip40 = (int) (40 * ApplicationController.density);
		dip5 = (int) (5 * ApplicationController.density);
	}

	public void setCategory(boolean b) {
		this.isCategory = b;
	}

	private final Object mLock = new Object();
	private ArrayList<BlogItem> filteredBlogs;
	private final int dip40;
	private final int dip5;
	
	@Override
	public BlogItem getItem(int position) {
		// Positions index the filtered list, so they only match items after filtering has been
		// applied.
		return filteredBlogs.get(position);
	}

	@Override
	public int getCount() {
		return filteredBlogs.size();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(resourceId, null);
		}
		BlogItem item = getItem(position);
		ImageView logo = rowView.findViewById(R.id.blog_row_thumbnail);
		// A recycled row may have had its thumbnail set to GONE, so visibility is reset before
		// deciding again.
		logo.setVisibility(View.VISIBLE);
		Drawable regularCell = ContextCompat.getDrawable(context, R.drawable.blogregularrow);
		Drawable topCell = ContextCompat.getDrawable(context, R.drawable.blogtoprow);
		// On extra-high-resolution devices the row drawables are rescaled through Utils before
		// use.
		if (ApplicationController.isXXHighResolution) {
			regularCell = Utils.resizeToXXhdpi(context, regularCell);
			topCell = Utils.resizeToXXhdpi(context, topCell);
		}
		rowView.setBackground(regularCell);
		((RelativeLayout.LayoutParams) logo.getLayoutParams()).width = dip40;
		((RelativeLayout.LayoutParams) logo.getLayoutParams()).height = dip40;
		// The thumbnail is shown only when the item allows images, the URL is non-empty and Utils
		// accepts its extension; otherwise it is removed from the layout.
		if(item.isShowImage() && !TextUtils.isEmpty(item.getImageURL()) && Utils.isImageExt(item.getImageURL())) {
			// The tag records the URL this view was last asked to show.
			logo.setTag(item.getImageURL());
			Utils.displayImage(item
					.getImageURL(), getContext(), logo, null);
		} else {
			logo.setVisibility(View.GONE);
		}

		TextView title = rowView
				.findViewById(R.id.blog_row_title);
		title.setText(item.getTitle());

		final TextView description = rowView
				.findViewById(R.id.blog_row_author);
		description.setText(item.getCategory());
		// Category text is shown unless setCategory(true) was called.
		description.setVisibility(isCategory? View.GONE : View.VISIBLE);

		TextView bottomLeft = rowView
				.findViewById(R.id.blog_row_time);
		// pubDate is formatted when Date.parse accepts it; otherwise the raw value is shown.
		try {
			bottomLeft.setText(format.format(Date
					.parse(item.getPubDate())));
		} catch (RuntimeException e) {
			bottomLeft.setText(item.getPubDate());
		}
		// With themes enabled the date colour is overridden on every row.
		if (ApplicationController.isThemesEnabled) {
			bottomLeft.setTextColor(ContextCompat.getColor(context, R.color.mirivex_blue));
		}
		return rowView;
	}

	@Override
	public Filter getFilter() {
		// One filter instance is created lazily and reused for all later queries.
		if (filter == null)
			filter = new BlogFilter();

		return filter;
	}
	
	private class BlogFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence query) {
			final FilterResults results = new FilterResults();

			final ArrayList<BlogItem> filterResultsData = new ArrayList<>();
			// A null or empty query returns a copy of the whole list, which restores every row.
			if(query == null || query.length() == 0) {
				// No filter implemented we return all the list
				synchronized (mLock) {
					filterResultsData.addAll(items);
				}
			} else {
				// We perform filtering operation
				String s = query.toString().toLowerCase();

				for(final BlogItem p: items) {
					if(p.getTitle().toLowerCase().contains(s))
						filterResultsData.add(p);
				}
			}
			results.values = filterResultsData;
			results.count = filterResultsData.size();
			
			return results;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence query, FilterResults results) {
			// Filter calls this on the UI thread, so the list reference is replaced there before
			// the change is announced.
			filteredBlogs = (ArrayList<BlogItem>) results.values;
			notifyDataSetChanged();
		}
		
	}
}
