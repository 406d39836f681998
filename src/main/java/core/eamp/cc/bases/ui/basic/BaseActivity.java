/*
 * Closes the activity when the logout broadcast arrives, styles the status bar from the Constant
 * settings and offers one shared loading dialog. onCreate registers the receiver that onDestroy
 * unregisters, so subclasses must let both super calls run. Below API 23 the bar is colored; from
 * 23 on, icon style and full-screen layout flags are set, and setImageToolbar pads a title bar by
 * the status bar height. onResume finishes pages needing login when DE.isLogin() is false, and
 * onPause clears the static isForeground flag when another package is on top.
 */
package core.eamp.cc.bases.ui.basic;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import core.eamp.cc.bases.R;
import core.eamp.cc.bases.constant.Constant;
import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.utils.AndroidBug5497Workaround;
import core.eamp.cc.bases.utils.DisplayUtil;

import java.util.List;

/**
 * Activity父类
 */
public class BaseActivity extends AppCompatActivity {
    private static final int FAKE_STATUS_BAR_VIEW_ID = R.id.statusbarutil_fake_status_bar_view;
    /**
     * Created lazily and reused by both showProgress overloads; closeProgress dismisses it.
     */
    protected ProgressDialog myProgressDialog;// 数据loading界面

    protected boolean needShowLockScreem = true;// 是否开启检测屏幕密码锁（）
    protected boolean isNeedLogin = false;// 是否需要登录才可访问

    /**
     * Static, so one value is shared by every activity subclass; onPause sets it to false.
     */
    protected static boolean isForeground = true;// 是否在前台

    /**
     * Read in onCreate right after super.onCreate, so a subclass must set it in a field
     * initializer or constructor; assigning it later has no effect on the flags.
     */
    protected boolean isFullScream = false;

    /**
     *    finishBroadcastReceiver 广播监听退出消息
     */
    private BroadcastReceiver finishBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.BROADCAST_LOGIN_OUT.equals(intent.getAction())) {
                finish();
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册广播监听
        IntentFilter intentFilter = new IntentFilter(Constant.BROADCAST_LOGIN_OUT);
        // From API 33 the receiver is registered as not exported to other apps; earlier versions
        // use the overload without that flag parameter.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(finishBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishBroadcastReceiver, intentFilter);
        }

        if (Build.VERSION.SDK_INT < 23) {
            setStatusColorBelow6(Constant.STATUS_COLOR_BELOW_M6, Constant.STATUS_ALAPHA_BELOW_M6);
        } else {
            //根据配置改变状态栏icon颜色，全屏时布局延伸到状态栏下
            if (Constant.IS_STATUS_DARK) {
                if (isFullScream) {
                    // LIGHT_STATUS_BAR draws dark icons for a light bar; LAYOUT_FULLSCREEN lets
                    // content extend under the status bar.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            } else {
                if (isFullScream) {
                    // LAYOUT_STABLE keeps the insets fixed as system bars show or hide.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                } else {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            }
        }
    }

    private void setStatusColorBelow6(@ColorInt int statusColor, @IntRange(from = 0, to = 255) int statusBarAlpha) {
        // The window must draw system bar backgrounds and drop translucency for setStatusBarColor
        // to show; the color is merged with an alpha from 0 to 255.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(DisplayUtil.calculateStatusColor(statusColor, statusBarAlpha));
    }

    private View createStatusBarView(@ColorInt int color, int alpha) {
        // 绘制一个和状态栏一样高的矩形
        View statusBarView = new View(this);
        // The height matches the real status bar, so the view covers exactly the bar's area.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getStatusBarHeight());
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(DisplayUtil.calculateStatusColor(color, alpha));
        statusBarView.setId(FAKE_STATUS_BAR_VIEW_ID);
        return statusBarView;
    }


    //title栏背景图片及状态栏留白处理
    protected void setImageToolbar(int appbar_id, int appbar_head_bac, boolean isNeedAdjustResize) {
        // Does nothing unless the SDK was initialised with a title-bar background; an id not found
        // in the layout is also ignored.
        if (Constant.IS_NEED_IMAGEBAC) {
            View appbar = findViewById(appbar_id);
            if (appbar != null) {
                if (Build.VERSION.SDK_INT >= 19) {
                    int statusSize = getStatusBarHeight();
                    if (isNeedAdjustResize) {
                        AndroidBug5497Workaround.assistActivity(this, statusSize);
                    }
                    // Top padding equal to the status bar keeps toolbar content below the bar
                    // while the background image fills behind it.
                    appbar.setPadding(0, statusSize, 0, 0);
                }
                appbar.setBackgroundResource(appbar_head_bac);
            }
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the system dimension by name; when it is absent (id 0), 24 dp converted to
        // pixels is used instead.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        } else {
            result = DisplayUtil.dip2px(this, 24.0f);
        }
        return result;
    }


    //当填充图片的时候，需要限制一下resize
    protected void bacOverAdjustResize(){
        if (Build.VERSION.SDK_INT >= 19) {
            // Same lookup and 24 dp fallback as getStatusBarHeight, then the height goes to
            // AndroidBug5497Workaround.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusSize = 0;
            if (resourceId > 0) {
                statusSize = getResources().getDimensionPixelSize(resourceId);
            } else {
                statusSize = DisplayUtil.dip2px(this, 24.0f);
            }
            AndroidBug5497Workaround.assistActivity(this, statusSize);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        //判断页面是否需要登录才能访问
        if (isNeedLogin && !DE.isLogin()) {
            // Checked on every resume, not only at creation, so the page closes whenever it
            // returns to the front while isNeedLogin is set and DE.isLogin() is false.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a switch to another package's activity clears the flag; moving between this app's
        // activities leaves it unchanged.
        if (isApplicationBroughtToBackground()) {
            isForeground = false;
        }
    }

    public boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is inspected; an empty list counts as not in the background.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        String packageName = getApplicationContext().getPackageName();
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            // The app counts as backgrounded when that task's top activity belongs to a different
            // package.
            if (!topActivity.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 显示等待
     */
    @SuppressWarnings("deprecation")
    public void showProgress() {
        try {
            if (myProgressDialog == null) {
                // Built once per activity; it can be cancelled with back but not by touching
                // outside.
                myProgressDialog = new ProgressDialog(BaseActivity.this, 0);
                myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                myProgressDialog.setMessage("正在加载数据...");
                myProgressDialog.setCancelable(true);
                myProgressDialog.setCanceledOnTouchOutside(false);
            }
            // A dialog already on screen keeps its current text and the call does nothing;
            // otherwise the message is reset because showProgress(String) may have left other
            // text.
            if (!myProgressDialog.isShowing()) {
                myProgressDialog.setMessage("正在加载数据...");
                myProgressDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示特定文字的等待弹出框
     */
    @SuppressWarnings("deprecation")
    public void showProgress(String content) {
        try {
            if (myProgressDialog == null) {
                myProgressDialog = new ProgressDialog(BaseActivity.this, 0);
                myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                myProgressDialog.setMessage(content);
                myProgressDialog.setCancelable(true);
                myProgressDialog.setCanceledOnTouchOutside(false);
            }
            // If the dialog is already showing, the new content is not applied.
            if (!myProgressDialog.isShowing()) {
                myProgressDialog.setMessage(content);
                myProgressDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭等待
     */
    public void closeProgress() {
        try {
            // Does nothing when the dialog was never created or is already hidden.
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is removed here; the two must stay paired, since
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        super.onDestroy();
        //注销广播监听
        unregisterReceiver(finishBroadcastReceiver);
    }
}
