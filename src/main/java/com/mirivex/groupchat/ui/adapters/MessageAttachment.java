/*
 * Static builders that each fill a message row's LinearLayout with one kind of attachment, making
 * the layout visible only when something was added, plus the reaction smiley beside the row. Poll
 * votes and reactions share one path: messageParams builds the user, group, message and token
 * parameters, and send does the rest. send checks the network, calls IRefreshView.initRefresh,
 * POSTs on a new thread and posts the reply back to the main looper for onRefresh. Taps on files
 * and places go through open, which turns a missing viewer app into a toast. linkView gives file
 * and place links the same padding and color.
 */
package com.mirivex.groupchat.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the attachment part of a message row (photos, a file, a place, a poll) and its emoji
 * reaction. Votes and reactions go to the server; the row's screen is told through IRefreshView.
 */
public class MessageAttachment {

    /** Reaction ids the server stores, with the emoji shown for each. */
    private static final String[] EMOJI_IDS = {"1", "2", "3", "4", "5"};
    /**
     * Parallel to EMOJI_IDS: index i in one matches index i in the other, and a dialog item's
     * position is used as that index.
     */
    private static final String[] EMOJIS = {"\uD83D\uDC4D", "\u2764\uFE0F", "\uD83D\uDE0A", "\uD83D\uDE2E", "\uD83D\uDE22"};
    /**
     * Tag that marks the count TextView, so showEmojiCount finds and reuses it instead of adding
     * another one on each bind.
     */
    private static final String EMOJI_COUNT_TAG = "emoji_count";

    /**
     * The message's photos (attachment = URLs separated by commas).
     */
    public static void addPhotoAttachment(LinearLayout layout, Messages message, GroupMember groupMember) {
        // An empty attachment adds nothing and leaves the layout's visibility as it was.
        if (TextUtils.isEmpty(message.getAttachment())) {
            return;
        }
        layout.setVisibility(View.VISIBLE);
        layout.addView(ImageUtils.getImageGrid(layout.getContext(), message.getAttachment(), true));
    }

    /**
     * A link to the message's file; a tap opens it in a viewer app.
     */
    public static void addAttachmentView(LinearLayout layout, Messages message) {
        final String url = message.getAttachment();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Without an attachment name the label is the URL's last path segment; for example, a URL
        // ending in /files/report.pdf shows report.pdf.
        String name = !TextUtils.isEmpty(message.getAttachmentName()) ? message.getAttachmentName()
                : Uri.parse(url).getLastPathSegment();
        TextView link = linkView(layout.getContext(), "\uD83D\uDCCE " + name);
        link.setOnClickListener(v -> open(v.getContext(), new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        layout.setVisibility(View.VISIBLE);
        layout.addView(link);
    }

    /**
     * The message's place; a tap opens it in a map app. The address is taken out of the message
     * text, where the composer also puts it, so it is not shown twice.
     */
    public static void addLocationView(LinearLayout layout, Messages message, StringBuilder text) {
        String address = message.getAddress();
        String lat = message.getLatitude();
        String lng = message.getLongitude();
        // Needs an address or both coordinates: an address alone is enough, a single coordinate
        // alone is not.
        if (TextUtils.isEmpty(address) && (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng))) {
            return;
        }
        if (!TextUtils.isEmpty(address)) {
            // Only the first occurrence is removed. The rest is trimmed and written back into the
            // same builder so the caller sees the shortened text; for example, "Meet at Main St 5"
            // with address "Main St 5" becomes "Meet at".
            int index = text.indexOf(address);
            if (index >= 0) {
                text.delete(index, index + address.length());
                String rest = text.toString().trim();
                text.setLength(0);
                text.append(rest);
            }
        }
        String label = !TextUtils.isEmpty(address) ? address : lat + ", " + lng;
        // With both coordinates the map opens at the point with the label as its marker; for
        // example, lat 1.5 and lng 2.5 give geo:1.5,2.5?q= followed by the encoded 1.5,2.5(label).
        // With only an address it becomes a search, geo:0,0?q= plus the encoded address.
        String geo = !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)
                ? "geo:" + lat + "," + lng + "?q=" + Uri.encode(lat + "," + lng + "(" + label + ")")
                : "geo:0,0?q=" + Uri.encode(label);
        TextView place = linkView(layout.getContext(), "\uD83D\uDCCD " + label);
        place.setOnClickListener(v -> open(v.getContext(), new Intent(Intent.ACTION_VIEW, Uri.parse(geo))));
        layout.setVisibility(View.VISIBLE);
        layout.addView(place);
    }

    /**
     * The poll's answers with their votes. Until the user has voted, a tap on an answer votes for
     * it; the user's answer is shown in bold.
     */
    public static void addPollsView(LinearLayout layout, GroupMember groupMember, Messages message,
                                    IRefreshView listener) {
        List<Messages.PollOption> options = message.getOptions();
        if (options == null || options.isEmpty()) {
            return;
        }
        Context context = layout.getContext();
        // A missing vote and the value "0" both count as not voted.
        boolean hasVoted = !TextUtils.isEmpty(message.getMyVote()) && !"0".equals(message.getMyVote());
        int padding = Utils.dipConverter(context, 8);
        for (Messages.PollOption option : options) {
            // The user's answer is the one whose option id equals getMyVote.
            boolean mine = hasVoted && message.getMyVote().equals(option.getOptionId());
            TextView row = new TextView(context);
            // The leading marker differs for the user's answer, and the count is singular only for
            // exactly one: 1 gives "(1 vote)", while 0 or 2 give "(0 votes)" and "(2 votes)".
            row.setText((mine ? "\u25CF " : "\u25CB ") + option.getOption() + "  (" + option.getVotes()
                    + (option.getVotes() == 1 ? " vote)" : " votes)"));
            row.setPadding(padding, padding, padding, padding);
            row.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            if (mine) {
                row.setTypeface(row.getTypeface(), Typeface.BOLD);
            }
            // Once the user has voted the rows get no click listener, so this view offers no way
            // to change a vote.
            if (!hasVoted) {
                row.setOnClickListener(v -> {
                    Map<String, String> params = messageParams(groupMember, message);
                    params.put("opid", option.getOptionId());
                    // The option id is added to the shared message parameters; the group id comes
                    // from groupMember.
                    send(v.getContext(), R.string.group_polls_vote_feed, params, listener, true);
                });
            }
            layout.addView(row);
        }
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * The reaction of the row's smiley (R.id.iv_smiley): selected when the user has reacted, with
     * the total beside it; a tap lets the user pick a reaction or take it back.
     */
    public static void showEmojy(View row, Messages message, IRefreshView listener) {
        ImageView smiley = row.findViewById(R.id.iv_smiley);
        if (smiley == null) {
            return;
        }
        String emojiId = message.getEmojiId();
        int chosen = -1;
        // There is no break, so a later match would win; the ids here are distinct, and an unknown
        // or empty id leaves -1.
        for (int i = 0; i < EMOJI_IDS.length; i++) {
            if (EMOJI_IDS[i].equals(emojiId)) {
                chosen = i;
            }
        }
        smiley.setSelected(chosen >= 0);
        smiley.setContentDescription(chosen >= 0 ? "Your reaction " + EMOJIS[chosen] : "React");
        // -1 means no reaction: the smiley is unselected and only the total is passed on.
        showEmojiCount(smiley, chosen >= 0 ? EMOJIS[chosen] : "", message.getTotalLikes());

        // Captured at bind time, so the dialog offers removal according to the state when the row
        // was bound.
        final boolean hasReaction = chosen >= 0;
        smiley.setOnClickListener(v -> {
            List<String> items = new ArrayList<>();
            for (String emoji : EMOJIS) {
                items.add(emoji);
            }
            if (hasReaction) {
                // This extra last item has position EMOJI_IDS.length, which the handler below
                // sends as eid "0".
                items.add("Remove my reaction");
            }
            new AlertDialog.Builder(v.getContext())
                    .setTitle("React")
                    .setItems(items.toArray(new String[0]), (dialog, which) -> {
                        // No group member is passed here, so the group id comes from the message
                        // itself.
                        Map<String, String> params = messageParams(null, message);
                        params.put("eid", which < EMOJI_IDS.length ? EMOJI_IDS[which] : "0");
                        send(v.getContext(), R.string.group_message_emoji_feed, params, listener, false);
                    })
                    .show();
        });
    }

    /**
     * The text beside the smiley (the user's emoji and the total), added once next to it.
     */
    private static void showEmojiCount(ImageView smiley, String emoji, String totalLikes) {
        // The count is inserted into the smiley's parent, so a smiley without a ViewGroup parent
        // gets no count.
        if (!(smiley.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) smiley.getParent();
        // Found by tag, so a recycled row reuses its earlier count view and never gets a second
        // one.
        TextView count = parent.findViewWithTag(EMOJI_COUNT_TAG);
        if (count == null) {
            count = new TextView(smiley.getContext());
            count.setTag(EMOJI_COUNT_TAG);
            parent.addView(count, parent.indexOfChild(smiley) + 1);
        }
        // An empty or "0" total hides the number. For example, no reaction with total "3" gives "
        // 3", trimmed to "3", while no reaction with total "0" hides the view.
        boolean hasTotal = !TextUtils.isEmpty(totalLikes) && !"0".equals(totalLikes);
        count.setText(hasTotal ? (emoji + " " + totalLikes).trim() : emoji);
        count.setVisibility(hasTotal || !emoji.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static Map<String, String> messageParams(GroupMember groupMember, Messages message) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", Constants.GroupUID);
        // Polls pass the group member; reactions pass null and fall back to the message's own
        // group id.
        params.put("gid", groupMember != null ? groupMember.getGroupId() : message.getGroupId());
        params.put("msid", message.getMessageId());
        params.put("token", FeedSecurity.getToken());
        return params;
    }

    /**
     * POSTs the parameters off the main thread, then hands the reply to the listener on it.
     */
    private static void send(Context context, int feedId, Map<String, String> params, IRefreshView listener,
                             boolean isPolls) {
        // Without a connection neither listener method is called, so the screen never enters its
        // refresh state.
        if (!Constants.isInternetAvailable()) {
            Toast.makeText(context, "No network connection.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (listener != null) {
            listener.initRefresh();
        }
        String url = Constants.buildFeedUrl(context, feedId);
        // The handler is bound to the main looper, so the toast and the listener run on the UI
        // thread while the request runs on a plain thread.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String response = NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(params));
            main.post(() -> {
                // A null reply shows a toast, but the listener still gets onRefresh with null,
                // which ends the refresh that initRefresh started.
                if (response == null) {
                    Toast.makeText(context, "Something went wrong, please try later.", Toast.LENGTH_SHORT).show();
                }
                if (listener != null) {
                    listener.onRefresh(response, isPolls);
                }
            });
        }).start();
    }

    private static TextView linkView(Context context, String text) {
        TextView view = new TextView(context);
        int padding = Utils.dipConverter(context, 8);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        view.setTextColor(ContextCompat.getColor(context, R.color.blue));
        return view;
    }

    private static void open(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // startActivity throws when no app handles the intent; this and any other failure
            // become the toast.
            Toast.makeText(context, "No app can open this.", Toast.LENGTH_SHORT).show();
        }
    }
}
