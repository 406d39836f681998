/*
 * Runs one check-in screen. It shows a fixed map that follows a location fix refreshed every two
 * seconds, a clock seeded from the server, a check-in reason taken from a server dictionary, up to
 * three uploaded photos and a note, then posts them all as one check-in. Network callbacks and the
 * one-second clock thread hand their results to signHandler as message codes; the handler updates
 * the views and shared fields such as signImgList, sheetItem and servicesTime. onCreate sets up
 * the views before the map and the queries, because their callbacks write into those views. The
 * nearby-place picker and the photo library both report back through onActivityResult, told apart
 * by request code.
 */
package creator.eamp.cc.sign.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;

import core.eamp.cc.bases.takephoto.app.TakePhoto;
import core.eamp.cc.bases.takephoto.app.TakePhotoImpl;
import core.eamp.cc.bases.takephoto.compress.CompressConfig;
import core.eamp.cc.bases.takephoto.model.InvokeParam;
import core.eamp.cc.bases.takephoto.model.TContextWrap;
import core.eamp.cc.bases.takephoto.model.TResult;
import core.eamp.cc.bases.takephoto.permission.InvokeListener;
import core.eamp.cc.bases.takephoto.permission.PermissionManager;
import core.eamp.cc.bases.takephoto.permission.TakePhotoInvocationHandler;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.DateUtil;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;
import core.eamp.cc.nets.upload.RestFileEngine;

import creator.eamp.cc.sign.R;
import creator.eamp.cc.sign.ui.adapter.SignInPicAdapter;
import creator.eamp.cc.sign.ui.bean.SignDictBean;
import creator.eamp.cc.sign.ui.bean.SignTimeBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the photo library's result listener and permission gate, and as the map's location
 * source, so the library and the map call back into this activity directly.
 */
public class SignInAddActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener, LocationSource {


    /**
     * Message codes for signHandler, plus the request code for the nearby-place picker; each code
     * selects one branch in handleMessage.
     */
    private final int WHAT_UP_PICTRUE = 1000;
    private final int SIGN_NOTICE_OK = 1001;
    private final int SIGN_NOTICE_ERR = 1002;
    private final int REQUEST_SIGN_IN_ADD_POSITION = 10012;
    private final int UPDATE_TIME = 1003;
    private final int QUERY_DICT_OK = 1010;
    private final int QUERY_DICT_ERR = 1011;

    private static final int GET_DATA_OK = 1004;
    private static final int GET_DATA_ERR = 1005;

    private MapView mapView;
    private AMap aMap;
    /**
     * Set only from the nearby-place picker's result. While it is non-null, new fixes no longer
     * overwrite the address texts, and userSignIn checks the distance between it and the current
     * fix.
     */
    private LatLonPoint choosedLocation;
    private AMapLocationClient locationClient = null;
    /**
     * Latest successful fix, or null before the first one arrives and after the user chooses to
     * locate again; the sign button and the address views refuse to act while it is null.
     */
    private AMapLocation currentLocation;
    private TextView signinAddressName;
    private TextView signinAddress;
    private EditText signinMessageET;
    private RecyclerView upPicRecyclerView;
    private SignInPicAdapter upPicAdapter;
    /**
     * Uploaded image URLs followed by the "signin_add" placeholder, which stays last and is drawn
     * by the adapter as the add-photo tile.
     */
    private List<String> signImgList = new ArrayList<>();
    private TakePhoto takePhoto;
    private InvokeParam invokeParam;
    private AlertDialog alertDialog;
    private TextView signType;
    private TextView currentTime;
    private TextView lastTime;
    /**
     * Reason options from the dictionary query, each a map with "name" for display and "value" for
     * the request; empty until QUERY_DICT_OK arrives.
     */
    List<Map<String, Object>> sheetItem = new ArrayList<>();
    /**
     * Server time in milliseconds, seeded by initTimeData and then raised by 1000 on each
     * UPDATE_TIME tick.
     */
    private long servicesTime = 0;
    private String lastSigninTime = "";

    private int selectPosition = 0; //选择类型的位置

    private OnClickAvoidForceListener onClickAvoidForceListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View view) {
            // Tapping either address text opens the nearby-place picker at the current fix,
            // passing the coordinates as strings and the province under the key "city"; the answer
            // comes back in onActivityResult.
            if (view.getId() == R.id.signin_address || view.getId() == R.id.signin_address_name) {
                if (currentLocation != null) {
                    String longitude = String.valueOf(currentLocation.getLongitude());
                    String latitude = String.valueOf(currentLocation.getLatitude());
                    String city = currentLocation.getProvince();
                    Intent intent = new Intent(SignInAddActivity.this, SignNearbyAddActivity.class);
                    intent.putExtra("latitude",latitude);
                    intent.putExtra("longitude",longitude);
                    intent.putExtra("city",city);
                    startActivityForResult(intent, REQUEST_SIGN_IN_ADD_POSITION);
                } else {
                    ToastManager.getInstance(SignInAddActivity.this).showToast(getString(R.string.sign_arround_error));
                }
            } else if (view.getId() == R.id.sign_add_text) {
                if (currentLocation != null) {
                    // The reason sent is the "value" of the option chosen in the reason dialog, so
                    // nothing is posted until the dictionary has loaded at least one option.
                    if (sheetItem!=null && sheetItem.size()>0){
                        userSignIn(StrUtils.o2s(sheetItem.get(selectPosition).get("value")));
                    } else {
                        ToastManager.getInstance(SignInAddActivity.this).showToast("获取签到类型失败");
                    }
                } else {
                    ToastManager.getInstance(SignInAddActivity.this).showToast(getString(R.string.sign_error_again));
                }
            } else if (R.id.select_sign_type== view.getId()){
                showSexDialog();
            }
        }
    };
    /**
     * The handler is built with no Looper argument, so its messages run on the thread that built
     * the activity; every background result reaches the views through it.
     */
    private Handler signHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UP_PICTRUE:
                    // Inserts the new URL just before the trailing placeholder, so ["a",
                    // "signin_add"] becomes ["a", "new", "signin_add"] and the add tile stays
                    // last.
                    signImgList.add(signImgList.size() - 1, StrUtils.o2s(msg.obj));
                    upPicAdapter.setDataList(signImgList);
                    upPicAdapter.notifyDataSetChanged();
                    break;
                case SIGN_NOTICE_OK:
                    ToastManager.getInstance(getApplicationContext()).showToast(getString(R.string.sign_success));

                    Intent intent = new Intent(SignInAddActivity.this, SignHistoryActivity.class);
                    startActivity(intent);
                    // After a successful post the screen hands over to the history screen and
                    // closes, so a second submit cannot come from this instance.
                    finish();
                    break;
                case SIGN_NOTICE_ERR:
                    ToastManager.getInstance(getApplicationContext()).showToast(getString(R.string.sign_fail));
                    break;
                case GET_DATA_OK:{
                    // An empty lastSigninTime means the server reported no earlier check-in, and
                    // the label is hidden instead of showing a blank time.
                    if (!StrUtils.isBlank(lastSigninTime)){
                        lastTime.setText("上次签到时间："+lastSigninTime);
                    } else {
                        lastTime.setVisibility(View.GONE);
                    }
                    currentTime.setText(DateUtil.getHHMMSSByTime(servicesTime));
                    // The ticking thread starts only once a server time exists. Each run of this
                    // branch starts another thread, which would add more ticks per second.
                    currentTimeThread = new CurrentTimeThread();
                    currentTimeThread.start();
                    break;
                }
                case GET_DATA_ERR:{
                    ToastManager.getInstance(SignInAddActivity.this).showToast("未获取数据，请检查网络设置");
                    break;
                }
                case UPDATE_TIME:{
                    // Each tick adds exactly one second to the server value instead of reading the
                    // device clock, so the shown time follows the server's clock and not the
                    // phone's.
                    servicesTime+=1000;
                    String serverTime =   DateUtil.getHHMMSSByTime(servicesTime);
                    currentTime.setText(serverTime);
                    break;
                }

                case QUERY_DICT_OK:{
                    Map map = (Map) msg.obj;
                    // Reads the "options" list from the dictionary entry; when it is missing or
                    // not a list, sheetItem keeps its previous contents.
                    if (map.get("options")!=null && map.get("options") instanceof List){
                        sheetItem = (List<Map<String, Object>>) map.get("options");
                        if (sheetItem!=null && sheetItem.size()>0){
                            // Shows the first option by default, which matches selectPosition's
                            // starting value of 0.
                            signType.setText( StrUtils.o2s(sheetItem.get(0).get("name")));
                        }
                    }
                    break;
                }
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_add);

        Toolbar toolbar = (Toolbar) findViewById(R.id.signin_toolbar);
        toolbar.setTitle("签到");
        toolbar.setTitleTextColor(Color.parseColor("#333333"));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.inflateMenu(R.menu.sign_in_menu);
        toolbar.getMenu().findItem(R.id.history_button).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // 打开历史记录
                Intent intent = new Intent();
                intent.setClass(SignInAddActivity.this,SignHistoryActivity.class);
                startActivity(intent);
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapView = (MapView) findViewById(R.id.map);
        // The map view has to be forwarded each activity lifecycle call, from this one through
        // onResume, onPause, onSaveInstanceState and onDestroy, or it will not draw or release its
        // resources.
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        // Adds the placeholder before the adapter is built, so the list opens showing only the
        // add-photo tile.
        signImgList.add("signin_add");
        initLayoutView();
        initMapView();

        initTimeData();
        // Restores the photo library's saved state before any result can be delivered to
        // onActivityResult.
        getTakePhoto().onCreate(savedInstanceState);
        queryDict();
    }

    /**
     * Fetches the server time and the last check-in time. A lastSigninTime of 0 leaves the label
     * text empty, which later hides the label. Success or failure is reported to signHandler as
     * GET_DATA_OK or GET_DATA_ERR.
     */
    private void initTimeData() {

        ServerEngine.serverCallRest("GET", "/app/v1/signins/times", null,
                new HashMap<String, Object>(), new ServerCallback() {
                    @Override
                    public boolean serverCallback(String methodName, Map<String, Object> map, boolean b, int i, String s, Map<String, Object> map2) {
                        if (b && map!=null){
                            // Turns the map back into JSON and parses it again so Gson can fill
                            // the typed SignTimeBean.
                            String jsonStr = new Gson().toJson(map);
                            SignTimeBean signTimeBean =   new Gson().fromJson(jsonStr,SignTimeBean.class);
                            servicesTime = signTimeBean.getData().getServerTime();
                            if (signTimeBean.getData().getLastSigninTime()!=0){
                                SimpleDateFormat sf=new SimpleDateFormat("HH:mm:ss");
                                // Formats the millisecond timestamp as hours, minutes and seconds
                                // only, so the date of the last check-in is dropped.
                                lastSigninTime = sf.format(signTimeBean.getData().getLastSigninTime());
                            }
                            signHandler.sendEmptyMessage(GET_DATA_OK);
                        } else {
                            signHandler.sendEmptyMessage(GET_DATA_ERR);
                        }
                        return true;
                    }
                });
    }

    private void initLayoutView() {
        signinAddressName = (TextView) findViewById(R.id.signin_address_name);
        signinAddress = (TextView) findViewById(R.id.signin_address);
        signinMessageET = (EditText) findViewById(R.id.signin_message);
        upPicRecyclerView = (RecyclerView) findViewById(R.id.up_pic);
        signType =  (TextView) findViewById(R.id.signin_type);
        currentTime = (TextView)findViewById(R.id.current_time);
        lastTime = (TextView)findViewById(R.id.last_sign_time);
        currentTime.setText("--:--:--");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);


        upPicRecyclerView.setLayoutManager(layoutManager);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);


        // The 50 is handed to the adapter's constructor as its margin value.
        int margin = 50;
        upPicAdapter = new SignInPicAdapter(this, margin);
        upPicAdapter.setDataList(signImgList);
        upPicRecyclerView.setAdapter(upPicAdapter);

        signinAddress.setOnClickListener(onClickAvoidForceListener);
        findViewById(R.id.sign_add_text).setOnClickListener(onClickAvoidForceListener);
        signinAddressName.setOnClickListener(onClickAvoidForceListener);
        findViewById(R.id.select_sign_type).setOnClickListener(onClickAvoidForceListener);
        // Tapping the placeholder offers gallery or camera, and tapping any uploaded image removes
        // it from the list at once.
        upPicAdapter.setOnItemClickLitener(new SignInPicAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, final int position) {

                if ("signin_add".equals(signImgList.get(position))) {
                    // Four entries means three URLs plus the placeholder, so a fourth photo is
                    // refused. Uploads still in flight are not counted.
                    if (signImgList.size() >= 4) {
                        ToastManager.getInstance(SignInAddActivity.this).showToast("最多上传三张图片");
                        return;
                    }
                    // Option 0 of the sign_pic array picks from the gallery; any other option uses
                    // the camera.
                    String[] pictures = getResources().getStringArray(R.array.sign_pic);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(SignInAddActivity.this);
                    dialog.setTitle(SignInAddActivity.this.getString(R.string.sign_upload));
                    dialog.setItems(pictures, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                getTakePhoto().onPickFromGallery();
                            } else {
                                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath().concat("/EAMP/Camera/");
                                // Each capture gets a new file named by the current milliseconds,
                                // under a folder on external storage that is created if missing.
                                File file = new File(filePath + System.currentTimeMillis() + ".jpg");
                                if (!file.getParentFile().exists()) {
                                    file.getParentFile().mkdirs();
                                }
                                Uri imageUri = null;
                                if (Build.VERSION.SDK_INT >= 24) {
                                    imageUri = FileProvider.getUriForFile(SignInAddActivity.this, SignInAddActivity.this.getApplicationContext().getPackageName() + ".fileprovider", file);
                                } else {
                                    imageUri = Uri.fromFile(file);
                                }
                                getTakePhoto().onPickFromCapture(imageUri);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    signImgList.remove(position);
                    upPicAdapter.setDataList(signImgList);
                    upPicAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initMapView() {
        aMap = mapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        // Scroll and zoom gestures are turned off, so the map only moves when a new fix recentres
        // it.
        uiSettings.setScrollGesturesEnabled(false);// 禁止滑动
        uiSettings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        uiSettings.setZoomControlsEnabled(false);// 控制 缩放按钮
        uiSettings.setZoomGesturesEnabled(false);// 设置地图默认的缩放手势是否生效,禁止缩放
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

        // The map asks this activity, as its LocationSource, for fixes, while the actual fixes
        // come from the separate locationClient below.
        aMap.setLocationSource(this);// 设置定位监听

        locationClient = new AMapLocationClient(this);
        locationClient.setLocationOption(getDefaultOption());  //设置定位参数
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // The listener fires about every two seconds, since getDefaultOption asks for
                // continuous updates.
                Log.d("ErrorCode", aMapLocation.getErrorCode() + aMapLocation.getErrorInfo());
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    // 定位成功回调信息，设置相关消息
                    currentLocation = aMapLocation;

                    final LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    aMap.moveCamera(CameraUpdateFactory
                            .changeLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())));
                    // Clears the old marker before adding the new one, so only one marker shows
                    // even though fixes keep coming.
                    aMap.clear();// 清除其他标志点
                    aMap.addMarker(getMarkerOptions(aMapLocation));
                    // Moves the camera to the fix at once, then animates to zoom level 17 over
                    // 1000 ms.
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17), 1000, null);

                    // The address text joins province, city and district with street and number,
                    // all without separators.
                    String address = aMapLocation.getProvince() + aMapLocation.getCity() + aMapLocation.getDistrict();
                    String position = aMapLocation.getStreet() + aMapLocation.getStreetNum();
                    String name = aMapLocation.getPoiName();

                    if (choosedLocation == null) {
                        signinAddress.setText(address + position);
                        signinAddressName.setText(name);
                    }
                } else if (choosedLocation == null) {
                    //定位失败
                    // Like a good fix, a failed one leaves a chosen place's address as it is.
                    signinAddress.setText(R.string.sign_position_error);
                    signinAddressName.setText(R.string.sign_position_error);
                }
            }
        });
        locationClient.startLocation();  //启动定位
    }

    /**
     * Lists the names of the reason options as a single-choice dialog with the current selection
     * checked. A choice stores its index in selectPosition and updates the label; the dialog is
     * kept in a field so the click listener can close it. Does nothing until the options have
     * loaded.
     */
    private void showSexDialog() {

        if (sheetItem!=null && sheetItem.size()>0){
            final String[] items = new String[sheetItem.size()];
            for (int i=0;i<sheetItem.size();i++){
                items[i] = StrUtils.o2s(sheetItem.get(i).get("name"));
            }
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setSingleChoiceItems(items, selectPosition, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    selectPosition = which;

                    signType.setText(StrUtils.o2s(sheetItem.get(which).get("name")));
                    alertDialog.dismiss();
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }


    /**
     * Posts one check-in. When a nearby place was chosen, the check-in is refused if that place
     * lies 1000 m or more from the current fix; with no chosen place, the current fix is used
     * without any check. The address texts, the joined photo URLs, the reason value and the note
     * go in the body.
     */
    private void userSignIn(String signInReason) {

        if(choosedLocation!=null){
            // calculateLineDistance returns the straight-line distance in metres between the two
            // coordinates.
            float distance = AMapUtils.calculateLineDistance
                    (new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude()),new LatLng(choosedLocation.getLatitude(),choosedLocation.getLongitude()));

            if(distance>=1000f){

                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setTitle("警告");
                // The distance is cut to whole metres, so 1234.6 shows as 1234.
                builder.setMessage("当前定位地址与所选地址相差太远,无法签到！"+ "距离：【"+(int)distance+"】米");
                builder.setPositiveButton("重新定位", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Clearing both places sends the screen back to its first state: address
                        // texts follow new fixes again, and the sign button is refused until a new
                        // fix arrives.
                        choosedLocation = null;
                        currentLocation = null;
                        locationClient.startLocation();

                    }
                });
                builder.create().show();
                return;
            }
        }

        showProgress();
        Map<String, Object> params = new HashMap<>();
        String longitude = String.valueOf(currentLocation.getLongitude());
        String latitude = String.valueOf(currentLocation.getLatitude());

        String province = currentLocation.getProvince();
        String city = currentLocation.getCity();
        String district = currentLocation.getDistrict();
        String street = currentLocation.getStreet();
        String streetNum = currentLocation.getStreetNum();
        String poiName = currentLocation.getPoiName();
        String adCode = currentLocation.getAdCode();

        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("signinAddress", signinAddress.getText().toString());
        params.put("signinPosition", signinAddressName.getText().toString());
        // The photos go as one comma-joined string of URLs built by getPicUrl.
        params.put("pic",getPicUrl(signImgList));
        params.put("signinReason", signInReason);//签到
        params.put("message", signinMessageET.getText().toString());

        Log.e("签到参数",params.toString());
        ServerEngine.serverCallRest("POST", "/app/v1/signins", null, params, new ServerCallback() {
            @Override
            public boolean serverCallback(String methodName, Map<String, Object> returnResult, boolean success, int errNum, String message, Map<String, Object> header) {
                closeProgress();
                if (success) {
                    signHandler.sendEmptyMessage(SIGN_NOTICE_OK);
                } else {
                    signHandler.sendEmptyMessage(SIGN_NOTICE_ERR);
                }
                return false;
            }
        });
    }

    /**
     * Asks the dictionary service for the "czzy_sign" code, passing the code list in the query
     * parameters. On success it forwards the "czzy_sign" entry of the response's data map to
     * signHandler as QUERY_DICT_OK; otherwise it sends QUERY_DICT_ERR.
     */
    private void queryDict() {

        List<String> list = new ArrayList<>();
        list.add("czzy_sign");

        Map<String, Object> params = new HashMap<>();
        params.put("code", list);
        ServerEngine.serverCallRest("GET", "/udp/v1/dictionaries", params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String methodName, Map<String, Object> responseMap, boolean success, int state, String message, Map<String, Object> headerMap) {

                Message msg = new Message();

                if (success && responseMap != null && responseMap.get("data") instanceof Map) {
                    Map<String,Object> objectMap = (Map<String, Object>) responseMap.get("data");
                    String jsonStr = new Gson().toJson(objectMap);
                    // The parsed bean is built and read, but the message carries the raw map
                    // entry, which the handler reads by key.
                    SignDictBean dicGroupReportBeans = new Gson().fromJson(jsonStr, SignDictBean.class);
                    dicGroupReportBeans.getCzzy_sign().getOptions();
                    msg.obj = objectMap.get("czzy_sign") ;
                    msg.what = QUERY_DICT_OK;
                } else {
                    msg.what = QUERY_DICT_ERR;
                }

                signHandler.sendMessage(msg);
                return false;
            }
        });

    }

    /**
     * Called by the map because setMyLocationEnabled is on. It only shows a toast, since fixes
     * come from locationClient and not from the listener passed in here.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {

        ToastManager.getInstance(SignInAddActivity.this).showToast("重新定位");

    }

    @Override
    public void deactivate() {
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
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Interrupting the clock thread ends its loop, so no further ticks reach the handler after
        // the screen is gone.
        if (currentTimeThread != null) {
            currentTimeThread.interrupt();
        }
        if (locationClient != null) {
            locationClient.onDestroy();
            // Nulling the client after destroying it keeps a second onDestroy from calling into a
            // destroyed client.
            locationClient = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns the chosen point under "lat", its name under "name" and its street
        // address under "signInAddress". Province, city and district from the current fix are put
        // in front of the street address to form the shown address.
        if (requestCode == REQUEST_SIGN_IN_ADD_POSITION) {
            if (data != null) {
                choosedLocation = data.getParcelableExtra("lat");
                String pointName = data.getStringExtra("name");
                String address = data.getStringExtra("signInAddress");
                signinAddressName.setText(pointName);

                String province = currentLocation.getProvince();
                String city = currentLocation.getCity();
                String district = currentLocation.getDistrict();
                String area = province + city + district;
                signinAddress.setText(area + address);
            }
        } else {
            // Any other request code belongs to the photo library's gallery or camera calls, which
            // then end in takeSuccess, takeFail or takeCancel.
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // High-accuracy mode, GPS first, a fix every 2000 ms, a 30000 ms network timeout and
        // address lookup on. With onceLocation false, updates go on until the client is destroyed.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setGpsFirst(true);
        mOption.setHttpTimeOut(30000);
        mOption.setInterval(2000);
        mOption.setNeedAddress(true);
        mOption.setOnceLocation(false);
        mOption.setOnceLocationLatest(false);
        // setLocationProtocol is static, so it sets the protocol for every client in the process
        // and not only for this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        mOption.setSensorEnable(true);
        mOption.setWifiScan(true);
        mOption.setLocationCacheEnable(true);
        return mOption;
    }

    /**
     * Builds a marker at the fix's coordinates using the sign_radio_on drawable as its icon.
     */
    private MarkerOptions getMarkerOptions(AMapLocation amapLocation) {

        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.sign_radio_on));
        LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
        options.position(latLng);
        return options;
    }

    /**
     * Joins every entry except the placeholder with commas and drops the final comma, so ["u1",
     * "u2", "signin_add"] gives "u1,u2". A list holding only the placeholder, or null, gives "".
     */
    private String getPicUrl(List<String> list) {
        if (list != null && list.size() > 1) {
            StringBuffer sb = new StringBuffer();
            for (String dropFile : list) {
                if (!"signin_add".equals(dropFile)) {
                    sb.append(dropFile);
                    sb.append(",");
                }
            }
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Uploads the compressed image file. On success its "fileUrl" is sent to signHandler as
     * WHAT_UP_PICTRUE, which adds it to the list; on failure nothing is sent and the list stays
     * unchanged.
     */
    protected void uploadFile(String path) {
        Map<String, Object> fileurl = new HashMap<>();
        fileurl.put("file", path);
        RestFileEngine.upLoadFile(fileurl, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String methodName, Map<String, Object> responseMap, boolean success, int state, String message, Map<String, Object> headerMap) {
                Message msg = Message.obtain();
                if (success && responseMap != null) {
                    msg.obj = responseMap.get("fileUrl");
                    msg.what = WHAT_UP_PICTRUE;
                    signHandler.sendMessage(msg);
                }
                return false;
            }
        });
    }

    /**
     * Builds the library instance on first use as a proxy bound to this activity, so its calls
     * pass through invoke for a permission check first. The compression setting is applied on
     * every call: maxSize 50 * 1024, that is 51200, and maxPixel 800.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(50 * 1024)
                .setMaxPixel(800)
                .create();
        takePhoto.onEnableCompress(config, true);
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
        // Uploads the compressed copy instead of the original, so the size and pixel limits set in
        // getTakePhoto apply to what is sent.
        uploadFile(result.getImage().getCompressPath());
    }

    @Override
    public void takeFail(TResult result, String msg) {
        Log.i("", "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        Log.i("", "cancel");
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the photo library's pending state so a capture started before the activity is
        // recreated can still be delivered.
        getTakePhoto().onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the stored invokeParam back, so a library call that was waiting for permission
        // goes ahead or fails by the user's answer.
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    // Interrupted in onDestroy, which ends its loop.
    private CurrentTimeThread currentTimeThread;

    // 线程用来获取时间
    private class CurrentTimeThread extends Thread{
        /**
         * Sleeps one second and then posts a tick. An interrupt during the sleep throws and
         * returns; an interrupt during the post leaves the flag set, so the next sleep throws at
         * once.
         */
        @Override
        public void run() {
            super.run();
            while (true){
                try {
                    Thread.sleep(1000);
                    signHandler.sendEmptyMessage(UPDATE_TIME);
                } catch (InterruptedException e) {
                    return;
                }
            }

        }
    }
}
