/*
 * Maps a merchant's outlets. P serializes the outlet, and the merchant when given, to JSON extras.
 * onCreate reads them back, titles the screen with the merchant's name or else the outlet's, and
 * makes sure a SupportMapFragment sits in R.id.map_outlets. Once the map is ready it gets a marker
 * for each outlet with a non-zero latitude, and the camera centres on the outlet passed in.
 */
package com.zalmefen.connect.maps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A map of a merchant's outlets, centred on the outlet the member was looking at, with a marker
 * (name and address) for each outlet that has a position.
 */
public class ActivityOutletMap extends AppCompatActivity implements OnMapReadyCallback {

    public static final String EXTRA_OUTLET = "outlet";
    public static final String EXTRA_MERCHANT = "merchant";
    private static final float ZOOM = 14f;

    private ModelOutletItem outlet;
    private ModelMerchant merchant;

    /** Opens the map of the outlet (and of the merchant's other outlets when the merchant is given). */
    public static void P(Activity activity, ModelOutletItem outlet, ModelMerchant merchant, View fromView) {
        Intent intent = new Intent(activity, ActivityOutletMap.class);
        // Gson turns the model into a String extra; onCreate parses it back with a new Gson into
        // the same class.
        intent.putExtra(EXTRA_OUTLET, new Gson().toJson(outlet));
        if (merchant != null) {
            intent.putExtra(EXTRA_MERCHANT, new Gson().toJson(merchant));
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_map);
        Gson gson = new Gson();
        outlet = gson.fromJson(getIntent().getStringExtra(EXTRA_OUTLET), ModelOutletItem.class);
        // Without a merchant extra, getStringExtra gives null, Gson.fromJson returns null for it,
        // and merchant stays null.
        merchant = gson.fromJson(getIntent().getStringExtra(EXTRA_MERCHANT), ModelMerchant.class);
        ((TextView) findViewById(R.id.tv_map_title)).setText(merchant != null ? merchant.getName() : outlet.getName());
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_outlets);
        // A fragment is created only when the layout does not already hold one. commitNow attaches
        // it before getMapAsync is called.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.map_outlets, mapFragment).commitNow();
        }
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        List<ModelOutletItem> outlets = new ArrayList<>();
        // The merchant's list replaces the single outlet, so the viewed outlet gets a marker only
        // if it is in that list.
        if (merchant != null && merchant.getOutlets() != null) {
            outlets.addAll(merchant.getOutlets());
        } else {
            outlets.add(outlet);
        }
        for (ModelOutletItem item : outlets) {
            // A latitude of exactly 0.0 means no position and gets no marker. Longitude is not
            // checked.
            if (item.getLat() != 0.0) {
                map.addMarker(new MarkerOptions().position(new LatLng(item.getLat(), item.getLng()))
                        .title(item.getName()).snippet(item.getHuman_location()));
            }
        }
        // The camera centres on the passed outlet even when it got no marker, e.g. latitude 0
        // centres on (0, its longitude).
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(outlet.getLat(), outlet.getLng()), ZOOM));
    }
}
