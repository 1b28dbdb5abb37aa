package com.talredex.Mirivex.Admissions.Counselor;

import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;

import java.util.ArrayList;

/**
 * Hears the end of a counselor search.
 */
public interface OnCounselorRetreivedListener {

    /**
     * @param counselors the counselors found, null when the search failed
     * @param count      the number found, or -1 when the search failed
     */
    void onCounselorsRetreived(ArrayList<Counselor> counselors, int count);
}
