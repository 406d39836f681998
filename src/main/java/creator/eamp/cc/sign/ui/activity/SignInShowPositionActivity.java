/*
 * Shows where a sign-in happened. It reads the address text and the latitude and longitude strings
 * from the intent, places a marker at that point on an AMap 2D map, and centres the camera there
 * at zoom 17. The other lifecycle methods forward each callback to the MapView, which the map SDK
 * needs so it can create, resume, pause, save and destroy its map.
 */
package creator.eamp.cc.sign.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

import core.eamp.cc.bases.ui.basic.BaseActivity;

import creator.eamp.cc.sign.R;

/**
 * 一条签到记录的地点：extras "longitude"、"latitude"（字符串）和 "address"，地图上标出该点。
 */
public class SignInShowPositionActivity extends BaseActivity {

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_show_position);
        Toolbar toolbar = findViewById(R.id.position_toolbar);
        toolbar.setTitle(getString(R.string.sign_plot));
        toolbar.setTitleTextColor(Color.parseColor("#333333"));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.position_address)).setText(getIntent().getStringExtra("address"));
        mapView = findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        // Double.parseDouble throws on a missing or non-numeric extra, so both coordinates must be
        // present as decimal strings.
        LatLng latLng = new LatLng(Double.parseDouble(getIntent().getStringExtra("latitude")),
                Double.parseDouble(getIntent().getStringExtra("longitude")));
        AMap aMap = mapView.getMap();
        aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.sign_radio_on)));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets the map store its state in outState, so onCreate can restore it.
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
