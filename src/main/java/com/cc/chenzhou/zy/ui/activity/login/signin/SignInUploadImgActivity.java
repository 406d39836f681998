/*
 * Takes the registration head photo and uploads it. The shot button checks camera permission and
 * opens TakeSignHeadImgActivity for a result. A returned image path is stored in filePath, shown
 * with Glide, and reveals the reshoot and next buttons. Next compresses the photo and uploads it
 * with the phone and vcode values from the incoming "params" map. It then records the returned URL
 * as "headImgUrl" and forwards the enlarged map to SignInFourActivty.
 */
package com.cc.chenzhou.zy.ui.activity.login.signin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.utils.UploadUtils;

import core.eamp.cc.bases.ui.basic.NewBaseActivity;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SignInUploadImgActivity extends NewBaseActivity implements View.OnClickListener{

    /**
     * The shot, reshoot and next buttons; the last two stay hidden until a photo comes back.
     */
    private TextView mTv_shot, mTv_reShot, mTv_next;
    private ImageView imageView;
    /**
     * Replaced by the intent's "params" map in initData, where it may become null.
     */
    private HashMap<String, Object> intentParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sign_upload_img);

        initData();
    }

    /**
     * If the extra is missing, it shows a toast and returns before any view is wired, so the
     * toolbar and buttons get no listeners.
     */
    private void initData() {
        intentParams = (HashMap<String, Object>) getIntent().getSerializableExtra("params");
        if(intentParams == null){
            ToastManager.getInstance(this).showToast("无法完成注册，请联系带班老师！");
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imageView = findViewById(R.id.iv_center_img);
        mTv_shot = findViewById(R.id.tv_shot);
        mTv_reShot = findViewById(R.id.tv_reshot);
        mTv_next = findViewById(R.id.tv_next);

        mTv_reShot.setVisibility(View.GONE);
        mTv_next.setVisibility(View.GONE);

        mTv_shot.setOnClickListener(this);
        mTv_reShot.setOnClickListener(this);
        mTv_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by comparing the clicked view with the stored button references; reshoot
        // skips the permission check and opens the camera screen directly.
        if(view == mTv_shot){
            checkCarmeraPermission();
        }else if(view == mTv_reShot){
            takePhoto();
        }else if(view == mTv_next){
            uploadFile();
        }
    }

    /**
     * Compresses the stored photo to WEBP at no more than 640x480 and quality 60 in the public
     * Pictures directory, then uploads that compressed file.
     */
    protected void uploadFile() {
        String file = this.filePath;
        // filePath is null until onActivityResult stores a path, so this guards against an upload
        // with no photo.
        if(StrUtils.isBlank(file)){
            ToastManager.getInstance(SignInUploadImgActivity.this).showToast("数据采集失败，请联系带班老师！");
            return;
        }
        File newFile;
        try {
            File file2 = new File(file);
            newFile = new Compressor(this)
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(60)
                    .setCompressFormat(Bitmap.CompressFormat.WEBP)
                    .setDestinationDirectoryPath(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    )
                    .compressToFile(file2);
        }catch (Exception e){
            // Any compression failure stops here with a toast; no progress dialog has been shown
            // yet, so none needs closing.
            ToastManager.getInstance(SignInUploadImgActivity.this).showToast("上传图片失败，请重试！");
            e.printStackTrace();
            return;
        }


        showProgress("数据上传中....");
        // The upload sends the compressed file's path plus the phone and vcode carried over from
        // earlier steps.
        Map<String, Object> upMap = new HashMap<>();
        upMap.put("file", newFile.getPath());
        upMap.put("phone", StrUtils.o2s(intentParams.get("phone")));
        upMap.put("vcode", StrUtils.o2s(intentParams.get("vcode")));
        UploadUtils.upLoadFile(upMap, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String uri, Map<String, Object> data, boolean success, int code, String msg, Map<String, Object> heads) {

                // On success the returned "fileUrl" becomes "headImgUrl" before
                // the next screen opens; otherwise the progress closes and an error is shown.
                if (success && data != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            String json = (String) data.get("fileUrl");
                            intentParams.put("headImgUrl", json);
                            Intent intent = new Intent(SignInUploadImgActivity.this,SignInFourActivty.class);
                            // A copy of the map, now including headImgUrl, goes to the next
                            // screen.
                            intent.putExtra("params", new HashMap<>(intentParams));
                            startActivity(intent);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            ToastManager.getInstance(SignInUploadImgActivity.this).showToast("上传图片失败，请重试！");
                        }
                    });
                }
                return false;
            }
        });
    }

    /**
     * Below API 23 the camera permission is granted at install, so the camera screen opens at
     * once. Otherwise a missing permission is requested with code 1, which
     * onRequestPermissionsResult answers.
     */
    private void checkCarmeraPermission() {
        String[] CAMERA_PERMISSION = {Manifest.permission.CAMERA};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限
            if (ContextCompat.checkSelfPermission(this, CAMERA_PERMISSION[0])
                    == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                //申请权限
                requestPermissions(CAMERA_PERMISSION, 1);
            }
        } else {
            takePhoto();
        }
    }

    private void takePhoto() {
        Intent intent = new Intent(this, TakeSignHeadImgActivity.class);
        // Request code 1110 is the value onActivityResult checks for the photo result.
        startActivityForResult(intent, 1110);
    }

    /**
     * Path of the latest photo from the camera screen; each new result replaces it.
     */
    private String filePath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled shot or a missing bundle leaves the previous photo, path and button state as
        // they were.
        if(resultCode == RESULT_OK && data != null){
            if(requestCode == 1110){
                Bundle bundle = data.getBundleExtra("resultBundle");
                if(bundle != null){
                    mTv_reShot.setVisibility(View.VISIBLE);
                    mTv_next.setVisibility(View.VISIBLE);
                    filePath = bundle.getString("imgPath");
                    Glide.with(this).load(filePath).into(imageView);
                }
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for request code 1 opens the camera; a denial, an empty result or any other
        // request code shows the permission toast.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            Toast.makeText(this, "需要获得相机权限", Toast.LENGTH_SHORT).show();
        }
    }
}
