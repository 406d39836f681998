/*
 * Displays a received location message. The address extra is shown as text and used as the marker
 * title, and the latitude and longitude extras are parsed from strings to place a marker and
 * centre the map at zoom 16. The MapView is created with the saved state and kept in step with the
 * activity through onResume, onPause and onDestroy.
 */
package creator.eamp.cc.im.ui.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

import core.eamp.cc.bases.ui.basic.BaseActivity;

import creator.eamp.cc.im.R;

/**
 * 显示位置消息：longitude、latitude、address（maptype，type 由收到的格子带来）
 */
public class ShowPositionActivity extends BaseActivity {

    /**
     * Kept as a field so the lifecycle callbacks can forward to the same view.
     */
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_position);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("位置");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String address = getIntent().getStringExtra("address");
        ((TextView) findViewById(R.id.position_address)).setText(address);
        mapView = findViewById(R.id.position_map);
        mapView.onCreate(savedInstanceState);
        // LatLng takes latitude first, and both extras arrive as strings, as GetPositionActivity
        // writes them.
        LatLng latLng = new LatLng(Double.parseDouble(getIntent().getStringExtra("latitude")),
                Double.parseDouble(getIntent().getStringExtra("longitude")));
        mapView.getMap().addMarker(new MarkerOptions().position(latLng).title(address));
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view does not follow the activity lifecycle by itself, so each callback is
        // passed on to it.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
