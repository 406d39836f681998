/*
 * Gives activities one spinner dialog that is built on the first show and reused after that, with
 * a default loading message. Both show and close catch any exception, such as one thrown when the
 * activity window is already gone, and only print it.
 */
package core.eamp.cc.bases.ui.basic;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity父类（无状态栏处理，只带等待框）
 */
public class NewBaseActivity extends AppCompatActivity {
    protected ProgressDialog myProgressDialog;// 数据loading界面

    /**
     * 显示等待
     */
    public void showProgress() {
        showProgress("正在加载数据...");
    }

    /**
     * 显示特定文字的等待弹出框
     */
    @SuppressWarnings("deprecation")
    public void showProgress(String content) {
        try {
            if (myProgressDialog == null) {
                // Built lazily once; the back key can cancel it but a touch outside cannot.
                myProgressDialog = new ProgressDialog(this, 0);
                myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                myProgressDialog.setCancelable(true);
                myProgressDialog.setCanceledOnTouchOutside(false);
            }
            // While the dialog is showing, another call changes nothing, not even the message.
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
            // Does nothing when the dialog was never built or is already hidden.
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
