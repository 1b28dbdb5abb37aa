/*
 * Builds an app-wide bottom navigation bar as a RelativeLayout around one inflated layout, picked
 * from the current UI choice, with five icon slots plus text labels. setupBottomBarResources fills
 * the slots from configured Buttons records by their order and stores each record as the view's
 * tag. A click reads that tag, turns its type into an Intent or an in-place action (play audio,
 * open the share dialog), reroutes the Intent to a login screen when the button's security is not
 * "public", and starts it for a result. Audio uses a static MediaPlayer and a MyCount timer whose
 * ticks cycle four wave images. Static flags and the remaining time let a newly built bar resume
 * the animation for audio that is already playing.
 */
package com.talredex.Mirivex.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Admissions.Activity.AdmissionsLanding;
import com.talredex.Mirivex.Alumni.Activity.AlumniLanding;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Bulletins.Activity.Bulletins;
import com.talredex.Mirivex.Bulletins.Activity.BulletinsLogin;
import com.talredex.Mirivex.Call.ActivityDirectCall;
import com.talredex.Mirivex.Common.Activity.CommonLogin;
import com.talredex.Mirivex.Common.ShareAppData;
import com.talredex.Mirivex.Config.Model.Buttons;
import com.talredex.Mirivex.Contact.Activity.ContactFormLogin;
import com.talredex.Mirivex.Course.Activity.CourseList;
import com.talredex.Mirivex.Directory.Activity.DirectoryLogin;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;
import com.talredex.Mirivex.GlobalShare.ShareDialog;
import com.talredex.Mirivex.Links.Activity.Links;
import com.talredex.Mirivex.Notifications.Activity.NotificationLanding;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Radio.Activity.RadioActivity;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.AthleticsLanding;
import com.talredex.Mirivex.XCampusMap.Activity.CampusMap;
import com.talredex.Mirivex.XCampusNews.Activity.Campusnews;
import com.talredex.Mirivex.XMultimedia.Activity.ImageGrid;
import com.talredex.Mirivex.XMultimedia.Activity.Photostream;
import com.talredex.Mirivex.XMultimedia.Activity.VideoList;
import com.talredex.Mirivex.XMultimedia.Activity.VimeoList;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Serves as both the container view and the owner of the playback timer; nothing is clickable
 * until setupBottomBarResources has tagged the slots.
 */
public class BottomBar extends RelativeLayout implements View.OnClickListener {

    /**
     * Drives the wave animation while audio plays. It is rebuilt from milliSecs whenever focus
     * returns and set to null by stopChant, so the next playChant sizes a fresh one to the new
     * track.
     */
    public MyCount chantCounter;
    private static final String TAG = "BottomBar";
    /**
     * Static toggle read by playChant: true means the next call starts playback, false means it
     * stops. Being static, it is shared by every bar instance, so a bar built on another screen
     * sees the same state.
     */
    protected static boolean isChant = true;
    /**
     * Set to true once initMediaPlayer starts the player and back to false in stopChant.
     * onWindowFocusChanged and MyCount.onTick use it to decide whether to keep animating or to
     * stop.
     */
    protected static boolean isPlaying = false;
    protected ImageView music;
    /**
     * Focusable views of the inflated layout, collected at the end of the main constructor.
     */
    ArrayList<View> views;
    protected ImageView mainmenu;
    protected ImageView image;
    protected ImageView share;
    protected ImageView video;
    protected View notification;
    private final Activity context;
    /**
     * Latest share payload given to setShareData. A bar constructed after that call builds its
     * ShareAppData from it instead of the default one.
     */
    private static ShareData shareData;
    private final ShareDialog shareAppDialog;
    private final RadioActivity radio;
    private TextView hometext;
    private int currentViewId;
    /**
     * Audio source for initMediaPlayer. Empty selects the bundled raw resource; otherwise it is
     * parsed as a Uri. The SONG click case overwrites it with the button's link.
     */
    private String musicUrl = "";
    private boolean isBarFocused = false;
    /**
     * Becomes true only when a BULLETINS button lands in slot 2, 3 or 4. Until then
     * setNotificationVisibility returns without touching the badge view.
     */
    private boolean bbButtetinsPresent = false;
    /**
     * Static and replaced by every constructor call, so setShareData updates the instance held by
     * the most recently built bar's dialog.
     */
    private static ShareAppData shareAppData;
    private ImageView first;
    private ImageView second;
    private ImageView third;
    private ImageView forth;
    /**
     * String resource read in setListeners, compared case-insensitively with "true". It is
     * assigned during construction, so onFocusChanged and hasChant can rely on it being non-null.
     */
    private String usecontact;
    private final String bottomBarUI;
    private ApplicationController controller;
    private final boolean isAccessibilityEnabled;
    private View inflatedView;
    /**
     * Layout resource that was inflated. ui_bottombar_wheel and ui_bottombar each get their own
     * slot mapping, tinting and focus order below.
     */
    private final int bottomBarLayout;
    /**
     * Remaining milliseconds reported by the last timer tick. It is static so a rebuilt or
     * refocused bar can restart the counter from the same point.
     */
    public static long milliSecs;
    private static MediaPlayer mediaPlayer;
    /**
     * Track length in whole seconds, from integer division: a 41500 ms track stores 41.
     */
    static long myMediaDuration;
    private final boolean usebbcolor;
    private final boolean showVimeoVideos;
    private final boolean showPhotostream;
    /**
     * Button type codes matched against Buttons.getType() in the click switch and in
     * getBottomBarIcon. Codes without a case, such as 12, 29 or 33, end in the empty default and
     * start nothing.
     */
    private final int HOME = 0;
    private final int SONG = 1;
    private final int VIDEOS = 2;
    private final int PICS = 3;
    private final int SHARE = 4;
    private final int CONTACT = 5;
    private final int EVENT = 6;
    private final int LOGIN = 7;
    private final int CALL = 8;
    private final int HANDBOOK = 9;
    private final int DIRECTORY = 10;
    private final int DIRECT_CALL = 11;
    private final int RADIO = 13;
    private final int GROUPS = 14;
    private final int EMERGENCY = 15;
    private final int MULTIMEDIA = 17;
    private final int CALCULATOR = 16;
    private final int CAMPUS_MAP = 18;
    private final int CUSTOM_LOGIN = 19;
    private final int REFERENCES = 20;
    private final int CAMPUS_ACCESS = 21;
    private final int CALLUS1 = 22;
    private final int CALLUS2 = 23;
    private final int CAC = 24;
    private final int HTML_REF = 25;
    private final int ADMISSION = 26;
    private final int NEWS = 27;
    private final int NOTIFICATION = 28;
    private final int BULLETINS = 30;
    private final int ALUMNI = 31;
    private final int ATHLETICS = 32;
    private final int LINKS = 35;
    private final int LINKS1 = 36;
    private final int REFERENCES1 = 90;
    private final int REFERENCES2 = 91;

    /**
     * Neither boolean argument is read; this builds the same bar as the two-argument form.
     */
    public BottomBar(Activity context, boolean barGone, boolean gone) {
        this(context, true);
    }

    public BottomBar(Activity activity) {
        this(activity, true);
        setId(R.id.bottombar_layout);
    }

    /**
     * Construction order matters. The layout id is fixed and inflated before setListeners, which
     * looks up views in inflatedView and branches on bottomBarLayout and usebbcolor. The share
     * objects are created afterwards. The gone argument is not read.
     */
    public BottomBar(Activity context, boolean gone) {
        super(context);
        setId(R.id.bottombar_layout);
        Timber.tag(TAG).d(" in constructor");
        this.context = context;
        this.controller = ((ApplicationController) context.getApplicationContext());
        this.isAccessibilityEnabled = ApplicationController.isAccessibilityEnabled();
        this.radio = new RadioActivity();
        this.bottomBarUI = Utils.getUIChoice(context);
        String primaryUI = ApplicationController.primaryUI;
        // The coverflow primary UIs take their bar layout from the primary UI name; every other UI
        // uses the per-context choice returned by Utils.getUIChoice.
        if (primaryUI.equalsIgnoreCase("coverflowslide") || primaryUI.equalsIgnoreCase("coverflow")) {
            this.bottomBarLayout = ApplicationController.getBottomBarLayout(primaryUI);
        } else {
            this.bottomBarLayout = ApplicationController.getBottomBarLayout(Utils.getUIChoice(context));
        }

        // Inflated without a parent and attached as this view's only child further down, so all
        // later lookups go through inflatedView.
        this.inflatedView = View.inflate(context, bottomBarLayout, null);

        // On extra-high-resolution screens the two table-based layouts stretch their columns to
        // fill the width. The cast assumes bottom_layout is a TableLayout in both of them.
        if (ApplicationController.isXHighResolution && (this.bottomBarLayout == R.layout.ui_bottombar
                || this.bottomBarLayout == R.layout.ui_bottombar_wheel)) {
            TableLayout bottomLayout = (TableLayout) this.inflatedView.findViewById(R.id.bottom_layout);
            bottomLayout.setStretchAllColumns(true);
        }

        // Read before setListeners, which uses it to decide whether the wheel icons get tinted.
        usebbcolor = context.getResources().getBoolean(R.bool.usebbcolorcode);
        setListeners();
        // Only the wheel layout has the footer line and the notification badge container. In the
        // other layouts notification stays null, which the badge code in setupBottomBarResources
        // checks for in slots 2 and 4.
        if (this.bottomBarLayout == R.layout.ui_bottombar_wheel) {
            this.inflatedView.findViewById(R.id.bottom_bar_footerline).setBackgroundColor(ContextCompat.getColor(context, R.color.footerlinecolor));
            notification = this.inflatedView.findViewById(R.id.bottombar_notification_layout);
        }
        // Uses a payload set earlier through the static setShareData when there is one, so a bar
        // built after the data arrives shares it at once.
        if (shareData != null) {
            shareAppData = new ShareAppData(context, shareData);
        } else {
            shareAppData = new ShareAppData(context);
        }
        shareAppDialog = new ShareDialog(context, shareAppData);

        this.controller = (ApplicationController) context.getApplicationContext();
        this.addView(this.inflatedView);
        // Only focusable views are returned. With accessibility off, setImageViewListener has
        // already made the icons non-focusable, so the loop below only matches icon ids when
        // accessibility is on.
        views = this.inflatedView.getFocusables(View.FOCUS_DOWN);
        int[] IDs = new int[5];
        int i = 0;
        ArrayList<View> tmpViews = new ArrayList<View>();
        for (View view : views) {
            int viewId = view.getId();
            if (
                    viewId == R.id.bottombar_share_icon
                            || viewId == R.id.bottombar_videos_icon
                            || viewId == R.id.bottombar_chant_icon
                            || viewId == R.id.bottombar_pics_icon
                            || viewId == R.id.bottombar_mainapp_icon
                            ) {
                IDs[i] = viewId;
                tmpViews.add(view);
                i++;
            }
        }
        // Read last because only click handling uses them, to choose between the two video list
        // screens and the two photo screens.
        showVimeoVideos = context.getResources().getBoolean(R.bool.showVimeoVideos);
        showPhotostream = context.getResources().getBoolean(R.bool.usePhotoStream);
    }

    /**
     * Keeps the wave animation in step with playback across focus changes. When nothing plays, it
     * cancels any timer, hides the waves and redraws. When audio plays, it discards the old timer
     * and starts a new one from milliSecs; for example, 12340 ms left gives MyCount(12340, 100),
     * continuing from where the previous one stopped.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!isPlaying) {
            if (chantCounter != null) {
                chantCounter.cancel();
            }
            makeWavesInvisible();
            refreshView();
        } else {
            makeWavesInvisible();
            if (chantCounter != null) {
                chantCounter.cancel();
            }
            makeWavesInvisible();
            chantCounter = new MyCount(milliSecs, 100);
            chantCounter.start();
        }
    }

    /**
     * Moves focus into the bar the first time it is reported focused. With useContact "true", the
     * list2 UI focuses the main menu icon and other UIs the music icon; otherwise the music icon
     * gets focus if it exists. Further true calls do nothing until a false call clears
     * isBarFocused.
     */
    public void onFocusChanged(boolean focus) {
        if (focus && (!isBarFocused)) {
            isBarFocused = true;
            if (usecontact.equalsIgnoreCase("true")) {
                if (this.bottomBarUI.equalsIgnoreCase("list2")) {
                    this.mainmenu.requestFocus();
                } else {
                    this.music.requestFocus();
                }
            } else if (music != null) {
                music.requestFocus();
            }
        } else {
            isBarFocused = false;
        }
    }

    /**
     * The chant slot is treated as present unless useContact reads "true", ignoring case.
     */
    public boolean hasChant() {
        return !usecontact.equalsIgnoreCase("true");
    }

    public ShareData getShareData() {
        return shareData;
    }

    /**
     * Static, so it can be called before any bar exists. The payload is kept for future bars and
     * pushed into the current ShareAppData, which the existing ShareDialog was built with.
     */
    public static void setShareData(ShareData shareData2) {
        shareData = shareData2;
        if (shareData != null && shareAppData != null) {
            shareAppData.setShareData(shareData2);
        }
    }

    public void refreshView() {
        this.inflatedView.invalidate();
    }

    /**
     * Returns the icon, or null when the layout lacks the id. With accessibility on, the icon
     * stays focusable and redraws on focus changes; with it off, the icon is made non-focusable so
     * key navigation skips it.
     */
    private ImageView setImageViewListener(int viewId) {
        ImageView imageView = this.inflatedView.findViewById(viewId);
        if (imageView != null && isAccessibilityEnabled) {
            imageView.setOnFocusChangeListener(focusListener);
        } else if (imageView != null) {
            imageView.setFocusable(false);
        }
        return imageView;
    }

    /**
     * Resolves every icon, label and wave view, sizes the labels, applies wheel-only margins and
     * tints, and routes all clicks to DisplayListener. It then resumes the animation if the shared
     * player is already running and finally builds the accessibility focus order. The five icons
     * are used without null checks, so each layout must contain all five icon ids.
     */
    private void setListeners() {
        hometext = (TextView) inflatedView.findViewById(R.id.bottombar_home_label);
        share = setImageViewListener(R.id.bottombar_share_icon);
        video = setImageViewListener(R.id.bottombar_videos_icon);
        image = setImageViewListener(R.id.bottombar_pics_icon);
        music = setImageViewListener(R.id.bottombar_chant_icon);
        mainmenu = setImageViewListener(R.id.bottombar_mainapp_icon);

        // Wave image views
        first = this.inflatedView.findViewById(R.id.wave1);
        second = this.inflatedView.findViewById(R.id.wave2);
        third = this.inflatedView.findViewById(R.id.wave3);
        forth = this.inflatedView.findViewById(R.id.wave4);
        // useContact controls the focus target in onFocusChanged, and useChantContact and
        // useVideosEvents decide which icons join the accessibility focus order below.
        usecontact = context.getResources().getString(R.string.useContact);
        String useContactEvents = context.getResources().getString(R.string.useChantContact);
        context.getResources().getString(R.string.useEvents);
        String useVideosEvents = context.getResources().getString(R.string.useVideosEvents);

        TextView chanttext = (TextView) inflatedView.findViewById(R.id.bottombar_chant_label);
        TextView videotext = (TextView) inflatedView.findViewById(R.id.bottombar_videos_label);
        TextView sharetext = (TextView) inflatedView.findViewById(R.id.bottombar_share_label);
        TextView picstext = (TextView) inflatedView.findViewById(R.id.bottombar_pics_label);

        // Every label shares the density-based size from getTextSize; the null checks cover
        // layouts that omit some labels.
        if (chanttext != null)
            chanttext.setTextSize(getTextSize());
        if (videotext != null)
            videotext.setTextSize(getTextSize());
        if (picstext != null)
            picstext.setTextSize(getTextSize());
        if (sharetext != null)
            sharetext.setTextSize(getTextSize());
        if (hometext != null)
            hometext.setTextSize(getTextSize());

        // The wheel layout offsets its color strip by a density-based dip margin, converted to
        // pixels through Utils.dipConverter. For example, a 10-inch tablet gets 13 dip.
        if (bottomBarLayout == R.layout.ui_bottombar_wheel) {
            View bottomcolor = inflatedView.findViewById(R.id.bottomcolorstrip);
            LayoutParams params = (LayoutParams) bottomcolor.getLayoutParams();
            params.topMargin = Utils.dipConverter(context, getTopMargin());
            inflatedView.findViewById(R.id.bottomcolorstrip).setLayoutParams(params);

            // Only the first three wave images receive the tint; the fourth keeps its own colors.
            if (usebbcolor) {
                setBBIconChangeColor(share);
                setBBIconChangeColor(video);
                setBBIconChangeColor(image);
                setBBIconChangeColor(music);
                setBBIconChangeColor(mainmenu);
                setBBIconChangeColor(first);
                setBBIconChangeColor(second);
                setBBIconChangeColor(third);
            }
        }

        // Icons and labels all go to DisplayListener, which acts on the Buttons tag of whichever
        // view was tapped. setBottomBarListener can later replace it on the five icons, but not on
        // the labels.
        music.setOnClickListener(DisplayListener);
        share.setOnClickListener(DisplayListener);
        mainmenu.setOnClickListener(DisplayListener);
        image.setOnClickListener(DisplayListener);
        video.setOnClickListener(DisplayListener);
        if (chanttext != null)
            chanttext.setOnClickListener(DisplayListener);
        if (sharetext != null)
            sharetext.setOnClickListener(DisplayListener);
        hometext.setOnClickListener(DisplayListener);
        if (videotext != null)
            videotext.setOnClickListener(DisplayListener);
        if (picstext != null)
            picstext.setOnClickListener(DisplayListener);

        // If the shared player is already playing when this bar is built, a 41000 ms counter is
        // created but not started when this bar has none yet; otherwise the counter is restarted
        // from milliSecs. onWindowFocusChanged later starts a counter for the visible bar.
        try {
            if (mediaPlayer != null) {
                if (chantCounter == null && mediaPlayer.isPlaying()) {
                    chantCounter = new MyCount(41000, 100);
                } else if (mediaPlayer.isPlaying()) {
                    Timber.tag("-------milliSecs------").e("%s", milliSecs);
                    makeWavesInvisible();
                    chantCounter.cancel();
                    chantCounter = new MyCount(milliSecs, 100);
                    chantCounter.start();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Builds the accessibility focus order in the ids array. The wheel layout starts with the
        // main menu icon; ui_bottombar puts it after the chant and videos icons. The chant icon
        // joins only when useVideosEvents is "false"; the videos icon joins when it is "true", or
        // when useChantContact is "false". For example, wheel with both flags "false" gives main
        // menu, chant, videos, pics, share, which fills all five entries.
        if (isAccessibilityEnabled) {
            if (bottomBarLayout == R.layout.ui_bottombar_wheel || bottomBarLayout == R.layout.ui_bottombar) {
                int[] ids = new int[5];
                int i = 0;
                if (bottomBarLayout != R.layout.ui_bottombar) {
                    ids[i++] = R.id.bottombar_mainapp_icon;
                }
                if (useVideosEvents.equalsIgnoreCase("false")) {
                    ids[i++] = R.id.bottombar_chant_icon;
                }
                if (useVideosEvents.equalsIgnoreCase("true")) {
                    ids[i++] = R.id.bottombar_videos_icon;
                } else if (useContactEvents.equalsIgnoreCase("false")) {
                    ids[i++] = R.id.bottombar_videos_icon;
                }
                if (bottomBarLayout == R.layout.ui_bottombar) {
                    ids[i++] = R.id.bottombar_mainapp_icon;
                }
                ids[i++] = R.id.bottombar_pics_icon;
                ids[i++] = R.id.bottombar_share_icon;

                ViewGroup layout = (ViewGroup) inflatedView.findViewById(R.id.bottombar_iconrow);
                Utils.enableFocusToItems(layout, true, ids);
            } else {
                // Any other layout lets only the main menu and share icons take focus inside
                // bottombar_layout.
                ViewGroup layout = (ViewGroup) inflatedView.findViewById(R.id.bottombar_layout);
                int[] ids = new int[]{R.id.bottombar_mainapp_icon, R.id.bottombar_share_icon,};
                Utils.enableFocusToItems(layout, true, ids);
            }

            // Share points its down and right focus at itself, so key navigation stops on the last
            // icon instead of leaving the bar.
            share.setNextFocusDownId(R.id.bottombar_share_icon);
            share.setNextFocusRightId(R.id.bottombar_share_icon);
        }
    }

    public ShareDialog getShareAppDialog() {
        return shareAppDialog;
    }

    /**
     * Redraws the bar whenever an icon gains or loses focus, so the focused look appears at once.
     */
    private final View.OnFocusChangeListener focusListener = (v, hasFocus) -> {
        refreshView();
    };

    /**
     * Hands the listener this bar, the application controller and the activity, then makes it the
     * click handler of each of the five icons that exists. Labels keep DisplayListener. A null
     * listener changes nothing.
     */
    public void setBottomBarListener(BottomBarListener listener) {
        if (listener != null) {
            listener.setBB(this);
            listener.setController(controller);
            listener.setContext(context);
            if (music != null) {
                music.setOnClickListener(listener);
            }
            if (share != null) {
                share.setOnClickListener(listener);
            }
            if (mainmenu != null) {
                mainmenu.setOnClickListener(listener);
            }
            if (image != null) {
                image.setOnClickListener(listener);
            }
            if (video != null) {
                video.setOnClickListener(listener);
            }
        }

    }

    /**
     * Toggles playback through isChant. Starting pauses the radio instance, creates and starts the
     * player, builds a counter one second longer than the track (a 40000 ms track gives 41000 ms)
     * if none exists, then starts it. If MediaPlayer.create returns null, getDuration throws here,
     * the catch swallows it and isChant stays true, so the next tap tries again.
     */
    public void playChant() {
        try {
            if (isChant) {
                if (radio != null) {
                    radio.pause();
                }
                initMediaPlayer();
                if (chantCounter == null) {
                    chantCounter = new MyCount(mediaPlayer.getDuration() + 1000, 100);
                }
                chantCounter.start();
                isChant = false;
            } else {
                stopChant();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Label size in sp; the first matching device flag wins. For example, a 10-inch tablet gets 20
     * even if a resolution flag is also set, and a device with no flag gets 8.
     */
    public float getTextSize() {
        if (ApplicationController.is10Tablet)
            return 20;
        else if (ApplicationController.is7Tablet)
            return 12;
        else if (ApplicationController.isXXHighResolution)
            return (float) 10.5;
        else if (ApplicationController.isXHighResolution)
            return (float) 7.5;
        return 8;
    }

    /**
     * Strip margin in dip for the wheel layout, converted to pixels by the caller; a device with
     * none of the three flags gets 7.
     */
    public float getTopMargin() {
        if (ApplicationController.is10Tablet)
            return 13;
        else if (ApplicationController.is7Tablet)
            return 9;
        else if (ApplicationController.isXHighResolution)
            return 8;
        return 7;
    }

    /**
     * Returns isChant, which is true while nothing plays and false after playChant has started
     * audio.
     */
    public boolean isChantplaying() {
        return isChant;
    }

    /**
     * Requires a non-null player and counter. The player is stopped and the timer cancelled before
     * release so no tick touches a released player. Resetting both flags and nulling the counter
     * lets the next playChant start cleanly with a counter sized to the new track.
     */
    public void stopChant() {
        mediaPlayer.stop();
        makeWavesInvisible();
        chantCounter.cancel();
        mediaPlayer.release();
        isChant = true;
        isPlaying = false;
        chantCounter = null;
    }

    /**
     * Ticks every 100 ms in every use here. Its onFinish does nothing: playback is stopped from
     * onTick during the last second, while isPlaying is still true.
     */
    public class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            milliSecs = millisUntilFinished;
            // Cycle through the four waves once per second
            long wave = (milliSecs / 1000) % 4;
            if (forth != null && third != null && second != null && first != null) {
                forth.setVisibility(wave == 0 ? View.VISIBLE : View.INVISIBLE);
                third.setVisibility(wave == 1 ? View.VISIBLE : View.INVISIBLE);
                second.setVisibility(wave == 2 ? View.VISIBLE : View.INVISIBLE);
                first.setVisibility(wave == 3 ? View.VISIBLE : View.INVISIBLE);
            }
            Timber.tag("XX").d("T %s", wave);
            // During the last second, setting isChant to false makes playChant take its stop
            // branch, which stops and releases the player and nulls the counter. With a 40000 ms
            // track and a 41000 ms counter, this happens about 40 s after the start.
            if (milliSecs < 1000 && isPlaying) {
                Timber.tag("------stop Chant-----").e("%s", milliSecs);
                isChant = false;
                playChant();
            }
            if (forth != null && third != null && second != null && first != null) {
                forth.invalidate();
                third.invalidate();
                second.invalidate();
                first.invalidate();
            }
            // Invalidating the whole inflated view repaints the bar around the waves.
            getInflatedView().invalidate();
        }

    }

    /**
     * Clears the static player first, so a failed create leaves it null rather than pointing to an
     * old released instance. MediaPlayer.create returns an already prepared player, so start can
     * follow at once. The null-pointer catch covers create returning null, and isPlaying then
     * stays false.
     */
    public void initMediaPlayer() {
        mediaPlayer = null;
        try {
            if (musicUrl.isEmpty()) {
                mediaPlayer = MediaPlayer.create(context, R.raw.hail);
            } else {
                mediaPlayer = MediaPlayer.create(context, Uri.parse(musicUrl));
            }
            myMediaDuration = mediaPlayer.getDuration() / 1000;
            mediaPlayer.start();
            isPlaying = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each wave is checked on its own because some layouts lack wave images; this is used before
     * any timer restart and on stop.
     */
    private void makeWavesInvisible() {
        if (forth != null) {
            forth.setVisibility(View.INVISIBLE);
        }
        if (third != null) {
            third.setVisibility(View.INVISIBLE);
        }
        if (second != null) {
            second.setVisibility(View.INVISIBLE);
        }
        if (first != null) {
            first.setVisibility(View.INVISIBLE);
        }
    }

    public boolean hasGotFocus() {
        return isBarFocused;
    }

    public void setBarFocus(boolean b) {
        isBarFocused = b;
    }

    /**
     * Only replaces the field: listeners set earlier stay on the old view, and later focus and
     * playback code uses the new one.
     */
    public void setMusic(final ImageView music) {
        this.music = music;
    }

    public ImageView getMusic() {
        return music;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only swaps the reference used by refreshView and the timer; the child actually attached to
     * this layout does not change.
     */
    public void setInflatedView(View inflatedView) {
        this.inflatedView = inflatedView;
    }

    public View getInflatedView() {
        return inflatedView;
    }

    /**
     * Returns the static player shared by all bars, which may be null or already released after
     * stopChant.
     */
    public MediaPlayer getPlayer() {
        return mediaPlayer;
    }

    /**
     * The icon must already have a drawable. The drawable is mutated before the SRC_IN filter is
     * set so the tint stays on this icon's own copy rather than on the shared constant state of
     * the same resource.
     */
    public void setBBIconChangeColor(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        drawable.clearColorFilter();
        drawable.mutate();
        drawable.setColorFilter(ContextCompat.getColor(context, R.color.bottombar_wheelicon_color), PorterDuff.Mode.SRC_IN);
        imageView.setImageDrawable(drawable);
    }

    /**
     * Every tapped view must carry a Buttons tag from setupBottomBarResources. An untagged view
     * throws on getType, and the outer catch drops the tap silently. Cases either fill intent, act
     * in place, or leave intent null so nothing starts.
     */
    protected View.OnClickListener DisplayListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                Intent intent = null;
                Buttons info = (Buttons) v.getTag();
                int type = info.getType();
                refreshView();
                switch (type) {
                    // Most module screens follow one pattern: button text as Title, dupmodule id
                    // forwarded as ModuleID unless it equals 46, plus the submodule id and a
                    // fromBottom marker.
                    case LINKS:
                    case LINKS1:
                        intent = new Intent(context,
                                Links.class);
                        intent.putExtra("Title", info.getText());
                        if (info.getDupmoduleId() != 46) {
                            intent.putExtra("ModuleID", info.getDupmoduleId());
                        }
                        intent.putExtra("SubModuleID",
                                info.getSubmoduleId());
                        intent.putExtra("fromBottom", true);
                        break;
                    case REFERENCES2:
                    case REFERENCES1:
                        intent = new Intent(context,
                                CourseList.class);
                        intent.putExtra("header",
                                R.string.referencesheading);
                        intent.putExtra("feed", R.string.referenceFeed);
                        if (info.getDupmoduleId() != 46) {
                            intent.putExtra("ModuleID", info.getDupmoduleId());
                        }
                        intent.putExtra("fromBottom", true);
                        if (!intent.hasExtra("Title")) {
                            intent.putExtra("Title", info.getText());
                        }
                        break;
                    // Utils.switchMainScreen chooses the main screen Intent, depending on whether
                    // the app is in its primary UI.
                    case HOME:
                        intent = Utils.switchMainScreen(controller, context, ApplicationController.isInPrimaryUI());
                        break;
                    // Takes the audio link from the button and toggles playback only when it is
                    // non-empty. An empty link starts nothing, because intent stays null and
                    // playChant is not called.
                    case SONG:
                        musicUrl = info.getLink();
                        try {
                            if (!musicUrl.isEmpty()) {
                                playChant();
                                inflatedView.requestLayout();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // The video list screen depends on the showVimeoVideos resource; its flags are
                    // set again further down with the same values.
                    case VIDEOS:
                        intent = new Intent(context,
                                showVimeoVideos ? VimeoList.class : VideoList.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("fromBottom", true);
                        intent.putExtra("Callingfrom", "bottombar");
                        break;
                    // ActivityPicker resolves the target screen from a module code. These cases
                    // then set Title from a string resource or the button text.
                    case EVENT:
                        intent = ActivityPicker.pickActivity(context,
                                3, 9999, null, null, null);
                        intent.putExtra("Title", (context).getResources().getString(R.string.events_bottom));
                        break;
                    case GROUPS:
                        intent = ActivityPicker.pickActivity(context,
                                82, 9999, null, null, null);
                        intent.putExtra("Title", context.getResources().getString(R.string.group));
                        intent.putExtra("fromBottom", true);
                        break;
                    case PICS:
                        intent = new Intent(
                                context,
                                showPhotostream ? Photostream.class : ImageGrid.class);
                        if (info.getDupmoduleId() != 46) {
                            intent.putExtra("ModuleID", info.getDupmoduleId());
                        }
                        intent.putExtra("calledfrom", "bottombar");
                        break;
                    // ModuleID is sent here as the string "46", while other cases send integers
                    // under the same key.
                    case DIRECT_CALL:
                        intent = new Intent(
                                context,
                                ActivityDirectCall.class);
                        intent.putExtra("Title", "DirectCall");
                        intent.putExtra("ModuleID", "46");
                        intent.putExtra("SubModuleID", info.getSubmoduleId());
                        break;
                    case EMERGENCY:
                        intent = ActivityPicker.pickActivity(
                                context,
                                26, 9999, null, null, null);
                        intent.putExtra("Title", info.getText());
                        intent.putExtra("fromBottom", true);
                        break;
                    case CAMPUS_MAP:
                        intent = new Intent(context, CampusMap.class);
                        intent.putExtra("Title", info.getText());
                        intent.putExtra("fromBottom", true);
                        break;

                    case HANDBOOK:
                        intent = ActivityPicker.pickActivity(
                                context,
                                55, 9999, null, null, null);
                        intent.putExtra("Title",
                                context.getResources().getString(R.string.handbook));
                        intent.putExtra("fromBottom", true);
                        break;
                    case DIRECTORY:
                        intent = ActivityPicker.pickActivity(context,
                                15, 9999, null, null, null);
                        if (info.getDupmoduleId() != 46) {
                            intent.putExtra("ModuleID", info.getDupmoduleId());
                        }
                        if (!intent.hasExtra("Title")) {
                            intent.putExtra("Title", info.getText());
                        }
                        break;
                    // CAC always opens the course list with the fixed module id 1109, not the
                    // button's own module id.
                    case CAC: {
                        intent = new Intent(context, CourseList.class);
                        intent.putExtra("feed", R.string.referenceFeed);
                        intent.putExtra("Title", info.getText());
                        intent.putExtra("ModuleID", 1109);
                        intent.putExtra("fromBottom", true);
                        break;
                    }
                    case CALCULATOR:
                        intent = ActivityPicker.pickActivity(context,
                                77, 9999, null, null, null);
                        if (!intent.hasExtra("Title")) {
                            intent.putExtra("Title", info.getText());
                        }
                        break;
                    case MULTIMEDIA:
                        intent = ActivityPicker.pickActivity(context,
                                10, 9999, null, null,
                                null);
                        intent.putExtra("Title", info.getText());
                        intent.putExtra("fromBottom", true);
                        break;
                    case CUSTOM_LOGIN:
                        intent = ActivityPicker.pickActivity(context,
                                84, 9999, null, null, null);
                        intent.putExtra("Title", (context.getResources().getString(R.string.directory)));
                        break;
                    case REFERENCES:
                        intent = new Intent(context, CourseList.class);
                        intent.putExtra("header", R.string.referencesheading);
                        intent.putExtra("feed", R.string.referenceFeed);
                        intent.putExtra("fromBottom", true);
                        if (info.getDupmoduleId() != 46) {
                            intent.putExtra("ModuleID", info.getDupmoduleId());
                        }
                        if (!intent.hasExtra("Title")) {
                            intent.putExtra("Title", info.getText());
                        }
                        break;
                    case CALLUS1:
                        intent = new Intent(context,
                                URLWebView.class);
                        if (!intent.hasExtra("Title")) {
                            intent.putExtra("Title", info.getText());
                        }
                        intent.putExtra("Link", info.getLink());
                        intent.putExtra("SubModuleID", info.getSubmoduleId());
                        break;
                    // HTML_REF sends fixed module and submodule ids instead of the button's.
                    case HTML_REF:
                        intent = ActivityPicker.pickActivity(context,
                                78, 9999, null, null, null);
                        intent.putExtra("Title", info.getText());
                        intent.putExtra("ModuleID", 46);
                        intent.putExtra("SubModuleID", 45810);
                        break;
                    case RADIO:
                        intent = ActivityPicker.pickActivity(context,
                                21, 9999, null, null, null);
                        intent.putExtra("Title", (context.getResources().getString(
                                R.string.radio_text)));
                        intent.putExtra("fromBottom", true);
                        break;
                    case CAMPUS_ACCESS:
                        intent = ActivityPicker.pickActivity(context,
                                59, 9999, null, null, null);
                        intent.putExtra(
                                "Title",
                                (context).getResources()
                                        .getString(R.string.campusaccessheading));
                        break;
                    case ADMISSION:
                        intent = new Intent(
                                context,
                                AdmissionsLanding.class);
                        intent.putExtra("Title", info.getText());
                        if (info.getDupmoduleId() != 46) {
                            intent.putExtra("ModuleID", info.getDupmoduleId());
                        }
                        intent.putExtra("fromBottom", true);
                        intent.putExtra("SubModuleID",
                                info.getSubmoduleId());
                        break;
                    case NEWS:
                        intent = new Intent(context,
                                Campusnews.class);
                        intent.putExtra("Title", info.getText());
                        if (info.getDupmoduleId() != 46) {
                            intent.putExtra("ModuleID", info.getDupmoduleId());
                        }
                        intent.putExtra("SubModuleID",
                                info.getSubmoduleId());
                        intent.putExtra("fromBottom", true);
                        break;
                    case BULLETINS:
                        intent = new Intent(
                                context,
                                Bulletins.class);
                        intent.putExtra("Title", info.getText());
                        if (info.getDupmoduleId() != 46) {
                            intent.putExtra("ModuleID", info.getDupmoduleId());
                        }
                        intent.putExtra("SubModuleID",
                                info.getSubmoduleId());
                        intent.putExtra("fromBottom", true);
                        break;
                    case ALUMNI:
                        intent = new Intent(
                                context,
                                AlumniLanding.class);
                        intent.putExtra("Title", info.getText());
                        if (info.getDupmoduleId() != 46) {
                            intent.putExtra("ModuleID", info.getDupmoduleId());
                        }
                        intent.putExtra("SubModuleID",
                                info.getSubmoduleId());
                        intent.putExtra("fromBottom", true);
                        break;
                    case ATHLETICS:
                        intent = new Intent(
                                context,
                                AthleticsLanding.class);
                        intent.putExtra("Title", info.getText());
                        if (info.getDupmoduleId() != 46) {
                            intent.putExtra("ModuleID", info.getDupmoduleId());
                        }
                        intent.putExtra("SubModuleID",
                                info.getSubmoduleId());
                        intent.putExtra("fromBottom", true);
                        break;
                    case NOTIFICATION:
                        intent = new Intent(context,
                                NotificationLanding.class);
                        intent.putExtra("Title", info.getText());
                        if (info.getDupmoduleId() != 46) {
                            intent.putExtra("ModuleID", info.getDupmoduleId());
                        }
                        intent.putExtra("SubModuleID",
                                info.getSubmoduleId());
                        break;
                    // CALL, CALLUS1 and CALLUS2 all open the button's link in the web view screen
                    // with the same extras.
                    case CALL:
                        intent = new Intent(context,
                                URLWebView.class);
                        if (!intent.hasExtra("Title")) {
                            intent.putExtra("Title", info.getText());
                        }
                        intent.putExtra("Link", info.getLink());
                        intent.putExtra("SubModuleID", info.getSubmoduleId());
                        break;
                    case CALLUS2:
                        intent = new Intent(context,
                                URLWebView.class);
                        if (!intent.hasExtra("Title")) {
                            intent.putExtra("Title", info.getText());
                        }
                        intent.putExtra("Link", info.getLink());
                        intent.putExtra("SubModuleID", info.getSubmoduleId());
                        break;
                    // An empty link only shows a toast and starts nothing. Otherwise the page
                    // opens at 200 zoom with scrollY scaled from the button's autoscroll value:
                    // 100 becomes 300 on extra-extra-high-resolution screens and 200 elsewhere.
                    case LOGIN:
                        if (!info.getLink().isEmpty()) {
                            intent = new Intent(
                                    context,
                                    URLWebView.class);
                            if (ApplicationController.isXXHighResolution) {
                                intent.putExtra("scrollY", info.getAutoscroll() * 3);
                            } else {
                                intent.putExtra("scrollY", info.getAutoscroll() * 2);
                            }
                            intent.putExtra("Link", info.getLink());
                            if (!intent.hasExtra("Title")) {
                                intent.putExtra("Title", info.getText());
                            }
                            intent.putExtra("zoomlevel", 200);
                        } else {
                            Toast.makeText(context, "Link not available", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Returns at once, so the share dialog never goes through the security
                    // rerouting or startActivityForResult below.
                    case SHARE:
                        shareAppDialog.showDialog(context);
                        return;
                    // With no contactLink resource, all four ActivityPicker access flags are
                    // cleared before picking the contact module. Otherwise the link opens in the
                    // web view. Either way the case then falls into the empty default.
                    case CONTACT:
                        String url = context.getResources().getString(R.string.contactLink);
                        if (TextUtils.isEmpty(url)) {
                            ActivityPicker.setGroup(false);
                            ActivityPicker.setPrivate(false);
                            ActivityPicker.setProtected(false);
                            ActivityPicker.setIsPrivateBlackBoard(false);
                            intent = ActivityPicker.pickActivity(
                                    context,
                                    1008, 9999, null, null, null);
                        } else {
                            intent = new Intent(context, URLWebView.class);
                            intent.putExtra("Link", url);
                            intent.putExtra("Callingfrom", "Contact");
                            intent.putExtra("Title", context.getResources().getString(R.string.contacttopheading));
                        }
                    default:
                }

                // A non-null security value other than "public" keeps the resolved class name in
                // "activity_name", sets Title to the button text and retargets the Intent to a
                // login screen. Directory, contact and bulletins have their own login screens;
                // every other type uses the common one. The ActivityPicker flags are then set so
                // at most one of the four is true, and all four are false for an unrecognised
                // value.
                if (info.getSecurity() != null && !info.getSecurity().equalsIgnoreCase("public")) {
                    if (intent != null) {
                        intent.putExtra("activity_name", intent.getComponent().getClassName());
                        intent.putExtra("Title", info.getText());
                        if (info.getType() == DIRECTORY) {
                            intent.setClass(context, DirectoryLogin.class);
                        } else if (info.getType() == CONTACT) {
                            intent.setClass(context, ContactFormLogin.class);
                        } else if (info.getType() == BULLETINS) {
                            intent.setClass(context, BulletinsLogin.class);
                        } else {
                            intent.setClass(context, CommonLogin.class);
                        }
                    }

                    ActivityPicker.setProtected(info.getSecurity()
                            .equalsIgnoreCase("protected"));
                    ActivityPicker.setPrivate(info.getSecurity()
                            .equalsIgnoreCase("private"));
                    ActivityPicker.setGroup(info.getSecurity().equalsIgnoreCase("group"));
                    ActivityPicker.setIsPrivateBlackBoard(info.getSecurity()
                            .equalsIgnoreCase("privateBlackBoard"));
                }
                // Every resolved Intent is started for result with request code 50, as fromBottom
                // and with reorder-to-front plus single-top. An already open target is brought
                // forward instead of stacked again.
                if (intent != null) {
                    intent.putExtra("fromBottom", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivityForResult(intent, 50);
                }
            } catch (Exception e) {
                // Any failure while resolving or starting a target is logged and the tap is
                // dropped.
                e.printStackTrace();
            }
        }
    };

    /**
     * Applies theme tweaks, then maps configured buttons onto slots by getOrder(). Wheel layout: 1
     * main menu with home label, 2 chant, 3 videos, 4 pics, 5 share. Other layouts: 1 chant, 2
     * videos, 3 main menu with its label hidden, 4 pics, 5 share. Orders outside 1–5 are skipped,
     * and a repeated order is taken by the later button. Wrapper apps and a null button list
     * return before any tagging.
     */
    public void setupBottomBarResources() {
        if (ApplicationController.isThemesEnabled) {
            if (context.getResources().getBoolean(
                    R.bool.toggleBottomBarColor)) {
                View holder = inflatedView
                        .findViewById(R.id.bottom_dot_layout);
                if (holder != null) {
                    ((RelativeLayout) holder).setGravity(Gravity.BOTTOM);
                }
            }
            if (context.getResources().getBoolean(R.bool.hideTitleShine) && bottomBarLayout != R.layout.ui_bottombar) {
                findViewById(R.id.bottombar_lightbar).setVisibility(
                        View.INVISIBLE);
                View shadow = findViewById(R.id.shadow);
                if (shadow != null) {
                    shadow.setBackground(null);
                    // The starting gradient colors are replaced at once by the header line color
                    // fading to transparent, drawn bottom to top.
                    GradientDrawable gradient = new GradientDrawable(
                            GradientDrawable.Orientation.BOTTOM_TOP,
                            new int[]{Color.WHITE, 0xfff5f5f5});
                    gradient.setColors(new int[]{ContextCompat.getColor(context, R.color.header_view_line),
                            ContextCompat.getColor(context, R.color.transparent)});
                    shadow.setBackground(gradient);
                }
            }
        }
        if (getResources().getBoolean(R.bool.is_wrapper_app))
            return;
        ArrayList<Buttons> buttonsInfo = ApplicationController.bottomBarButtons;
        if (buttonsInfo == null)
            return;
        for (int i = 0; i < buttonsInfo.size(); i++) {
            Buttons buttons = buttonsInfo.get(i);
            String background = buttons.getIcon();
            // A configured icon name takes precedence. When it gives no drawable, a built-in icon
            // for the button type is used. When both are null, the slot keeps the image from its
            // layout.
            Drawable icondrawable = Utils.getCustomDrawable(context, background);
            if (icondrawable == null) {
                int buttontype = buttons.getType();
                icondrawable = getBottomBarIcon(buttontype);
            }
            int index = buttons.getOrder();
            // Each slot stores the same Buttons record on both its icon and its label, so tapping
            // either one opens the same target.
            if (index == 1) {
                if (bottomBarLayout == R.layout.ui_bottombar_wheel) {
                    if (icondrawable != null) {
                        mainmenu.setImageDrawable(icondrawable);
                    }
                    hometext.setText(buttons.getText());
                    hometext.setTextColor(ContextCompat.getColor(context, R.color.bottombar_text_color));
                    mainmenu.setTag(buttons);
                    hometext.setTag(buttons);
                } else {
                    if (icondrawable != null) {
                        music.setImageDrawable(icondrawable);
                    }
                    TextView songText = (TextView) inflatedView
                            .findViewById(R.id.bottombar_chant_label);
                    songText.setText(buttons.getText());
                    songText.setTextColor(ContextCompat.getColor(context, R.color.bottombar_text_color));
                    music.setTag(buttons);
                    songText.setTag(buttons);
                }
            } else if (index == 2) {
                // When a SONG or BULLETINS button occupies a slot, the wave or badge container's
                // weight is set by slot: 0.67 for slot 2, 0.47 for slot 3 and 0.27 for slot 4. In
                // this way the container's share of its row follows the slot that holds the
                // button.
                if (bottomBarLayout == R.layout.ui_bottombar_wheel) {
                    if (icondrawable != null) {
                        music.setImageDrawable(icondrawable);
                    }
                    TextView songText = (TextView) inflatedView
                            .findViewById(R.id.bottombar_chant_label);
                    songText.setText(buttons.getText());
                    songText.setTextColor(ContextCompat.getColor(context, R.color.bottombar_text_color));
                    music.setTag(buttons);
                    songText.setTag(buttons);
                } else {
                    if (icondrawable != null) {
                        video.setImageDrawable(icondrawable);
                    }
                    TextView videoText = (TextView) inflatedView
                            .findViewById(R.id.bottombar_videos_label);
                    videoText.setText(buttons.getText());
                    videoText.setTextColor(ContextCompat.getColor(context, R.color.bottombar_text_color));
                    video.setTag(buttons);
                    videoText.setTag(buttons);
                }
                if (buttons.getType() == SONG) {
                    View AnimLayout = inflatedView
                            .findViewById(R.id.bottombar_wave_layout);
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) AnimLayout
                            .getLayoutParams();
                    param.weight = 0.67f;
                    AnimLayout.setLayoutParams(param);
                } else if (buttons.getType() == BULLETINS && notification != null) {
                    // The badge holds the bulletins record as its tag, and
                    // setNotificationVisibility later reads its timestamp and module id from it.
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) notification
                            .getLayoutParams();
                    param.weight = 0.67f;
                    notification.setLayoutParams(param);
                    notification.setTag(buttons);
                    this.bbButtetinsPresent = true;
                    setNotificationVisibility();
                }
            } else if (index == 3) {
                // Slot 3 sets the badge weight without a null check on notification, unlike slots
                // 2 and 4; in the wheel layout the constructor has already looked it up.
                if (this.bottomBarLayout == R.layout.ui_bottombar_wheel) {
                    if (icondrawable != null) {
                        video.setImageDrawable(icondrawable);
                    }
                    TextView videoText = (TextView) inflatedView
                            .findViewById(R.id.bottombar_videos_label);
                    videoText.setText(buttons.getText());
                    videoText.setTextColor(ContextCompat.getColor(context, R.color.bottombar_text_color));
                    videoText.setTag(buttons);
                    video.setTag(buttons);
                    if (buttons.getType() == SONG) {
                        View AnimLayout = inflatedView
                                .findViewById(R.id.bottombar_wave_layout);
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) AnimLayout
                                .getLayoutParams();
                        param.weight = (float) 0.47;
                        AnimLayout.setLayoutParams(param);
                    } else if (buttons.getType() == BULLETINS) {
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) notification
                                .getLayoutParams();
                        param.weight = (float) 0.47;
                        notification.setLayoutParams(param);
                        notification.setTag(buttons);
                        this.bbButtetinsPresent = true;
                        setNotificationVisibility();
                    }

                } else {
                    // Only the non-wheel main menu icon in slot 3 is rescaled for
                    // extra-extra-high-resolution screens before being shown.
                    if (icondrawable != null) {
                        if (ApplicationController.isXXHighResolution) {
                            icondrawable = Utils.resizeToXXhdpi(context, icondrawable);
                        }
                        mainmenu.setImageDrawable(icondrawable);
                    }
                    hometext.setVisibility(View.INVISIBLE);
                    mainmenu.setTag(buttons);
                }
            } else if (index == 4) {
                if (icondrawable != null) {
                    image.setImageDrawable(icondrawable);
                }
                TextView picText = (TextView) inflatedView
                        .findViewById(R.id.bottombar_pics_label);
                picText.setText(buttons.getText());
                picText.setTextColor(ContextCompat.getColor(context, R.color.bottombar_text_color));
                image.setTag(buttons);
                picText.setTag(buttons);
                if (buttons.getType() == SONG) {
                    View AnimLayout = inflatedView
                            .findViewById(R.id.bottombar_wave_layout);
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) AnimLayout
                            .getLayoutParams();
                    param.weight = (float) 0.27;
                    AnimLayout.setLayoutParams(param);
                } else if (buttons.getType() == BULLETINS && notification != null) {
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) notification
                            .getLayoutParams();
                    param.weight = (float) 0.27;
                    notification.setLayoutParams(param);
                    notification.setTag(buttons);
                    this.bbButtetinsPresent = true;
                    setNotificationVisibility();
                }
            } else if (index == 5) {
                if (icondrawable != null) {
                    share.setImageDrawable(icondrawable);
                }
                TextView shareText = (TextView) inflatedView
                        .findViewById(R.id.bottombar_share_label);
                shareText.setText(buttons.getText());
                shareText.setTextColor(ContextCompat.getColor(context, R.color.bottombar_text_color));
                share.setTag(buttons);
                shareText.setTag(buttons);
            }
        }
    }

    /**
     * Hides the badge first, then leaves it hidden when there is no tag or lastUpdated is zero or
     * less. It shows the badge when lastUpdated is greater than the stored "mid_" value for the
     * dupmodule id, which defaults to 0. For example, 1700 against 1500 shows it; 1700 against
     * 1700 shows it unless "bulletins_all_read" is true. Calling it again after those prefs change
     * refreshes the badge.
     */
    public void setNotificationVisibility() {
        try {
            if (!bbButtetinsPresent)
                return;
            SharedPreferences notificationPrefs = context.getSharedPreferences("BulletinsPrefs",
                    Context.MODE_PRIVATE);
            notification.setVisibility(View.GONE);
            Buttons buttonsInfo = (Buttons) notification.getTag();
            if (buttonsInfo == null || (buttonsInfo.getLastUpdated() <= 0)) {
                return;
            }
            if (buttonsInfo.getLastUpdated() - notificationPrefs.getLong("mid_" + buttonsInfo.getDupmoduleId(), 0) > 0) {
                notification.setVisibility(View.VISIBLE);
            } else {
                if (notificationPrefs.getBoolean("bulletins_all_read", false)) {
                    notification.setVisibility(View.GONE);
                } else {
                    notification.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback icon for a button type. Home, song, videos, pics, share and contact use separate
     * wheel and non-wheel images. The groups icon carries a badge count of 8 when
     * UIActivity.isBadgeIndicatorOn is set. An unlisted type returns null, which leaves the slot's
     * layout image in place.
     */
    private Drawable getBottomBarIcon(int buttontype) {
        Drawable drawable;
        switch (buttontype) {
            case HOME:
                drawable = bottomBarLayout == R.layout.ui_bottombar_wheel ? Utils.getCustomDrawable(context, R.drawable.homewheel) :
                        Utils.getCustomDrawable(context, R.drawable.mainapp_select);
                break;
            case SONG:
                drawable = bottomBarLayout == R.layout.ui_bottombar_wheel ? Utils.getCustomDrawable(context, R.drawable.songwheel) :
                        Utils.getCustomDrawable(context, R.drawable.chat_tab);
                break;
            case VIDEOS:
                drawable = bottomBarLayout == R.layout.ui_bottombar_wheel ? Utils.getCustomDrawable(context, R.drawable.videowheel) :
                        Utils.getCustomDrawable(context, R.drawable.videos);
                break;
            case PICS:
                drawable = bottomBarLayout == R.layout.ui_bottombar_wheel ? Utils.getCustomDrawable(context, R.drawable.picwheel) :
                        Utils.getCustomDrawable(context, R.drawable.pics);
                break;
            case SHARE:
                drawable = bottomBarLayout == R.layout.ui_bottombar_wheel ? Utils.getCustomDrawable(context, R.drawable.sharewheel) :
                        Utils.getCustomDrawable(context, R.drawable.share);
                break;
            case LOGIN:
                drawable = bottomBarLayout == R.layout.ui_bottombar_wheel ? Utils.getCustomDrawable(context, R.drawable.gradewheel) :
                        Utils.getCustomDrawable(context, R.drawable.gradewheel);
                break;
            case CONTACT:
                drawable = bottomBarLayout == R.layout.ui_bottombar_wheel ? Utils.getCustomDrawable(context, R.drawable.contactwheel) :
                        Utils.getCustomDrawable(context, R.drawable.contact);
                break;
            case EVENT:
                drawable = bottomBarLayout == R.layout.ui_bottombar_wheel ? Utils.getCustomDrawable(context, R.drawable.eventsbottom) :
                        Utils.getCustomDrawable(context, R.drawable.eventsbottom);
                break;
            case CALLUS1:
            case CALL:
            case CALLUS2:
                drawable = Utils.getCustomDrawable(context, R.drawable.call_wheel);
                break;
            case CALCULATOR:
                drawable = Utils.getCustomDrawable(context, R.drawable.cr_bpft);
                break;
            case DIRECTORY:
            case CUSTOM_LOGIN:
            case MULTIMEDIA:
                drawable = Utils.getCustomDrawable(context, R.drawable.dir_bottom);
                break;
            case HANDBOOK:
                drawable = Utils.getCustomDrawable(context, R.drawable.crb_handbook);
                break;
            case GROUPS:
                if (UIActivity.isBadgeIndicatorOn) {
                    drawable = Utils.addBadgeCountInBitmap(context,
                            Utils.getCustomDrawable(context, R.drawable.cr_bgroup),
                            8, R.color.badge_color);
                } else {
                    drawable = Utils.getCustomDrawable(context, R.drawable.cr_bgroup);
                }
                break;
            case EMERGENCY:
                drawable = Utils.getCustomDrawable(context, R.drawable.cr_bemergency);
                break;
            case RADIO:
                drawable = Utils.getCustomDrawable(context, R.drawable.radio_empty);
                break;
            case CAMPUS_MAP:
                drawable = Utils.getCustomDrawable(context, R.drawable.mapbottom);
                break;
            case CAMPUS_ACCESS:
                drawable = Utils.getCustomDrawable(context, R.drawable.cr_bcampusaccess);
                break;
            default:
                drawable = null;
        }
        return drawable;
    }
}
