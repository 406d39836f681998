/*
 * Shows the signed-in user's profile and lets the user edit and save it. The name and email
 * dialogs and the sex toggle change only on-screen text until the toolbar menu item calls
 * modifyInfo, which sends the fields to updateUserInfo and, on success, stores the changed
 * LoginUser and finishes with RESULT_OK. A new head image goes through a gallery pick, a 120 by
 * 120 crop into a local file, a CloudEngine upload and an updateHeadImg call. Callbacks report
 * back through mHandler messages, and updateHeadImg, filePath and tempUri carry state between
 * these steps.
 */
package com.cc.chenzhou.zy.ui.activity.personal;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.cc.chenzhou.zy.R;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;
import core.eamp.cc.nets.upload.CloudCallback;
import core.eamp.cc.nets.upload.CloudEngine;

import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.LoginUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MineInfoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout myuserName;
    private LinearLayout myemail;

    /**
     * Request code for startActivityForResult; IMG_GET marks the gallery pick and IMG_CROP the
     * crop, and onActivityResult tells them apart.
     */
    private final static int IMG_GET = 111;
    private final int IMG_CROP = 222;
    private View personalheadimg;
    private LinearLayout position;
    private LinearLayout workNum;

    private TextView myName;
    private TextView email;
    private TextView mydepartment;
    private TextView mypost;
    private Button sex;
    private TextView workNumTe;
    private EditText usermob;
    private ImageView linkmanImg;

    private LoginUser loginUser;
    /**
     * Message codes for mHandler: WHAT_UPLOADFILE follows a finished upload, WHAT_REFLAS and
     * WHAT_FAIL report the updateHeadImg result, and the UPDATE_INFO pair reports the profile
     * save.
     */
    private static final int WHAT_UPLOADFILE = 1000;
    private static final int WHAT_REFLAS = 1001;
    private static final int WHAT_FAIL = 1002;
    /**
     * Local path of the cropped image; onActivityResult sets it and WHAT_REFLAS reads it again to
     * show the new head image.
     */
    private String filePath;
    /**
     * Head image URL saved with the profile: it starts as the stored URL, becomes the uploaded URL
     * in the upload callback, and goes back to the stored URL on WHAT_FAIL.
     */
    private String updateHeadImg;
    private boolean isUpDateImg = false;
    private static final int UPDATE_INFO_OK = 1200;
    private static final int UPDATE_INFO_ERROR = 1201;
    private Uri tempUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info);
        setImageToolbar(R.id.app_toolbar, R.drawable.appbar_head_bac, false);
        initview();
    }

    private void initview() {
        Toolbar mToolbar = findViewById(R.id.mine_info_toolbar);
        mToolbar.setNavigationIcon(R.drawable.top_return_arrow);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setTitle("个人信息");
        mToolbar.inflateMenu(R.menu.person_toolbar_menu);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                modifyInfo();
                return false;
            }
        });
        linkmanImg = findViewById(R.id.img_change_headimg);
        personalheadimg = findViewById(R.id.personal_headimg);
        usermob = findViewById(R.id.et_phonenum);
        usermob.setEnabled(false);
        email = findViewById(R.id.et_mail);
        myemail = findViewById(R.id.personal_mail);
        mydepartment = findViewById(R.id.et_department);
        mypost = findViewById(R.id.et_position);
        position = findViewById(R.id.personal_position);
        sex = findViewById(R.id.btn_sex);

        myName = findViewById(R.id.et_name);
        myuserName = findViewById(R.id.personal_name);

        workNumTe = findViewById(R.id.et_worknum);
        workNum = findViewById(R.id.personal_worknum);
        myemail.setOnClickListener(onClickAvoidForceListener);
        personalheadimg.setOnClickListener(onClickAvoidForceListener);
        myuserName.setOnClickListener(onClickAvoidForceListener);
        position.setOnClickListener(onClickAvoidForceListener);
        mydepartment.setOnClickListener(onClickAvoidForceListener);
        // loginUser is read once here; modifyInfo later changes this same object and saves it.
        loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
        updateHeadImg = StrUtils.o2s(loginUser.getHeadImg());
        GlideUtil.getInstance().loadCircleImage(this, R.drawable.default_contact_man, updateHeadImg,
                linkmanImg);
        // The fields start from the stored user, so a save sends back what was not edited.
        myName.setText(loginUser.getUserName());
        email.setText(StrUtils.o2s(loginUser.getValue("email")));
        // Only the stored code "2" shows 女; any other value, empty included, shows 男.
        sex.setText("2".equals(StrUtils.o2s(loginUser.getValue("sex"))) ? "女" : "男");
        mydepartment.setText(StrUtils.o2s(loginUser.getValue("dept")));
        mypost.setText(StrUtils.o2s(loginUser.getValue("position")));
        usermob.setText(StrUtils.o2s(loginUser.getValue("phone")));
        workNumTe.setText(StrUtils.o2s(loginUser.getValue("workNo")));
        // The sex row uses the activity's own onClick, while the other rows use
        // onClickAvoidForceListener.
        findViewById(R.id.personal_sex).setOnClickListener(this);
    }

    /**
     * param must hold "file" and "filename", because toString() on a missing key throws
     * NullPointerException; the upload goes to HEAD_IMG/ plus the file name and reports to
     * cloudClallBack.
     */
    protected void uploadFile(Map<String, Object> param) {
        CloudEngine.writeFile(param.get("file").toString(), "HEAD_IMG/" +
                param.get("filename").toString(), param, cloudClallBack);
    }

    /**
     * A failed upload, or one with no URL, returns without a message, so updateHeadImg keeps its
     * old value. On success the URL is stored, added to the data map when there is one, and
     * WHAT_UPLOADFILE is posted.
     */
    private CloudCallback cloudClallBack = new CloudCallback() {

        @Override
        public boolean cloudCallback(String taskId, Object data, String url,
                                     boolean isSucc, int progress, String msg) {
            if (!isSucc || url == null) {
                return true;
            }
            Message messg = Message.obtain();
            if (data instanceof Map) {
                Map<String, String> uploadParam = (Map<String, String>) data;
                updateHeadImg = url;
                uploadParam.put("url", url);
                messg.obj = uploadParam;
            } else {
                updateHeadImg = url;
                messg.obj = url;
            }
            messg.what = WHAT_UPLOADFILE;
            mHandler.sendMessage(messg);

            return true;
        }
    };


    /**
     * Toggles the shown sex; any text other than 男 becomes 男. Only modifyInfo sends the choice.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_sex:
                if (sex.getText().equals("男")) {
                    sex.setText("女");
                } else {
                    sex.setText("男");
                }
                break;
        }
    }

    /**
     * Both dialogs write only to the on-screen field; nothing reaches the server until modifyInfo
     * runs.
     */
    private View.OnClickListener onClickAvoidForceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.personal_headimg:
                    // The picked image comes back to onActivityResult under IMG_GET.
                    Intent camera = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    camera.setType("image/*");
                    startActivityForResult(camera, IMG_GET);
                    break;

                case R.id.personal_name:
                    LayoutInflater inflater1 = getLayoutInflater();
                    View layout1 = inflater1.inflate(R.layout.layout_edit_person, null);
                    final EditText name = (EditText) layout1.findViewById(R.id.person_editText);
                    name.setText(myName.getText());

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(MineInfoActivity.this);
                    builder1.setTitle("更改姓名");
                    builder1.setView(layout1);
                    builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            myName.setText(name.getText());
                            dialog.dismiss();
                        }
                    });
                    builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder1.show();
                    break;

                case R.id.personal_mail:
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.layout_edit_person, null);
                    final EditText mail = (EditText) layout.findViewById(R.id.person_editText);
                    mail.setText(email.getText());

                    AlertDialog.Builder builder = new AlertDialog.Builder(MineInfoActivity.this);
                    builder.setTitle("更改邮箱");
                    builder.setView(layout);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            email.setText(mail.getText());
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
                    break;

                default:
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UPLOADFILE:
                    // The upload is done; next the URL is registered with the server, and the
                    // answer comes back as WHAT_REFLAS or WHAT_FAIL.
                    isUpDateImg = true;
                    setImageView(updateHeadImg);
                    break;
                case WHAT_REFLAS:
                    // Shows the cropped local file instead of loading the uploaded URL.
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(filePath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    Bitmap bit = BitmapFactory.decodeStream(fis);
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    linkmanImg.setImageBitmap(bit);
                    break;
                case WHAT_FAIL:
                    // Going back to the stored URL keeps modifyInfo from saving a URL that the
                    // server did not accept.
                    updateHeadImg = StrUtils.o2s(loginUser.getHeadImg());
                    break;

                case UPDATE_INFO_OK:
                    closeProgress();
                    // Saves loginUser, which modifyInfo already changed, and then returns
                    // RESULT_OK to the caller.
                    LoginUserHelper.initLoginBean(loginUser);
                    ToastManager.getInstance(MineInfoActivity.this).showToast("个人信息修改成功");
                    setResult(RESULT_OK);
                    finish();
                    break;

                case UPDATE_INFO_ERROR:
                    closeProgress();
                    ToastManager.getInstance(MineInfoActivity.this).showToast("个人信息修改失败");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Every field but the sex is sent as its text, including the phone number, whose field is
     * disabled and cannot be edited here.
     */
    private void modifyInfo() {
        Map<String, Object> map = new HashMap<>();

        String name = StrUtils.o2s(myName.getText().toString());

        // Sent as the stored code that the other screens read, "2" for female and "1" for male.
        map.put("sex", "女".equals(sex.getText().toString()) ? "2" : "1");
        map.put("dept", StrUtils.o2s(mydepartment.getText()));
        map.put("userName", name);
        map.put("email", StrUtils.o2s(email.getText()));
        map.put("post", StrUtils.o2s(mypost.getText()));
        map.put("phone", StrUtils.o2s(usermob.getText()));
        // loginUser is changed before the request is answered; it is saved only on UPDATE_INFO_OK,
        // and on error the change stays in this object alone.
        loginUser.setUserName(name);
        loginUser.setHeadImg(updateHeadImg);
        showProgress("正在提交中...");
        // Success needs both isSucc and a "result" equal to Boolean.TRUE; a string "true" counts
        // as an error here, unlike the check in setImageView.
        ServerEngine.serverCall("updateUserInfo", map, new ServerCallback() {
            @Override
            public boolean serverCallback(String taskId, Map<String, Object> retParam, boolean isSucc,
                                          int errState, String msg, Map<String, Object> urlParams) {

                Message message = Message.obtain();
                if (isSucc) {
                    if (Boolean.TRUE.equals(retParam.get("result"))) {
                        message.what = UPDATE_INFO_OK;
                        mHandler.sendMessage(message);
                    } else {
                        message.what = UPDATE_INFO_ERROR;
                        mHandler.sendMessage(message);
                    }
                } else {
                    message.what = UPDATE_INFO_ERROR;
                    mHandler.sendMessage(message);
                }
                return true;
            }
        }, false);
    }

    /**
     * Returns true when every character passes Character.isDigit, so an empty string also gives
     * true and a null argument throws NullPointerException.
     */
    public static boolean isNumber(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    // 裁剪
    private void startActionCrop(Uri data) {
        // The random part is a double turned into text, so a value of 1234567890.5 appears as
        // 1.2345678905E9 and puts a dot inside the name before ".jpg".
        String imgName = "crop_temp_" + DE.getUserId()
                + Math.random() * Integer.MAX_VALUE + ".jpg";
        // mkdir creates only the last folder, EAMP, under the external storage root.
        File pictureDirectory = new File(Environment
                .getExternalStorageDirectory().getPath() + File.separator + "EAMP");
        if (!pictureDirectory.exists()) {
            pictureDirectory.mkdir();
        }
        // Kept in tempUri because the crop result is read from this file, not from the returned
        // Intent.
        tempUri = Uri.parse("file://" + pictureDirectory.getPath() + "/" + imgName);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("output", tempUri);
        intent.putExtra("crop", "true");
// aspectX,aspectY是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
//outputX outputY是裁剪图片宽高，这里也就是头像的大小
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, IMG_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful pick goes straight into the crop step.
        if (requestCode == IMG_GET && data != null && resultCode == RESULT_OK) {
            startActionCrop(data.getData());
        }
        // The returned Intent must be non-null, even though the image is read from tempUri.
        if (requestCode == IMG_CROP && data != null && resultCode == RESULT_OK) {

            try {

                if (null == tempUri) {
                    return;
                }
                String fileName = "";
                String fileSize = "";
                int len = tempUri.getScheme().compareTo("content");
                if (len == 0) {
                    ContentResolver cr = getApplicationContext()
                            .getContentResolver();
                    Cursor cursor = cr.query(tempUri, null, null, null, null);
                    cursor.moveToFirst();
                    String parent = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    filePath = parent;
                    // The extension is everything after the last dot, upper-cased into the upload
                    // name; if there is no dot, the whole path is used.
                    String extension = filePath.substring(filePath.lastIndexOf(".") + 1);
                    fileName = "pic_" + DE.getUserId()
                            + Math.random() * Integer.MAX_VALUE + "." + extension.toUpperCase();
                    fileSize = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                } else if (tempUri.getScheme().compareTo("file") == 0) {
                    String headImgPath = tempUri.toString();
                    headImgPath = headImgPath.replace("file://", "");
                    filePath = headImgPath;
                    fileName = "pic_" + DE.getUserId()
                            + Math.random() * Integer.MAX_VALUE + ".jpg";
                    // The file branch sends a fixed length of "100" instead of measuring the file.
                    fileSize = 100 + "";
                }
                // uploadFile reads "file" and "filename", and "length" goes along in the map
                // passed to CloudEngine.writeFile.
                Map<String, Object> paarm = new HashMap<String, Object>();
                paarm.put("file", filePath);
                paarm.put("filename", fileName);
                paarm.put("length", fileSize);
                uploadFile(paarm);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Results under these other request codes carry the edited value in the "change" extra,
        // which is copied into the matching field.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001)
                email.setText(data.getStringExtra("change"));
            if (requestCode == 1003)
                mypost.setText(data.getStringExtra("change"));
            if (requestCode == 1004)
                myName.setText(data.getStringExtra("change"));
            if (requestCode == 1005) {
                workNumTe.setText(data.getStringExtra("change"));
            }
        }

    }

    /**
     * Sends the uploaded URL to the updateHeadImg service, and the image view is set later by
     * WHAT_REFLAS; success here means isSucc and a "result" whose text equals "true".
     */
    private void setImageView(String url) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("user_id", DE.getUserId());
        p.put("headImg", url);
        ServerEngine.serverCall("updateHeadImg",
                p, new ServerCallback() {
                    @Override
                    public boolean serverCallback(String taskId,
                                                  Map<String, Object> retParam, boolean isSucc,
                                                  int errState, String msg, Map<String, Object> urlParams) {
                        if (isSucc && retParam.get("result") != null
                                && retParam.get("result").toString()
                                .equals("true"))
                            mHandler.sendEmptyMessage(WHAT_REFLAS);
                        else
                            mHandler.sendEmptyMessage(WHAT_FAIL);
                        return true;
                    }

                }, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
