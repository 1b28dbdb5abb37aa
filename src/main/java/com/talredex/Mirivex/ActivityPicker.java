package com.talredex.Mirivex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.ui.activities.group.GroupWelcome;
import com.talredex.Mirivex.Admissions.Activity.AdmissionsLanding;
import com.talredex.Mirivex.Alumni.Activity.AlumniLanding;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Blog.Activity.Blog;
import com.talredex.Mirivex.Bulletins.Activity.Bulletins;
import com.talredex.Mirivex.Calendar.Activity.Calendar;
import com.talredex.Mirivex.Call.ActivityDirectCall;
import com.talredex.Mirivex.CampusAccess.Activity.CampusAccessLanding;
import com.talredex.Mirivex.Contact.Activity.ContactFormActivity;
import com.talredex.Mirivex.Directory.Activity.Directory;
import com.talredex.Mirivex.HtmlReferences.Activity.HtmlReferencesActivity;
import com.talredex.Mirivex.Info.Activity.Info;
import com.talredex.Mirivex.Links.Activity.Links;
import com.talredex.Mirivex.Polls.Activity.QuestionsWindow;
import com.talredex.Mirivex.Radio.Activity.RadioActivity;
import com.talredex.Mirivex.Social.fb.FacebookWallActivity;
import com.talredex.Mirivex.SubModuleConfig.Activity.SubModuleGeneric;
import com.talredex.Mirivex.Weather.Activity.Weather;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.AthleticsLanding;
import com.talredex.Mirivex.XCampusMap.Activity.CampusMap;
import com.talredex.Mirivex.XMultimedia.Activity.Multimedia;
import com.talredex.Mirivex.calculator.activity.PFT_Calculator;
import com.talredex.Mirivex.orientation.activity.OrientationActivity;
import com.talredex.Mirivex.tipline.TiplineLanding;

/**
 * Maps a module id (as the config feed and the bottom bar name modules) to the screen that shows
 * the module. An id without a screen of its own opens the generic sub-module screen. It also keeps
 * the security of the module being opened (protected, private, group, private blackboard), set by
 * whoever opens it; the group flag makes ApplicationController skip its custom classes.
 */
public final class ActivityPicker {

    /**
     * Passed as the sub-module id when there is none.
     */
    public static final int NO_SUBMODULE = 9999;

    private static boolean isProtected;
    private static boolean isPrivate;
    private static boolean isGroup;
    private static boolean isPrivateBlackBoard;

    private ActivityPicker() {
    }

    /**
     * The Intent that opens the module: its screen with "ModuleID", and "SubModuleID" unless it is
     * 9999; "Title", "Link" and "Param" when given.
     */
    public static Intent pickActivity(Activity activity, int moduleId, int subModuleId, String title,
                                      String link, String param) {
        Intent intent = new Intent(activity, getModuleClass(activity, moduleId, null));
        intent.putExtra("ModuleID", moduleId);
        if (subModuleId != NO_SUBMODULE) {
            intent.putExtra("SubModuleID", subModuleId);
        }
        if (title != null) {
            intent.putExtra("Title", title);
        }
        if (!TextUtils.isEmpty(link)) {
            intent.putExtra("Link", link);
        }
        if (param != null) {
            intent.putExtra("Param", param);
        }
        return intent;
    }

    /**
     * The screen of the module, after ApplicationController's custom classes had their say (they
     * get the module id as position and the given Intent).
     */
    public static Class<? extends Activity> getModuleClass(Context context, int moduleId, Intent data) {
        Class<? extends Activity> defaultClass = getDefaultClass(moduleId);
        return ((ApplicationController) context.getApplicationContext()).getCustomClasses(moduleId, defaultClass, data);
    }

    private static Class<? extends Activity> getDefaultClass(int moduleId) {
        switch (moduleId) {
            case 2:
                return AthleticsLanding.class;
            case 3:
                return Calendar.class;
            case 7:
                return CampusMap.class;
            case 9:
                return QuestionsWindow.class;
            case 10:
                return Multimedia.class;
            case 12:
                return Bulletins.class;
            case 14:
                return Weather.class;
            case 15:
                return Directory.class;
            case 16:
                return Links.class;
            case 20:
                return AlumniLanding.class;
            case 21:
                return RadioActivity.class;
            case 22:
                return AdmissionsLanding.class;
            case 28:
                return Info.class;
            case 30:
                return Blog.class;
            case 57:
                return FacebookWallActivity.class;
            case 59:
                return CampusAccessLanding.class;
            case 77:
                return PFT_Calculator.class;
            case 78:
                return HtmlReferencesActivity.class;
            case 79:
                return OrientationActivity.class;
            case 82:
                // The groups open on the list once a user is stored, else on the welcome screen.
                return TextUtils.isEmpty(DataManager.getInstance().getString("key_uid", null))
                        ? GroupWelcome.class : GroupListActivity.class;
            case 87:
                return ActivityDirectCall.class;
            case 88:
                return TiplineLanding.class;
            case 1008:
                return ContactFormActivity.class;
            default:
                // 26 emergency, 55 handbook, 84 custom-login directory and any other id
                return SubModuleGeneric.class;
        }
    }

    /**
     * The kept security as the config names it: protected, private, group, privateBlackBoard or
     * public.
     */
    public static String getSecurity() {
        if (isProtected) {
            return "protected";
        } else if (isPrivate) {
            return "private";
        } else if (isGroup) {
            return "group";
        } else if (isPrivateBlackBoard) {
            return "privateBlackBoard";
        }
        return "public";
    }

    public static boolean isGroup() {
        return isGroup;
    }

    public static void setGroup(boolean group) {
        isGroup = group;
    }

    public static void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public static void setProtected(boolean aProtected) {
        isProtected = aProtected;
    }

    public static void setIsPrivateBlackBoard(boolean privateBlackBoard) {
        isPrivateBlackBoard = privateBlackBoard;
    }
}
