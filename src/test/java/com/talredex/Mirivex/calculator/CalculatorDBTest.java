/*
 * Checks CalculatorDB against the scoring tables it opens through Robolectric's application
 * context. The tests cover score lookups by gender, age, event and result, the altitude adjustment
 * of the run, the ordered rows of an event table, and saving, listing and deleting records. The
 * score helper fixes gender Male and age 25, so each assertion varies only the event and the
 * entered result.
 */
package com.talredex.Mirivex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talredex.Mirivex.calculator.model.MyScore;
import com.talredex.Mirivex.calculator.model.ScoreData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The scoring rules the calculator rests on, on the tables seeded from res/raw.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorDBTest {

    private final CalculatorDB db = new CalculatorDB(RuntimeEnvironment.getApplication());

    /**
     * Takes the score of the first row the lookup returns; this throws on a null result, which is
     * why the unmatched-gender case below calls getEventScore directly.
     */
    private double score(String event, String value) {
        return db.getEventScore("Male", "25", event, value).get(0).getScore();
    }

    @Test
    public void resultsScoreByTheirBandAndAltitudeTakesItsSecondsOffTheRun() {
        assertEquals(10, score("Push-ups", "40"), 0);
        // Twelve push-ups fall below the lowest scoring band and score 0.
        assertEquals(0, score("Push-ups", "12"), 0);
        // above the table's top row the best score counts
        assertEquals(20, score("Push-ups", "70"), 0);
        assertEquals(55, score("Run Time", "9:40"), 0);
        assertEquals(15, score("Plank", "2:45"), 0);
        // A gender that matches no table gives null rather than an empty list.
        assertNull(db.getEventScore("Select", "25", "Run Time", "9:40"));

        // Altitude group 0 leaves the run time unchanged, so the result equals the plain lookup of
        // 55.
        assertEquals(55, db.getRunTimeScoreWithAltitude("Male", "25", "Run Time", "9:40", 0), 0);
        // group 1 takes 0:15 off, group 2 takes 0:30 off (9:10 is in the best band)
        assertEquals(55, db.getRunTimeScoreWithAltitude("Male", "25", "Run Time", "9:40", 1), 0);
        assertEquals(60, db.getRunTimeScoreWithAltitude("Male", "25", "Run Time", "9:40", 2), 0);
        // An empty age finds no table, and the altitude method then yields 0 rather than null or
        // an exception.
        assertEquals(0, db.getRunTimeScoreWithAltitude("Male", "", "Run Time", "9:40", 2), 0);

        // The correction is applied to the table bounds themselves: with group 2 five rows come
        // back, and the second row reads 9.43 to 10.30, the minutes.seconds decimals also seen
        // when 9:40 is saved below.
        List<ScoreData> corrected = db.getEventsWithAltitudeCorrection("Run Time", "Male", "25", 2);
        assertEquals(5, corrected.size());
        assertEquals(9.43, corrected.get(1).getLow(), 0.0001);
        assertEquals(10.30, corrected.get(1).getHigh(), 0.0001);
    }

    @Test
    public void eventTablesEndAtTheirZeroRow() {
        // The Female 30 push-up table holds four rows ordered from the best score, 20, down to the
        // zero row, whose high bound is 17.
        List<ScoreData> pushUps = db.getEventsList("Push-ups", "Female", "30", 0);
        assertEquals(4, pushUps.size());
        assertEquals(20, pushUps.get(0).getScore(), 0);
        assertEquals(0, pushUps.get(3).getScore(), 0);
        assertEquals(17, pushUps.get(3).getHigh(), 0);
    }

    @Test
    public void savedRecordsComeBackNewestFirstWithExemptionsAsMinusOne() {
        // EX in an event slot marks an exemption; on reading back it becomes -1, as the run of the
        // second record and the push-ups of the first show.
        db.saveRecord("25", "Male", "9:40", "EX", "45", "2", "115.0");
        db.saveRecord("31", "Female", "EX", "30", "40", "0", "60.0");

        // The list is newest first, so the Female record saved second comes back at index 0.
        List<MyScore> saved = db.getSavedRecords();
        assertEquals(2, saved.size());
        MyScore newest = saved.get(0);
        assertEquals("Female", newest.getGender());
        assertEquals(-1, newest.getRunTime(), 0);
        assertEquals(60, newest.getTotalScore(), 0);
        MyScore first = saved.get(1);
        // The run string 9:40 is stored as the decimal 9.40.
        assertEquals(9.40, first.getRunTime(), 0.0001);
        assertEquals(-1, first.getPushUps(), 0);
        assertEquals(2, first.getGroupId());

        // deleteScore takes the id as a string, so the numeric id is converted before the call;
        // one record then remains.
        db.deleteScore("" + newest.getId());
        assertEquals(1, db.getSavedRecords().size());
    }
}
