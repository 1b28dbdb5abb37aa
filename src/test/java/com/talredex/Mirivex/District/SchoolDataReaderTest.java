/*
 * Exercises SchoolDataReader's per-module feed filter through its static methods and shared
 * preferences. Saved schools give a schools parameter until the module has cached categories.
 * After that the parameter lists only the switched-on categories, and it becomes null when none is
 * on. Caching a category again leaves its on or off state as it was. Removing a school drops the
 * module's saved categories, so the filter falls back to schools.
 */
package com.talredex.Mirivex.District;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.District.Model.School;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchoolDataReaderTest {

    /**
     * Builds a School with just the id and name that saveSchool is checked against.
     */
    private static School school(int id, String name) {
        School school = new School();
        school.setSchoolID(id);
        school.setName(name);
        return school;
    }

    /**
     * The district filter of a module: the saved schools until it has categories, then its
     * switched-on categories (none: no filter at all, null); caching again keeps a category's state;
     * changing the schools forgets the categories.
     */
    @Test
    public void filterFollowsSchoolsAndSwitchedOnCategories() {
        Context context = RuntimeEnvironment.getApplication();
        SchoolDataReader.saveSchool(context, school(3, "Central"), true);
        SchoolDataReader.saveSchool(context, school(4, "East"), true);
        // Saved school ids are joined with commas in the order they were saved: 3, then 4, gives
        // "3,4".
        assertEquals("3,4", SchoolDataReader.getSchoolFeedParms(context, "12").getValue());
        // Before any category is cached, the module has no saved categories at all, shown as null.
        assertNull(SchoolDataReader.getSavedCategories(context, "12"));

        SchoolDataReader.cacheCategoryList(context, "12", "3", "31", "Sports");
        SchoolDataReader.cacheCategoryList(context, "12", "4", "41", "Band");
        SchoolDataReader.setCategoryActive(context, "12", "41", false);
        // Caching 41 again after switching it off leaves it off, which is why only 31 counts as
        // active below.
        SchoolDataReader.cacheCategoryList(context, "12", "4", "41", "Band");
        assertEquals("31", SchoolDataReader.getActiveCategorisId(context, "12"));
        // The all-categories list still holds the switched-off 41, so it reads "31,41".
        assertEquals("31,41", SchoolDataReader.getAllCategorisId(context, "12"));
        assertEquals(Collections.singletonList("41"), SchoolDataReader.readCategoryfromCache(context, "12", "4", "1"));
        SchoolDataReader.setCategoryActive(context, "12", "31", false);
        // With both categories off, the filter is null rather than falling back to the schools.
        assertNull(SchoolDataReader.getSchoolFeedParms(context, "12"));

        // Removing school 4 drops module 12's cached categories as well, so the filter returns to
        // the schools parameter.
        SchoolDataReader.saveSchool(context, school(4, "East"), false);
        assertEquals(Arrays.asList("3"), new SchoolDataReader(context).getSchoolIds());
        assertNull(SchoolDataReader.getSavedCategories(context, "12"));
        assertEquals("schools", SchoolDataReader.getSchoolFeedParms(context, "12").getName());
    }
}
