/*
 * Supplies ListView-style rows through BaseAdapter.getView, styled so consecutive CurvedListItem
 * rows form one rounded block with distinct top, middle, bottom and single-row backgrounds. The
 * constructors set the drawables, colours and title size from resource ids or from theme colour
 * names. getView then reuses or inflates rowLayout and writes each item's icon, title, subtitle,
 * arrow tint and focus highlight into it. gradientColors is static, so themed instances write into
 * the same pair, and getImageSize falls back to a density-scaled square size when no config is
 * set.
 */
package com.talredex.Mirivex.UI.CurvedList;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.Utils.Utils;

import java.util.List;

/**
 * Data Adapter for the base curve list.
 */
public class CurvedListAdapter extends BaseAdapter {
	private static final String TAG = "CurvedListAdapter";
	protected Context context;
	protected List<CurvedListItem> items;
	protected Drawable topRow;
	protected Drawable middleRow;
	protected Drawable bottomRow;
	protected Drawable singleRow;
	protected int rowLayout;
	protected int titleColor;
	protected int titleSize;
	protected int subtitleColor;
	protected int arrowColor;
	/**
	 * final fixes only the reference; the themed constructor still overwrites both entries, and
	 * every instance sees the latest values.
	 */
	private static final int[] gradientColors =  {
			0xFFFFFFFF,
			0xFFF5F5F5};
	protected int outlineColor;
	protected int rowColor;
	private String gradientRow;
	protected boolean isThemesEnabled = false;
	protected Utils.ImageConfig imageConfig;
	
	/**
	 * The (int) cast applies to density before the multiply, so density 2.75 truncates to 2 and
	 * gives 80 rather than 110. Width and height are always equal and aspect is not fixed.
	 */
	private final Utils.ImageConfig imageConfigDefault = new Utils.ImageConfig() {
		@Override public int getWidth() { return (int) ApplicationController.density * 40; }
		@Override public int getHeight() { return (int) ApplicationController.density * 40; }
		@Override public boolean isFixAspect() { return false; }
	};



	/**
	 * Entries 0 to 4 are required; entry 5 (single-row drawable) and entry 6 (title size) are
	 * optional. Zero or negative values pick the defaults.
	 */
	public CurvedListAdapter(Context context, List<CurvedListItem> items, int[] resID) {
		this.items = items;
		this.context = context;
		this.topRow = ContextCompat.getDrawable(context, resID[0] > 0 ? resID[0] : R.drawable.toprow);
		this.middleRow = ContextCompat.getDrawable(context, resID[1] > 0 ? resID[1] : R.drawable.middlerow);
		this.bottomRow = ContextCompat.getDrawable(context, resID[2] > 0 ? resID[2] : R.drawable.bottomrow);
		this.titleColor = ContextCompat.getColor(context, resID[3] > 0 ? resID[3] : R.color.curvedlist_row_title_color);
		this.subtitleColor = ContextCompat.getColor(context, resID[4] > 0 ? resID[4] : R.color.black);

		// Without entry 5 a one-item list uses the top-row drawable.
		if (resID.length > 5) {
			this.singleRow = ContextCompat.getDrawable(context, resID[5] > 0 ? resID[5] : R.drawable.toprow);
		} else {
			this.singleRow = ContextCompat.getDrawable(context, resID[0] > 0 ? resID[0] : R.drawable.toprow);
		}

		if (resID.length > 6){
			titleSize = resID[6] > 0? resID[6] : context.getResources().getInteger(R.integer.int_ui_curvedlist_title_tsize);
		} else {
			titleSize = context.getResources().getInteger(R.integer.int_ui_curvedlist_title_tsize);
		}

		// Only drawables that are not GradientDrawable or LayerDrawable go through the resize
		// helper.
		if (ApplicationController.isXXHighResolution) {
			if (!(topRow instanceof GradientDrawable) && !(topRow instanceof LayerDrawable)) topRow = Utils.resizeToXXhdpi(context, topRow);
			if (!(middleRow instanceof GradientDrawable) && !(middleRow instanceof LayerDrawable)) middleRow = Utils.resizeToXXhdpi(context, middleRow);
			if (!(bottomRow instanceof GradientDrawable) && !(bottomRow instanceof LayerDrawable)) bottomRow = Utils.resizeToXXhdpi(context, bottomRow);
			if (!(singleRow instanceof GradientDrawable) && !(singleRow instanceof LayerDrawable)) singleRow = Utils.resizeToXXhdpi(context, singleRow);
		}
		
		this.rowLayout = R.layout.ui_curvedlist_row;
	}

	/**
	 * Takes five theme colour names: title, subtitle, row, arrow and outline. An empty name falls
	 * back to the curved-list title colour. The row name also selects the gradient's second
	 * colour.
	 */
	public CurvedListAdapter(Context context, List<CurvedListItem> items, String[] resID, boolean isThemesEnabled) {
		this.items = items;
		this.context = context;
		this.isThemesEnabled = isThemesEnabled;
		this.titleColor = resID[0].length() > 0 ? ThemeManager.getCustomColor(resID[0]) : ContextCompat.getColor(context, R.color.curvedlist_row_title_color);
		
		this.subtitleColor = resID[1].length() > 0 ? ThemeManager.getCustomColor(resID[1]) : ContextCompat.getColor(context, R.color.curvedlist_row_title_color);
		this.rowColor = resID[2].length() > 0 ? ThemeManager.getCustomColor(resID[2]) : ContextCompat.getColor(context, R.color.curvedlist_row_title_color);
		this.arrowColor = resID[3].length() > 0 ? ThemeManager.getCustomColor(resID[3]) : ContextCompat.getColor(context, R.color.curvedlist_row_title_color);
		this.outlineColor = resID[4].length() > 0 ? ThemeManager.getCustomColor(resID[4]) : ContextCompat.getColor(context, R.color.curvedlist_row_title_color);
		
		this.gradientRow = resID[2];
		this.gradientColors[0] = this.rowColor;
		gradientColors[1] = ThemeManager.getCustomGradient(gradientRow);
		
		// Puts the larger signed int first. For example, -1 and -657931 are kept, while -657931
		// and -1 would be swapped.
		if (gradientColors[0] < gradientColors[1]) {
			int tempColor = gradientColors[0];
			gradientColors[0] = gradientColors[1];
			gradientColors[1] = tempColor;
		}
		
		// The four shapes differ only in RowType; outline colour, numeric arguments and gradient
		// pair are the same for each.
		this.topRow = Utils.getGradientRoundRect(Utils.RowType.TOPROW, this.outlineColor, 25, gradientColors, 1);
		this.bottomRow = Utils.getGradientRoundRect(Utils.RowType.BOTTOMROW, this.outlineColor, 25, gradientColors, 1);
		this.middleRow = Utils.getGradientRoundRect(Utils.RowType.MIDDLEROW, this.outlineColor, 25, gradientColors, 1);
		this.singleRow = Utils.getGradientRoundRect(Utils.RowType.SINGLEROW, this.outlineColor, 25, gradientColors, 1);

		titleSize = context.getResources().getInteger(R.integer.int_ui_curvedlist_title_tsize);
		this.rowLayout = R.layout.ui_curvedlist_row;
	}

	/**
	 * These setters bypass the high-resolution resize in the int[] constructor. Visible rows keep
	 * the old background until getView runs again.
	 */
	public void setTopRow(int top) {
		topRow = ContextCompat.getDrawable(context, top);
	}
	public void setTopRow(Drawable top) {
		topRow = top;
	}

	public void setMiddleRow(int middle) {
		middleRow = ContextCompat.getDrawable(context, middle);
	}
	public void setMiddleRow(Drawable middle) {
		middleRow = middle;
	}

	public void setBottomRow(int bottom) {
		bottomRow = ContextCompat.getDrawable(context, bottom);
	}
	public void setBottomRow(Drawable bottom) {
		bottomRow = bottom;
	}

	/**
	 * Needs a non-null list; getView also uses it to find the last row.
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) { return position; }

	/**
	 * ListView consults this to decide whether a row can be clicked or selected, and each item
	 * answers for itself.
	 */
	@Override
	public boolean isEnabled(int position) {
		return items.get(position).isEnabled();
	}
	
    /**
     * Only newly inflated rows use the new layout; recycled convertViews keep the one they were
     * inflated with.
     */
    public void setRowLayout(int resID) {
    	this.rowLayout = resID;
    }


	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View rowView;

        // A convertView offered by the list is reused. Otherwise the layout is inflated without a
        // parent, so its root layout attributes are not resolved against the list.
        if (convertView == null) {
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(rowLayout, null);
		}
        rowView = convertView;

		// Child views are looked up on every call, since no holder is cached on the row.
		final RelativeLayout wrapper = (RelativeLayout) rowView.findViewById(R.id.ui_curvedlist_wrapper);

		// With 4 items, position 0 gets topRow, 1 and 2 get middleRow and 3 gets bottomRow. A
		// single item always gets singleRow.
		if (getCount() == 1)
			wrapper.setBackground(singleRow);
		else if (position == 0)
			wrapper.setBackground(topRow);
		else if (position == getCount() - 1)
			wrapper.setBackground(bottomRow);
		else
			wrapper.setBackground(middleRow);

		final ImageView icon = (ImageView) rowView.findViewById(R.id.ui_curvedlist_icon);

        // Visibility is reset first because a recycled row may have had its icon hidden.
        icon.setVisibility(View.VISIBLE);
        // A URL takes precedence and Glide loads it asynchronously. Otherwise the icon must be a
        // BitmapDrawable or the cast throws. With neither, the icon is hidden.
        if (items.get(position).getImageURL() != null){
			Glide.with(context).load(items.get(position).getImageURL()).into(icon);
		}else if(items.get(position).getIcon() != null) {

			BitmapDrawable bd = (BitmapDrawable) items.get(position).getIcon();

			if(ApplicationController.isXXHighResolution){
				bd = Utils.resizeToXXhdpi(context, bd);
			}

			icon.setImageDrawable(bd);
        } else
			icon.setVisibility(View.GONE);

        final TextView titleTv = (TextView) rowView.findViewById(R.id.ui_curvedlist_title);
        titleTv.setText(items.get(position).getTitle());
        titleTv.setTextColor(titleColor);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        
        // A top drawable taller than the middle one adds the height difference as top padding on
        // the first row. For example, 60 and 48 give 12 px, and every other row has its padding
        // reset to 0.
        if (position == 0 && topRow.getIntrinsicHeight() > middleRow.getIntrinsicHeight()) {
        	titleTv.setPadding(0, (topRow.getIntrinsicHeight() - middleRow.getIntrinsicHeight()), 0, 0);
        	icon.setPadding(0, (topRow.getIntrinsicHeight() - middleRow.getIntrinsicHeight()), 0, 0);
        } else {
        	titleTv.setPadding(0, 0, 0, 0);
        	icon.setPadding(0, 0, 0, 0);
        }
        
        // The subtitle view may be absent from the layout. When present, it is hidden for a null
        // subtitle.
        final TextView subTitleTv = (TextView) rowView.findViewById(R.id.ui_curvedlist_subTitle);
        if (subTitleTv != null) {
        	if (items.get(position).getSubTitle() != null) {
                subTitleTv.setVisibility(View.VISIBLE);
        	} else {
                subTitleTv.setVisibility(View.GONE);
        	}
        	subTitleTv.setText(items.get(position).getSubTitle());
        	subTitleTv.setTextColor(subtitleColor);
        }
        
        
        // Looked up on every call but used only when themes are enabled, so a layout without this
        // view is tolerated only with themes off.
        final ImageView arrow = (ImageView)rowView.findViewById(R.id.ui_curvedlist_arrowimage);
        if(isThemesEnabled){
			arrow.setColorFilter(arrowColor);
        	arrow.setVisibility(View.VISIBLE);
        }
        
        // Replaces any earlier listener on a reused row. The lambda captures this row's title view
        // for the focus highlight swap.
        wrapper.setOnFocusChangeListener((view, focused) -> {
            if (focused) {
                titleTv.setBackground(ContextCompat.getDrawable(context, R.drawable.focus_text));
            }
            else {
                titleTv.setBackground(ContextCompat.getDrawable(context, R.drawable.transparent_background));
            }
        });
	    
		return rowView;
	}

	/**
	 * Returns the configured size, or the density-scaled default when imageConfig is null.
	 */
	public Utils.ImageConfig getImageSize() {
		return this.imageConfig == null? imageConfigDefault : this.imageConfig;
	}
}
