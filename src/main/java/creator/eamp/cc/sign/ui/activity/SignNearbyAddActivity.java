/*
 * Lets the user pick a nearby place. onCreate reads a centre point and a city from the intent and
 * starts one asynchronous AMap POI search limited to a 1000 m circle; onPoiSearched fills the
 * list. Tapping a row returns that place's point, title and snippet as the activity result and
 * closes the screen. poiItems and the adapter are filled in the same order, so a row position
 * indexes straight into poiItems.
 */
package creator.eamp.cc.sign.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.utils.ToastManager;

import creator.eamp.cc.sign.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择附近地点：以 extras "latitude"、"longitude"（字符串）为中心、"city" 为城市，
 * 用高德 POI 搜索列出 1000 米内的地点；点中一项返回 "lat"（LatLonPoint）、"name" 和 "signInAddress"。
 */
public class SignNearbyAddActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    private final List<PoiItem> poiItems = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_nearby_add);
        Toolbar toolbar = findViewById(R.id.nearby_toolbar);
        toolbar.setTitle("附近地点");
        toolbar.setTitleTextColor(Color.parseColor("#333333"));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = findViewById(R.id.nearby_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiItem item = poiItems.get(position);
                Intent data = new Intent();
                // LatLonPoint is Parcelable, so it can be put directly into the result intent.
                data.putExtra("lat", item.getLatLonPoint());
                data.putExtra("name", item.getTitle());
                data.putExtra("signInAddress", item.getSnippet());
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // The intent extras are strings; a missing or non-numeric one makes parseDouble throw.
        LatLonPoint center = new LatLonPoint(Double.parseDouble(getIntent().getStringExtra("latitude")),
                Double.parseDouble(getIntent().getStringExtra("longitude")));
        // The keyword is empty and the types are joined by |, so only places in these categories
        // match, searched within the given city.
        PoiSearch.Query query = new PoiSearch.Query("", "商务住宅|政府机构及社会团体|科教文化服务|公司企业|地名地址信息", getIntent().getStringExtra("city"));
        // Returns up to 30 results; only this one page is requested.
        query.setPageSize(30);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(center, 1000));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int code) {
        // 1000 是高德的成功码
        if (code != 1000 || poiResult == null) {
            ToastManager.getInstance(this).showToast(getString(R.string.sign_arround_error));
            return;
        }
        // Clearing first keeps the list and poiItems in step if results arrive more than once.
        poiItems.clear();
        adapter.clear();
        for (PoiItem item : poiResult.getPois()) {
            poiItems.add(item);
            adapter.add(item.getTitle() + "\n" + item.getSnippet());
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int code) {
    }
}
