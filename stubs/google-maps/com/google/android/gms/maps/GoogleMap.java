package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Google Maps' GoogleMap (play-services-maps never hands a map to onMapReady without Google Play
 * services). It keeps the camera, map type, traffic flag, markers and info-window adapter it is given, and draws
 * them plainly into SupportMapFragment's view: a line with the map type and camera, one row per marker (a tap
 * shows its info window) and the open info window (a tap calls the OnInfoWindowClickListener).
 */
public final class GoogleMap implements Marker.Host {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {

        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final TextView status;
    private final LinearLayout markerRows;
    private final ViewGroup infoWindow;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private Marker shownMarker;

    GoogleMap(TextView status, LinearLayout markerRows, ViewGroup infoWindow) {
        this.status = status;
        this.markerRows = markerRows;
        this.infoWindow = infoWindow;
        draw();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.change.apply(camera);
        draw();
    }

    public void animateCamera(CameraUpdate update) {
        // This moves the camera at once, with no animation, where Google Maps animates the move
        // over time.
        moveCamera(update);
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        draw();
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    /**
     * The flag only adds "with traffic" to the status line here; Google Maps draws a traffic layer
     * on the map.
     */
    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
        draw();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        TextView row = new TextView(markerRows.getContext());
        row.setText(marker.getTitle());
        row.setTextColor(Color.BLACK);
        row.setPadding(8, 8, 8, 8);
        if (marker.getIconBitmap() != null) {
            row.setCompoundDrawablesWithIntrinsicBounds(
                    new BitmapDrawable(row.getResources(), marker.getIconBitmap()), null, null, null);
        }
        row.setOnClickListener(v -> marker.showInfoWindow());
        markerRows.addView(row);
        return marker;
    }

    public void clear() {
        markers.clear();
        markerRows.removeAllViews();
        infoWindow.removeAllViews();
        shownMarker = null;
    }

    @Override
    public void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        shownMarker = marker;
        View view = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (view == null && infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view == null) {
            TextView text = new TextView(infoWindow.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            view = text;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        infoWindow.removeAllViews();
        infoWindow.addView(view);
        infoWindow.setOnClickListener(v -> {
            if (infoWindowClickListener != null && shownMarker != null) {
                infoWindowClickListener.onInfoWindowClick(shownMarker);
            }
        });
    }

    private void draw() {
        String type = mapType == MAP_TYPE_SATELLITE ? "Satellite" : mapType == MAP_TYPE_TERRAIN ? "Terrain"
                : mapType == MAP_TYPE_HYBRID ? "Hybrid" : "Normal";
        status.setText(String.format(Locale.US, "%s map%s at %.5f, %.5f, zoom %.1f", type,
                trafficEnabled ? " with traffic" : "", camera.target.latitude, camera.target.longitude, camera.zoom));
    }
}
