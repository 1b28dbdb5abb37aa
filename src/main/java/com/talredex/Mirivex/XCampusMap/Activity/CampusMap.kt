/*
 * Shows a campus map with building pins, plus a searchable, sectioned building list and an A–Z
 * side index in a bottom sheet. onCreate wires the views and asks for the map. onMapReady sets up
 * the map and starts the feed download, and onFeedRetrevied passes a non-empty feed to bindData.
 * bindData picks the default campus, sorts its buildings and builds header and building rows for
 * CustomAdapter. It also fills insertionPoints, which side-index taps use to scroll, and adds
 * pins. The GPS icon checks location settings and takes one network fix, which is compared with
 * the campus center. bindData sets currentCampus, defaultBuildingId, zoomLevel and showAllPins,
 * which pin clicks and list taps later read.
 */
package com.talredex.Mirivex.XCampusMap.Activity

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mirivex.groupchat.mvp.DataManager
import com.mirivex.groupchat.mvp.data.ListItem
import com.talredex.Mirivex.ApplicationController.ApplicationController
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetrieveTask
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener
import com.talredex.Mirivex.R
import com.talredex.Mirivex.ThemeManager.ThemeManager
import com.talredex.Mirivex.Utils.Utils
import com.talredex.Mirivex.XCampusMap.Model.Building
import com.talredex.Mirivex.XCampusMap.Model.Campus
import com.talredex.Mirivex.XCampusMap.Model.ListSection
import com.talredex.Mirivex.XCampusMap.Model.MapFeed
import com.talredex.Mirivex.XCampusMap.Parser.MapFeedParser

import java.net.HttpURLConnection
import java.util.Locale

import timber.log.Timber

    /**
     * Serves as the click listener for its header icons and side-index letters, the feed callback
     * for the download task, and the map-ready callback for the map fragment.
     */
    class CampusMap : BaseFrameActivity(), View.OnClickListener, OnFeedRetreivedListener,
            OnMapReadyCallback {

    private lateinit var downloadTask: DownloadOrRetrieveTask
    /**
     * Read from the "ModuleID" extra in onCreate. It is sent as the "mid" feed parameter and is
     * also part of the feed cache key.
     */
    private var callingFromModule: Int = 0
    private val mapFeedParser = MapFeedParser()
    private lateinit var map: GoogleMap
    private lateinit var locationManager: LocationManager
    /**
     * Starts at 19 and is replaced by the default campus's zoom in bindData. moveMap uses it, and
     * pin clicks pass it to the detail screen.
     */
    private var zoomLevel: Float = 19f
    /**
     * Roughly ten miles, since 10 × 1609 is 16090. The first location fix is measured against the
     * campus center and compared with this value.
     */
    private val TEN_MILES = 16090f // 10 miles in meters

    private lateinit var mBottomSheetBehaviour: BottomSheetBehavior<View>
    /**
     * Built by getIndexList and keyed by letter. The insertion order of the LinkedHashMap fixes
     * the top-to-bottom order of the side index.
     */
    private var mapIndex: LinkedHashMap<String, Int>? = null
    private lateinit var indexLayout: LinearLayout
    private lateinit var imgSearch: ImageView

    private lateinit var adapter: CustomAdapter
    private lateinit var recyclerView: RecyclerView
    /**
     * Assigned only in bindData, from the id of the first campus flagged as default, and then
     * compared with building ids.
     */
    private lateinit var defaultBuildingId: String
    /**
     * Comes from the feed's pins flag. When true, every building gets a pin and list taps add pins
     * without clearing the map. When false, only the selected building is pinned, and each list
     * tap clears the map first.
     */
    private var showAllPins: Boolean = false

    private var currentCampus: Campus? = null

    /**
     * Acts as a one-shot listener. It unregisters itself on the first fix, so each GPS tap
     * produces at most one camera move or off-campus dialog.
     */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            Timber.d("current location found:" + location.latitude + "," + location.longitude)
            // Removing updates before doing any work stops the zero-interval requests from firing
            // this again.
            locationManager.removeUpdates(this)
            val gpPos = LatLng(location.latitude, location.longitude)

            try {
                // Saves the fix so that onMapReady can center the camera there the next time the
                // map opens.
                DataManager.getInstance().setString("key_latitude", "" + location.latitude)
                DataManager.getInstance().setString("key_longitude", "" + location.longitude)

                val results = FloatArray(1)
                // distanceBetween writes the distance in meters into results[0]. If no campus is
                // bound yet, the `!!` throws, the exception is printed below, and the map does not
                // move.
                Location.distanceBetween(location.latitude, location.longitude,
                        currentCampus?.centerLatitude!!.toDouble(),
                        currentCampus?.centerLongitude!!.toDouble(), results)

                // For example, a fix 20,000 m away exceeds 16,090 and shows the off-campus dialog,
                // while one 500 m away recenters the map.
                if (results[0] > TEN_MILES) {
                    AlertDialog.Builder(this@CampusMap).setIcon(R.drawable.icon)
                            .setTitle(resources.getString(R.string.offCampusHeader))
                            .setMessage(resources.getString(R.string.offCampusMessage))
                            .setPositiveButton("Ok") { dialog, _ -> dialog.dismiss() }
                            .create().show()
                } else {
                    moveMap(gpPos)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }

        override fun onProviderDisabled(provider: String) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentPane(R.layout.activity_map)
        setActivityTitle(intent.getStringExtra("Title") ?: getString(R.string.campusmapheading))

        // Another screen can pass an already parsed buildings object, which preloads the parser's
        // feed before any download.
        if (intent?.extras?.get("buildings") != null) {
            mapFeedParser.mapFeed.buildings = intent.extras?.get("buildings") as MapFeed.Buildings?
        }

        indexLayout = findViewById(R.id.side_index)
        indexLayout.setBackgroundColor(ThemeManager.getCustomColor("mirivex_blue"))

        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        //set the recycler view to display locations
        recyclerView = findViewById(R.id.rv_map_location_list)
        recyclerView.layoutManager = LinearLayoutManager(this)

        //listeners
        findViewById<View>(R.id.map_bottom_sheet_layout).setBackgroundColor(ThemeManager.getCustomColor("mirivex_blue"))
        findViewById<View>(R.id.xcampusmap_header_map_view).setOnClickListener(this)

        //checking whether to display the location icon or not
        val gpsIcon = findViewById<View>(R.id.xcampusmap_header_gps)

        // The hide flag sets GONE first, and a false checkPermissions flag then sets INVISIBLE. If
        // both apply, the icon ends up INVISIBLE and still takes up its space.
        if (resources.getBoolean(com.talredex.Mirivex.R.bool.hideMapGpsIcon)) {
            gpsIcon.visibility = View.GONE
        }

        gpsIcon.setOnClickListener(this)
        if (!resources.getBoolean(com.talredex.Mirivex.R.bool.checkPermissions)) {
            gpsIcon.visibility = View.INVISIBLE
        }

        progressBar = findViewById(R.id.common_baseframe_Progress)

        // check if the activity is called from directory
        callingFromModule = intent.getIntExtra("ModuleID", 7)
        // Initialize the map view
        val frag = supportFragmentManager.findFragmentById(R.id.xcampusmap_main_mapView)
        (frag as SupportMapFragment).getMapAsync(this)

        //setting the bottom sheet
        val bottomSheet: View = findViewById(R.id.map_bottom_sheet_layout)
        mBottomSheetBehaviour = BottomSheetBehavior.from(bottomSheet)
        mBottomSheetBehaviour.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Once the sheet is at least 45% open, its peek height becomes 250dp. Below that
                // it drops back to 70dp, so the collapsed height depends on how far the user last
                // dragged.
                if (slideOffset >= .45) {
                    mBottomSheetBehaviour.setPeekHeight(Utils.dipConverter(context, 250f))
                } else {
                    mBottomSheetBehaviour.setPeekHeight(Utils.dipConverter(context, 70f))
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }
        })
        // setting the search EditText
        val searchView = findViewById<EditText>(R.id.xcampusmap_search_searchText)
        // Focusing or tapping the search box expands the sheet, so the filtered results are
        // visible while typing.
        searchView.setOnFocusChangeListener { _: View?, hasFocus: Boolean ->
            if (hasFocus) {
                mBottomSheetBehaviour.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        searchView.setOnClickListener {
            mBottomSheetBehaviour.state = BottomSheetBehavior.STATE_EXPANDED
        }

        searchView.addTextChangedListener(SearchTextWatcher())

        //setting the search icon
        imgSearch = findViewById(R.id.directory_main_searchicon)
        // The search icon acts as a clear button. It empties the box and resets the filter to the
        // full list.
        imgSearch.setOnClickListener {
            searchView.setText("")
            clearFilter()
        }
    }

    override fun onDestroy() {
        // locationManager is lateinit, so the guard avoids touching it if onCreate never got that
        // far.
        if (::locationManager.isInitialized) {
            locationManager.removeUpdates(locationListener)
        }
        super.onDestroy()
    }

    /**
     * Opens the location list screen with the same buildings object and the screen title. The
     * title becomes the literal "Title" when the extras lack that key.
     */
    override fun onForwardButtonPressed(v: View?) {
        val listView = Intent(this, CampusLocationList::class.java)
        listView.putExtra("buildings", mapFeedParser.mapFeed.buildings)

        // Set activity title
        val actBundle = intent?.extras
        val title = actBundle?.getString("Title", "Title")
        listView.putExtra("title", title)

        startActivity(listView)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // The download starts before the map field is assigned. Parsing results are handled later,
        // in onFeedRetrevied.
        retrieveData()
        map = googleMap
        map.uiSettings.isCompassEnabled = false
        map.uiSettings.isZoomControlsEnabled = false
        map.uiSettings.isTiltGesturesEnabled = true
        map.uiSettings.isMapToolbarEnabled = false
        // Uses the last saved fix. On first use both default to "0", so the camera starts at 0,0
        // until the feed moves it.
        val lat = DataManager.getInstance().getString("key_latitude", "0")
        val lon = DataManager.getInstance().getString("key_longitude", "0")

        val position = CameraPosition.Builder()
                .zoom(zoomLevel)
                .target(LatLng(lat.toDouble(), lon.toDouble()))
                .tilt(30f).build()
        map.moveCamera(CameraUpdateFactory.newCameraPosition(position))
        // Every marker's info window uses the custom title-only layout in markerLayoutAdapter.
        map.setInfoWindowAdapter(markerLayoutAdapter)
        // Restores the saved map type. The "none" default falls into setMapMode's else branch,
        // which gives a normal map.
        setMapMode(mPrefs.getString("mapMode", "none"))
    }

    /**
     * Adds one blue pin per building and stores the building id in each marker's snippet. The
     * default building's pin also opens its info window and gets the camera. A null or empty
     * campus adds nothing.
     */
    private fun addPins(campus: Campus?) {
        val buildings = campus?.buildings

        if (buildings?.isNotEmpty() == true) {
            for (building in buildings) {
                val gpPos = LatLng(building.latitude.toDouble(),
                        building.longitude.toDouble())
                if (building.id == defaultBuildingId) {
                    val marker = map.addMarker(getMarkerOps(gpPos, building.name, R.drawable.bluepin)
                            .snippet(building.id))
                    marker!!.showInfoWindow()
                    moveMap(gpPos)
                } else {
                    map.addMarker(getMarkerOps(gpPos, building.name, R.drawable.bluepin)
                            .snippet(building.id))
                }

                // This is set again on every loop pass, and each call replaces the previous
                // listener. The lookup runs against currentCampus, not the campus passed in, so a
                // one-building campus from bindData still resolves to the full building.
                map.setOnInfoWindowClickListener { marker ->
                    val details = Intent(this, CampusMapDetail::class.java)
                    val selected = currentCampus!!.buildings.find { building -> building.id == marker.snippet }
                    details.putExtra("building", selected)
                    details.putExtra("zoom", zoomLevel)
                    startActivity(details)

                    //prefix the tracked name when opened from the bottom bar
                    if (intent.getBooleanExtra("fromBottom", false)) {
                        ApplicationController.sendTrackerEvent("Campus Map",
                                "Location Detail Selected", "BottomBar_" + selected!!.name, 0)
                    } else {
                        ApplicationController.sendTrackerEvent("Campus Map",
                                "Location Detail Selected", selected!!.name, 0)
                    }
                }
            }
        }
    }

    private fun getMarkerOps(gpPos: LatLng, title: String,
                             ballonResId: Int): MarkerOptions {
        return MarkerOptions().position(gpPos)
                .icon(BitmapDescriptorFactory.fromBitmap(Utils.getBitmap(context, ballonResId)))
                .title(title)
    }

    /**
     * First asks the settings client whether a high-accuracy request (10 s interval, 5 s fastest)
     * can be met. On success, with both location permissions granted, it requests network-provider
     * updates with no time or distance threshold. The listener stops these after the first fix.
     */
    private fun getCurrentLocation() {
        val locationRequest = LocationRequest()
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 5000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val client: SettingsClient = LocationServices.getSettingsClient(this)
        val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

        task.addOnSuccessListener(this) {
            Timber.d("Location is enabled")
            if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED && ActivityCompat
                            .checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f,
                        locationListener)
            }
        }

        // A resolvable failure opens the system dialog to turn location on, using request code
        // 202. Other failures are only logged.
        task.addOnFailureListener(this) { e ->
            Timber.d("Location is not enabled: ${e.message}")
            if (e is ResolvableApiException) {
                // Location settings are not satisfied, but this can be fixed
                // by showing the user a dialog.
                try {
                    // Show the dialog by calling startResolutionForResult().
                    e.startResolutionForResult(this@CampusMap, 202)
                } catch (sendEx: IntentSender.SendIntentException) {
                    // Ignore the error.
                }

            }
        }
    }

    /**
     * Recenters immediately, then animates to zoomLevel, so a default campus zoom from the feed is
     * applied on each move.
     */
    private fun moveMap(gpPos: LatLng) {
        map.moveCamera(CameraUpdateFactory.newLatLng(gpPos))
        map.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel))
    }

    /**
     * Maps each entry of the alphabet resource to the first index where it appears. Duplicates
     * keep that first index: ["A","B","A"] gives A→0, B→1. Only the keys are used, to label the
     * side index.
     */
    private fun getIndexList() {
        val array: Array<out String> = resources.getStringArray(R.array.alphabet)
        mapIndex = LinkedHashMap()
        val map = mapIndex!!

        for (i in array.indices) {
            val index = array[i]
            if (map[index] == null) {
                map[index] = i
            }
        }
    }

    /**
     * Adds one letter view per key and routes its clicks to onClick. That method scrolls only for
     * views whose id is side_list_item, so the inflated item must carry that id.
     */
    private fun displayIndex() {
        val indexList: ArrayList<String> = ArrayList(mapIndex!!.keys)

        for (index: String in indexList) {
            val textView: TextView = layoutInflater.inflate(R.layout.side_index_item, null) as TextView
            textView.text = index
            textView.setOnClickListener(this)
            indexLayout.addView(textView)
        }
    }

    private fun clearFilter() {
        adapter.filter.filter("")
    }

    /**
     * The cache key combines the module id, so mid 7 caches under "CampusMap_7". The two branches
     * differ only in the force-update flag passed to the task.
     */
    private fun retrieveData() {
        //server call
        // Form feed url
        val postData = ArrayList<BasicNameValuePair>()
        postData.add(BasicNameValuePair("mid", "" + callingFromModule))

        val feed = Utils.buildFeedUrl(this, R.string.mapFeed, postData)
        progressBar.visibility = View.VISIBLE
        if (resources.getBoolean(R.bool.isForceUpdate)) {
            downloadTask = DownloadOrRetrieveTask(this,
                    "CampusMap_$callingFromModule", null, feed, mapFeedParser,
                    true, this)
        } else {
            downloadTask = DownloadOrRetrieveTask(this,
                    "CampusMap_$callingFromModule", null, feed, mapFeedParser,
                    false, this)
        }
        downloadTask.execute()
    }

    /**
     * An HTTP error and an OK response with no campuses both show the same toast. The progress bar
     * is hidden afterward in every case, including when binding throws.
     */
    override fun onFeedRetrevied(statusCode: Int) {
        try {
            if (statusCode == HttpURLConnection.HTTP_OK) {
                if (mapFeedParser.mapFeed.buildings.campus.isEmpty()) {
                    showToast("Unable to retrieve data!")
                } else {
                    bindData(mapFeedParser.mapFeed)
                }

            } else {
                showToast("Unable to retrieve data!")
            }
        } catch (ex: Exception) {
            Timber.d(ex.message)
        }
        progressBar.visibility = View.INVISIBLE
    }

    /*
     * data binding after successful parsing from the server
     */
    private fun bindData(mapFeed: MapFeed) {

        //set the default view if specified in the XML map feed
        if (!TextUtils.isEmpty(mapFeedParser.mapFeed.buildings.defaultView)) {
            // A non-empty default view from the feed overrides the map type that onMapReady
            // restored from preferences.
            setMapMode(mapFeedParser.mapFeed.buildings.defaultView)
        }

        this.showAllPins = mapFeedParser.mapFeed.buildings.isPinsEnabled

        val campuses = mapFeed.buildings.campus
        // The first campus flagged as default wins, because of the break. If none is flagged,
        // currentCampus stays null, no list is built, and no pins are added.
        for (campus in campuses) {
            if (campus.isDefault) {
                currentCampus = campus
                defaultBuildingId = campus.id
                zoomLevel = campus.zoomLevel
                break
            }
        }

        // The forward button to the location list appears only when the feed has more than one
        // campus.
        if (mapFeed.buildings.campus.size > 1) {
            forwardTextView.text = getString(R.string.campusmap_location)
            forwardTextView.visibility = View.VISIBLE
        }

        var selectedBuilding: Building? = null
        currentCampus?.let {
            // Buildings are sorted first, and then names starting with a digit are moved to the
            // end, keeping their sorted order.
            it.buildings.sort()
            sortNumbersDown(it.buildings)

            val listItems = ArrayList<ListItem?>()
            // "@" matches no uppercase first letter, so the first building always opens a new
            // section. For example, Admin, Art, Bio become [A, Admin, Art, B, Bio].
            var section = "@"

            for (building in it.buildings) {
                val header = building.name.uppercase()[0].toString()
                if (defaultBuildingId == building.id) {
                    // A default building with centerPointVisible 0 is left out of the list but
                    // still remembered, so it can be pinned alone below.
                    if (it.centerPointVisible == 0) {
                        selectedBuilding = building
                        continue
                    } else {
                        selectedBuilding = building
                    }
                }

                if (section != header) {
                    section = header
                    listItems.add(ListSection(section))
                }
                listItems.add(building)
            }

            insertionPoints.clear()
            // Computed from the building rows only. findSectionCount adds its own header offsets
            // to line positions up with listItems.
            findSectionCount(listItems.filterIsInstance<Building>().toMutableList(), insertionPoints)

            adapter = CustomAdapter(listItems)
            recyclerView.adapter = adapter
            getIndexList()
            displayIndex()
        }
        indexLayout.visibility = View.VISIBLE

        try {
            // Either the whole campus is pinned, or only the selected building, wrapped in a
            // temporary Campus so that addPins can pin and center it.
            if(showAllPins){
                addPins(currentCampus)
            }else if (selectedBuilding != null){
                val campus = Campus()
                campus.addToBuildings(selectedBuilding!!)
                addPins(campus)
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Maps an adapter position to the section letter starting there. onClick reads it to scroll
     * when a side-index letter is tapped.
     */
    private val insertionPoints: LinkedHashMap<Int, Char> = LinkedHashMap()
    private val mLock = Any()
    /**
     * Walks the buildings in list order. The first time each leading letter appears, it records
     * that position as count + sections so far. For Admin, Art, Bio, A goes to 0 and B to 2 + 1 =
     * 3, which matches the header rows in bindData. All digit-led names share one '#' entry at the
     * first of them. Names that are empty are skipped and not counted. The number of sections is
     * returned.
     */
    private fun findSectionCount(contacts: MutableList<Building>, insertionPoints: LinkedHashMap<Int, Char>): Int {
        var numberOfSections = 0
        insertionPoints.clear()
        synchronized(mLock) {
            var currentIndex: Char
            var count = 0
            var needsHash = true
            for (contact in contacts) {
                if (!TextUtils.isEmpty(contact.name)) {
                    currentIndex = (contact.name.uppercase(Locale.ROOT))[0]
                    // containsValue keeps a letter that has already been seen from adding a second
                    // entry. needsHash lets only the first digit-led name add '#'.
                    if (insertionPoints.containsValue(currentIndex) || currentIndex.isDigit()) {
                        if (currentIndex.isDigit() && needsHash) {
                            insertionPoints[count + numberOfSections] = '#'
                            numberOfSections++
                            needsHash = false
                        }
                    } else {
                        insertionPoints[count + numberOfSections] = currentIndex
                        numberOfSections++
                    }
                    count++
                }
            }
        }
        return numberOfSections
    }

    /**
     * Moves every building whose name starts with 0–9 to the end of the list and keeps their
     * order. ["1 Main","Admin","2 Oak"] becomes ["Admin","1 Main","2 Oak"].
     */
    private fun sortNumbersDown(buildings: java.util.ArrayList<Building>) {
        val moveToBottom = java.util.ArrayList<Building>()
        for(building in buildings){
            val isDigit = building.name[0] in '0'..'9'
            if(isDigit){
                moveToBottom.add(building)
            }
        }
        buildings.removeAll(moveToBottom)
        buildings.addAll(moveToBottom)
    }

    /**
     * Side-index taps match the letter against insertionPoints, ignoring case. A letter with no
     * buildings finds no entry and does nothing.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.xcampusmap_header_map_view) {
            showPopup(v)
        } else if (v.id == R.id.xcampusmap_header_gps) {
            getCurrentLocation()
        } else if (v.id == R.id.side_list_item) {
            val alphabet = (v as TextView).text.toString()
            val entry = insertionPoints.entries.find { s ->
                s.value.toString().equals(alphabet, true)
            } ?: return
            recyclerView.scrollToPosition(entry.key)
        }
    }

    private val markerLayoutAdapter = object : GoogleMap.InfoWindowAdapter {

        // Returning a complete view here means the map never calls getInfoContents, so the window
        // shows only the marker title in the custom layout.
        override fun getInfoWindow(marker: Marker): View {
            val infoView = LayoutInflater.from(context).inflate(R.layout.xcampusmap_marker_layout, null)
            val title = infoView.findViewById<TextView>(R.id.xcampusmap_marker_item_title)
            title.text = marker.title
            return infoView
        }

        override fun getInfoContents(arg0: Marker): View? {
            return null
        }
    }

    /**
     * Shows a full-screen black overlay at alpha 0x60 (96 of 255) beneath a drop-down of map-type
     * choices. Tapping the overlay dismisses both windows. Hybrid and Terrain are offered only
     * when the hide flag is false.
     */
    private fun showPopup(anchor: View) {
        //overlay that covers the viewing area
        val bg = ImageView(anchor.context)
        bg.setBackgroundColor(Color.BLACK)
        bg.background.alpha = 0x60
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val popupBg = PopupWindow(bg, params.width, params.height)
        popupBg.showAtLocation(anchor, 0, 0, 0)
        val hoverView = LinearLayout(this)
        val padding = Utils.spConverter(this, 10f)
        hoverView.setPadding(padding, padding, padding, padding)
        hoverView.orientation = LinearLayout.VERTICAL
        val hoverParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        hoverView.setBackgroundResource(R.drawable.popup)
        val popupWindow = PopupWindow(hoverView, hoverParams.width, hoverParams.height)
        popupWindow.showAsDropDown(anchor)
        hoverView.addView(getLayout("Map", R.drawable.map_map, popupWindow, popupBg))
        hoverView.addView(getLayout("Satellite", R.drawable.map_satellite, popupWindow, popupBg))

        if (!resources.getBoolean(R.bool.map_hide_terrain_and_hybrid)) {
            hoverView.addView(getLayout("Hybrid", R.drawable.map_map, popupWindow, popupBg))
            hoverView.addView(getLayout("Terrain", R.drawable.map_satellite, popupWindow, popupBg))
        }

        bg.setOnClickListener {
            popupBg.dismiss()
            popupWindow.dismiss()
        }
    }

    /**
     * Builds one menu row. Its label doubles as the mode name that setMapMode matches after
     * lowercasing, so the label text must stay in step with the when branches. A tap applies the
     * mode and closes both popups.
     */
    private fun getLayout(text: String, img: Int,
                          popupWindow: PopupWindow, popupBg: PopupWindow): TextView {
        val textView = TextView(this)
        val padding = Utils.spConverter(this, 10f)
        textView.text = text
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.compoundDrawablePadding = padding
        textView.textSize = 14f
        textView.setTextColor(Color.WHITE)
        textView.setPadding(padding / 5, padding / 5, padding / 5, padding / 5)
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(img, 0, 0, 0)
        textView.setOnClickListener {
            setMapMode(text)
            popupBg.dismiss()
            popupWindow.dismiss()
        }
        return textView
    }

    private fun setMapMode(type: String?) {
        // Traffic is switched off on every call, so only the hybrid branch leaves it on.
        map.isTrafficEnabled = false
        // Matching ignores case, but the value is saved exactly as given. Unknown values and null
        // fall back to a normal map. A null value is still written, which SharedPreferences treats
        // as removing the key.
        when (type?.lowercase(Locale.ROOT)) {
            "terrain" -> {
                map.mapType = GoogleMap.MAP_TYPE_TERRAIN
                mPrefs.edit().putString("mapMode", type).apply()
            }
            "satellite" -> {
                map.mapType = GoogleMap.MAP_TYPE_SATELLITE
                mPrefs.edit().putString("mapMode", type).apply()

            }
            "hybrid" -> {
                map.mapType = GoogleMap.MAP_TYPE_HYBRID
                map.isTrafficEnabled = true
                mPrefs.edit().putString("mapMode", type).apply()

            }
            "map" -> {
                map.mapType = GoogleMap.MAP_TYPE_NORMAL
                mPrefs.edit().putString("mapMode", type).apply()
            }
            else -> {
                map.mapType = GoogleMap.MAP_TYPE_NORMAL
                mPrefs.edit().putString("mapMode", type).apply()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked. When it is granted, the same network-provider listener
        // that getCurrentLocation uses is registered.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, locationListener)
        }
    }

    /**
     * Sends every text change to the adapter's filter. An empty box filters with "", which
     * restores the full sectioned list. afterTextChanged shows the clear icon only while there is
     * text.
     */
    private inner class SearchTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val empty = TextUtils.isEmpty(s)
            if (!empty) {
                adapter.filter.filter(s)
            } else {
                adapter.filter.filter("")
            }
        }

        override fun afterTextChanged(s: Editable) {
            imgSearch.visibility = if (s.length == 0) View.GONE else View.VISIBLE
        }
    }

    /**
     * dataSet holds the full list of headers and buildings, and filteredData holds what is
     * displayed. Both start as the same list.
     */
    inner class CustomAdapter(data: ArrayList<ListItem?>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

        private val SECTION = 1
        private val ITEM = 2
        val dataSet: java.util.ArrayList<ListItem?> = data
        var filteredData: java.util.ArrayList<ListItem?> = data

        override fun getFilter(): Filter {
            return object : Filter() {
                //run on a background thread
                override fun performFiltering(charSequence: CharSequence): FilterResults {
                    var filtered: ArrayList<ListItem?> = ArrayList()
                    if (charSequence.isNotBlank()) {
                        for (item in dataSet) {
                            if (item is Building && item.name.lowercase(Locale.ROOT)
                                            .contains(charSequence.toString().lowercase(Locale.ROOT))) {
                                filtered.add(item)
                            }
                        }
                    } else {
                        filtered = dataSet
                    }
                    val filterResults = FilterResults()
                    filterResults.values = filtered
                    return filterResults
                }

                //run on ui thread
                override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                    // Swaps in the filtered list and refreshes every row. Side-index positions
                    // still refer to the unfiltered list.
                    filteredData = filterResults.values as ArrayList<ListItem?>
                    notifyDataSetChanged()
                }
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder
            val view: View
            // SECTION rows get the header layout. Every other type gets the building row layout.
            if (viewType == SECTION) {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.xcampusmap_common_listheader, viewGroup, false)
                holder = ListSectionHolder(view)
            } else {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.xcampusmap_common_listrow, viewGroup, false)
                holder = ListItemHolder(view)
            }
            return holder
        }

        override fun getItemCount(): Int {
            return filteredData.size
        }

        override fun getItemViewType(position: Int): Int {
            return if (filteredData[position] is ListSection) {
                SECTION
            } else {
                ITEM
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
            if (getItemViewType(pos) == SECTION) {
                val sectionHolder = holder as ListSectionHolder
                sectionHolder.tvSection.text = (filteredData[pos] as ListSection).sectionChar
            } else {
                val itemHolder = holder as ListItemHolder
                itemHolder.tvLocationName.text = (filteredData[pos] as Building).name
                // The building is read from filteredData when the row is tapped, not when it was
                // bound. Without showAllPins, earlier pins are cleared so only the tapped one
                // remains. A building missing coordinates adds no pin and leaves the sheet open.
                itemHolder.itemView.setOnClickListener {
                    val building: Building = filteredData[pos] as Building

                    if (!showAllPins) {
                        map.clear()
                    }

                    if (!TextUtils.isEmpty(building.latitude) && !TextUtils.isEmpty(building.longitude)) {
                        val gpPos = LatLng(building.latitude.toDouble(),
                                building.longitude.toDouble())
                        val marker = map.addMarker(getMarkerOps(gpPos, building.name,
                                R.drawable.bluepin).snippet(building.id))
                        marker!!.showInfoWindow()

                        map.moveCamera(CameraUpdateFactory.newLatLng(gpPos))

                        //lower the bottom sheet
                        mBottomSheetBehaviour.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                }
            }
        }
    }

    open class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the name label of a building row.
         */
        val tvLocationName: TextView = itemView.findViewById<View>(R.id.xcampusmap_listrow_Entry) as TextView
    }

    open class ListSectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the letter label of a section header. The init block tints each header with the
         * theme's blue when the holder is created.
         */
        val tvSection: TextView = itemView.findViewById<View>(R.id.xcampusmap_listheader_header) as TextView
        init {
            itemView.setBackgroundColor(ThemeManager.getCustomColor("mirivex_blue"))
        }
    }
}
