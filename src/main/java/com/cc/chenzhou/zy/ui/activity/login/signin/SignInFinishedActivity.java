/*
 * Post sign-in screen that finds nearby companies. When the fromType extra is "welcome", it shows
 * a large greeting, shrinks and moves it after one second, then fades in the company search panel;
 * otherwise the panel shows at once. A continuous location client keeps currentLocation up to
 * date, and the first successful fix triggers a search with an empty keyword. Later searches come
 * from the keyboard search action. Server replies are passed to mHandler as messages, which either
 * refreshes the adapter list or shows an error toast.
 */
package com.cc.chenzhou.zy.ui.activity.login.signin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.adapter.recyclerAdapter.RecyclerAdapter;
import com.cc.chenzhou.zy.ui.adapter.viewHolder.ViewHolder;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.utils.DisplayUtil;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngineLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description: 签到完成页，如果是第一次登录的话，会展示欢迎界面文字变小动画，如果不是，直接展示找公司界面
 */
public class SignInFinishedActivity extends BaseActivity {

    private ImageView finishImage;// 大的欢迎文字图片
    private TextView userNameText;// 大的欢迎文字
    private EditText searchEdit;// 搜索框
    private RecyclerView mRecyclerView;// 公司列表
    private String fromType;// 进来的模式，welcome时展示欢迎动画
    /**
     * Message codes shared by the search callback and mHandler; every message the callback sends
     * carries one of these two values as what.
     */
    private final int SEARCH_COMPANY_SUCCESS = 10001;
    private final int SEARCH_COMPANY_FAIL = 10002;

    private RecyclerAdapter mAdapter;
    private AMapLocationClient locationClient = null;
    private AMapLocation currentLocation;// 当前位置
    /**
     * Starts empty and is bound to the adapter; on success mHandler points it at the server's list
     * and hands that list to setList.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();// 获取到的列表数据
    /**
     * Cleared after the first successful fix, so later location updates only refresh
     * currentLocation and never search on their own.
     */
    private boolean isFirst = true;// 是否首次定位成功，首次定位成功后自动搜索
    private String userName;// userName欢迎使用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_finished);
        // Either extra may be missing; a null fromType takes the non-welcome branch, and a null
        // userName is shown as the text "null" after the greeting.
        userName = getIntent().getStringExtra("userName");
        fromType = getIntent().getStringExtra("fromType");

        initView();

    }


    private void initView() {
        finishImage = (ImageView) findViewById(R.id.image_finish);
        userNameText = (TextView) findViewById(R.id.user_name);

        // The constant is on the left of equals, so a null fromType simply fails the test instead
        // of throwing.
        if ("welcome".equals(fromType)) {// 展示大的欢迎文字
            userNameText.setText("欢迎你，" + userName);
        }else{// 没有大的欢迎文字图片和文字，直接是下面包含搜索框的部分
            finishImage.setVisibility(View.GONE);
            userNameText.setVisibility(View.GONE);
            findViewById(R.id.join_company).setVisibility(View.VISIBLE);
        }


        // This smaller greeting sits inside the search panel and is filled in both modes.
        TextView userWelcomeName = (TextView) findViewById(R.id.user_welcome_name);
        userWelcomeName.setText("欢迎你，" + userName);
        searchEdit = (EditText) findViewById(R.id.search_edit);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {// 进行搜索的时候
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs a query; the listener returns false every time, so
                // the event is not marked as consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 隐藏键盘
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // The trimmed text becomes the name filter, so an empty box searches with an
                    // empty name.
                    searchCompanys(searchEdit.getText().toString().trim());
                }
                return false;
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.company_recyclerview);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new RecyclerAdapter<Map<String, Object>>(this, dataList, R.layout.item_company_recycler_view) {
            @Override
            public void convert(ViewHolder holder, Map<String, Object> map) {
                holder.setText(R.id.company_name, StrUtils.o2s(map.get("name")));// 公司名称
                GlideUtil.getInstance().loadCircleImage(SignInFinishedActivity.this, R.drawable.ic_launcher, StrUtils.o2s(map.get("logo")), (ImageView) holder.getView(R.id.company_image));// 公司logo
                if (null == map.get("distance")) {// 公司距离
                    holder.setText(R.id.company_distance, "未知");
                } else {
                    // Distance arrives in metres and is parsed from its string form; a value that
                    // is not numeric makes Double.valueOf throw NumberFormatException.
                    double distanceM = Double.valueOf(StrUtils.o2s(map.get("distance")));// 公司距离，已m为单位
                    double distanceKM = distanceM / 1000.0;// 以KM为单位

                    // Worked example: 2500 m gives 2.5KM, and 800 m gives "800.0M", because the
                    // double is printed with its decimal part.
                    if (distanceKM >= 1.0) {// 统一换算成KM为单位
                        holder.setText(R.id.company_distance, (distanceKM + "KM"));
                    } else {// 小于1公里的话以m为单位
                        holder.setText(R.id.company_distance, (distanceM + "M"));
                    }
                }

                holder.setText(R.id.join_company_number, "已有10人加入该公司");// TODO
            }
        };

        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() { //设置点击事件监听
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        if ("welcome".equals(fromType)) {// 欢迎加入
            // The runnable runs 1000 ms later on the main thread, so getX, getY and the starting
            // translations are read at that moment rather than in onCreate.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator scaleXFinish = ObjectAnimator.ofFloat(finishImage, "scaleX", 1f, 0f);
                    ObjectAnimator scaleYFinish = ObjectAnimator.ofFloat(finishImage, "scaleY", 1f, 0f);
                    ObjectAnimator scaleXUserName = ObjectAnimator.ofFloat(userNameText, "scaleX", 1f, 0.66f);
                    ObjectAnimator scaleYUserName = ObjectAnimator.ofFloat(userNameText, "scaleY", 1f, 0.66f);
                    float userNameX = userNameText.getTranslationX();
                    float userNameY = userNameText.getTranslationY();
                    // With no prior translation, the view's position ends at x = -27dp and y =
                    // 16dp; the 0.66 scale around the default centre pivot pulls the visible text
                    // inward from there.
                    float translationX = -DisplayUtil.dip2px(SignInFinishedActivity.this, 27) - userNameText.getX();
                    float translationY = DisplayUtil.dip2px(SignInFinishedActivity.this, 16) - userNameText.getY();
                    ObjectAnimator translationAnimX = ObjectAnimator.ofFloat(userNameText, "translationX", userNameX, translationX);
                    ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(userNameText, "translationY", userNameY, translationY);
                    AnimatorSet set = new AnimatorSet();
                    // All six animators play together for 1000 ms: the image shrinks to nothing
                    // while the name shrinks and moves.
                    set.play(scaleXFinish).with(scaleYFinish).with(scaleXUserName).with(scaleYUserName).with(translationAnimX).with(translationYAnim);
                    set.setDuration(1000);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            final View joinCompanyLayout = findViewById(R.id.join_company);
                            ObjectAnimator animator = ObjectAnimator.ofFloat(joinCompanyLayout, "Alpha", 0, 1);
                            ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(userNameText, "Alpha", 1, 0);
                            // The panel is made visible before its set starts, so the 0 to 1 alpha
                            // change can be seen.
                            joinCompanyLayout.setVisibility(View.VISIBLE);
                            AnimatorSet set = new AnimatorSet();
                            set.play(animator).with(animatorAlpha);
                            set.setDuration(1000);
                            set.start();
                        }
                    });
                    set.start();
                }
            }, 1000);
        }


        // The client is created here and released in onDestroy.
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationOption(getDefaultOption());
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    // Error code 0 marks a successful fix; null or failed updates leave
                    // currentLocation unchanged.
                    if (amapLocation.getErrorCode() == 0) {//定位成功回调信息，设置相关消息
                        currentLocation = amapLocation;
                        if (isFirst) {// 首次定位成功，则进行搜索

                            searchCompanys("");

                            isFirst = false;// 改为false，之后搜索根据关键字搜索
                        }
                    }
                }
            }

        });
        locationClient.startLocation();
    }

    /**
     * 根据关键字搜索公司，最多一次取100条数据
     */
    private void searchCompanys(String key) {
        //使用定位成功后获取的经纬度来作为查询的中心点
        if (null == currentLocation) {
            ToastManager.getInstance(this).showToast("获取位置失败");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // Coordinates from the latest fix are sent as decimal strings.
        String longitude = String.valueOf(currentLocation.getLongitude());//get到的经度
        String latitude = String.valueOf(currentLocation.getLatitude());//get到的纬度

        map.put("name", key);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        // Requests are fixed at page 1 with 100 rows, so results beyond the first 100 are never
        // fetched.
        map.put("pageSize", 100);
        map.put("pageNo", 1);


        ServerEngineLogic.serverCallRest("GET", "/app/v1/companys", map, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> contents, boolean success, int reqCode, String reqStr, Map<String, Object> eParams) {

                // The callback only builds a Message and posts it to mHandler, which leaves all
                // view updates to the handler's thread; Message.obtain takes a message from the
                // shared pool.
                Message msg = Message.obtain();
                if (success) {
                    msg.what = SEARCH_COMPANY_SUCCESS;
                    // On success obj is the data map, and mHandler reads its "contents" list.
                    msg.obj = contents.get("data");// 存放列表数据
                } else {// 失败，弹出提示信息
                    msg.what = SEARCH_COMPANY_FAIL;
                    if (null != contents) {
                        Map<String, Object> errorData = (Map<String, Object>) contents.get("errorData");// 错误提示信息
                        String message = StrUtils.o2s(errorData.get("errorMessage"));
                        if (!StrUtils.isBlank(message)) {
                            msg.obj = message;
                        } else {
                            // The generic failure text is used when errorMessage is blank or when
                            // contents is null.
                            msg.obj = "操作失败，请稍后再试";
                        }
                    } else {
                        msg.obj = "操作失败，请稍后再试";
                    }
                }

                mHandler.sendMessage(msg);

                return false;
            }
        }, false);
    }

    /**
     * Built as a field initializer, so it is tied to the thread that constructs the activity, the
     * main thread; returning false also lets Handler's default handleMessage run, and that method
     * does nothing.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH_COMPANY_SUCCESS:
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    // dataList now points at the server's list, which is given to the adapter
                    // before the full-refresh notify.
                    dataList = (List<Map<String, Object>>) map.get("contents");
                    mAdapter.setList(dataList);
                    mAdapter.notifyDataSetChanged();
                    break;

                case SEARCH_COMPANY_FAIL:
                    // obj holds the error text chosen in the search callback.
                    ToastManager.getInstance(SignInFinishedActivity.this).showToast(msg.obj);
                    break;

            }
            return false;
        }
    });


    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // High-accuracy, GPS-first updates every 2 s with address lookup and caching; each update
        // reaches the listener, but only the first successful one starts a search.
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(true);//设置gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setInterval(2000);//设置定位间隔为2秒
        mOption.setNeedAddress(true);//设置返回逆地理地址信息
        mOption.setOnceLocation(false);//设置为持续定位
        mOption.setOnceLocationLatest(false);//设置不等待wifi刷新
        // setLocationProtocol is called on the class, not on mOption, so it is not part of the
        // returned option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP
        mOption.setSensorEnable(true);//设置使用传感器
        mOption.setWifiScan(true); //设置开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置使用缓存定位
        return mOption;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the client created in initView; the null check covers the case where initView
        // never assigned it.
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
        }
    }


}
