/*
 * Builds the weather page for one station from a Station and its forecast list stored in the
 * fragment's arguments. newInstance writes both into the Bundle, and onCreateView reads them back,
 * fills the header views, then inflates and appends one row per forecast entry. loadIcon serves
 * the header and every row, loading an image with Glide or hiding the view when there is no URL.
 */
package com.talredex.Mirivex.Weather.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Weather.Model.Station;

import java.util.ArrayList;

/**
 * One page of the weather screen: a station's current conditions and, below them, one row per
 * forecast day.
 */
public class WeatherFragment extends Fragment {

    /**
     * These keys are shared by newInstance and onCreateView, so both must change together.
     */
    private static final String ARG_STATION = "station";
    private static final String ARG_FORECAST = "forecast";

    /**
     * Values go into the arguments Bundle rather than fields because the framework keeps arguments
     * when it recreates the fragment. The forecast may be null, and then no rows are shown.
     */
    public static WeatherFragment newInstance(Station station, ArrayList<Station> forecast) {
        WeatherFragment fragment = new WeatherFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_STATION, station);
        arguments.putSerializable(ARG_FORECAST, forecast);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The Bundle returns a plain Serializable, so the cast back to ArrayList<Station> cannot be
     * checked.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weather_fragment, container, false);
        // requireArguments throws if the fragment was not built with setArguments, as newInstance
        // does. The station is used without a null check.
        Station station = (Station) requireArguments().getSerializable(ARG_STATION);
        ArrayList<Station> forecast = (ArrayList<Station>) requireArguments().getSerializable(ARG_FORECAST);

        ((TextView) view.findViewById(R.id.weather_station_name)).setText(station.getName());
        ((TextView) view.findViewById(R.id.weather_station_condition)).setText(station.getCondition());
        ((TextView) view.findViewById(R.id.weather_station_temp)).setText(getString(R.string.weather_degrees, station.getTemperature()));
        ((TextView) view.findViewById(R.id.weather_station_details)).setText(
                getString(R.string.weather_details, station.getHumidity(), station.getWind()));
        loadIcon((ImageView) view.findViewById(R.id.weather_station_icon), station.getIconURL());

        // Without a forecast list this layout stays empty and only the header is shown.
        LinearLayout forecastLayout = (LinearLayout) view.findViewById(R.id.weather_forecast_layout);
        if (forecast != null) {
            for (Station day : forecast) {
                // The row is inflated against forecastLayout so its layout parameters resolve, but
                // it is not attached until addView below.
                View row = inflater.inflate(R.layout.weather_forecast_row, forecastLayout, false);
                ((TextView) row.findViewById(R.id.weather_forecast_day)).setText(day.getDay());
                ((TextView) row.findViewById(R.id.weather_forecast_condition)).setText(day.getCondition());
                ((TextView) row.findViewById(R.id.weather_forecast_temps)).setText(
                        getString(R.string.weather_high_low, day.getHigh(), day.getLow()));
                loadIcon((ImageView) row.findViewById(R.id.weather_forecast_icon), day.getIconURL());
                forecastLayout.addView(row);
            }
        }
        return view;
    }

    /**
     * A null or empty URL sets the view to GONE, so no blank space is left for the image.
     * Glide.with(this) ties the load to this fragment's lifecycle.
     */
    private void loadIcon(ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}
