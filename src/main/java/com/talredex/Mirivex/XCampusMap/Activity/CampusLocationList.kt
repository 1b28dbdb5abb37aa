/*
 * Lists the campuses from a MapFeed.Buildings passed in the "buildings" extra and opens CampusMap
 * for the one tapped. A tap narrows that same Buildings object to the chosen campus, marked
 * default, before passing it on. The adapter keeps its own copy of the list, so every row stays
 * visible.
 */
package com.talredex.Mirivex.XCampusMap.Activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mirivex.groupchat.ui.custom.SimpleDividerItemDecoration
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity
import com.talredex.Mirivex.R
import com.talredex.Mirivex.XCampusMap.Model.Campus
import com.talredex.Mirivex.XCampusMap.Model.MapFeed

open class CampusLocationList : BaseFrameActivity() {

    var buildings: MapFeed.Buildings? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val linksRecyclerView = RecyclerView(context)
        linksRecyclerView.layoutManager = LinearLayoutManager(context)
        linksRecyclerView.setHasFixedSize(true)

        linksRecyclerView.addItemDecoration(SimpleDividerItemDecoration(context, true))
        setContentPane(linksRecyclerView)

        setActivityTitle("Location")

        // The cast to a non-null type throws when the "buildings" extra is missing.
        buildings = intent?.extras?.get("buildings") as MapFeed.Buildings

        if (buildings != null) {

            // A separate copy, so clearing buildings.campus on a tap leaves the rows shown here
            // unchanged.
            val campusList = ArrayList<Campus>(buildings!!.campus)
            linksRecyclerView.adapter = CampusAdapter(campusList)
        }
    }


    /**
     * Handles Items and Item layouts in recycler view.
     */
    class ItemViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById<View>(R.id.links_row_title) as TextView

    }

    /**
     * Adapter for recycler view.
     */
    inner class CampusAdapter(val campusList: ArrayList<Campus>) :
        RecyclerView.Adapter<ItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.links_links_row, parent, false)
            return ItemViewHolder(itemView)
        }


        override fun getItemCount(): Int {
            return campusList.size
        }


        override fun onBindViewHolder(holder: ItemViewHolder, pos: Int) {
            holder.textView.text = campusList[pos].name

            holder.itemView.setOnClickListener {

                // For example, with rows A, B and C, a tap on B leaves buildings.campus as just
                // [B] with default true, and CampusMap receives that. Earlier taps are not undone,
                // so a campus tapped before keeps default true.
                val campus = campusList[pos]
                campus.default = true
                buildings?.campus?.clear()
                buildings?.campus?.add(campus)
                val intent = Intent(context, CampusMap::class.java)
                intent.putExtra("buildings", buildings as Parcelable?)
                // The title comes from this activity's lowercase "title" extra, with "Campus Map"
                // as the default, and is passed on under "Title".
                val strTitle = getIntent()?.extras?.getString("title", "Campus Map")
                intent.putExtra("Title", strTitle)
                startActivity(intent)
            }
        }

    }
}
