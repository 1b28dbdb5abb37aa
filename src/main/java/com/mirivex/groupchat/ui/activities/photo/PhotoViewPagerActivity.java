/*
 * Shows a list of photos passed in the intent as swipeable pages, starting at a given index, with
 * the title tracking the current page. onCreate installs PhotosPagerAdapter, which inflates a page
 * for a photo only when the pager asks for it, and a page-change listener that calls showTitle
 * after each swipe.
 */
package com.mirivex.groupchat.ui.activities.photo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mirivex.groupchat.mvp.data.Photos;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

/**
 * The group's photos ("key_photo_list") one at a time, from "position" on; a swipe goes to the next.
 * Each page shows who added the photo.
 */
public class PhotoViewPagerActivity extends BaseFrameActivity {

    private ArrayList<Photos> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_photo_pager);
        // A missing extra becomes an empty list, so getCount returns 0 and showTitle falls back to
        // "Photos".
        photos = getIntent().getParcelableArrayListExtra("key_photo_list");
        if (photos == null) {
            photos = new ArrayList<>();
        }
        ViewPager pager = findViewById(R.id.photo_view_pager);
        pager.setAdapter(new PhotosPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        // The false argument jumps without a scroll animation. The title below reads
        // getCurrentItem rather than the extra, so it shows the page the pager actually settled
        // on.
        pager.setCurrentItem(position, false);
        showTitle(pager.getCurrentItem());
    }

    private void showTitle(int position) {
        // Positions are 0-based; on page 0 of five photos the title reads "1 of 5".
        setActivityTitle(photos.isEmpty() ? "Photos" : (position + 1) + " of " + photos.size());
    }

    private class PhotosPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The key objects returned by instantiateItem are the page views themselves, so
            // identity comparison is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Photos photo = photos.get(position);
            View page = getLayoutInflater().inflate(R.layout.groupchat_photo_page, container, false);
            ImageView image = page.findViewById(R.id.iv_pager_photo);
            // The full photo is used when present, else the thumbnail. The caption is "caption -
            // first last" when a caption exists, else just the name; for example, caption "Beach"
            // by Ann Lee gives "Beach - Ann Lee".
            ImageUtils.displayImage(image, TextUtils.isEmpty(photo.getPhoto()) ? photo.getPhotoThumb() : photo.getPhoto(),
                    0, 0, R.drawable.imageprogress);
            ((TextView) page.findViewById(R.id.tv_pager_caption)).setText(
                    TextUtils.isEmpty(photo.getCaption()) ? photo.getFirstName() + " " + photo.getLastName()
                            : photo.getCaption() + " - " + photo.getFirstName() + " " + photo.getLastName());
            // PagerAdapter requires the adapter to add the page itself; the returned view is the
            // key that destroyItem later removes.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
