package com.talredex.Mirivex.Admissions.Counselor;

import com.talredex.Mirivex.Admissions.Counselor.Model.School;

import java.util.ArrayList;

/**
 * Hears the end of a high-school lookup.
 */
public interface OnSchoolRetrievedListener {

    /**
     * @param schools the schools found, empty when the lookup failed
     * @param count   the number found, or -1 when the lookup failed
     */
    void onSchoolRetreived(ArrayList<School> schools, int count);
}
