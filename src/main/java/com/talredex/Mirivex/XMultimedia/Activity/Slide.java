/*
 * Pages through images from the "url" extra in a ViewPager, loading each with Glide, and shows an
 * "n of m" counter. onCreate starts at the "position" extra; showPage runs for that page and again
 * on every page change, and subclasses override it to show more for each page. The urls list is
 * shared by the adapter, the counter and subclasses.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

/**
 * Image viewer: pages through the large images of the "url" extra, starting at "position", with
 * an "n of m" counter.
 */
public class Slide extends BaseFrameActivity {

    /**
     * Never null after onCreate; a missing extra becomes an empty list.
     */
    protected ArrayList<String> urls;
    protected ViewPager pager;
    private TextView counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.xmultimedia_slide_main);
        String title = getIntent().getStringExtra("Title");
        setActivityTitle(title == null ? getString(R.string.images) : title);

        urls = getIntent().getStringArrayListExtra("url");
        if (urls == null) {
            urls = new ArrayList<>();
        }
        counter = (TextView) findViewById(R.id.xmultimedia_slide_counter);
        pager = (ViewPager) findViewById(R.id.xmultimedia_slide_pager);
        // The adapter is set before setCurrentItem so that the start position can take effect.
        pager.setAdapter(new SlideAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(position, false);
        // Called directly because the page listener fires only when the page changes, so at
        // position 0 it would not run for the first page.
        showPage(position);
    }

    /**
     * Called for the page on screen; subclasses show what belongs to it.
     */
    protected void showPage(int position) {
        // Example: position 2 with 5 urls passes 3 and 5 to the counter text.
        counter.setText(getString(R.string.slide_counter, position + 1, urls.size()));
    }

    private class SlideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its ImageView itself.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new ImageView is built each time the pager asks for a page; destroyItem removes it
            // again.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The counter text for this page also serves as the image's content description.
            imageView.setContentDescription(getString(R.string.slide_counter, position + 1, urls.size()));
            // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk.
            Glide.with(Slide.this).load(urls.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
