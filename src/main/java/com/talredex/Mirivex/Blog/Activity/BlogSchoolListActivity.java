package com.talredex.Mirivex.Blog.Activity;

import android.content.Intent;

import com.talredex.Mirivex.District.Activity.SchoolCategoryListActivity;
import com.talredex.Mirivex.R;

/**
 * The district blog's category choice (extra ModuleID): the categories of the blog category feed
 * for the saved schools. Leaving it opens the blog again, loaded with the new choice.
 */
public class BlogSchoolListActivity extends SchoolCategoryListActivity {

    @Override
    protected int getCategoryFeed() {
        return R.string.blogCategoryFeed;
    }

    @Override
    protected void onDone() {
        Intent intent = new Intent(this, Blog.class);
        intent.putExtra("ModuleID", moduleID);
        intent.putExtra("isDistrict", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
