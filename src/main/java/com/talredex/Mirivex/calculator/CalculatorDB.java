/*
 * Looks up score rows in a local SQLite database from a performance value for an event, gender and
 * age, and stores, lists and deletes user results. The nested DatabaseHelper creates the
 * calculator, scores and altitude_correction tables and seeds the first and third from JSON raw
 * resources the first time the database is created. Each public method builds its own helper and
 * opens its own database handle, so callers need no setup order beyond a valid Context. Times
 * travel as m:ss strings and are stored as m.ss decimals, where the fraction digits are seconds.
 * The lookups print failures and return null, an empty string, false or 0; saveRecord and
 * deleteScore do not catch exceptions.
 */
package com.talredex.Mirivex.calculator;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.DataManager;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.calculator.model.MyScore;
import com.talredex.Mirivex.calculator.model.ScoreData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps no database handle in a field; every method opens its handle and closes it before
 * returning.
 */
public class CalculatorDB {

    /**
     * Passed to every DatabaseHelper built here and read by the helper's seed loaders to open the
     * raw JSON resources.
     */
    private final Context context;

    public CalculatorDB(Context context)
    {
        this.context = context;
    }


    /**
     * Returns the score bands for one event, gender and age, joined to the altitude_correction
     * rows of the given group whose high equals the band's high. When the correction is positive,
     * both edges of the band move later by it. The inner join drops bands with no matching
     * correction row. Returns null when nothing matches or when the query fails before any row is
     * read.
     */
    public List<ScoreData> getEventsWithAltitudeCorrection(String event, String gender, String age, int groupId)
    {
        List<ScoreData> scoreDataList = null;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        try (SQLiteDatabase db = databaseHelper.getWritableDatabase()) {

            String queryString;

            // The getters below read columns by position, so the order of this SELECT list must
            // stay in step with indices 0 to 7. The age is bound twice because it is checked
            // against both ends of the band.
            queryString = "SELECT t.Gender,t.AgeLow,t.AgeHigh,t.Event,t.low,t.high,t.score,t1.correction FROM (SELECT * FROM calculator where Event=? and Gender=? and (AgeLow <=? and AgeHigh>=?)) t inner join altitude_correction t1 ON t.high=t1.high AND t1.GroupId='" + groupId + "'";

            Cursor cursor = db.rawQuery(queryString, new String[]{event, gender, age, age});

            if (cursor.getCount() > 0) {
                scoreDataList = new ArrayList<>();
                while (cursor.moveToNext()) {

                    ScoreData data = new ScoreData();

                    data.setGender(cursor.getString(0));
                    data.setAgeLow(cursor.getDouble(1));
                    data.setAgeHigh(cursor.getDouble(2));
                    data.setEvent(cursor.getString(3));
                    data.setLow(cursor.getDouble(4));
                    data.setHigh(cursor.getDouble(5));
                    data.setScore(cursor.getDouble(6));
                    data.setCorrection(cursor.getDouble(7));
                    double low = data.getLow();
                    double high = data.getHigh();

                    // Band edges are m.ss decimals, so each edge is turned into mm:ss text, moved
                    // forward by whole seconds and turned back into a decimal.
                    if (data.getCorrection() > 0) {

                        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");

                        // the two digits after the decimal point are the seconds to add
                        double correction = data.getCorrection();
                        // Worked case: a correction of 0.15 formats as "0.15", and the digits
                        // after the point give 15 seconds. Only these two fraction digits count
                        // here; the integer part of the correction is not used.
                        String correctionStr = String.format(Locale.US, "%.2f", correction);
                        String secondsStr = correctionStr.substring(correctionStr.indexOf('.') + 1);
                        int seconds=Integer.parseInt(secondsStr);

                        String lowStr = String.format(Locale.US, "%.2f", low);

                        // A low of 9.3 formats as "9.30" and becomes "9:30", which the mm:ss
                        // pattern parses as nine minutes thirty seconds.
                        String sDate1 = "" + lowStr.replace(".", ":");

                        Date date1 = sdf.parse(sDate1);
                        Calendar cal = Calendar.getInstance();
                        if(date1 != null){
                            cal.setTime(date1);
                        }
                        // Adding 15 seconds gives 9:45. A sum past 59:59 carries into the hour,
                        // which the mm:ss pattern does not print.
                        cal.add(Calendar.SECOND,seconds);
                        // Formatting yields "09:45", and once the colon is swapped back for a dot
                        // the text parses to 9.45.
                        low = Double.parseDouble(sdf.format(cal.getTime()).replace(":", "."));

                        String highStr = String.format(Locale.US, "%.2f", high);

                        String sDate2 = "" + highStr.replace(".", ":");

                        Date date2=sdf.parse(sDate2);
                        Calendar cal2 = Calendar.getInstance();
                        if(date2 != null){
                            cal2.setTime(date2);
                        }
                        // The high edge is shifted by the same number of seconds, so the band
                        // keeps its width.
                        cal2.add(Calendar.SECOND,seconds);
                        high = Double.parseDouble(sdf.format(cal2.getTime()).replace(":", "."));

                        data.setLow(low);
                        data.setHigh(high);
                    }
                    scoreDataList.add(data);
                }
            }
            cursor.close();

        } catch (Exception e) {
            // A failure inside the loop, such as a parse error in the time arithmetic, stops the
            // loop. The rows built before it are still returned in the list.
            e.printStackTrace();
        }
        return scoreDataList;
    }

    /**
     * Reads score rows for an event up to and including the first non-walk row with a zero score.
     * For "Walk Time" the age is ignored and only GroupId 0 rows are read; other events are
     * filtered by the age band. Returns null when no row matches or on error.
     */
    public List<ScoreData> getAlternativeWalkList(String event, String gender, String age) {
        List<ScoreData> scoreDataList = null;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        try (SQLiteDatabase db = databaseHelper.getWritableDatabase()) {

            String queryString;
            String[] selectionArgs;

            // The match ignores case, so "walk time" also takes this branch.
            if (event.equalsIgnoreCase("Walk Time")) {
                queryString = "SELECT * FROM calculator where Event=? and Gender=? and GroupId='0'";
                selectionArgs = new String[]{event, gender};
            } else {
                queryString = "SELECT * FROM calculator where Event=? and Gender=? and (AgeLow <=? and AgeHigh>=?)";
                selectionArgs = new String[]{event, gender, age, age};
            }

            Cursor cursor = db.rawQuery(queryString, selectionArgs);

            if (cursor.getCount() > 0) {
                scoreDataList = new ArrayList<>();
                while (cursor.moveToNext()) {

                    ScoreData data = new ScoreData();
                    // Columns are looked up by name because SELECT * returns the full column set
                    // of the table. A missing column throws, and the method then returns whatever
                    // it had collected.
                    data.setGender(cursor.getString(cursor.getColumnIndexOrThrow("Gender")));
                    data.setAgeLow(cursor.getDouble(cursor.getColumnIndexOrThrow("AgeLow")));
                    data.setAgeHigh(cursor.getDouble(cursor.getColumnIndexOrThrow("AgeHigh")));

                    data.setEvent(cursor.getString(cursor.getColumnIndexOrThrow("Event")));
                    data.setLow(cursor.getDouble(cursor.getColumnIndexOrThrow("low")));
                    data.setHigh(cursor.getDouble(cursor.getColumnIndexOrThrow("high")));
                    data.setScore(cursor.getDouble(cursor.getColumnIndexOrThrow("Score")));
                    data.setRisk(cursor.getString(cursor.getColumnIndexOrThrow("Risk")));
                    data.setIsPassed(cursor.getInt(cursor.getColumnIndexOrThrow("isPassed")));
                    data.setWalkTime(cursor.getDouble(cursor.getColumnIndexOrThrow("WalkTime")));
                    data.setIsMinimum(cursor.getString(cursor.getColumnIndexOrThrow("isMinimum")));

                    // The row is added before the check, so the zero-score row that stops the loop
                    // is the last element of the list. The query has no ORDER BY, so which rows
                    // come before it depends on the order SQLite returns them.
                    scoreDataList.add(data);
                    // stop after the first non-walk row that scores zero
                    if (!(data.getEvent().equalsIgnoreCase("Walk Time") || data.getScore() != 0))
                        break;
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scoreDataList;
    }

    /**
     * Reads rows the same way as getAlternativeWalkList, except that "Walk Time" rows are filtered
     * by the caller's groupId rather than group 0.
     */
    public List<ScoreData> getEventsList(String event, String gender, String age, int groupId) {
        List<ScoreData> scoreDataList = null;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        try (SQLiteDatabase db = databaseHelper.getWritableDatabase()) {

            String queryString;
            String[] selectionArgs;

            if (event.equalsIgnoreCase("Walk Time")) {
                // Only the walk branch filters by group; other events take rows from every group
                // within the age band.
                queryString = "SELECT * FROM calculator where Event=? and Gender=? and GroupId='" + groupId + "'";
                selectionArgs = new String[]{event, gender};
            } else {
                queryString = "SELECT * FROM calculator where Event=? and Gender=? and (AgeLow <=? and AgeHigh>=?)";
                selectionArgs = new String[]{event, gender, age, age};
            }

            Cursor cursor = db.rawQuery(queryString, selectionArgs);

            if (cursor.getCount() > 0) {
                scoreDataList = new ArrayList<>();
                while (cursor.moveToNext()) {

                    ScoreData data = new ScoreData();
                    data.setGender(cursor.getString(cursor.getColumnIndexOrThrow("Gender")));
                    data.setAgeLow(cursor.getDouble(cursor.getColumnIndexOrThrow("AgeLow")));
                    data.setAgeHigh(cursor.getDouble(cursor.getColumnIndexOrThrow("AgeHigh")));

                    data.setEvent(cursor.getString(cursor.getColumnIndexOrThrow("Event")));
                    data.setLow(cursor.getDouble(cursor.getColumnIndexOrThrow("low")));
                    data.setHigh(cursor.getDouble(cursor.getColumnIndexOrThrow("high")));
                    data.setScore(cursor.getDouble(cursor.getColumnIndexOrThrow("Score")));
                    data.setRisk(cursor.getString(cursor.getColumnIndexOrThrow("Risk")));
                    data.setIsPassed(cursor.getInt(cursor.getColumnIndexOrThrow("isPassed")));
                    data.setWalkTime(cursor.getDouble(cursor.getColumnIndexOrThrow("WalkTime")));
                    data.setIsMinimum(cursor.getString(cursor.getColumnIndexOrThrow("isMinimum")));

                    scoreDataList.add(data);
                    // stop after the first non-walk row that scores zero
                    if (!(data.getEvent().equalsIgnoreCase("Walk Time") || data.getScore() != 0))
                        break;
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return scoreDataList;
    }

    /**
     * Inserts one result row into scores, stamped with the current local time. Times arrive as
     * m:ss and are stored with a dot, so they read back as m.ss decimals. Any entry equal to "EX",
     * in any case, is stored as -1.
     */
    public void saveRecord(String age, String gender, String runTime, String pushUps, String sitUps, String groupId, String score) {

        // The month name uses the default locale, and the pattern ends with a space, so the stored
        // string has a trailing blank; getSavedRecords returns it unchanged.
        String dated = new SimpleDateFormat("MMM dd, yyyy HH:mm ").format(new Date());

        runTime = runTime.replace(":", ".");
        // The sit-ups field is treated as a time only when the isForeARMPlank flag is set, so its
        // colon is swapped only then; under other flags the value is stored as given.
        if(DataManager.getInstance().getBoolean("isForeARMPlank")){
            sitUps = sitUps.replace(":", ".");}
        if(runTime.equalsIgnoreCase("EX"))
            runTime ="-1";
        if(pushUps.equalsIgnoreCase("EX"))
            pushUps ="-1";
        if(sitUps.equalsIgnoreCase("EX"))
            sitUps ="-1";

        // The database is opened outside any try, so an insert failure reaches the caller.
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // The values are bound, and the REAL column affinity stores numeric-looking strings such
        // as "9.45" or "-1" as numbers. WalkEnabled and body_comp are not written by this insert.
        db.execSQL("INSERT INTO " + DatabaseHelper.TABLE_SCORES +
                " (Gender, age, run_time , push_ups, sit_ups, score, GroupId, dated)" +
                " VALUES(?,?,?,?,?,?,?,?)",
                new Object[]{gender, age, runTime, pushUps, sitUps, score, groupId, dated});
        db.close();
    }

    public void deleteScore(String id){
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // Deletes the scores row whose _id equals id; an id with no row deletes nothing.
        db.delete(DatabaseHelper.TABLE_SCORES, "_id=?", new String[]{id});
        db.close();
    }

    /**
     * Returns every saved result, newest _id first. Returns null when the table is empty or the
     * read fails.
     */
    public List<MyScore> getSavedRecords() {

        List<MyScore> list = null;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        try (SQLiteDatabase db = databaseHelper.getWritableDatabase()) {
            Cursor cursor = db.query(DatabaseHelper.TABLE_SCORES, null, null, null, null, null, "_id desc");

            if (cursor.getCount() > 0) {
                list = new ArrayList<>();

                while (cursor.moveToNext()) {

                    MyScore score = new MyScore();
                    score.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    score.setGender(cursor.getString(cursor.getColumnIndexOrThrow("Gender")));
                    score.setAge(cursor.getDouble(cursor.getColumnIndexOrThrow("age")));

                    // The stored columns are generic. The DataManager flags are read at the time
                    // of this call, not when the row was saved, and they decide which MyScore
                    // field gets each value, so changing a flag changes how every earlier row is
                    // presented.
                    if (DataManager.getInstance().getBoolean("isHAMRShuttles")) {
                        score.setHamrShuttles(cursor.getDouble(cursor.getColumnIndexOrThrow("run_time")));
                    }else {
                        score.setRunTime(cursor.getDouble(cursor.getColumnIndexOrThrow("run_time")));
                    }

                    if (DataManager.getInstance().getBoolean("isHRPushUps")) {
                        score.setHrPushUps(cursor.getDouble(cursor.getColumnIndexOrThrow("push_ups")));
                    }else {
                        score.setPushUps(cursor.getDouble(cursor.getColumnIndexOrThrow("push_ups")));
                    }

                    // isCLRCrunch is checked before isForeARMPlank, so when both flags are set the
                    // value goes to the crunch field.
                    if (DataManager.getInstance().getBoolean("isCLRCrunch")) {
                        score.setClrCrunch(cursor.getDouble(cursor.getColumnIndexOrThrow("sit_ups")));
                    }
                    else if (DataManager.getInstance().getBoolean("isForeARMPlank")) {
                        score.setForeARMPlank(cursor.getDouble(cursor.getColumnIndexOrThrow("sit_ups")));
                    }
                    else {
                        score.setSitUps(cursor.getDouble(cursor.getColumnIndexOrThrow("sit_ups")));
                    }

                    score.setTotalScore(cursor.getDouble(cursor.getColumnIndexOrThrow("score")));
                    // Only a stored 1 counts as enabled.
                    score.setWalkEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("WalkEnabled")) == 1);
                    score.setGroupId(cursor.getInt(cursor.getColumnIndexOrThrow("GroupId")));
                    score.setDated(cursor.getString(cursor.getColumnIndexOrThrow("dated")));

                    list.add(score);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns one row per event for the gender and age: the row with the highest _id among the
     * rows that score above zero. WalkTime is not copied into these rows.
     */
    public List<ScoreData> getEventsMinMax(String gender, String age) {
        List<ScoreData> scoreDataList = null;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        try (SQLiteDatabase db = databaseHelper.getWritableDatabase()) {

            String queryString;

            // The inner query groups by Event and picks Max(_id) from each group; joining back on
            // _id fetches the full row for that id.
            queryString = "Select * from calculator C  JOIN (Select Max(_id) as _id from calculator WHERE Gender=? and Score>0 and (AgeLow <=? and AgeHigh>=?) GROUP BY Event ) as t ON C._id=t._id";

            Cursor cursor = db.rawQuery(queryString, new String[]{gender, age, age});

            if (cursor.getCount() > 0) {
                scoreDataList = new ArrayList<>();
                while (cursor.moveToNext()) {

                    ScoreData data = new ScoreData();
                    data.setGender(cursor.getString(cursor.getColumnIndexOrThrow("Gender")));
                    data.setAgeLow(cursor.getDouble(cursor.getColumnIndexOrThrow("AgeLow")));
                    data.setAgeHigh(cursor.getDouble(cursor.getColumnIndexOrThrow("AgeHigh")));

                    data.setEvent(cursor.getString(cursor.getColumnIndexOrThrow("Event")));
                    data.setLow(cursor.getDouble(cursor.getColumnIndexOrThrow("low")));
                    data.setHigh(cursor.getDouble(cursor.getColumnIndexOrThrow("high")));
                    data.setScore(cursor.getDouble(cursor.getColumnIndexOrThrow("Score")));
                    data.setRisk(cursor.getString(cursor.getColumnIndexOrThrow("Risk")));
                    data.setIsPassed(cursor.getInt(cursor.getColumnIndexOrThrow("isPassed")));
                    data.setIsMinimum(cursor.getString(cursor.getColumnIndexOrThrow("isMinimum")));

                    scoreDataList.add(data);
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return scoreDataList;
    }

    /**
     * Returns the WalkTime of the first row that matches the event, gender, age band and group,
     * formatted as m:ss; for example, 12.5 becomes "12.50" and then "12:50". Returns an empty
     * string when gender is still "Select", age is empty, no row matches or the read fails.
     */
    public String getMaxWalkTime(String event, String gender, String age, int groupId) {
        if (gender.equalsIgnoreCase("Select") || age.isEmpty()) return "";
        String runtime = "";

        ScoreData data = null;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        try (SQLiteDatabase db = databaseHelper.getWritableDatabase()) {

            // The lower-case groupId still matches the GroupId column, because SQLite column names
            // are case-insensitive.
            String condition = "Event=? and Gender=? and (AgeLow <=? and AgeHigh>=?) and groupId=?";

            String[] whereArgs = {event, gender, age, age, String.valueOf(groupId)};
            Cursor cursor = db.query(DatabaseHelper.TABLE_CALCULATOR, null, condition, whereArgs, null, null, null);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    data = new ScoreData();
                    data.setGender(cursor.getString(cursor.getColumnIndexOrThrow("Gender")));
                    data.setAgeLow(cursor.getDouble(cursor.getColumnIndexOrThrow("AgeLow")));
                    data.setAgeHigh(cursor.getDouble(cursor.getColumnIndexOrThrow("AgeHigh")));

                    data.setEvent(cursor.getString(cursor.getColumnIndexOrThrow("Event")));
                    data.setLow(cursor.getDouble(cursor.getColumnIndexOrThrow("low")));
                    data.setHigh(cursor.getDouble(cursor.getColumnIndexOrThrow("high")));
                    data.setScore(cursor.getDouble(cursor.getColumnIndexOrThrow("Score")));
                    data.setRisk(cursor.getString(cursor.getColumnIndexOrThrow("Risk")));
                    data.setIsPassed(cursor.getInt(cursor.getColumnIndexOrThrow("isPassed")));
                    data.setWalkTime(cursor.getDouble(cursor.getColumnIndexOrThrow("WalkTime")));
                    data.setIsMinimum(cursor.getString(cursor.getColumnIndexOrThrow("isMinimum")));
                    // Only the first matching row is used.
                    break;
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (data != null) {
            runtime = String.format(Locale.US, "%.2f", data.getWalkTime()).replace(".", ":");
        }
        return runtime;
    }

    /**
     * Returns true when some row for the event, gender, age band and group has a WalkTime at or
     * above the given time. For example, "11:30" becomes "11.30" and passes against a stored 12.5.
     * Returns false on blank input, when no row matches or on error.
     */
    public boolean isWalkTimePassed(String gender, String age, String event, String walkTime, int groupId) {

        if (gender.equalsIgnoreCase("Select") || age.isEmpty() || walkTime.isEmpty()) {
            return false;
        }

        walkTime = walkTime.replace(":", ".");
        ScoreData data = null;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        try (SQLiteDatabase db = databaseHelper.getWritableDatabase()) {

            // The bound text is compared against the REAL WalkTime column, and SQLite applies the
            // column's numeric affinity, so "11.30" compares as 11.3.
            String condition = "Event=? and Gender=? and (AgeLow <=? and AgeHigh>=?) and WalkTime>=? and groupId=?";

            String[] whereArgs = {event, gender, age, age, walkTime, String.valueOf(groupId)};
            Cursor cursor = db.query(DatabaseHelper.TABLE_CALCULATOR, null, condition, whereArgs, null, null, null);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    data = new ScoreData();
                    data.setGender(cursor.getString(cursor.getColumnIndexOrThrow("Gender")));
                    data.setAgeLow(cursor.getDouble(cursor.getColumnIndexOrThrow("AgeLow")));
                    data.setAgeHigh(cursor.getDouble(cursor.getColumnIndexOrThrow("AgeHigh")));

                    data.setEvent(cursor.getString(cursor.getColumnIndexOrThrow("Event")));
                    data.setLow(cursor.getDouble(cursor.getColumnIndexOrThrow("low")));
                    data.setHigh(cursor.getDouble(cursor.getColumnIndexOrThrow("high")));
                    data.setScore(cursor.getDouble(cursor.getColumnIndexOrThrow("Score")));
                    data.setRisk(cursor.getString(cursor.getColumnIndexOrThrow("Risk")));
                    data.setIsPassed(cursor.getInt(cursor.getColumnIndexOrThrow("isPassed")));
                    data.setWalkTime(cursor.getDouble(cursor.getColumnIndexOrThrow("WalkTime")));
                    data.setIsMinimum(cursor.getString(cursor.getColumnIndexOrThrow("isMinimum")));
                    break;
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data != null;
    }

    /**
     * Scores a run time after subtracting the altitude correction for its range and group, then
     * asks getEventScore for the band and returns the score of its first row. Returns 0 for blank
     * input, when no band is found or on error.
     */
    public double getRunTimeScoreWithAltitude(String gender, String age, String event, String runTime, int groupId){

        if (gender.equalsIgnoreCase("Select") || age.isEmpty() || TextUtils.isEmpty(runTime))  return 0;

        runTime = runTime.replace(":", ".");

        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        try (SQLiteDatabase db = databaseHelper.getWritableDatabase()) {

            // The correction lookup filters by time range and group only, not by Event, and the
            // first matching row wins.
            String condition = "(low <=? and high >=?) and GroupId=?";

            String[] whereArgs11 = {runTime, runTime, String.valueOf(groupId)};
            Cursor cursor1 = db.query(DatabaseHelper.TABLE_ALTITUDE_CORRECTION, null, condition, whereArgs11, null, null, null);

            double correction = 0;
            if (cursor1.getCount() > 0) {
                cursor1.moveToFirst();
                correction = cursor1.getDouble(cursor1.getColumnIndexOrThrow("correction"));
            }
            cursor1.close();

            // Here the whole correction is read as mm:ss, integer part included, while
            // getEventsWithAltitudeCorrection uses only its fraction digits.
            if (correction > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");

                String sDate1 = "" + runTime;
                sDate1 = sDate1.replace(".", ":");

                Date date1 = sdf.parse(sDate1);
                // Worked case: a run time of 10:30 and a correction of 0.15 parse to 10:30 and
                // 0:15, which differ by 615000 ms.
                Date date2 = sdf.parse(String.format(Locale.US, "%.2f", correction).replace(".", ":"));
                long difference_In_Time = 0;
                if(date1 != null && date2 != null){
                    difference_In_Time = date1.getTime() - date2.getTime();
                }
                // 615000 ms gives 10 whole minutes.
                long difference_In_Minutes = (difference_In_Time / (1000 * 60));
                // The same 615000 ms leaves 15 seconds; %02d keeps the seconds at two digits, so
                // runTime becomes "10:15".
                long difference_In_Seconds = (difference_In_Time / (1000)) % 60;

                runTime = difference_In_Minutes + ":" + String.format("%02d",difference_In_Seconds);
            }

            // getEventScore opens its own connection. If it returns an empty list, get(0) throws,
            // and the catch below turns that into 0.
            List<ScoreData> scores = getEventScore(gender, age, event, runTime);
            if(scores != null) {
                return scores.get(0).getScore();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;

    }

    /**
     * Returns the calculator rows whose low-high range contains runTime for the event, gender and
     * age. Returns null for blank input, for gender "Select", or when neither the range lookup nor
     * the fallback finds a row.
     */
    public List<ScoreData> getEventScore(String gender, String age, String event, String runTime) {
        if (gender.equalsIgnoreCase("Select") || age.isEmpty() || runTime.isEmpty()) {
            return null;
        }
        List<ScoreData> list = null;
        runTime = runTime.replace(":", ".");
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        try (SQLiteDatabase db = databaseHelper.getWritableDatabase()) {

            String condition = "Event=? and Gender=? and (AgeLow <=? and AgeHigh>=?) and (low <=? and high >=?)";

            String[] whereArgs = {event, gender, age, age, runTime, runTime};
            Cursor cursor = db.query(DatabaseHelper.TABLE_CALCULATOR, null, condition, whereArgs, null, null, null);

            // The fallback covers only the seven listed events; any other event with no range
            // match returns null.
            if (cursor.getCount() == 0) {
                if (event.equalsIgnoreCase("Run Time") || event.equalsIgnoreCase("HAMR Shuttles") || event.equalsIgnoreCase("Push-ups") || event.equalsIgnoreCase("HR Push-ups") || event.equalsIgnoreCase("Sit-ups") || event.equalsIgnoreCase("CLR Crunch") || event.equalsIgnoreCase("Plank")) {

                    // no matching range: fall back to the lowest scoring row of the event
                    String queryString = "SELECT * FROM "
                            + DatabaseHelper.TABLE_CALCULATOR + " T "
                            + "JOIN "
                            + "(SELECT min(_id) as _id FROM "
                            + DatabaseHelper.TABLE_CALCULATOR
                            + " WHERE Event=? and Gender=?"
                            + " and (AgeLow <=? and AgeHigh>=?) and Score>0)"
                            + " A "
                            + "ON T._id==A._id";

                    // The first cursor is closed before the variable is replaced.
                    cursor.close();
                    // If no row scores above zero, min(_id) is NULL, the join matches nothing and
                    // the method returns null.
                    cursor = db.rawQuery(queryString, new String[]{event, gender, age, age});
                }
            }

            if (cursor.getCount() > 0) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ScoreData data = new ScoreData();
                    data.setGender(cursor.getString(cursor.getColumnIndexOrThrow("Gender")));
                    data.setAgeLow(cursor.getDouble(cursor.getColumnIndexOrThrow("AgeLow")));
                    data.setAgeHigh(cursor.getDouble(cursor.getColumnIndexOrThrow("AgeHigh")));
                    data.setEvent(cursor.getString(cursor.getColumnIndexOrThrow("Event")));
                    data.setLow(cursor.getDouble(cursor.getColumnIndexOrThrow("low")));
                    data.setHigh(cursor.getDouble(cursor.getColumnIndexOrThrow("high")));
                    data.setScore(cursor.getDouble(cursor.getColumnIndexOrThrow("Score")));
                    data.setRisk(cursor.getString(cursor.getColumnIndexOrThrow("Risk")));
                    data.setIsPassed(cursor.getInt(cursor.getColumnIndexOrThrow("isPassed")));
                    data.setIsMinimum(cursor.getString(cursor.getColumnIndexOrThrow("isMinimum")));
                    list.add(data);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Owns the database file and its schema. onCreate builds three tables and seeds calculator and
     * altitude_correction from raw JSON resources. As an inner class, its loaders read the
     * enclosing CalculatorDB's context.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Raising this number makes the next open run onUpgrade, which drops the saved scores
         * together with the seeded tables.
         */
        private static final int DB_VERSION = 5;
        private static final String DATABASE_NAME = "u360mobile.sqlite.calculator.db";
        public static final String TABLE_CALCULATOR = "calculator";
        public static final String TABLE_SCORES = "scores";
        public static final String TABLE_ALTITUDE_CORRECTION = "altitude_correction";

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Each calculator row maps a gender, an age range and an event to a low-high value
            // range, plus a score, risk, pass, walk-time, group and minimum field.
            String query = "CREATE TABLE " + TABLE_CALCULATOR
                    +" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "Gender VARCHAR,"
                    + "AgeLow REAL,"
                    + "AgeHigh REAL,"
                    + "Event VARCHAR,"
                    + "low REAL,"
                    + "high REAL,"
                    + "Score REAL,"
                    + "Risk VARCHAR,"
                    + "WalkTime REAL,"
                    + "GroupId INTEGER,"
                    + "isPassed REAL,"
                    + " isMinimum VARCHAR)";

            db.execSQL(query);

            // Holds one row per result saved by saveRecord; time values are m.ss decimals, and -1
            // marks an "EX" entry.
            query = "CREATE TABLE " + TABLE_SCORES
                    +" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "Gender VARCHAR,"
                    + "age REAL,"
                    + "body_comp REAL,"
                    + "run_time REAL,"
                    + "push_ups REAL,"
                    + "sit_ups REAL,"
                    + "score REAL,"
                    + "WalkEnabled INTEGER,"
                    + "GroupId INTEGER,"
                    + "dated VARCHAR)";

            db.execSQL(query);

            // Each row gives a correction for a low-high time range and a group.
            query = "CREATE TABLE " + TABLE_ALTITUDE_CORRECTION
                    +" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "Event VARCHAR,"
                    + "low REAL,"
                    + "high REAL,"
                    + "correction REAL,"
                    + "GroupId INTEGER)";

            db.execSQL(query);

            // Seeding runs only inside onCreate, so it happens once for each newly created
            // database. A failed load is printed and leaves whatever rows were inserted before the
            // failure.
            loadScores(db);
            loadAltitudeCorrection(db);
        }

        /**
         * Rebuilds from scratch on any upgrade: every table is dropped, including the user rows in
         * scores, and onCreate seeds again.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALCULATOR);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCORES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALTITUDE_CORRECTION);
            onCreate(db);
        }

        /**
         * Reads the whole scores resource as UTF-8 in chunks of 1024 characters, parses it with
         * Gson as a ScoreData array and inserts one calculator row for each element.
         */
        private void loadScores(SQLiteDatabase db) {
            InputStream inputStream = context.getResources().openRawResource(R.raw.scores);
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(inputStream, StandardCharsets.UTF_8));

                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
                // The stream under the reader is closed once all the text has been copied.
                inputStream.close();
                String scoresString = writer.toString();

                Gson gson = new Gson();
                ScoreData[] scoresData = gson.fromJson(scoresString, ScoreData[].class);

                // Gson returns null for an empty resource, so nothing is inserted in that case.
                if (scoresData != null) {
                    for (ScoreData data : scoresData) {
                        // Every value is written as quoted text, and the REAL and INTEGER column
                        // affinities turn numeric strings into numbers when they are stored.
                        db.execSQL("INSERT INTO " + TABLE_CALCULATOR +
                                " (Gender,AgeLow,AgeHigh,Event,low,high,Score,Risk,isPassed,WalkTime,GroupId,isMinimum)" +
                                " VALUES('" + data.getGender() + "','" + data.getAgeLow() + "','" + data.getAgeHigh() + "','" + data.getEvent() + "','" + data.getLow() + "','" + data.getHigh() + "','" + data.getScore() + "','" + data.getRisk() + "','" +
                                data.getIsPassed() + "','" + data.getWalkTime() + "','" + data.getGroupId() + "','" + data.getIsMinimum() + "')");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Loads the altitude_correction resource the same way as loadScores. ScoreData serves as
         * the parse type, and only the event, low, high, correction and group values are stored.
         */
        private void loadAltitudeCorrection(SQLiteDatabase db) {
            InputStream inputStream = context.getResources().openRawResource(R.raw.altitude_correction);
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(inputStream, StandardCharsets.UTF_8));

                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
                inputStream.close();
                String scoresString = writer.toString();

                Gson gson = new Gson();
                ScoreData[] scoresData = gson.fromJson(scoresString, ScoreData[].class);

                if (scoresData != null) {
                    for (ScoreData data : scoresData) {
                        db.execSQL("INSERT INTO " + TABLE_ALTITUDE_CORRECTION+
                                " (Event,low,high,correction,GroupId)" +
                                " VALUES('" + data.getEvent() + "','" + data.getLow() + "','" + data.getHigh() + "','" +
                                data.getCorrection() + "','" + data.getGroupId() + "')");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
