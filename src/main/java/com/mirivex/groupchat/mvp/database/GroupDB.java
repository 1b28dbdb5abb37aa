/*
 * Keeps a local SQLite copy of the groups module's server data: groups, members, messages,
 * comments, photos, named timestamps, unread counts and the notification count. Writes serialise
 * each object with Gson into a data column beside the key columns it is selected by, mostly with
 * replace-on-conflict; addPhotos instead updates first so a photo's is_new flag survives. Reads
 * select on those keys, order the rows and turn the data column back into objects, mostly through
 * readAll. Timestamps read "0" when absent. getInstance and the static unread-count methods all
 * use one shared instance, rebuilt when the application context changes.
 */
package com.mirivex.groupchat.mvp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.data.Comments;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.mvp.data.NotificationCountResponse;
import com.mirivex.groupchat.mvp.data.Photos;
import com.talredex.Mirivex.ApplicationController.ApplicationController;

import java.util.ArrayList;
import java.util.List;

/**
 * Local cache of the groups module. Each row keeps the object as the server sent it (JSON) next to
 * the columns it is looked up by. Rows are replaced by id, never removed by a refresh.
 *
 * Unread counts: for a group (isMessageKey false, id = group id) the count of messages the user
 * has already seen, which the group list subtracts from the server's count; for a message
 * (isMessageKey true, id = message id) the same for its comments.
 */
public class GroupDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "groupchat.db";
    /**
     * Raising this runs onUpgrade, which drops every table along with its rows.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_GROUPS = "groups";
    private static final String TABLE_MEMBERS = "members";
    private static final String TABLE_MESSAGES = "messages";
    private static final String TABLE_COMMENTS = "comments";
    private static final String TABLE_PHOTOS = "photos";
    private static final String TABLE_TIMESTAMPS = "timestamps";
    private static final String TABLE_UNREAD = "unread";
    private static final String TABLE_NOTIFICATION_COUNT = "notification_count";

    /**
     * Timestamp rows are named by prefix plus id, e.g. TS_GROUP_LIST with uid "42" gives
     * "group_list_42"; the notification count uses one fixed name.
     */
    private static final String TS_GROUP_LIST = "group_list_";
    private static final String TS_EVENTS = "events_";
    private static final String TS_NOTIFICATION_COUNT = "notification_count";

    /**
     * Shared by getInstance and the static unread-count methods.
     */
    private static GroupDB instance;
    /**
     * The context the instance was built for; getInstance compares it to spot a new application
     * object.
     */
    private final Context context;
    private final Gson gson = new Gson();

    private GroupDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * The cache of the running application (a new application object, as in each test, gets its own).
     */
    public static synchronized GroupDB getInstance() {
        // Read on every call, so a context swap is noticed at the next use.
        Context context = ApplicationController.getContext();
        // Identity comparison: a different context object yields a new helper over the same
        // database file name.
        if (instance == null || instance.context != context) {
            instance = new GroupDB(context);
        }
        return instance;
    }

    /**
     * Runs once when the database file does not exist yet; each primary key is what the
     * replace-on-conflict writes below match on.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // swn 1 marks the notification ("special access") groups, kept apart from leader/member groups
        db.execSQL("CREATE TABLE " + TABLE_GROUPS + " (uid TEXT, gid TEXT, swn INTEGER, role TEXT, name TEXT,"
                + " data TEXT, PRIMARY KEY (uid, gid, swn))");
        // Keyed by group and user, so one user in two groups has two rows, each with its own role.
        db.execSQL("CREATE TABLE " + TABLE_MEMBERS + " (gid TEXT, user_id TEXT, role TEXT, name TEXT, data TEXT,"
                + " PRIMARY KEY (gid, user_id))");
        // Messages are keyed by id alone; created is TEXT, so reads that order by it compare
        // strings, not numbers.
        db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " (msid TEXT PRIMARY KEY, gid TEXT, created TEXT, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_COMMENTS + " (cmtid TEXT PRIMARY KEY, msid TEXT, is_modified TEXT,"
                + " created TEXT, data TEXT)");
        // is_new is 1 for a photo first inserted by addPhotos and 0 once updateAllPhotos runs.
        db.execSQL("CREATE TABLE " + TABLE_PHOTOS + " (photo_id TEXT PRIMARY KEY, gid TEXT, is_new INTEGER,"
                + " created TEXT, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_TIMESTAMPS + " (name TEXT PRIMARY KEY, ts TEXT)");
        // is_message is part of the key, so a group and a message with the same id keep separate
        // counts.
        db.execSQL("CREATE TABLE " + TABLE_UNREAD + " (id TEXT, is_message INTEGER, count INTEGER,"
                + " PRIMARY KEY (id, is_message))");
        // Holds one row, id 1, overwritten by each addNotificationCount.
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATION_COUNT + " (id INTEGER PRIMARY KEY, count INTEGER, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only a cache: start again
        for (String table : new String[]{TABLE_GROUPS, TABLE_MEMBERS, TABLE_MESSAGES, TABLE_COMMENTS,
                TABLE_PHOTOS, TABLE_TIMESTAMPS, TABLE_UNREAD, TABLE_NOTIFICATION_COUNT}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // Dropping also loses the timestamps, so the next requests send "0", and the unread counts
        // start from their defaults again.
        onCreate(db);
    }

    // ---------------------------------------------------------------- groups

    public void addGroup(String uid, GroupMember group) {
        putGroup(uid, group, 0);
    }

    public void addSwnGroup(String uid, GroupMember group) {
        putGroup(uid, group, 1);
    }

    private void putGroup(String uid, GroupMember group, int swn) {
        // A group without an id is skipped silently, since gid is part of the key.
        if (group == null || group.getGroupId() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("gid", group.getGroupId());
        values.put("swn", swn);
        values.put("role", group.getRoleLabel());
        values.put("name", group.getName());
        values.put("data", gson.toJson(group));
        // Replaces only the row with the same uid, gid and swn, so one group may sit in both the
        // regular and the notification lists.
        getWritableDatabase().insertWithOnConflict(TABLE_GROUPS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The user's leader and member groups (not the notification groups), by name.
     */
    public List<GroupMember> getAllGroups(String uid) {
        // String.valueOf turns a null uid into the text "null", which a uid stored as NULL never
        // equals, so the list is then empty.
        return readGroups("uid = ? AND swn = 0", new String[]{String.valueOf(uid)});
    }

    /**
     * The user's groups of one role ("Leader" or "Member", any case); never null.
     */
    public List<GroupMember> getGroups(String uid, String role) {
        return readGroups("uid = ? AND swn = 0 AND role = ? COLLATE NOCASE",
                new String[]{String.valueOf(uid), String.valueOf(role)});
    }

    public List<GroupMember> getSwnGroups(String uid) {
        return readGroups("uid = ? AND swn = 1", new String[]{String.valueOf(uid)});
    }

    /**
     * The cached group gid of user uid, or null.
     */
    public GroupMember getGroupMember(String gid, String uid) {
        // No swn condition: if the group is stored both ways, the row first in name order is
        // returned.
        List<GroupMember> groups = readGroups("gid = ? AND uid = ?",
                new String[]{String.valueOf(gid), String.valueOf(uid)});
        return groups.isEmpty() ? null : groups.get(0);
    }

    public void deleteGroup(String uid, String gid) {
        // Removes the group's rows for both swn values; its members, messages and photos stay
        // cached.
        getWritableDatabase().delete(TABLE_GROUPS, "uid = ? AND gid = ?",
                new String[]{String.valueOf(uid), String.valueOf(gid)});
    }

    private List<GroupMember> readGroups(String selection, String[] args) {
        // Case-insensitive name order, so "alpha" comes before "Beta".
        return readAll(TABLE_GROUPS, selection, args, "name COLLATE NOCASE", GroupMember.class);
    }

    /**
     * Empties every table, for a sign-out or a deleted account.
     */
    public void clearGroupCache() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : new String[]{TABLE_GROUPS, TABLE_MEMBERS, TABLE_MESSAGES, TABLE_COMMENTS,
                TABLE_PHOTOS, TABLE_TIMESTAMPS, TABLE_UNREAD, TABLE_NOTIFICATION_COUNT}) {
            // Deletes rows, not tables, so the schema stays and every timestamp falls back to "0".
            db.delete(table, null, null);
        }
    }

    // ---------------------------------------------------------------- timestamps

    public void addGroupListTimestamp(String uid, String ts) {
        // One timestamp per user, so switching accounts does not reuse another user's time.
        putTimestamp(TS_GROUP_LIST + uid, ts);
    }

    /**
     * The server time of the last group list reply, "0" before the first.
     */
    public String getGroupListTimestamp(String uid) {
        return getTimestamp(TS_GROUP_LIST + uid);
    }

    public void addEventTimestamp(String gid, String ts) {
        // One per group, kept independently of the group list time.
        putTimestamp(TS_EVENTS + gid, ts);
    }

    public String getEventTimestamp(String gid) {
        return getTimestamp(TS_EVENTS + gid);
    }

    private void putTimestamp(String name, String ts) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // A null timestamp is stored as "0", which reads the same as no row at all.
        values.put("ts", ts == null ? "0" : ts);
        getWritableDatabase().insertWithOnConflict(TABLE_TIMESTAMPS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String getTimestamp(String name) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_TIMESTAMPS, new String[]{"ts"}, "name = ?",
                new String[]{name}, null, null, null)) {
            // try-with-resources closes the cursor even when reading fails.
            return cursor.moveToFirst() ? cursor.getString(0) : "0";
        }
    }

    // ---------------------------------------------------------------- members

    public void addMembers(String gid, List<Members> members) {
        if (members == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // One transaction for the batch: the writes are committed together, and an exception from
        // any member rolls all of them back.
        db.beginTransaction();
        try {
            for (Members member : members) {
                ContentValues values = new ContentValues();
                values.put("gid", gid);
                values.put("user_id", member.getUserId());
                values.put("role", member.getRoleLabel());
                // The sort key; string concatenation turns a missing part into "null", e.g. first
                // "Ann" and no last name gives "Ann null".
                values.put("name", member.getFirstName() + " " + member.getLastName());
                values.put("data", gson.toJson(member));
                db.insertWithOnConflict(TABLE_MEMBERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The group's members by name, as a list the caller may change.
     */
    public List<Members> getMembers(String gid) {
        return readAll(TABLE_MEMBERS, "gid = ?", new String[]{String.valueOf(gid)}, "name COLLATE NOCASE",
                Members.class);
    }

    public List<Members> getMembersByRole(String gid, String role) {
        // Role matches in any case, as in getGroups.
        return readAll(TABLE_MEMBERS, "gid = ? AND role = ? COLLATE NOCASE",
                new String[]{String.valueOf(gid), String.valueOf(role)}, "name COLLATE NOCASE", Members.class);
    }

    // ---------------------------------------------------------------- messages and comments

    public void addMessages(List<Messages> messages) {
        if (messages == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Messages message : messages) {
                ContentValues values = new ContentValues();
                values.put("msid", message.getMessageId());
                values.put("gid", message.getGroupId());
                // created feeds the newest-first order of getMessages.
                values.put("created", message.getCreatedOnTimeStamp());
                values.put("data", gson.toJson(message));
                db.insertWithOnConflict(TABLE_MESSAGES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The group's messages, newest first.
     */
    public List<Messages> getMessages(String gid) {
        return readAll(TABLE_MESSAGES, "gid = ?", new String[]{String.valueOf(gid)}, "created DESC",
                Messages.class);
    }

    /**
     * Removes the message and its comments.
     */
    public void deleteMessage(Messages message) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(message.getMessageId())};
        // Comments are keyed by msid too, so they go with the message; the two deletes are
        // separate statements.
        db.delete(TABLE_MESSAGES, "msid = ?", args);
        db.delete(TABLE_COMMENTS, "msid = ?", args);
    }

    public void addComments(List<Comments> comments) {
        if (comments == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Comments comment : comments) {
                ContentValues values = new ContentValues();
                // Keyed by comment id, so an edited comment replaces its earlier row.
                values.put("cmtid", comment.getMessageCommentId());
                values.put("msid", comment.getMessageId());
                values.put("is_modified", comment.getIsModified());
                values.put("created", comment.getCreatedOnTimeStamp());
                // data holds the comment as sent, is_modified included, so readers see the same
                // flag the filter uses.
                values.put("data", gson.toJson(comment));
                db.insertWithOnConflict(TABLE_COMMENTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * All comments of the message, oldest first; removed ones stay as placeholders for a leader.
     */
    public List<Comments> getLeaderComments(String msgId) {
        return readAll(TABLE_COMMENTS, "msid = ?", new String[]{String.valueOf(msgId)}, "created", Comments.class);
    }

    /**
     * The comments a member sees: those not removed, oldest first.
     */
    public List<Comments> getMemberComments(String msgId) {
        // The IS NULL test keeps comments with no is_modified, because in SQL NULL <> '2' is not
        // true and would drop them.
        return readAll(TABLE_COMMENTS, "msid = ? AND (is_modified IS NULL OR is_modified <> ?)",
                new String[]{String.valueOf(msgId), "2"}, "created", Comments.class);
    }

    // ---------------------------------------------------------------- photos

    /**
     * Stores the photos; a photo not seen before is marked new.
     */
    public void addPhotos(ArrayList<Photos> photos) {
        if (photos == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Photos photo : photos) {
                ContentValues values = new ContentValues();
                values.put("gid", photo.getGroupId());
                values.put("created", photo.getCreatedOnTimeStamp());
                values.put("data", gson.toJson(photo));
                // update leaves is_new alone, so a photo already seen stays 0; only when no row
                // matched (0 changed) is it inserted as new. E.g. p1 first added gets 1,
                // updateAllPhotos sets 0, and p1 added again keeps 0.
                if (db.update(TABLE_PHOTOS, values, "photo_id = ?", new String[]{String.valueOf(photo.getPhotoId())}) == 0) {
                    // photo_id is added only for the insert; the update already found the row by
                    // it.
                    values.put("photo_id", photo.getPhotoId());
                    values.put("is_new", 1);
                    db.insert(TABLE_PHOTOS, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The group's photos, newest first.
     */
    public ArrayList<Photos> getPhotos(String gid) {
        // Reads is_new alongside data, unlike readAll, which reads only data.
        ArrayList<Photos> photos = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_PHOTOS, new String[]{"data", "is_new"}, "gid = ?",
                new String[]{String.valueOf(gid)}, null, null, "created DESC")) {
            while (cursor.moveToNext()) {
                Photos photo = gson.fromJson(cursor.getString(0), Photos.class);
                // isNew is transient and not in the JSON, so it is restored from the is_new
                // column.
                photo.setNew(cursor.getInt(1) == 1);
                photos.add(photo);
            }
        }
        return photos;
    }

    /**
     * Marks every stored photo as seen.
     */
    public void updateAllPhotos() {
        ContentValues values = new ContentValues();
        values.put("is_new", 0);
        // No selection: this clears is_new for the photos of every group, not just one.
        getWritableDatabase().update(TABLE_PHOTOS, values, null, null);
    }

    // ---------------------------------------------------------------- notification count

    public String getNotificationCountTimestamp() {
        return getTimestamp(TS_NOTIFICATION_COUNT);
    }

    public void updateNotificationCountTimestamp(long ts) {
        putTimestamp(TS_NOTIFICATION_COUNT, String.valueOf(ts));
    }

    public void addNotificationCount(NotificationCountResponse response) {
        ContentValues values = new ContentValues();
        // The fixed id makes each reply replace the single row.
        values.put("id", 1);
        values.put("count", response.getNotificationCount());
        values.put("data", gson.toJson(response));
        SQLiteDatabase db = getWritableDatabase();
        db.insertWithOnConflict(TABLE_NOTIFICATION_COUNT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // The reply's server time becomes the notification count timestamp, as decimal text.
        updateNotificationCountTimestamp(response.getServer_timestamp());
    }

    // ---------------------------------------------------------------- unread counts

    /**
     * The stored count for the group (or, with isMessageKey, the message) id, else defaultValue.
     */
    public static int getUnreadCount(String id, int defaultValue, boolean isMessageKey) {
        // The column's INTEGER affinity makes the bound text "1" or "0" compare equal to the
        // stored number.
        try (Cursor cursor = getInstance().getReadableDatabase().query(TABLE_UNREAD, new String[]{"count"},
                "id = ? AND is_message = ?", new String[]{String.valueOf(id), isMessageKey ? "1" : "0"},
                null, null, null)) {
            // No row yet gives defaultValue, as after resetUnreadCount.
            return cursor.moveToFirst() ? cursor.getInt(0) : defaultValue;
        }
    }

    /**
     * Stores value as the id's count (callers read the count, add to it and pass the sum).
     */
    public static void incrementUnreadCount(String id, int value, boolean isMessageKey) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("is_message", isMessageKey ? 1 : 0);
        values.put("count", value);
        // Replaces the row for this id and kind; e.g. a stored 3 plus 2 new comments is passed as
        // 5 and stored as 5.
        getInstance().getWritableDatabase().insertWithOnConflict(TABLE_UNREAD, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Forgets the id's counts, so getUnreadCount gives its default again.
     */
    public static void resetUnreadCount(String id) {
        // No is_message condition, so both the group count and the message count of that id are
        // removed.
        getInstance().getWritableDatabase().delete(TABLE_UNREAD, "id = ?", new String[]{String.valueOf(id)});
    }

    // ----------------------------------------------------------------

    private <T> List<T> readAll(String table, String selection, String[] args, String orderBy, Class<T> type) {
        // Only the data column is read; the other columns serve for selection and order. An empty
        // match gives an empty, changeable list.
        List<T> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{"data"}, selection, args, null, null,
                orderBy)) {
            while (cursor.moveToNext()) {
                items.add(gson.fromJson(cursor.getString(0), type));
            }
        }
        return items;
    }
}
