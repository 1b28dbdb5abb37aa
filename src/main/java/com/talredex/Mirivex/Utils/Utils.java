package com.talredex.Mirivex.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Static helpers of the main app: feed URLs, network state, the main-screen choice, drawables from
 * the downloaded image pack, row backgrounds, focus for accessibility, files, dates and units.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * Row position in a rounded list: only the outer corners of the list are rounded.
     */
    public enum RowType {
        TOPROW, MIDDLEROW, BOTTOMROW, SINGLEROW
    }

    /**
     * PDF: a .pdf link. ALL: any downloadable document (see FILE_EXTENSIONS).
     */
    public enum FileType {
        PDF, ALL
    }

    /**
     * Target size of an image shown by displayImage.
     */
    public interface ImageConfig {
        int getWidth();

        int getHeight();

        boolean isFixAspect();
    }

    private static final List<String> FILE_EXTENSIONS = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx",
            "ppt", "pptx", "txt", "rtf", "csv", "zip");
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("png", "jpg", "jpeg", "gif", "bmp", "webp");

    // state of the row backgrounds handed out by getTopRow and its siblings
    private static int cornerRadius = 0;
    private static int borderColor = Color.TRANSPARENT;
    private static int[] gradientColors = new int[]{Color.WHITE, Color.WHITE};

    // ---------------------------------------------------------------- feeds and network

    public static String buildFeedUrl(Context context, int feedResId) {
        return buildFeedUrl(context, feedResId, (List<? extends NameValuePair>) null);
    }

    /**
     * baseFeedUrl + feed_version + "/" + the feed + "?a=1&i=instance&v=version", then each pair as
     * "&name=value" (value URL-encoded).
     */
    public static String buildFeedUrl(Context context, int feedResId, List<? extends NameValuePair> params) {
        StringBuilder url = new StringBuilder(context.getString(R.string.baseFeedUrl))
                .append(context.getString(R.string.feed_version)).append("/")
                .append(context.getString(feedResId))
                .append("?a=1")
                .append("&i=").append(encode(context.getString(R.string.instanceName)))
                .append("&v=").append(encode(context.getString(R.string.coreVersion)));
        if (params != null) {
            for (NameValuePair pair : params) {
                url.append("&").append(pair.getName()).append("=").append(encode(pair.getValue()));
            }
        }
        return url.toString();
    }

    public static String buildFeedUrl(Context context, int feedResId, Map<String, String> params) {
        String url = buildFeedUrl(context, feedResId);
        StringBuilder query = new StringBuilder(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            query.append("&").append(entry.getKey()).append("=").append(encode(entry.getValue()));
        }
        return query.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * 1 on Wi-Fi, 2 on any other connected network, 3 when offline.
     */
    public static int getConnectionStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 3;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    // ---------------------------------------------------------------- main screen

    /**
     * The main screen in use: the config's primary UI, or its secondary one after a switch; the
     * primary_ui resource when the config gave none.
     */
    public static String getUIChoice(Context context) {
        return getUIChoice(context, ApplicationController.isInPrimaryUI());
    }

    private static String getUIChoice(Context context, boolean isPrimaryUI) {
        String ui = isPrimaryUI ? ApplicationController.primaryUI : ApplicationController.secondaryUI;
        if (TextUtils.isEmpty(ui)) {
            ui = ApplicationController.primaryUI;
        }
        if (TextUtils.isEmpty(ui)) {
            ui = context.getString(R.string.primary_ui);
        }
        return ui;
    }

    /**
     * An Intent for the main screen of the primary (or secondary) UI, as the HOME button opens it;
     * null when no screen serves that UI.
     */
    public static Intent switchMainScreen(ApplicationController controller, Activity context, boolean isPrimaryUI) {
        String ui = getUIChoice(context, isPrimaryUI);
        Class<? extends Activity> target = controller.getUIClass(ui);
        if (target == null) {
            Timber.tag(TAG).e("No main screen for %s", ui);
            return null;
        }
        return new Intent(context, target);
    }

    // ---------------------------------------------------------------- units

    public static int dipConverter(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    public static int spConverter(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    // ---------------------------------------------------------------- focus (accessibility)

    public static void enableFocus(Context context, View view) {
        if (view != null) {
            view.setFocusable(true);
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Makes every direct child of the group focusable.
     */
    public static void enableFocusToItems(ViewGroup group) {
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            enableFocus(group.getContext(), group.getChildAt(i));
        }
    }

    /**
     * Sets the views of the given ids inside the group focusable (or not), and chains their focus
     * in the order given.
     */
    public static void enableFocusToItems(ViewGroup group, boolean focusable, int[] ids) {
        if (group == null || ids == null) {
            return;
        }
        View previous = null;
        for (int id : ids) {
            View view = group.findViewById(id);
            if (view == null) {
                continue;
            }
            view.setFocusable(focusable);
            if (focusable && previous != null) {
                previous.setNextFocusForwardId(id);
                previous.setNextFocusRightId(id);
                view.setNextFocusLeftId(previous.getId());
            }
            previous = view;
        }
    }

    /**
     * Makes every view that is not a container, at any depth of the layout, focusable.
     */
    public static void enableFocusToLayout(Context context, ViewGroup layout) {
        if (layout == null) {
            return;
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup && !(child instanceof ListView)) {
                enableFocusToLayout(context, (ViewGroup) child);
            } else {
                enableFocus(context, child);
            }
        }
    }

    public static void enableFocusToLayoutItems(ViewGroup layout) {
        enableFocusToItems(layout);
    }

    /**
     * Lets focus move into the rows of a list.
     */
    public static void enableFocusToList(Context context, ViewGroup list) {
        if (list == null) {
            return;
        }
        list.setFocusable(true);
        list.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        if (list instanceof ListView) {
            ((ListView) list).setItemsCanFocus(true);
        }
    }

    // ---------------------------------------------------------------- drawables

    /**
     * The image of that name from the downloaded image pack (ApplicationController.ImageCacheDir;
     * the name as given, or with .png or .jpg), else the drawable resource of that name, else null.
     */
    public static Drawable getCustomDrawable(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Drawable packed = getPackDrawable(context, name);
        if (packed != null) {
            return packed;
        }
        String resName = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        return resId == 0 ? null : ContextCompat.getDrawable(context, resId);
    }

    /**
     * The image pack's file named like the resource, else the resource itself.
     */
    public static Drawable getCustomDrawable(Context context, int resId) {
        Drawable packed = getPackDrawable(context, context.getResources().getResourceEntryName(resId));
        return packed != null ? packed : ContextCompat.getDrawable(context, resId);
    }

    /**
     * The image pack's file of that name when a name is given, else the resource.
     */
    public static Drawable getDrawable(Context context, String name, int resId) {
        Drawable packed = name == null ? null : getPackDrawable(context, name);
        return packed != null ? packed : getCustomDrawable(context, resId);
    }

    private static Drawable getPackDrawable(Context context, String name) {
        if (TextUtils.isEmpty(ApplicationController.ImageCacheDir)) {
            return null;
        }
        for (String fileName : new String[]{name, name + ".png", name + ".jpg"}) {
            File file = new File(ApplicationController.ImageCacheDir, fileName);
            if (file.isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    return new BitmapDrawable(context.getResources(), bitmap);
                }
            }
        }
        return null;
    }

    /**
     * Scales a bitmap drawable from xhdpi to xxhdpi size (x1.5); other drawables are returned as
     * they are.
     */
    public static Drawable resizeToXXhdpi(Context context, Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return resizeToXXhdpi(context, (BitmapDrawable) drawable);
        }
        return drawable;
    }

    public static BitmapDrawable resizeToXXhdpi(Context context, BitmapDrawable drawable) {
        if (drawable == null || drawable.getBitmap() == null) {
            return drawable;
        }
        Bitmap bitmap = drawable.getBitmap();
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * 3 / 2),
                Math.max(1, bitmap.getHeight() * 3 / 2), true);
        return new BitmapDrawable(context.getResources(), scaled);
    }

    public static Drawable resizeToXXhdpi(Context context, int resId) {
        return resizeToXXhdpi(context, getCustomDrawable(context, resId));
    }

    /**
     * The drawable with a filled circle holding the count at its top right corner.
     */
    public static Drawable addBadgeCountInBitmap(Context context, Drawable drawable, int count, int colorResId) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = toBitmap(drawable);
        Canvas canvas = new Canvas(bitmap);
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 5f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, colorResId));
        canvas.drawCircle(bitmap.getWidth() - radius, radius, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius * 1.2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(count), bitmap.getWidth() - radius, radius * 1.4f, paint);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Bitmap getBitmap(Context context, int resId) {
        return toBitmap(ContextCompat.getDrawable(context, resId));
    }

    private static Bitmap toBitmap(Drawable drawable) {
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable copy = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable().mutate() : drawable;
        copy.setBounds(0, 0, width, height);
        copy.draw(canvas);
        return bitmap;
    }

    /**
     * Loads the image at url into the view, sized by config when one is given.
     */
    public static void displayImage(String url, Context context, ImageView imageView, ImageConfig config) {
        DrawableRequestBuilder<String> request = Glide.with(context).load(url);
        if (config != null) {
            request = request.override(config.getWidth(), config.getHeight());
            request = config.isFixAspect() ? request.fitCenter() : request.centerCrop();
        }
        request.into(imageView);
    }

    public static boolean isImageExt(String url) {
        return IMAGE_EXTENSIONS.contains(getFileExtension(url).toLowerCase(Locale.US));
    }

    // ---------------------------------------------------------------- rounded rows

    /**
     * A gradient box with the list's outer corners rounded: top corners for the first row, bottom
     * corners for the last, all for a single row, none in between.
     */
    public static Drawable getGradientRoundRect(RowType type, int borderColor, int radius, int[] colors, int borderWidth) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        float r = radius;
        float[] radii;
        switch (type) {
            case TOPROW:
                radii = new float[]{r, r, r, r, 0, 0, 0, 0};
                break;
            case BOTTOMROW:
                radii = new float[]{0, 0, 0, 0, r, r, r, r};
                break;
            case SINGLEROW:
                radii = new float[]{r, r, r, r, r, r, r, r};
                break;
            default:
                radii = new float[8];
                break;
        }
        drawable.setCornerRadii(radii);
        drawable.setStroke(borderWidth, borderColor);
        return drawable;
    }

    public static void setCornerRadii(int radius) {
        cornerRadius = radius;
    }

    public static void setBorderColor(int color) {
        borderColor = color;
    }

    public static void setgradientColor(int[] colors) {
        gradientColors = colors;
    }

    public static Drawable getTopRow() {
        return getGradientRoundRect(RowType.TOPROW, borderColor, cornerRadius, gradientColors, 1);
    }

    public static Drawable getMiddleRow() {
        return getGradientRoundRect(RowType.MIDDLEROW, borderColor, cornerRadius, gradientColors, 1);
    }

    public static Drawable getBottomRow() {
        return getGradientRoundRect(RowType.BOTTOMROW, borderColor, cornerRadius, gradientColors, 1);
    }

    public static Drawable getSingleRow() {
        return getGradientRoundRect(RowType.SINGLEROW, borderColor, cornerRadius, gradientColors, 1);
    }

    // ---------------------------------------------------------------- files and links

    /**
     * The extension of the URL's last path segment ("" when it has none), query and fragment left
     * out.
     */
    public static String getFileExtension(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        String segment = path.substring(path.lastIndexOf('/') + 1);
        int dot = segment.lastIndexOf('.');
        return dot < 0 ? "" : segment.substring(dot + 1);
    }

    /**
     * PDF for a .pdf link, ALL for another document, null for a page.
     */
    public static FileType getContentType(String url) {
        String extension = getFileExtension(url).toLowerCase(Locale.US);
        if (extension.equals("pdf")) {
            return FileType.PDF;
        }
        return FILE_EXTENSIONS.contains(extension) ? FileType.ALL : null;
    }

    public static boolean isUrlFile(String url, FileType type, boolean ignoreCase) {
        String extension = getFileExtension(url);
        if (ignoreCase) {
            extension = extension.toLowerCase(Locale.US);
        }
        return type == FileType.PDF ? extension.equals("pdf") : FILE_EXTENSIONS.contains(extension);
    }

    public static boolean isUriIntentAvailable(Context context, String action, Uri uri) {
        Intent intent = new Intent(action, uri);
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Downloads the PDF into the app's files and opens it (DownloadPdfTask).
     */
    public static void downloadPdf(Activity activity, String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int cut = name.indexOf('?');
        if (cut >= 0) name = name.substring(0, cut);
        if (!name.toLowerCase(Locale.US).endsWith(".pdf")) {
            name = name + ".pdf";
        }
        String path = ApplicationController.ImageCacheDir + File.separator + activity.getPackageName()
                + File.separator + name;
        new DownloadPdfTask(activity, url, path).execute(activity);
    }

    public static void showEmailShareDialog(Activity activity, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "Email"));
    }

    // ---------------------------------------------------------------- device

    public static boolean isPhoneEnabled(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The newest last known fix of the GPS or network provider, or null (also without the
     * location permission).
     */
    public static Location getLastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager == null) {
            return null;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Timber.tag(TAG).d(e);
            }
        }
        return best;
    }

    // ---------------------------------------------------------------- image pack stamp

    /**
     * When the image pack was last unpacked (seconds since 1970), "0" before any: the server sends
     * only images changed since then.
     */
    public static String readModTime(Context context) {
        File dir = new File(ApplicationController.ImageCacheDir);
        if (!ApplicationController.getPrefs().getBoolean("isResDownloaded", false) || !dir.exists()) {
            return "0";
        }
        return String.valueOf(dir.lastModified() / 1000);
    }

    /**
     * Forgets the image pack's stamp, so the next download fetches the whole pack.
     */
    public static void removeModTime() {
        ApplicationController.getPrefs().edit().putBoolean("isResDownloaded", false).apply();
    }

    // ---------------------------------------------------------------- dates

    /**
     * Parses a feed time such as "2015-03-09T10:00:00.000-05:00" (also without milliseconds, or
     * without an offset, then read in the device zone); null when it does not parse.
     */
    public static Date getDeviceTimeZoneDate(String utcTime) {
        if (utcTime == null) {
            return null;
        }
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(utcTime);
            } catch (ParseException e) {
                // try the next form
            }
        }
        Timber.tag(TAG).d("Unparsed time %s", utcTime);
        return null;
    }

    /**
     * The time in "h:mm aa" form: a time given as "h:mm aa" or "HH:mm" is rewritten, an empty one
     * is taken from the date, anything else is returned as it is.
     */
    public static String getFormattedTime(Date date, String time) {
        SimpleDateFormat out = new SimpleDateFormat("h:mm aa", Locale.US);
        if (TextUtils.isEmpty(time)) {
            return date == null ? time : out.format(date);
        }
        for (String pattern : new String[]{"h:mm aa", "HH:mm"}) {
            try {
                return out.format(new SimpleDateFormat(pattern, Locale.US).parse(time));
            } catch (ParseException e) {
                // try the next form
            }
        }
        return time;
    }

    /**
     * How long ago the date was, e.g. "5 minutes ago"; "" when it does not parse.
     */
    public static String getDiffTime(String date, SimpleDateFormat format) {
        try {
            long time = format.parse(date).getTime();
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Tweet age in short form: "now", "5m", "3h", "2d", then the day ("9 Mar"); "" when the date
     * does not parse.
     */
    public static String getTweetDiffTime(String date, SimpleDateFormat format) {
        try {
            Date created = format.parse(date);
            long seconds = (System.currentTimeMillis() - created.getTime()) / 1000;
            if (seconds < 60) {
                return "now";
            } else if (seconds < 3600) {
                return (seconds / 60) + "m";
            } else if (seconds < 86400) {
                return (seconds / 3600) + "h";
            } else if (seconds < 7 * 86400) {
                return (seconds / 86400) + "d";
            }
            return new SimpleDateFormat("d MMM", Locale.US).format(created);
        } catch (Exception e) {
            return "";
        }
    }
}
