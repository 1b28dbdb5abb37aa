/*
 * Shows the details of one building passed in the launching intent: a map with its pin and a
 * custom info window, a circular photo or name-initial badge, the address, phone and HTML
 * description. onCreate reads the extras and requests the map asynchronously, so `building` is set
 * before onMapReady configures the camera, the saved map type and the marker. The header's
 * map-type popup, the GPS button and the info window all work on the shared `building` and `map`
 * fields. The chosen map type is stored in mPrefs under "mapMode" and reapplied the next time the
 * map loads. Tapping the address or the info window opens an external geo: viewer, and tapping the
 * phone row opens the dialer.
 */
package com.talredex.Mirivex.XCampusMap.Activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.util.TypedValue

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.mirivex.groupchat.mvp.DataManager
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity
import com.talredex.Mirivex.R
import com.talredex.Mirivex.Utils.Utils
import com.talredex.Mirivex.XCampusMap.Model.Building

import java.util.Locale

class CampusMapDetail : BaseFrameActivity(), OnMapReadyCallback, View.OnClickListener {
  /**
   * Starting camera zoom, replaced by the intent's "zoom" extra when one is present.
   */
  private var zoomLevel = 15.0f
  private lateinit var building: Building
  private lateinit var map: GoogleMap
  /**
   * Distance threshold in metres, since Location.distanceBetween reports metres; 16090 m is
   * roughly ten miles at about 1609 m per mile.
   */
  private val TEN_MILES = 16090f

  override fun onMapReady(googleMap: GoogleMap) {
    map = googleMap
    map.uiSettings.isCompassEnabled = false
    map.uiSettings.isZoomControlsEnabled = false
    map.uiSettings.isTiltGesturesEnabled = true
    map.uiSettings.isMapToolbarEnabled = false

    map.setInfoWindowAdapter(markerLayoutAdapter)

    // The camera target is 0.0001 degrees of latitude north of the pin, about 11 m. This puts the
    // pin slightly below screen centre, leaving space for the info window that opens above it.
    val markerLocation = LatLng(building.latitude.toDouble() + 0.0001, building.longitude.toDouble())
    val cameraPos = CameraPosition.Builder().zoom(zoomLevel).target(markerLocation).tilt(30f).build()

    map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPos))
    // With no saved mode the default "none" falls through to setMapMode's else branch, giving the
    // normal map and writing "none" back.
    mPrefs.getString("mapMode", "none")?.let { setMapMode(it) }

    val markerOptions: MarkerOptions = MarkerOptions()
      .position(LatLng(building.latitude.toDouble(), building.longitude.toDouble()))
      .icon(BitmapDescriptorFactory.fromBitmap(Utils.getBitmap(context, R.drawable.bluepin)))
      .title(building.name)
    // showInfoWindow opens the pin's window at once, drawn by markerLayoutAdapter, so the building
    // name is visible without a tap.
    map.addMarker(markerOptions)?.showInfoWindow()

    map.setOnInfoWindowClickListener {
      goToMapView()
    }
  }

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentPane(R.layout.xcampusmap_campusmapdetails_main)
    setActivityTitle(R.string.detailsHeading)

    val intent = intent
    val extras = intent.extras

    if (extras != null) {
      // Every later step and callback reads this lateinit field, so it must be assigned before
      // getMapAsync returns a map.
      building = extras.get("building") as Building
      zoomLevel = extras.getFloat("zoom", 15.0f)

      val mapFragment =this.supportFragmentManager.findFragmentById(R.id.xcampusmap_main_mapView) as SupportMapFragment
      mapFragment.getMapAsync(this)

      findViewById<View>(R.id.xcampusmap_header_map_view).setOnClickListener(this)

      // Both flags are checked in order, so when checkPermissions is false the icon ends up
      // INVISIBLE and keeps its space, even if hideMapGpsIcon already set GONE.
      val gpsIcon = findViewById<View>(R.id.xcampusmap_header_gps)
      if (resources.getBoolean(R.bool.hideMapGpsIcon))
        gpsIcon.visibility = View.GONE
      gpsIcon.setOnClickListener(this)
      if (!resources.getBoolean(R.bool.checkPermissions))
        gpsIcon.visibility = View.INVISIBLE

      val imageOrNameInitialLL = inflatedView.findViewById<ImageView>(R.id.xcampusmap_details_image)
      val nameInitialTV = inflatedView.findViewById<TextView>(R.id.tvNameInitial)
      // The app icon, made circular, is the default badge and the Glide placeholder until a
      // building photo loads.
      val bitmapDrawable = ContextCompat.getDrawable(context,R.drawable.icon) as BitmapDrawable
      val bitmap: Bitmap = bitmapDrawable.bitmap
      val roundedDrawable = RoundedBitmapDrawableFactory.create(context.resources, bitmap)
      val dr = roundedDrawable.apply {
        isCircular = true
      }
      imageOrNameInitialLL.setImageDrawable(dr)
      imageOrNameInitialLL.background = null

      if (!TextUtils.isEmpty(building.imageURL)) {
        Glide.with(context)
          .load(building.imageURL)
          .asBitmap()
          .centerCrop()
          .placeholder(dr)
          .into(object : BitmapImageViewTarget(imageOrNameInitialLL) {
            // Glide calls this with the loaded bitmap, which is wrapped in a circular drawable so
            // it matches the round placeholder.
            override fun setResource(resource: Bitmap) {
              val circularBitmapDrawable =
                RoundedBitmapDrawableFactory.create(context.resources, resource)
              circularBitmapDrawable.isCircular = true
              imageOrNameInitialLL.setImageDrawable(circularBitmapDrawable)
              imageOrNameInitialLL.background = null
            }
          })
        imageOrNameInitialLL.setPadding(0, 0, 0, 0)
      } else if (TextUtils.isEmpty(building.imageURL)) {
        // Without an image, show the first letter of the building name instead
        val nameText = building.name ?: ""
        // The initial replaces the image only when the first character is a letter; a name like
        // "3rd Street Hall" keeps the default icon.
        if (!TextUtils.isEmpty(nameText)) {
          val nameArray = nameText.toCharArray()
          if (Character.isLetter(nameArray.get(0))) {
            nameInitialTV.visibility = View.VISIBLE
            nameInitialTV.text = "" + nameArray.get(0)
            imageOrNameInitialLL.visibility = View.GONE
          }
        }
      }

      val nameTV = findViewById<TextView>(R.id.xcampusmap_details_displayname)
      nameTV.text = building.name

      val addressTV = findViewById<TextView>(R.id.xcampusmap_details_displayaddress)
      val address1TV = findViewById<TextView>(R.id.xcampusmap_details_displayaddress1)
      val address2TV = findViewById<TextView>(R.id.xcampusmap_details_displayaddress2)
      val phoneTV = findViewById<TextView>(R.id.xcampusmap_details_displayphone)

      // With no street line, the main address row shows "city state zip" instead. Otherwise that
      // line moves to the third row, and the second row appears only when address2 is present.
      if (TextUtils.isEmpty(building.address1)) {
        addressTV.text = (building.city + " " + building.state + " " + building.zip)
      } else {
        addressTV.text = building.address1
        if (!TextUtils.isEmpty(building.address2)) {
          address1TV.visibility = View.VISIBLE
          address1TV.text = building.address2
        }
        address2TV.visibility = View.VISIBLE
        address2TV.text = (building.city + " " + building.state + " " + building.zip)
      }

      val addressLayout = findViewById<RelativeLayout>(R.id.xcampusmap_details_addresslayout)
      addressLayout.setOnClickListener{
        goToMapView()
      }

      if (!TextUtils.isEmpty(building.phone)) {
        val phoneLayout = findViewById<RelativeLayout>(R.id.xcampusmap_details_phonelayout)
        phoneLayout.visibility = View.VISIBLE
        phoneTV.text = building.phone

        // The dialer reads the number back from the TextView, so it always uses the text currently
        // shown.
        phoneLayout.setOnClickListener { view ->
          dialPhone(phoneTV, view)
        }
      }

      if (!TextUtils.isEmpty(building.description)) {
        val descriptionLayout = findViewById<LinearLayout>(R.id.xcampusmap_details_descriptionlayout)
        val descTV = findViewById<TextView>(R.id.xcampusmap_details_displaydescription)
        descriptionLayout.visibility = View.VISIBLE
        // Html.fromHtml renders markup in the description, such as bold text or line breaks,
        // instead of showing raw tags.
        descTV.text = Html.fromHtml(building.description)
      }
    } else {
      showToast("No detail info found to display")
      finish()
    }
  }

  private fun dialPhone(phoneTV: TextView, view: View){
     try {
      val phoneNumber = phoneTV.text.toString()
      val callIntent = Intent(Intent.ACTION_DIAL)
      // The "tel:" scheme is added only when the text doesn't already contain it; for example
      // "555-0100" becomes "tel:555-0100". Failures to start the dialer are caught and only
      // logged.
      callIntent.data = Uri.parse(if (!phoneNumber.contains("tel:")) "tel:$phoneNumber" else phoneNumber)
      startActivity(callIntent)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  private fun goToMapView(){
    // For example, latitude 40.1, longitude -88.2 and name "Main Hall" give
    // "geo:40.1,-88.2?q=40.1%2C-88.2(Main%20Hall)&z=15". The label in parentheses names the
    // dropped pin.
    val uri = "geo:" + building.latitude + "," + building.longitude +
      "?q=" + Uri.encode(building.latitude.toString() + "," + building.longitude + "(" + building.name + ")") +
      "&z=15"
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
    startActivity(intent)
  }

  /**
   * Traffic is switched off first, so only the hybrid branch leaves it on. The type is matched
   * without regard to case but saved exactly as given, so the popup's "Satellite" is stored and
   * matched again on the next load. A null type takes the else branch.
   */
  private fun setMapMode(type: String?) {
    map.isTrafficEnabled = false
    when (type?.lowercase(Locale.ROOT)) {
      "satellite" -> {
        map.mapType = GoogleMap.MAP_TYPE_SATELLITE
        mPrefs.edit().putString("mapMode", type)?.apply()
      }
      "terrain" -> {
        map.mapType = GoogleMap.MAP_TYPE_TERRAIN
        mPrefs.edit().putString("mapMode", type)?.apply()
      }
      "hybrid" -> {
        map.mapType = GoogleMap.MAP_TYPE_HYBRID
        map.isTrafficEnabled = true
        mPrefs.edit().putString("mapMode", type)?.apply()
      }
      "map" -> {
        map.mapType = GoogleMap.MAP_TYPE_NORMAL
        mPrefs.edit().putString("mapMode", type)?.apply()
      }
      else -> {
        map.mapType = GoogleMap.MAP_TYPE_NORMAL
        mPrefs.edit().putString("mapMode", type)?.apply()
      }
    }
  }

  override fun onClick(v: View) {
    if (v.id == R.id.xcampusmap_header_map_view) {
      showPopup(v)
    } else if (v.id == R.id.xcampusmap_header_gps) {
      try {
        // The user's last known position comes from DataManager as strings, defaulting to "0". A
        // value that isn't numeric throws here and is caught below, so the tap then does nothing.
        val latitude = DataManager.getInstance().getString("key_latitude", "0").toDouble()
        val longitude = DataManager.getInstance().getString("key_longitude", "0").toDouble()
        val userResults = FloatArray(1)
        Location.distanceBetween(latitude, longitude, building.latitude.toDouble(),
                building.longitude.toDouble(), userResults)
        // Users more than 16090 m from the building get the off-campus dialog. Otherwise the
        // camera recentres on their own position at the current zoom.
        if (userResults[0] > TEN_MILES) {
                AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon)
                        .setTitle(resources.getString(R.string.offCampusHeader))
                        .setMessage(resources.getString(R.string.offCampusMessage))
                        .setPositiveButton("Ok") { dialogInterface: DialogInterface, i: Int -> dialogInterface.dismiss() }
                        .create()
                        .show()
        } else {
          map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(latitude, longitude)))
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  private fun showPopup(anchorView: View) {
    // A full-screen black overlay at alpha 96 of 255, about 38%, dims the screen behind the menu.
    // Tapping it closes both popups together.
    val container = ImageView(anchorView.context)
    container.setBackgroundColor(Color.BLACK)
    container.background.alpha = 96

    val popup = PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0)
    val layout = LinearLayout(this)
    val padding = Utils.spConverter(this,10.0f)
    layout.setPadding(padding, padding, padding, padding)
    layout.setBackgroundResource(R.drawable.popup)
    layout.orientation = LinearLayout.VERTICAL
    // A second popup holds the actual menu, dropped down beneath the header button that opened it.
    val popupBg = PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    popupBg.showAsDropDown(anchorView)

    layout.addView(getLayout("Map", R.drawable.map_map, popup, popupBg))
    layout.addView(getLayout("Satellite", R.drawable.map_satellite, popup, popupBg))
    // Hybrid and Terrain are offered only when the map_hide_terrain_and_hybrid resource is false;
    // they reuse the Map and Satellite icons.
    if (!resources.getBoolean(R.bool.map_hide_terrain_and_hybrid)) {
      layout.addView(getLayout("Hybrid", R.drawable.map_map, popup, popupBg))
      layout.addView(getLayout("Terrain", R.drawable.map_satellite, popup, popupBg))
    }


    container.setOnClickListener {
      popup.dismiss()
      popupBg.dismiss()
    }
  }

  /**
   * Builds one menu row. Its label is also the mode string passed to setMapMode, so renaming a
   * label changes which map type it selects and what is saved.
   */
  private fun getLayout(text: String, img: Int, popup: PopupWindow, popupBg: PopupWindow): TextView {
    val textView = TextView(this)
    val padding = Utils.spConverter(this,10.0f)
    textView.text = text
    textView.gravity = Gravity.CENTER_VERTICAL
    textView.compoundDrawablePadding = padding
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
    textView.setTextColor(Color.WHITE)
    // Inner padding is one fifth of the converted 10 sp value, tighter than the menu's outer
    // padding.
    textView.setPadding(padding / 5, padding / 5, padding / 5, padding / 5)
    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(img, 0, 0, 0)
    textView.setOnClickListener {
      setMapMode(text)
      popup.dismiss()
      popupBg.dismiss()
    }
    return textView
  }

  /**
   * getInfoWindow returns a whole custom view built from xcampusmap_marker_layout, which replaces
   * the default window frame. Because it never returns null, the map does not consult
   * getInfoContents.
   */
  private val markerLayoutAdapter: InfoWindowAdapter = object : InfoWindowAdapter {
    override fun getInfoWindow(marker: Marker): View? {
      val v: View = LayoutInflater.from(context).inflate(R.layout.xcampusmap_marker_layout, null)
      val title: TextView = v.findViewById(R.id.xcampusmap_marker_item_title)
      // Shows the marker title, which onMapReady set to the building name.
      title.text = marker.title
      return v
    }

    override fun getInfoContents(arg0: Marker): View? {
      return null
    }
  }
}
