/*
 * Shows each distinct value from the intent's "searchdatas" list as a tappable row, built once in
 * onResume by setList. Tapping a row gathers every counselor in CounselorListHolder whose id
 * matches a SearchData with that value. With several matches it opens CounselorSearchList, with
 * exactly one it opens CounselorDetails, and with none it shows a toast. The isListSet flag keeps
 * rows from being added again when the screen resumes.
 */
package com.talredex.Mirivex.Admissions.Counselor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.Admissions.Counselor.CounselorListHolder;
import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;
import com.talredex.Mirivex.Admissions.Counselor.Model.SearchData;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.UI.CurvedList.CurvedListAdapter;
import com.talredex.Mirivex.UI.CurvedList.CurvedListItem;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CounselorCustomSearch extends BaseFrameActivity{

    private LinearLayout listLayout;
    private ArrayList<SearchData> searchDatas;
    private ArrayList<Counselor> counselors;
    /**
     * Passed unchanged to every CurvedListAdapter built in setList: three row drawables followed
     * by two colours.
     */
    private final int[] resources = {
            R.drawable.toprow,
            R.drawable.middlerow,
            R.drawable.bottomrow,
            R.color.admissionslist,
            R.color.black
    };
    private final ArrayList<CurvedListItem> items = new ArrayList<CurvedListItem>();
    /**
     * Becomes true once at least one row has been added. With an empty searchDatas it stays false,
     * so setList runs again on every resume.
     */
    private boolean isListSet = false;
    private int mID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.admissions_counselor_customsearch_list);
        // setList calls isEmpty on this list, so the "searchdatas" extra must be present.
        searchDatas = getIntent().getParcelableArrayListExtra("searchdatas");

        listLayout = (LinearLayout) findViewById(R.id.admissions_counselorsearch_list_listLayout);

        setActivityTitle("Custom Search");

       // getInt returns 0 if the key is absent. The value is only forwarded to CounselorDetails as
       // "ModuleID".
       mID = getIntent().getExtras().getInt("ModuleID");

    }

    @Override
    protected void onResume(){
        super.onResume();

        if (!isListSet){
            // setList hides the progress bar again at its end, whether or not any rows were built.
            progressBar.setVisibility(View.VISIBLE);
            setList();
        }
    }

    private void setList(){
        if (!searchDatas.isEmpty()){
            // Removes duplicates by exact, case-sensitive value: "Texas", "Texas", "Ohio" give two
            // rows. Clicks match case-insensitively, so rows "texas" and "Texas" would both match
            // the same SearchData entries.
            Set<String> searchDataNames = new HashSet<String>();
            for (SearchData searchData: searchDatas){
                if (searchDataNames.add(searchData.getValue())){
                    CurvedListItem curvedListItem = new CurvedListItem();
                    curvedListItem.setTitle(searchData.getValue());
                    items.add(curvedListItem);
                }
            }
            CurvedListAdapter curvedListAdapter = new CurvedListAdapter(this, items, resources);

            for (int i = 0; i < curvedListAdapter.getCount(); i++) {
                // The adapter only inflates each row view. Rows go straight into listLayout, and
                // the row title stored as the tag is what the click handler reads back.
                View view = curvedListAdapter.getView(i, null, null);
                view.setTag(items.get(i).getTitle());
                TextView textView = (TextView) view.findViewById(R.id.ui_curvedlist_title);
                textView.setPadding(Utils.dipConverter(context, 10.0F), 0, 0, 0);
                view.setOnClickListener(
                        v -> {
                            ArrayList<Counselor> matchedCounselors = new ArrayList<Counselor>();
                            // The holder is read when the row is tapped, so matches reflect its
                            // contents at that moment.
                            counselors = CounselorListHolder.getInstance().getCounselors();

                            for (SearchData searchData: searchDatas){
                                if (searchData.getValue().equalsIgnoreCase(v.getTag().toString())){
                                    for (Counselor counselor: counselors){
                                        // The numeric SearchData id is turned into text for the
                                        // comparison, e.g. 42 becomes "42". A counselor matching
                                        // several SearchData entries with the same value is added
                                        // once per entry.
                                        if (counselor.getId().equals(""+searchData.getId())){
                                            matchedCounselors.add(counselor);
                                        }
                                    }
                                }
                            }

                            if(matchedCounselors.size() > 1){
                                Intent intent = new Intent(CounselorCustomSearch.this, CounselorSearchList.class);
                                intent.putExtra("counselors", matchedCounselors);
                                intent.putExtra("fromCustomSearch", true);
                                intent.putExtra("Title",v.getTag().toString());
                                // The row title goes along as "Title", and request code 0 is used
                                // for both destinations.
                                startActivityForResult(intent, 0);
                            }else{
                                if(matchedCounselors.size() == 0){
                                    // The toast wording depends on the counselorheading string
                                    // resource.
                                    if(getResources().getString(R.string.counselorheading).equals("Counselor")){
                                        Toast.makeText(CounselorCustomSearch.this, "No counselors found", Toast.LENGTH_LONG).show();
                                    }else{
                                        Toast.makeText(CounselorCustomSearch.this, "No results found", Toast.LENGTH_LONG).show();
                                    }
                                    return;
                                }
                                Intent detailsIntent = new Intent(CounselorCustomSearch.this, CounselorDetails.class);
                                // Only the GUID is sent. CounselorDetails looks the counselor up
                                // again in CounselorListHolder by that GUID.
                                String counselorGuid = matchedCounselors.get(0).getIServGUID();
                                detailsIntent.putExtra("Title",v.getTag().toString());
                                detailsIntent.putExtra("ModuleID", mID);
                                detailsIntent.putExtra("counselorGuid", counselorGuid);
                                detailsIntent.putExtra("fromGrid", false);
                                startActivityForResult(detailsIntent, 0);
                            }
                        });

                listLayout.addView(view);
                isListSet = true;
            }
        }

        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onBackButtonPressed(View v) {

        this.finish();
        // Reset after finish(), so if this instance is resumed again the rows are rebuilt.
        isListSet = false;

    }
}
