package com.mirivex.groupchat.utilities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirivex.groupchat.ui.custom.CircleTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Image loading of the groups screens (Picasso) and the initials avatars of users without a photo.
 */
public class ImageUtils {

    private static final int[] AVATAR_COLORS = {
            0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFFB8C00, 0xFF00897B, 0xFF6D4C41, 0xFF3949AB};
    private static final int DELETED_AVATAR_COLOR = 0xFF9E9E9E;

    /**
     * Loads the URL into the view, resized to width x height when width &gt; 0 (a height of 0 keeps
     * the aspect ratio); placeholder is a drawable id shown meanwhile, or 0 for none.
     */
    public static void displayImage(ImageView imageView, String url, int width, int height, int placeholder) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        RequestCreator request = Picasso.with(imageView.getContext()).load(url);
        if (width > 0) {
            request.resize(width, height).onlyScaleDown();
        }
        if (placeholder != 0) {
            request.placeholder(placeholder);
        }
        request.into(imageView);
    }

    /**
     * Loads a local image (a picked or captured photo) into the view, optionally as a circle.
     */
    public static void displayImage(ImageView imageView, Uri uri, int width, int height, boolean isCircle) {
        if (uri == null) {
            return;
        }
        RequestCreator request = Picasso.with(imageView.getContext()).load(uri);
        if (width > 0) {
            request.resize(width, height).onlyScaleDown();
        }
        if (isCircle) {
            request.transform(new CircleTransform());
        }
        request.into(imageView);
    }

    /**
     * A round avatar of size x size pixels: the photo when there is one, otherwise (and while it
     * loads) a coloured circle with the initials of the first and last name.
     */
    public static void loadCircleProfileImage(ImageView imageView, String url, String firstName, String lastName,
                                              String userId, int size) {
        Context context = imageView.getContext();
        BitmapDrawable initials = new BitmapDrawable(context.getResources(),
                getInitialsBitmap(firstName, lastName, colorFor(userId), size));
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(initials);
            return;
        }
        Picasso.with(context).load(url)
                .placeholder(initials)
                .error(initials)
                .resize(size, size)
                .centerCrop()
                .transform(new CircleTransform())
                .into(imageView);
    }

    /**
     * The grey initials avatar shown for a removed comment.
     */
    public static Bitmap getDeletedAvatarBitmap(Context context, String firstName, String lastName, String userId,
                                                int size) {
        return getInitialsBitmap(firstName, lastName, DELETED_AVATAR_COLOR, size);
    }

    /**
     * The photos of a message or comment (URLs separated by commas) as a row of images; a tap opens
     * the photo in a viewer app. A message's photos get a larger height than a comment's.
     */
    public static View getImageGrid(Context context, String photos, boolean isMessage) {
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.HORIZONTAL);
        if (TextUtils.isEmpty(photos)) {
            return grid;
        }
        int height = Utils.dipConverter(context, isMessage ? 200 : 120);
        int margin = Utils.dipConverter(context, 2);
        for (String photo : photos.split(",")) {
            final String url = photo.trim();
            if (url.isEmpty()) {
                continue;
            }
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setContentDescription("Photo");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1f);
            params.setMargins(margin, margin, margin, margin);
            grid.addView(image, params);
            Picasso.with(context).load(url).fit().centerCrop().into(image);
            image.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "image/*");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        return grid;
    }

    private static int colorFor(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return AVATAR_COLORS[0];
        }
        return AVATAR_COLORS[(userId.hashCode() & 0x7fffffff) % AVATAR_COLORS.length];
    }

    private static Bitmap getInitialsBitmap(String firstName, String lastName, int color, int size) {
        size = Math.max(size, 1);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

        String initials = initial(firstName) + initial(lastName);
        if (!initials.isEmpty()) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(size * 0.4f);
            paint.setTextAlign(Paint.Align.CENTER);
            Rect bounds = new Rect();
            paint.getTextBounds(initials, 0, initials.length(), bounds);
            canvas.drawText(initials, size / 2f, size / 2f + bounds.height() / 2f, paint);
        }
        return bitmap;
    }

    private static String initial(String name) {
        String trimmed = name == null ? "" : name.trim();
        return trimmed.isEmpty() ? "" : trimmed.substring(0, 1).toUpperCase();
    }
}
