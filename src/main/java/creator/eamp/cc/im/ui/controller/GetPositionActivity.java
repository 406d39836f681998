/*
 * Gets the device's current location once with the AMap location client, shows its address and a
 * marker on a 2D map, and returns it to the caller when send is tapped. onLocationChanged stores a
 * good fix in position, which the send handler reads; until one arrives, sending only shows a
 * toast. The MapView is driven by the activity's lifecycle callbacks, and the location client is
 * released on destroy.
 */
package creator.eamp.cc.im.ui.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.ToastManager;

import creator.eamp.cc.im.R;

/**
 * 发送位置：高德定位取当前位置，在地图上标出；点“发送”返回 address、longitude、latitude、maptype
 */
public class GetPositionActivity extends BaseActivity implements AMapLocationListener {

    /**
     * Returned as the maptype extra to tag the coordinates with this map provider.
     */
    public static final String MAP_TYPE = "amap";
    private MapView mapView;
    private AMapLocationClient locationClient;
    private TextView addressView;
    /**
     * Last good fix. It stays null until one arrives, and that gates sending.
     */
    private AMapLocation position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_position);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("位置");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapView = findViewById(R.id.position_map);
        // The map view is handed the saved state here, before any use of its map.
        mapView.onCreate(savedInstanceState);
        addressView = findViewById(R.id.position_address);
        addressView.setText("正在定位...");
        findViewById(R.id.position_send).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                if (position == null) {
                    ToastManager.getInstance(GetPositionActivity.this).showToast("还没有取到位置");
                    return;
                }
                Intent data = new Intent();
                data.putExtra("address", position.getAddress());
                // Coordinates travel as strings, the same form in which ShowPositionActivity reads
                // the latitude and longitude extras back with Double.parseDouble.
                data.putExtra("longitude", String.valueOf(position.getLongitude()));
                data.putExtra("latitude", String.valueOf(position.getLatitude()));
                data.putExtra("maptype", MAP_TYPE);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Only a single fix is requested per start.
        option.setOnceLocation(true);
        // Address lookup is requested so that getAddress has text to show and to return.
        option.setNeedAddress(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A null location or a non-zero error code shows the failure and leaves any earlier
        // position as it was.
        if (location == null || location.getErrorCode() != 0) {
            addressView.setText("定位失败");
            return;
        }
        position = location;
        addressView.setText(location.getAddress());
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Clearing first keeps only one marker if a further fix arrives.
        mapView.getMap().clear();
        mapView.getMap().addMarker(new MarkerOptions().position(latLng).title(location.getAddress()));
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view does not follow the activity lifecycle by itself, so resume, pause and
        // destroy are forwarded to it.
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
        // The location client is released here so it does not outlive the screen.
        locationClient.onDestroy();
        mapView.onDestroy();
    }
}
