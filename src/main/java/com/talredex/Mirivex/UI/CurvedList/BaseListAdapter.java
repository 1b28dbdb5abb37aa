/*
 * Turns a list of CurvedListItem into RecyclerView rows whose backgrounds join into one rounded
 * block. The first row gets the top drawable, the last row the bottom one, inner rows the middle
 * one, and a lone row the single drawable. Either constructor sets the drawables, colours and
 * title size once, from resource ids or from theme colour names turned into generated gradient
 * shapes. onCreateViewHolder inflates rowLayout and the holder caches the row's child views;
 * onBindViewHolder then writes item data, colours, padding and a focus highlight into them.
 * gradientColors is static, so all instances share it.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.Utils.Utils;

import java.util.List;

/**
 * Data Adapter for the base curve list.
 */
public class BaseListAdapter extends RecyclerView.Adapter<BaseListAdapter.BaseListViewHolder> {
    /**
     * Shared by every instance; the themed constructor overwrites both entries before building its
     * gradients, so the last themed adapter created decides what this array holds.
     */
    private static int[] gradientColors = {-1, -657931};
    protected List<CurvedListItem> items;
    protected Context context;
    protected Drawable topRow;
    protected Drawable middleRow;
    protected Drawable bottomRow;
    protected int titleColor;
    protected int subtitleColor;
    protected Drawable singleRow;
    protected int titleSize;
    protected int rowLayout;
    protected int rowColor;
    protected int arrowColor;
    protected int outlineColor;
    protected int innerlinecolor;
    protected boolean isThemesEnabled = false;
    /**
     * Theme colour name taken from resID[2] and passed to ThemeManager.getCustomGradient for the
     * second gradient colour.
     */
    private String gradientRow;

    /**
     * resID entries 0 to 4 are the top, middle and bottom drawables, the title colour and the
     * subtitle colour. Entry 5 (single-row drawable) and entry 6 (title size in sp) are optional.
     * An entry that is zero or negative selects the built-in default, and an array shorter than
     * five throws ArrayIndexOutOfBoundsException.
     */
    public BaseListAdapter(Context context, List<CurvedListItem> items, int[] resID) {
        this.items = items;
        this.context = context;
        this.topRow = context.getResources().getDrawable(resID[0] > 0 ? resID[0] : R.drawable.toprow);
        this.middleRow = context.getResources().getDrawable(resID[1] > 0 ? resID[1] : R.drawable.middlerow);
        this.bottomRow = context.getResources().getDrawable(resID[2] > 0 ? resID[2] : R.drawable.bottomrow);
        this.titleColor = context.getResources().getColor(resID[3] > 0 ? resID[3] : R.color.curvedlist_row_title_color);
        this.subtitleColor = context.getResources().getColor(resID[4] > 0 ? resID[4] : R.color.black);
        // Without entry 5 the single row reuses the top-row drawable, so a one-item list looks
        // like the top of a block.
        if (resID.length > 5) this.singleRow = context.getResources().getDrawable(resID[5] > 0 ? resID[5] : R.drawable.toprow);
        else this.singleRow = context.getResources().getDrawable(resID[0] > 0 ? resID[0] : R.drawable.toprow);
        if (resID.length > 6) this.titleSize = resID[6] > 0? resID[6] : context.getResources().getInteger(R.integer.int_ui_curvedlist_title_tsize);
        else this.titleSize = context.getResources().getInteger(R.integer.int_ui_curvedlist_title_tsize);
        // Only drawables that are neither GradientDrawable nor LayerDrawable are passed to the
        // resize helper; shape drawables stay as loaded.
        if (ApplicationController.isXXHighResolution) {
            if (!(this.topRow instanceof GradientDrawable) && !(this.topRow instanceof LayerDrawable)) this.topRow = Utils.resizeToXXhdpi(context, this.topRow);
            if (!(this.middleRow instanceof GradientDrawable) && !(this.middleRow instanceof LayerDrawable)) this.middleRow = Utils.resizeToXXhdpi(context, this.middleRow);
            if (!(this.bottomRow instanceof GradientDrawable) && !(this.bottomRow instanceof LayerDrawable)) this.bottomRow = Utils.resizeToXXhdpi(context, this.bottomRow);
            if (!(this.singleRow instanceof GradientDrawable) && !(this.singleRow instanceof LayerDrawable)) this.singleRow = Utils.resizeToXXhdpi(context, this.singleRow);
        }
        this.rowLayout = R.layout.ui_curvedlist_row;
    }

    /**
     * resID holds five theme colour names: title, subtitle, row, arrow and outline. An empty name
     * falls back to the curved-list title colour resource. Row drawables are generated here rather
     * than loaded, and isThemesEnabled makes onBindViewHolder tint and show the arrow.
     */
    public BaseListAdapter(Context context, List<CurvedListItem> items, String[] resID, boolean isThemesEnabled) {
        this.items = items;
        this.context = context;
        this.isThemesEnabled = isThemesEnabled;
        this.titleColor = resID[0].length() > 0 ? ThemeManager.getCustomColor(resID[0]) : context.getResources().getColor(R.color.curvedlist_row_title_color);
        this.subtitleColor = resID[1].length() > 0 ? ThemeManager.getCustomColor(resID[1]) : context.getResources().getColor(R.color.curvedlist_row_title_color);
        this.rowColor = resID[2].length() > 0 ? ThemeManager.getCustomColor(resID[2]) : context.getResources().getColor(R.color.curvedlist_row_title_color);
        this.arrowColor = resID[3].length() > 0 ? ThemeManager.getCustomColor(resID[3]) : context.getResources().getColor(R.color.curvedlist_row_title_color);
        this.outlineColor = resID[4].length() > 0 ? ThemeManager.getCustomColor(resID[4]) : context.getResources().getColor(R.color.curvedlist_row_title_color);
        this.gradientRow = resID[2];
        this.gradientColors[0] = this.rowColor;
        this.gradientColors[1] = ThemeManager.getCustomGradient(gradientRow);
        // Orders the pair so the larger signed int comes first. For example, row -1 and gradient
        // -657931 stay as they are, while the reverse pair would be swapped.
        if (gradientColors[0] < gradientColors[1]) {
            int tempColor = gradientColors[0];
            gradientColors[0] = gradientColors[1];
            gradientColors[1] = tempColor;
        }
        // All four shapes get the same outline colour, numeric arguments and gradient pair; only
        // the RowType differs.
        this.topRow = Utils.getGradientRoundRect(Utils.RowType.TOPROW, this.outlineColor, 25, gradientColors, 1);
        this.bottomRow = Utils.getGradientRoundRect(Utils.RowType.BOTTOMROW, this.outlineColor, 25, gradientColors, 1);
        this.middleRow = Utils.getGradientRoundRect(Utils.RowType.MIDDLEROW, this.outlineColor, 25, gradientColors, 1);
        this.singleRow = Utils.getGradientRoundRect(Utils.RowType.SINGLEROW, this.outlineColor, 25, gradientColors, 1);
        this.titleSize = context.getResources().getInteger(R.integer.int_ui_curvedlist_title_tsize);
        this.rowLayout = R.layout.ui_curvedlist_row;
    }


    /**
     * Replacing a drawable here skips the high-resolution resize done in the int[] constructor.
     * Rows bound earlier keep their old background until they are rebound.
     */
    public void setTopRow(int top) {
        topRow = context.getResources().getDrawable(top);
    }
    public void setTopRow(Drawable top) {
        topRow = top;
    }

    public void setMiddleRow(int middle) {
        middleRow = context.getResources().getDrawable(middle);
    }
    public void setMiddleRow(Drawable middle) {
        middleRow = middle;
    }

    public void setBottomRow(int bottom) {
        bottomRow = context.getResources().getDrawable(bottom);
    }
    public void setBottomRow(Drawable bottom) {
        bottomRow = bottom;
    }


    /**
     * Reads items.size() directly, so it needs a non-null list; onBindViewHolder uses it to find
     * the last position.
     */
    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }


    public boolean isEnabled(int position) {
        return items.get(position).isEnabled();
    }

    /**
     * Only view holders created after this call use the new layout. The holder casts wrapper, icon
     * and title without null checks, so a replacement layout needs those ids.
     */
    public void setRowLayout(int resID) {
        this.rowLayout = resID;
    }

    /**
     * Inflates against the parent so the layout params resolve, but with attachToRoot false,
     * because RecyclerView attaches the view itself.
     */
    public BaseListViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);

        return new BaseListViewHolder(rowView);
    }

    /**
     * Each call resets the background, icon visibility, padding and subtitle visibility because
     * holders are recycled between positions. Skipping a reset would carry the previous row's
     * state over.
     */
    public void onBindViewHolder(BaseListViewHolder holder, final int position) {
        final CurvedListItem item = items.get(position);
        // With 3 items, position 0 gets topRow, 1 gets middleRow and 2 gets bottomRow. With 1
        // item, singleRow wins before any position check.
        if (getCount() == 1)
            holder.wrapper.setBackgroundDrawable(this.singleRow);
        else if (position == 0)
            holder.wrapper.setBackgroundDrawable(this.topRow);
        else if (position == getCount() - 1)
            holder.wrapper.setBackgroundDrawable(this.bottomRow);
        else
            holder.wrapper.setBackgroundDrawable(this.middleRow);

        holder.icon.setVisibility(View.VISIBLE);
        // A URL takes precedence and Glide loads it into the icon. Otherwise the item's icon must
        // be a BitmapDrawable or the cast throws ClassCastException. With neither, the icon view
        // is hidden.
        if (item.getImageURL() != null){
            Glide.with(context).load(item.getImageURL()).into(holder.icon);
        } else if(item.getIcon() != null) {

            BitmapDrawable bd = (BitmapDrawable) item.getIcon();

            if(ApplicationController.isXXHighResolution){
                bd = Utils.resizeToXXhdpi(context, bd);
            }

            holder.icon.setImageDrawable(bd);
        } else
            holder.icon.setVisibility(View.GONE);
        holder.title.setText(item.getTitle());
        holder.title.setTextColor(titleColor);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        // When the top drawable is taller than the middle one, the first row pushes title and icon
        // down by the difference. For example, heights 60 and 48 give 12 px of top padding.
        if (position == 0 && topRow.getIntrinsicHeight() > middleRow.getIntrinsicHeight()) {
            holder.title.setPadding(0, (topRow.getIntrinsicHeight() - middleRow.getIntrinsicHeight()), 0, 0);
            holder.icon.setPadding(0, (topRow.getIntrinsicHeight() - middleRow.getIntrinsicHeight()), 0, 0);
        } else {
            holder.title.setPadding(0, 0, 0, 0);
            holder.icon.setPadding(0, 0, 0, 0);
        }

        // The subtitle view may be absent from the row layout. When present, it is hidden for a
        // null subtitle and shown otherwise.
        if (holder.subTitle != null) {
            if (items.get(position).getSubTitle() != null) {
                holder.subTitle.setVisibility(View.VISIBLE);
            } else {
                holder.subTitle.setVisibility(View.GONE);
            }
            holder.subTitle.setText(items.get(position).getSubTitle());
            holder.subTitle.setTextColor(subtitleColor);
        }
        // When themes are off, the arrow's tint and visibility are left as the layout inflated
        // them.
        if (isThemesEnabled) {
            holder.arrow.setColorFilter(arrowColor);
            holder.arrow.setVisibility(View.VISIBLE);
        }

        // A new listener replaces the previous one on each bind. It captures this holder, so focus
        // swaps the title background between focus_text and a transparent drawable.
        holder.wrapper.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    holder.title.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.focus_text));
                } else {
                    holder.title.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_background));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so RecyclerView binds no positions in that case.
        return items==null ? 0 : items.size();
    }

    /**
     * Ids are plain positions, so an item's id changes when items before it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) { return position; }

    public int getViewTypeCount() {
        return 2;
    }

    //  ---- ViewHolder class ----

    public class BaseListViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout wrapper;
        TextView title;
        ImageView icon;
        TextView subTitle;
        ImageView arrow;


        /**
         * Each child is looked up once per holder rather than on every bind; subTitle may come
         * back null, and arrow is touched only when themes are enabled.
         */
        public BaseListViewHolder(View itemView) {
            super(itemView);
            wrapper = (RelativeLayout) itemView.findViewById(R.id.ui_curvedlist_wrapper);
            icon = (ImageView) itemView.findViewById(R.id.ui_curvedlist_icon);
            title = (TextView) itemView.findViewById(R.id.ui_curvedlist_title);
            subTitle = (TextView) itemView.findViewById(R.id.ui_curvedlist_subTitle);
            arrow = (ImageView) itemView.findViewById(R.id.ui_curvedlist_arrowimage);
        }
    }



}
