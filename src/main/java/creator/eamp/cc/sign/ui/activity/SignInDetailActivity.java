/*
 * Shows one sign-in record and lets the user change its reason and its photos, up to three, and
 * then submit the changes. onCreate builds the views and seeds the photo list with a "signin_add"
 * placeholder. It then starts two server requests: one for the sign-in record and one for the
 * "czzy_sign" dictionary. Both callbacks post Messages to handler, which fills the text views, the
 * photo list and keyMap on the activity's thread. Photos taken through TakePhoto are compressed
 * and uploaded, and each returned URL is added to the list; submit joins the list and POSTs it
 * together with signReson.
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
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import core.eamp.cc.bases.utils.DateUtil;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;
import core.eamp.cc.nets.upload.RestFileEngine;

import creator.eamp.cc.sign.R;
import creator.eamp.cc.sign.ui.adapter.SignInPicAdapter;
import creator.eamp.cc.sign.ui.views.ActionSheetDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the TakePhoto result and permission callbacks, so the proxied TakePhoto instance
 * reports picked images and permission checks back to this activity.
 */
public class SignInDetailActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {


    private TextView timeTV;
    private TextView messageTV;
    private TextView addressTV;
    private TextView reasonTV;
    private SignInPicAdapter adapter;
    /**
     * Photo URLs shown by adapter, kept ending with the "signin_add" placeholder that acts as the
     * add tile. Real URLs sit before it, so the photo count is list.size() - 1.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * Option maps from the "czzy_sign" dictionary, each read for "value" and "name"; this list is
     * empty until the dictionary response is handled.
     */
    private List<Map<String, Object>> sheetItem = new ArrayList<>();
    /**
     * Maps each option value, as a string, to its display name, so the stored signinReason code
     * can be shown as text.
     */
    private Map<String, Object> keyMap = new HashMap<>();
    private TakePhoto takePhoto;
    /**
     * Kept when the permission check returns WAIT, so onRequestPermissionsResult can resume the
     * pending TakePhoto call.
     */
    private InvokeParam invokeParam;
    /**
     * Taken from the "signinId" intent extra; used to pick the record out of the query result and
     * to build the POST URL.
     */
    private String signInId;
    /**
     * 签到事由
     */
    private String signReson = "";
    /**
     * Message.what codes that route server callbacks into handler.
     */
    private final int QUERY_DICT_OK = 1010;
    private final int QUERY_DICT_ERR = 1011;
    private static final int QUERY_SIGNIN_OK = 1000;
    private static final int QUERY_SIGNIN_ERR = 1001;
    private final int WHAT_UP_PICTRUE = 1012;

    /**
     * Created during field initialisation, so it runs on the activity's thread. Network callbacks
     * post results here instead of touching views themselves.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_SIGNIN_OK:
                    Map<String, Object> dataMap = (Map<String, Object>) msg.obj;
                    List<Map<String, Object>> mapList;
                    Map<String, Object> attenDanceMa = null;
                    String picUrl;
                    if (dataMap != null) {
                        // The expected response nesting is data -> contents, where contents is a
                        // list of sign-in maps.
                        dataMap = (Map<String, Object>) dataMap.get("data");
                        if (dataMap != null) {
                            mapList = (List<Map<String, Object>>) dataMap.get("contents");
                            if (mapList != null) {
                                // Scans every entry and keeps the one whose signinId equals
                                // signInId; if several match, the last one wins.
                                for (int i = 0; i < mapList.size(); i++) {
                                    Map<String, Object> obj = mapList.get(i);
                                    if (signInId.equals(obj.get("signinId"))) {
                                        attenDanceMa = obj;
                                    }
                                }
                            }
                            //展示图片、签到时间、地址、信息
                            if (attenDanceMa != null) {
                                try {
                                    // Only a Double createTime is converted with
                                    // DateUtil.double2Date and formatted as year, month, day,
                                    // hour:minute. Any other type leaves timeTV as the layout set
                                    // it.
                                    if (attenDanceMa.get("createTime") instanceof Double) {
                                        Date createTime = null;
                                        if (attenDanceMa.get("createTime") != null) {
                                            createTime = DateUtil.double2Date((Double) attenDanceMa.get("createTime"));
                                        } else {
                                            createTime = new Date();
                                        }
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                                        String dateString = simpleDateFormat.format(createTime);
                                        timeTV.setText(dateString);
                                    }
                                } catch (Exception e) {
                                    ToastManager.getInstance(SignInDetailActivity.this).showToast("获取数据失败，数据错误！");
                                    e.printStackTrace();
                                }
                                // A null message is replaced by a fixed placeholder sentence.
                                messageTV.setText(attenDanceMa.get("message") == null ? "这家伙很懒，什么话也没留下。" : StrUtils.o2s(attenDanceMa.get("message")));
                                // Position and address are shown on two lines.
                                addressTV.setText(StrUtils.o2s(attenDanceMa.get("signinPosition")) + "\n" + StrUtils.o2s(attenDanceMa.get("signinAddress")));
                                picUrl = (String) attenDanceMa.get("pic");
                                if (!StrUtils.isBlank(picUrl)) {
                                    // pic is comma-separated. For example, "a.jpg,b.jpg" becomes
                                    // [a.jpg, b.jpg, signin_add]. A blank pic leaves the list
                                    // untouched.
                                    String[] pics = picUrl.split(",");
                                    list.clear();
                                    for (String pic : pics) {
                                        list.add(pic);
                                    }
                                    list.add("signin_add");
                                    adapter.setDataList(list);
                                    adapter.notifyDataSetChanged();
                                }
                                // If the dictionary has not arrived yet, keyMap is still empty;
                                // QUERY_DICT_OK repeats this lookup once the options are loaded.
                                signReson = StrUtils.o2s(attenDanceMa.get("signinReason"));

                                if (!StrUtils.isBlank(signReson)) {
                                    reasonTV.setText(StrUtils.o2s(keyMap.get(signReson)));
                                }
                            }
                        }
                    }
                    break;
                case QUERY_SIGNIN_ERR:
                    ToastManager.getInstance(SignInDetailActivity.this).showToast("获取数据失败！" + StrUtils.o2s(msg.obj));
                    break;
                case QUERY_DICT_OK:
                    dataMap = (Map<String, Object>) msg.obj;
                    // Dictionary nesting is data -> czzy_sign -> options.
                    dataMap = (Map<String, Object>) dataMap.get("data");
                    Map<String, Object> dictTmp = (Map<String, Object>) dataMap.get("czzy_sign");
                    if (dictTmp.get("options") != null && dictTmp.get("options") instanceof List) {
                        sheetItem = (List<Map<String, Object>>) dictTmp.get("options");
                        for (Map<String, Object> option : sheetItem) {
                            // Keys go through o2s so they match signReson, which is also o2s of
                            // signinReason.
                            keyMap.put(StrUtils.o2s(option.get("value")), option.get("name"));
                        }
                    }
                    // Covers the case where the record was handled before the dictionary.
                    if (!StrUtils.isBlank(signReson)) {
                        reasonTV.setText(StrUtils.o2s(keyMap.get(signReson)));
                    }
                    break;
                case WHAT_UP_PICTRUE:
                    // Inserts the uploaded URL just before the placeholder. For example, [a,
                    // signin_add] becomes [a, url, signin_add].
                    list.add(list.size() - 1, StrUtils.o2s(msg.obj));
                    adapter.setDataList(list);
                    adapter.notifyDataSetChanged();
                    break;

            }
            return true;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android rejects it once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sign_detial);
        setImageToolbar(R.id.detail_appbar, R.drawable.appbar_head_bac, true);
        signInId = getIntent().getStringExtra("signinId");
        Toolbar toolbar = findViewById(R.id.detail_toolbar);
        toolbar.setTitle(getString(R.string.sign_detail));
        toolbar.setTitleTextColor(Color.BLACK);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignInDetailActivity.this.finish();
            }
        });
        /*** 初始化控件**/
        list.add("signin_add");
        timeTV = findViewById(R.id.signin_time);
        messageTV = findViewById(R.id.signin_message);
        addressTV = findViewById(R.id.signin_address);
        reasonTV = findViewById(R.id.signin_reason);
        RecyclerView photoRecyclerView = findViewById(R.id.pic_horizontalListView);
        // Photos are laid out three per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        adapter = new SignInPicAdapter(getApplicationContext(), 40);
        adapter.setDataList(list);
        photoRecyclerView.setLayoutManager(layoutManager);
        photoRecyclerView.setAdapter(adapter);
        //获取签到数据
        getSignInData(signInId);
        //获取签到事由
        queryDict();
        findViewById(R.id.signin_reason_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sheetItem is read when the row is clicked, so the dialog lists whatever options
                // have been loaded by then.
                new ActionSheetDialog(SignInDetailActivity.this).setSheetItem(sheetItem).setOnSheetItemClickListener(new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int position, Map<String, Object> obj) {
                        if (obj != null) {
                            // The stored reason is the option's value, which is sent as
                            // signinReason on submit.
                            signReson = StrUtils.o2s(obj.get("value"));
                            reasonTV.setText(StrUtils.o2s(obj.get("name")));
                        }
                    }
                }).builder().show();
            }
        });
        findViewById(R.id.summit_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //修改详情
                updateSignDetail();
            }
        });
        adapter.setOnItemClickLitener(new SignInPicAdapter.OnItemClickLitener() {

            /*** * 图片上传和删除功能*/
            @Override
            public void onItemClick(View view, final int position) {
                // A click on an empty list is ignored.
                if (list == null || list.size() <= 0) {
                    return;
                }
                if ("signin_add".equals(list.get(position))) {
                    // The size includes the placeholder, so a size of 4 means three photos are
                    // already present.
                    if (list.size() >= 4) {
                        ToastManager.getInstance(SignInDetailActivity.this).showToast("最多上传三张图片");
                        return;
                    }
                    final String[] arrPic = getResources().getStringArray(R.array.sign_pic);
                    AlertDialog.Builder builder = new AlertDialog.Builder(SignInDetailActivity.this);
                    builder.setTitle(getString(R.string.sign_upload));
                    builder.setItems(arrPic, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 of R.array.sign_pic opens the gallery; any other index opens
                            // the camera.
                            if (which == 0) {
                                //调用相册获取图片
                                getTakePhoto().onPickFromGallery();

                            } else {
                                //调用相机采集图片
                                String fileSrc = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EAMP/Camera/";
                                // Each capture gets a timestamp file name under the external
                                // storage directory; missing parent directories are created first.
                                File file = new File(fileSrc + System.currentTimeMillis() + ".jpg");
                                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                                Uri imageUri = null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    imageUri = FileProvider.getUriForFile(SignInDetailActivity.this, getApplicationContext()
                                            .getPackageName()
                                            + ".fileprovider", file);
                                } else {
                                    imageUri = Uri.fromFile(file);
                                }
                                getTakePhoto().onPickFromCapture(imageUri);
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SignInDetailActivity.this);
                    builder.setMessage("是否删除");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // position was captured when the item was clicked, so it is checked
                            // against the current size before removing, since the list can change
                            // while the dialog is open.
                            if (list != null && list.size() - 1 >= position) {
                                list.remove(position);
                                adapter.setDataList(list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }

    /**
     * Queries the sign-ins endpoint with signinId as a parameter. The matching record is then
     * picked out of the returned contents in handler.
     */
    private void getSignInData(String signInId) {
        showProgress();
        Map<String, Object> param = new HashMap<>();
        param.put("signinId", signInId);
        ServerEngine.serverCallRest("GET", "/app/v1/signins", param, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String remoteMethodName, Map<String, Object> responseData, boolean isok, int msgCode, String backMessage, Map<String, Object> request) {
                // The progress dialog is closed before either outcome is posted.
                closeProgress();
                Message msg = Message.obtain();
                if (isok) {
                    msg.obj = responseData;
                    msg.what = QUERY_SIGNIN_OK;
                    handler.sendMessage(msg);
                } else {
                    msg.what = QUERY_SIGNIN_ERR;
                    msg.obj = backMessage;
                    handler.sendMessage(msg);
                }
                return true;
            }
        });
    }

    private void updateSignDetail() {
        showProgress();
        // The record id is placed in the path; the body carries only signinReason and pic.
        String url = String.format("/app/v1/signins/%s", signInId);
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("signinReason", signReson);
        // pic is sent as a comma-joined string without the placeholder, so removals and additions
        // replace the stored list.
        paramMap.put("pic", getPicUrl(list));
        ServerEngine.serverCallRest("POST", url, null, paramMap, new ServerCallback() {
            @Override
            public boolean serverCallback(String remoteMethodName, Map<String, Object> responseData, boolean isok, int msgCode, String backMessage, Map<String, Object> request) {
                if (isok) {
                    // The result updates the UI directly here, so the work is moved to the UI
                    // thread with runOnUiThread instead of going through handler.
                    SignInDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            ToastManager.getInstance(SignInDetailActivity.this).showToast("修改成功");
                            // RESULT_OK tells the calling activity that the record changed.
                            setResult(RESULT_OK);
                            SignInDetailActivity.this.finish();
                        }
                    });
                } else {
                    SignInDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            ToastManager.getInstance(SignInDetailActivity.this).showToast("修改失败");
                        }
                    });
                }
                return false;
            }
        }, false);
    }

    private void queryDict() {

        // The code is sent as a list under "code", and the response is keyed by code.
        List<String> codes = new ArrayList<>();
        codes.add("czzy_sign");
        Map<String, Object> param = new HashMap<>();
        param.put("code", codes);
        Map<String, Object> result = ServerEngine.serverCallRest("GET", "/udp/v1/dictionaries", param, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String remoteMethodName, Map<String, Object> responseData, boolean isok, int msgCode, String backMessage, Map<String, Object> request) {
                Message msg = handler.obtainMessage();
                if (isok && responseData != null) {
                    try {
                        msg.obj = responseData;
                        msg.what = QUERY_DICT_OK;
                    } catch (Exception e) {
                        msg.obj = "获取签到事由失败";
                        msg.what = QUERY_DICT_ERR;
                    }
                } else {
                    msg.obj = "获取签到事由失败";
                    msg.what = QUERY_DICT_ERR;
                }
                handler.sendMessage(msg);
                return true;
            }
        }, true);
        // When the call also returns a map, it is posted as QUERY_DICT_OK too. keyMap is keyed by
        // option value, so handling it again overwrites entries rather than adding duplicates.
        if (result != null) {
            Message msg = Message.obtain();
            msg.obj = result;
            msg.what = QUERY_DICT_OK;
            handler.sendMessage(msg);
        }

    }


    /**
     * Uploads one file and posts the returned fileUrl as WHAT_UP_PICTRUE. On failure nothing is
     * posted, so the photo list stays as it was.
     */
    protected void uploadFile(String filePath) {
        Map<String, Object> param = new HashMap<>();
        param.put("file", filePath);
        RestFileEngine.upLoadFile(param, null, new ServerCallback() {

            @Override
            public boolean serverCallback(String remoteMethodName, Map<String, Object> responseData, boolean isok, int msgCode, String backMessage, Map<String, Object> request) {
                Message msg = Message.obtain();
                if (isok && responseData != null) {
                    msg.obj = responseData.get("fileUrl");
                    msg.what = WHAT_UP_PICTRUE;
                    handler.sendMessage(msg);
                }
                return false;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery and camera results are handed to TakePhoto first, so that it can finish the pick
        // and call takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Joins every entry except the placeholder with commas, then drops the trailing comma. For
     * example, [a, b, signin_add] gives "a,b". A list with one entry or fewer gives "".
     */
    private String getPicUrl(List<String> picList) {
        String picUrl = "";
        if (picList != null && picList.size() > 1) {
            StringBuffer sb = new StringBuffer();
            for (String str : picList) {
                if (!"signin_add".equals(str)) {
                    sb.append(str);
                    sb.append(",");
                }
            }
            sb.deleteCharAt(sb.length() - 1);
            picUrl = sb.toString();
        }
        return picUrl;
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // Created once, then wrapped by TakePhotoInvocationHandler, so calls pass through
            // invoke() for a permission check.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        // 图片压缩配置
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(50 * 1024)
                .setMaxPixel(800)
                .create();
        // Compression is re-applied on every call, using 50*1024 for the size limit and 800 for
        // the pixel limit.
        takePhoto.onEnableCompress(config, true);


        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
        //上传到服务器
        uploadFile(result.getImage().getCompressPath());
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Failures are only logged; the photo list is unchanged.
        Log.i("", "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        Log.i("", "cancel");
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Returns the permission state for the TakePhoto method being called. On WAIT, the call is
        // remembered so it can run after the user answers.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Resumes or drops the stored invokeParam call, depending on the permission result.
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

}
