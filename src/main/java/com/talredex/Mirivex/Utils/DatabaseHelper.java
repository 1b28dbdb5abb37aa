/*
 * Defines the app's local SQLite schema as seven tables built in onCreate. On any version change,
 * onUpgrade drops all seven and rebuilds them empty, so stored rows never survive an upgrade. The
 * table-name constants are public so other code can use the same names in its queries. One
 * StringBuilder is reused for every CREATE statement and cleared after each execSQL.
 */
package com.talredex.Mirivex.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/******************************************************************************************************************
 * @Class         : DatabaseHelper
 * @Purpose       : class use for retrieve events from database
 * @Extends       : SQLiteOpenHelper
 * ********************************************************************************************************************/
public class DatabaseHelper extends SQLiteOpenHelper {

    // CONSTANT VARIABLES SECTION
    private static final int DB_VERSION = 22;
    /**
     * This is the database file name; changing it opens a new, empty database and does not rename
     * the old file.
     */
    private static final String DATABASE_NAME = "u360mobile.sqlite";

    // TABLE NAME
    public static final String TABLE_NEWSITEM = "news_item";
    // CREATING SEPERATE TABLE FOR EVENT
    public static final String TABLE_EVENT = "event";
    /**
     * event_category is created with exactly the same columns as event.
     */
    public static final String TABLE_EVENT_CATEGORY = "event_category";
    /**
     * event_categories holds per-category counts and names and is a different table from
     * event_category, despite the one-letter difference in name.
     */
    public static final String TABLE_EVENT_CATEGORIES = "event_categories";

    public static final String TABLE_DISTRICT_CATEGORIES = "district_categories";
    public static final String TABLE_CATEGORIES = "categories";
    public static final String TABLE_SCHOOL_CAMPUS = "school_campus";

    /**
     * SQLiteOpenHelper opens the database lazily on the first getReadableDatabase or
     * getWritableDatabase call. It then runs onCreate for a new file, or onUpgrade when the stored
     * version is below DB_VERSION.
     */
    public DatabaseHelper(Context context) {
        // onDowngrade is not overridden here, so lowering DB_VERSION below a device's stored
        // version makes opening fail with the library's default exception.
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    /******************************************************************************************************************
     * @Function_Name : onCreate()
     * @Param         : SQLiteDatabase
     * @Return        : void
     * @Purpose       : create 'TABLE_NEWSITEM' table for transferring multiple data into local sqlite database
     *                    create 'TABLE_EVENT' table for events
     * ******************************************************************************************************************/
    @Override
    public void onCreate(SQLiteDatabase db) {
        // statement for creating single table for 'eventspage'
        StringBuilder createStatement = new StringBuilder();
        // Each statement is built only from constants, so the text is fixed and the same on every
        // install.
        createStatement.append("CREATE TABLE ").append(TABLE_EVENT);
        // BaseColumns._ID is "_id", the key column name that Android's CursorAdapter expects.
        createStatement.append(" (").append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        createStatement.append(", title VARCHAR NOT NULL");
        createStatement.append(", link VARCHAR");
        createStatement.append(", description VARCHAR");
        createStatement.append(", pubdate VARCHAR");
        createStatement.append(", eventdate VARCHAR NOT NULL");
        createStatement.append(", eventtime VARCHAR NOT NULL");
        createStatement.append(", eventutctime VARCHAR");
        createStatement.append(", location VARCHAR");
        createStatement.append(", eventtimeoverride VARCHAR");
        createStatement.append(", categoryId VARCHAR");
        // Inserting a second row with an existing guid violates the UNIQUE constraint unless the
        // insert uses a conflict rule such as replace or ignore; rows with NULL guid are never
        // treated as duplicates.
        createStatement.append(", guid VARCHAR UNIQUE");
        createStatement.append(", mid VARCHAR NOT NULL");
        createStatement.append(");");

        db.execSQL(createStatement.toString());
        // Clearing the builder here keeps the next CREATE statement from being appended to this
        // one.
        createStatement.setLength(0);

        // statement for creating single table for 'eventspage'
        createStatement.append("CREATE TABLE ").append(TABLE_EVENT_CATEGORY);
        // These columns mirror the event table one for one, so a change to one table's columns
        // usually needs the same change here.
        createStatement.append(" (").append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        createStatement.append(", title VARCHAR NOT NULL");
        createStatement.append(", link VARCHAR");
        createStatement.append(", description VARCHAR");
        createStatement.append(", pubdate VARCHAR");
        createStatement.append(", eventdate VARCHAR NOT NULL");
        createStatement.append(", eventtime VARCHAR NOT NULL");
        createStatement.append(", eventutctime VARCHAR");
        createStatement.append(", location VARCHAR");
        createStatement.append(", eventtimeoverride VARCHAR");
        createStatement.append(", categoryId VARCHAR");
        createStatement.append(", guid VARCHAR UNIQUE");
        createStatement.append(", mid VARCHAR NOT NULL");
        createStatement.append(");");

        db.execSQL(createStatement.toString());
        createStatement.setLength(0);

        //statement for creating table to store news item data
        createStatement.append("CREATE TABLE ").append(TABLE_NEWSITEM);
        // news_item keeps only the description text, keyed for de-duplication by guid.
        createStatement.append(" (").append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        createStatement.append(", description VARCHAR");
        createStatement.append(", guid VARCHAR UNIQUE");
        createStatement.append(");");
        db.execSQL(createStatement.toString());
        createStatement.setLength(0);

        // creating table to store event categories
        createStatement.append("CREATE TABLE ").append(TABLE_EVENT_CATEGORIES);
        createStatement.append(" (").append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        // categoryId is unique across the whole table, whatever the mid value, so one category
        // cannot be stored twice under different mid values.
        createStatement.append(", categoryId VARCHAR UNIQUE");
        createStatement.append(", count INTEGER");
        createStatement.append(", categoryName VARCHAR NOT NULL");
        createStatement.append(", mid VARCHAR NOT NULL");
        createStatement.append(");");
        db.execSQL(createStatement.toString());
        createStatement.setLength(0);

        // creating table to store categories
        createStatement.append("CREATE TABLE ").append(TABLE_CATEGORIES);
        createStatement.append(" (").append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        createStatement.append(", categoryId VARCHAR UNIQUE");
        createStatement.append(", categoryName VARCHAR NOT NULL");
        // SQLite has no boolean type, so flags such as active are kept as INTEGER values.
        createStatement.append(", active INTEGER");
        createStatement.append(");");
        db.execSQL(createStatement.toString());
        createStatement.setLength(0);

        // creating table to store list of school campuses
        createStatement.append("CREATE TABLE ").append(TABLE_SCHOOL_CAMPUS);
        createStatement.append(" (").append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        createStatement.append(", schoolId VARCHAR UNIQUE");
        createStatement.append(", displayName VARCHAR NOT NULL");
        createStatement.append(", shortName VARCHAR NOT NULL");
        createStatement.append(", active INTEGER");
        createStatement.append(");");
        db.execSQL(createStatement.toString());
        createStatement.setLength(0);

        // creating table to store list of categories
        createStatement.append("CREATE TABLE ").append(TABLE_DISTRICT_CATEGORIES);
        createStatement.append(" (").append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        createStatement.append(", mid VARCHAR");
        createStatement.append(", sid VARCHAR");
        createStatement.append(", catname VARCHAR");
        createStatement.append(", catid VARCHAR NOT NULL");
        createStatement.append(", InActive INTEGER");
        // The uniqueness rule covers the triple (catid, mid, sid). For example, ("5","a","b")
        // inserted twice fails on the second insert, but ("5","a",NULL) inserted twice succeeds,
        // because SQLite treats NULLs as distinct.
        createStatement.append(", UNIQUE (").append("catid").append(",");
        createStatement.append("mid").append(",");
        createStatement.append("sid").append(")");
        createStatement.append(");");
        db.execSQL(createStatement.toString());
        createStatement.setLength(0);
    }

    /******************************************************************************************************************
     * @Function_Name : onUpgrade()
     * @Param         : SQLiteDatabase, int, int
     * @Return        : void
     * @Purpose       : upgrade the database when version change: drop all tables if they exist and recreate them
     * ******************************************************************************************************************/
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion is ignored, so an upgrade from any version wipes every table. IF EXISTS keeps
        // the drop from failing on a table an older schema never had.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT_CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWSITEM);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT_CATEGORIES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCHOOL_CAMPUS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DISTRICT_CATEGORIES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES);
        // Rebuilding through onCreate keeps the upgraded schema identical to a fresh install. Both
        // steps run inside the transaction SQLiteOpenHelper opens for the upgrade.
        onCreate(db);
    }
}
