/*
 * Fragment base with the same lazily built, reused spinner dialog as the activity base, tied to
 * the host activity, plus a helper that pads a title bar below the status bar and sets its
 * background image. Both dialog methods catch and print exceptions instead of throwing them.
 */
package core.eamp.cc.bases.ui.fragment;

import android.app.ProgressDialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import core.eamp.cc.bases.constant.Constant;
import core.eamp.cc.bases.utils.DisplayUtil;

/**
 * Fragment父类：等待框和标题栏背景
 */
public class BasicFragment extends Fragment {
    protected ProgressDialog myProgressDialog;// 数据loading界面

    /**
     * 显示等待
     */
    public void showProgress() {
        showProgress("正在加载数据...");
    }

    /**
     * 显示特定文字的等待弹出框; does nothing while the fragment is not attached.
     */
    @SuppressWarnings("deprecation")
    public void showProgress(String content) {
        try {
            if (getActivity() == null) {
                return;
            }
            if (myProgressDialog == null) {
                // The dialog takes the host activity as its context, which is why showing is
                // skipped while the fragment is detached.
                myProgressDialog = new ProgressDialog(getActivity(), 0);
                myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                myProgressDialog.setCancelable(true);
                myProgressDialog.setCanceledOnTouchOutside(false);
            }
            // If the dialog is already showing, the new message is ignored.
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
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //title栏背景图片及状态栏留白处理，同 BaseActivity.setImageToolbar，在 rootView 里找标题栏
    protected void setImageToolbar(int toolbarId, int bgRes, View rootView) {
        // Does nothing unless the app-wide flag is on; a null rootView or a toolbar id not found
        // in it also leaves everything unchanged.
        if (Constant.IS_NEED_IMAGEBAC && rootView != null) {
            View appbar = rootView.findViewById(toolbarId);
            if (appbar != null) {
                // Top padding of the status bar height pushes the bar's content below the status
                // bar while its background still fills the space behind it.
                appbar.setPadding(0, getStatusBarHeight(), 0, 0);
                appbar.setBackgroundResource(bgRes);
            }
        }
    }

    public int getStatusBarHeight() {
        // Looks up the platform's own dimension by name; an id of 0 means it was not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        // Fallback of 24dp, e.g. at density 3 this is 24 * 3 + 0.5 = 72.5, truncated to 72px.
        return DisplayUtil.dip2px(getContext(), 24.0f);
    }
}
