/*
 * Shows one removed comment in the user-info row layout, beneath a line that names the message
 * author and the message text. Both parcelables are read from the intent: a missing message only
 * leaves the header line unset, while a missing comment leaves the row out entirely. The row is
 * inflated against the holder without being attached, filled in, and then added once at the end.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivex.groupchat.mvp.data.Comments;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.DateTimeUtils;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

/**
 * A removed comment ("key_comment") as it was before it was removed, under the message it was made on
 * ("key_message"). Opened by a leader from the comment's "View >" link in MessageDetailActivity.
 */
public class RemovedCommentsActivity extends BaseFrameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_removed_comments);
        setActivityTitle("Removed Comment");
        Messages message = getIntent().getParcelableExtra("key_message");
        Comments comment = getIntent().getParcelableExtra("key_comment");

        if (message != null) {
            ((TextView) findViewById(R.id.tv_removed_on)).setText("On " + message.getFirstName() + " "
                    + message.getLastName() + "'s message: " + message.getMessage());
        }
        if (comment == null) {
            return;
        }
        LinearLayout holder = findViewById(R.id.layout_removed_comment);
        // attachToRoot is false so the row takes its layout params from holder, while the single
        // addView at the end is what actually attaches it.
        View row = LayoutInflater.from(this).inflate(R.layout.layout_user_info, holder, false);
        ImageUtils.loadCircleProfileImage((ImageView) row.findViewById(R.id.iv_avatar), comment.getmPhoto(),
                comment.getFirstName(), comment.getLastName(), comment.getUserId(), Constants.verySmallProfile);
        ((TextView) row.findViewById(R.id.tv_member_name)).setText(comment.getFirstName() + " " + comment.getLastName());
        ((TextView) row.findViewById(R.id.tv_time)).setText(DateTimeUtils.formatMessageDateTime(comment.getCreatedOnTimeStamp(), true));
        ((TextView) row.findViewById(R.id.tv_message_text)).setText(TextUtils.isEmpty(comment.getComment())
                ? "The text of this comment is no longer available." : comment.getComment());
        // Attached photos, when the comment has any, are shown as a grid in the attachment
        // container; otherwise nothing is added there.
        if (!TextUtils.isEmpty(comment.getPhoto())) {
            LinearLayout photos = row.findViewById(R.id.layout_message_attachment);
            photos.addView(ImageUtils.getImageGrid(this, comment.getPhoto(), false));
        }
        // The alias text is shown only when it is non-empty; otherwise the view is GONE and takes
        // no space.
        TextView alias = row.findViewById(R.id.tv_deleted_message);
        alias.setText(comment.getAliasComment());
        alias.setVisibility(TextUtils.isEmpty(comment.getAliasComment()) ? View.GONE : View.VISIBLE);
        holder.addView(row);
    }
}
