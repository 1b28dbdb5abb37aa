/*
 * Collects a place either from the freshest last-known fix across the enabled location providers
 * or from a typed address, and returns both to the caller. Asking for the current location first
 * checks fine-location permission; if it is missing, the system prompt is shown and the read
 * happens in the permission callback once granted. The chosen Location stays in a field, so done
 * can return its coordinates together with whatever address is typed.
 */
package com.mirivex.groupchat.ui.activities.event;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.Locale;

/**
 * A place for a message: the device's last known position and/or a typed address. RESULT_OK
 * carries "latitude", "longitude" and "address".
 */
public class LocationActivity extends BaseFrameActivity {

    /**
     * Request code matched in onRequestPermissionsResult to tell this prompt apart.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1010;

    private EditText etAddress;
    private TextView tvPosition;
    /**
     * Null until a fix is read; a later read replaces it only with a newer fix.
     */
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_location);
        setActivityTitle("Location");
        etAddress = findViewById(R.id.et_address);
        tvPosition = findViewById(R.id.tv_position);
        findViewById(R.id.tv_current_location).setOnClickListener(v -> useCurrentLocation());
        findViewById(R.id.tv_location_done).setOnClickListener(v -> done());
    }

    private void useCurrentLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            return;
        }
        readLastLocation();
    }

    @SuppressLint("MissingPermission")
    private void readLastLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are listed; each cached fix is compared by time with the best so
        // far, e.g. a fix at time 2000 replaces one at 1000.
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
        // No new fix is requested from the providers, so with no cached fix the user only sees
        // this toast.
        if (location == null) {
            Toast.makeText(context, "Current location is not available.", Toast.LENGTH_SHORT).show();
        } else {
            // Locale.US keeps a dot as the decimal separator, e.g. "12.34567, 56.78901".
            tvPosition.setText(String.format(Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied prompt, or one cancelled with empty results, does nothing.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            readLastLocation();
        }
    }

    private void done() {
        String address = etAddress.getText().toString().trim();
        // Either a fix or an address is enough; both may be returned together.
        if (location == null && TextUtils.isEmpty(address)) {
            Toast.makeText(context, "Please enter an address or use your current location.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        // With only an address, both coordinates are sent as 0.0 while the address is non-empty.
        data.putExtra("latitude", location != null ? location.getLatitude() : 0d);
        data.putExtra("longitude", location != null ? location.getLongitude() : 0d);
        data.putExtra("address", address);
        setResult(RESULT_OK, data);
        finish();
    }
}
