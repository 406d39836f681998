/*
 * Shows the profile screen for the contact whose id arrives as the "userId" intent extra. It fills
 * a header (name, banner, avatar, sex flag), a list of organisation paths and a sectioned list of
 * extra profile fields. Phone rows can start a call or an SMS, one button opens a chat and another
 * adds or removes the contact from the common-contacts list. initData starts several REST
 * requests. Each callback packs its outcome into a Message for mHandler, which applies it to the
 * views. The profile, schema and common-state requests can also return a map at once, and that map
 * is applied straight away. Shared state is held in cUser, num and isCommonUser.
 */
package com.cc.chenzhou.zy.ui.activity.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cc.chenzhou.zy.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import core.eamp.cc.bases.application.BaseApplication;
import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.adapter.BaseRecyclerAdapter;
import core.eamp.cc.bases.ui.adapter.BaseViewHolder;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.im.ui.controller.MessageDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySessionUserActivity extends BaseActivity {

    /**
     * Message codes for mHandler. Each request's callback picks one code from a success/failure
     * pair and sends it with its payload in msg.obj.
     */
    private static final int GET_OTHERINFO_OK = 1008;

    private static final int GET_OTHERINFO_ERR = 1009;

    /**
     * These are instance fields rather than static ones, but because they are final with constant
     * initializers they still count as constants and can be used as case labels in mHandler's
     * switch.
     */
    private final int CHECK_IS_COMMON_SUCCESS = 1023;
    private final int CHECK_IS_COMMON_FAIL = 1024;

    private final int ADD_COMMON_SUCCESS = 1025;
    private final int ADD_COMMON_FAIL = 1026;

    private final int DELETE_COMMON_SUCCESS = 1027;
    private final int DELETE_COMMON_FAIL = 1028;

    private final int GET_SAAS_OTHER_OK = 1029;
    private final int GET_SAAS_OTHER_ERR = 1030;

    private TextView perUsername;
    private TextView sendMessage;
    private TextView addToCommon;
    private ImageView headImg;
    private ImageView sexImage;
    private ImageView content_rl_image;
    /**
     * Banner URL that was applied last. setUserInfo writes it first, and setOtherInfo can later
     * overwrite it with the server value.
     */
    private String backgroundimage = "";
    private String headUserImg = "";
    /**
     * Phone number taken from the server profile's "phone" key in setOtherInfo. It stays null
     * until that response arrives.
     */
    private String num;
    private EditText dept;
    /**
     * Decides whether the common-contact button deletes or adds. It is set from the check response
     * and flipped by the add/delete success messages, so it only changes after the server
     * confirms.
     */
    private boolean isCommonUser = false;

    protected String userId;
    /**
     * Filled either by the queryUserInfo callback or by the local ContactDaoHelper lookup in
     * initData.
     */
    protected Contact cUser;
    /**
     * orgAdapter holds plain org path strings. userInfoAdapter holds the flattened row maps built
     * by initUserInfo.
     */
    private BaseRecyclerAdapter orgAdapter, userInfoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData's steps write into the views and
        // adapters that initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysession_user);
        // The translucent status flag lets content draw under the status bar. That is why initView
        // pushes the toolbar down by the status bar height.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initView();
        initData();
    }

    private void initView() {
        // Setting the top margin to the status bar height keeps the toolbar below the translucent
        // status bar. requestLayout then makes the changed margin take effect.
        Toolbar toolbar = (Toolbar) findViewById(R.id.user_detail_toolbar);
        ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).setMargins(0, getStatusBarHeight(), 0, 0);
        toolbar.requestLayout();
        toolbar.setNavigationIcon(R.drawable.top_return_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        perUsername = (TextView) findViewById(R.id.per_username);
        sendMessage = (TextView) findViewById(R.id.send_message_btn);
        addToCommon = (TextView) findViewById(R.id.add_to_momon);
        headImg = (ImageView) findViewById(R.id.user_head_img);
        sexImage = (ImageView) findViewById(R.id.imageview_sex);
        content_rl_image = (ImageView) findViewById(R.id.content_image);
        dept = (EditText) findViewById(R.id.my_department);
        // The department field is an EditText, shown with no cursor and on one line. The org list
        // rows below get the same settings.
        dept.setCursorVisible(false);
        dept.setSingleLine(true);

        RecyclerView orgList = (RecyclerView) findViewById(R.id.org_recyclerview);
        orgList.setLayoutManager(new LinearLayoutManager(this));
        // Each org path string is written into the row's my_department field.
        orgAdapter = new BaseRecyclerAdapter<String>(this, new ArrayList<>(), R.layout.item_org_rectclerview) {
            @Override
            public void convert(BaseViewHolder holder, String o) {
                holder.setText(R.id.my_department, o);
            }

            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // onCreateViewHolder is overridden so that every newly created row gets the same
                // single-line, no-cursor setup as the header's dept field. Doing it here means the
                // setup happens once per created holder, not on each bind.
                BaseViewHolder viewHolder = BaseViewHolder.createViewHolder(mContext, parent, mItemLayoutId);
                ((EditText) viewHolder.getView(R.id.my_department)).setSingleLine(true);
                ((EditText) viewHolder.getView(R.id.my_department)).setCursorVisible(false);
                return viewHolder;
            }
        };
        orgList.setAdapter(orgAdapter);

        RecyclerView sessionList = (RecyclerView) findViewById(R.id.session_recyclerview);
        sessionList.setLayoutManager(new LinearLayoutManager(this));
        userInfoAdapter = new BaseRecyclerAdapter<Map<String, Object>>(this, new ArrayList<Map<String, Object>>(), R.layout.item_mysession_user) {
            @Override
            public void convert(BaseViewHolder holder, Map<String, Object> o) {
            }

            @Override
            public void onBindViewHolder(BaseViewHolder holder, int position) {
                // Row maps use "name" and "value" for display, "type" == "title" for section
                // headers added by initUserInfo, "propertyType" == "img" for image rows and
                // "property" == "phone" for phone rows.
                Map<String, Object> object = getItem(position);
                holder.setText(R.id.tv_name_title, StrUtils.o2s(object.get("name")));
                holder.setText(R.id.tv_value, StrUtils.o2s(object.get("value")));
                // A divider shows only above section headers that are not first. For example,
                // title rows at positions 0 and 3 give GONE at 0 and VISIBLE at 3.
                holder.getView(R.id.top_line).setVisibility("title".equals(object.get("type")) && position != 0 ? View.VISIBLE : View.GONE);
                // Header rows hide the lin_contact_phone block, so only their name text remains.
                holder.getView(R.id.lin_contact_phone).setVisibility("title".equals(object.get("type")) ? View.GONE : View.VISIBLE);
                holder.getView(R.id.head_img).setVisibility("img".equals(object.get("propertyType")) ? View.VISIBLE : View.GONE);
                ((TextView) holder.getView(R.id.tv_value)).setTextColor(Color.parseColor("#929292"));
                // For image rows the value is treated as an image URL and drawn as a circle, with
                // the default male avatar as the placeholder. The text value is hidden.
                if ("img".equals(object.get("propertyType"))) {
                    GlideUtil.getInstance().loadCircleImage(MySessionUserActivity.this, R.drawable.default_contact_man, StrUtils.o2s(object.get("value")), (ImageView) holder.getView(R.id.head_img));
                    holder.getView(R.id.tv_value).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.tv_value).setVisibility(View.VISIBLE);
                }

                // Phone rows get black text. The call and SMS icon listeners are attached only
                // when the value is not blank.
                if ("phone".equals(object.get("property"))) {
                    ((TextView) holder.getView(R.id.tv_value)).setTextColor(Color.parseColor("#000000"));
                    if (!StrUtils.isBlank(object.get("value"))) {
                        // Captured as a local so the nested listener and permission callbacks can
                        // use the number after binding has returned.
                        String tel = StrUtils.o2s(object.get("value"));
                        holder.getView(R.id.iv_contact_sendmessage).setOnClickListener(new OnClickAvoidForceListener() {
                            @Override
                            public void onClickAvoidForce(View v) {
                                // SEND_SMS is requested first. Once granted, a smsto: URI with
                                // ACTION_SENDTO opens an SMS composer addressed to the number; if
                                // denied, a toast asks the user to grant it in settings.
                                AndPermission.with(MySessionUserActivity.this).permission("android.permission.SEND_SMS").callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                                        Uri smsToUri = Uri.parse("smsto:" + tel);
                                        Intent intent = new Intent(
                                                Intent.ACTION_SENDTO, smsToUri);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                                        ToastManager.getInstance(MySessionUserActivity.this).showToast("未获取到发送短信的权限,请去设置里面授予");
                                    }
                                }).start();

                            }
                        });
                        holder.getView(R.id.iv_value_phone).setOnClickListener(new OnClickAvoidForceListener() {
                            @Override
                            public void onClickAvoidForce(View v) {
                                // ACTION_CALL places the call directly instead of opening the
                                // dialer, which is why CALL_PHONE must be granted first.
                                AndPermission.with(MySessionUserActivity.this).permission("android.permission.CALL_PHONE").callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_CALL);
                                        intent.setData(Uri.parse("tel:" + tel));
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                                        ToastManager.getInstance(MySessionUserActivity.this).showToast("未获取到拨打电话权限,请去设置里面授予");
                                    }
                                }).start();
                            }
                        });
                    }
                }

            }
        };
        sessionList.setAdapter(userInfoAdapter);
        // Tapping a phone row opens a two-item dialog. Index 0 calls the number and index 1 opens
        // the SMS composer; other row types ignore the tap.
        userInfoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Map<String, Object> object = (Map<String, Object>) userInfoAdapter.getItem(position);
                if ("phone".equals(object.get("property"))) {
                    String tel = StrUtils.o2s(object.get("value"));
                    final AlertDialog.Builder builder = new AlertDialog.Builder(MySessionUserActivity.this);
                    builder.setItems(new String[]{"拨打电话", "发送短信"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both permissions are requested together whatever was chosen.
                            // onSucceed then branches on the captured dialog index.
                            AndPermission.with(MySessionUserActivity.this).permission("android.permission.SEND_SMS", "android.permission.CALL_PHONE").callback(new PermissionListener() {
                                @Override
                                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                                    if (which == 0) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_CALL);
                                        intent.setData(Uri.parse("tel:" + tel));
                                        startActivity(intent);
                                    } else {
                                        Uri smsToUri = Uri.parse("smsto:" + tel);
                                        Intent intent = new Intent(
                                                Intent.ACTION_SENDTO, smsToUri);
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void onFailed(int requestCode, List<String> deniedPermissions) {
                                    ToastManager.getInstance(MySessionUserActivity.this).showToast("未获取到发送短信的权限,请去设置里面授予");
                                }
                            }).start();
                        }
                    });
                    builder.create().show();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });

        // Both buttons share one listener, which dispatches on the clicked view's id.
        sendMessage.setOnClickListener(onClickAvoidForceListener);
        addToCommon.setOnClickListener(onClickAvoidForceListener);
    }

    private void initData() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        // An empty or missing id ends the screen right after a toast. The return stops the
        // requests below from being built with a null id.
        if (TextUtils.isEmpty(userId)) {
            ToastManager.getInstance(this).showToast("无法获取联系人详情！");
            finish();
            return;
        }
        // Runs asynchronously. cUser is set only when its callback runs, so if that has not
        // happened yet the local database lookup below supplies the contact.
        queryUserInfo();
        // On the current user's own profile, the chat and common-contact buttons are hidden.
        if (userId.equals(DE.getUserId())) {
            sendMessage.setVisibility(View.GONE);
            addToCommon.setVisibility(View.GONE);
        }
        if (cUser == null) {
            cUser = ContactDaoHelper.queryContactById(userId);
        }
        // With no contact from either source, the chat button is hidden. setOtherInfo can show it
        // again later if the server profile arrives for another user.
        if (cUser != null) {
            setUserInfo();
        } else {
            sendMessage.setVisibility(View.GONE);
        }
        // Starts three independent requests: the extra-field schema, the full profile and the
        // common-contact check.
        querySaasOtherSchema(userId);
        getOtherInfo();
        checkUserIsCommon();

    }

    /**
     * Fills the header from cUser. A sex value of "2" selects the female flag and default avatar;
     * any other value, including null, selects the male ones.
     */
    private void setUserInfo() {
        perUsername.setText(cUser.getName());
        headUserImg = cUser.getEmp_head_img();
        backgroundimage = StrUtils.o2s(cUser.getValue("contact_i_banner"));
        // Loads the banner as a bitmap through the application context. DiskCacheStrategy.SOURCE
        // caches the downloaded source data, and the bundled banner drawable shows until the load
        // completes.
        Glide.with(BaseApplication.getInstance().getApplicationContext())
                .load(backgroundimage)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.contact_i_banner).into(content_rl_image);
        if ("2".equals(cUser.getEmp_sex())) {
            sexImage.setImageResource(R.drawable.contact_girl_flag);
            GlideUtil.getInstance().loadCircleImage(MySessionUserActivity.this, R.drawable.default_contact_woman, headUserImg, headImg);
        } else {
            sexImage.setImageResource(R.drawable.contact_boy_flag);
            GlideUtil.getInstance().loadCircleImage(MySessionUserActivity.this, R.drawable.default_contact_man, headUserImg, headImg);
        }
    }

    /**
     * Sends GET /app/v1/saasusers with the userId query parameter. The loop replaces cUser for
     * every returned entry, so the last one wins: with two entries, cUser is built from the
     * second.
     */
    private void queryUserInfo() {
        String urlStr = "/app/v1/saasusers";
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("userId", userId);
        ServerEngine.serverCallRest("GET", urlStr, urlParams, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String uri, Map<String, Object> result, boolean isSuccess, int total, String errMsg, Map<String, Object> outStr) {
                if (isSuccess && result != null) {
                    List<Map> users = (List<Map>) result.get("data");
                    if (users != null && users.size() > 0) {
                        for (Map user : users) {
                            cUser = new Contact(user);
                        }

                    }
                }
                return false;
            }
        });
    }

    /**
     * Flattens the schema sections into rows. The list is replaced only when the result is
     * non-empty, so an empty response leaves any rows already shown.
     */
    private void setSaasSchame(List<Map> datas) {
        List<Map> accionInfos = initUserInfo(datas);
        if (accionInfos != null && accionInfos.size() > 0) {
            userInfoAdapter.setList(accionInfos);
            userInfoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies the server profile to the header and org list. A null map changes nothing.
     */
    private void setOtherInfo(Map<String, Object> o) {
        if (o == null) {
            return;
        }
        // Shows the chat button for anyone but the current user. This overrides the earlier hiding
        // done when no local contact was found.
        sendMessage.setVisibility(MySessionUserActivity.this.userId != null && MySessionUserActivity.this.userId.equals(DE.getUserId()) ? View.GONE : View.VISIBLE);
        num = StrUtils.o2s(o.get("phone"));
        perUsername.setText(StrUtils.o2s(o.get("name")));
        backgroundimage = StrUtils.o2s(o.get("contact_i_banner"));
        headUserImg = StrUtils.o2s(o.get("avatar"));
        Glide.with(BaseApplication.getInstance().getApplicationContext())
                .load(backgroundimage)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.contact_i_banner)
                .error(R.drawable.contact_i_banner)
                .into(content_rl_image);
        // Sex is compared as a string after StrUtils.o2s. "2" picks the female icons; anything
        // else picks the male ones.
        if ("2".equals(StrUtils.o2s(o.get("sex")))) {
            sexImage.setImageResource(R.drawable.contact_girl_flag);
            GlideUtil.getInstance().loadCircleImage(MySessionUserActivity.this, R.drawable.default_contact_woman, headUserImg, headImg);
        } else {
            sexImage.setImageResource(R.drawable.contact_boy_flag);
            GlideUtil.getInstance().loadCircleImage(MySessionUserActivity.this, R.drawable.default_contact_man, headUserImg, headImg);
        }
        // Each crumb's "fullpath" becomes one org row. A missing or empty list leaves the org list
        // as it was.
        List<Map> orgs = (List<Map>) o.get("crumbs");
        if (orgs != null && orgs.size() > 0) {
            List<String> orgPaths = new ArrayList<>();
            for (Map org : orgs) {
                orgPaths.add(StrUtils.o2s(org.get("fullpath")));
            }
            orgAdapter.setList(orgPaths);
            orgAdapter.notifyDataSetChanged();
        }
    }

    private void setCommonState(Map<String, Object> o) {
        // The response's "result" value is cast to Boolean and drives the button label. When
        // "result" is absent, both the flag and the label stay as they were.
        if (o != null && o.get("result") != null) {
            isCommonUser = (Boolean) o.get("result");
            if (isCommonUser) {
                addToCommon.setText("从常用联系人删除");
            } else {
                addToCommon.setText("加入常用联系人");
            }
        }
    }


    /**
     * Builds rows for userInfoAdapter by adding a header row per section, followed by that
     * section's "data" list if it is a List. For example, [{title:A, data:[r1,r2]}, {title:B,
     * data:"x"}] becomes [A-header, r1, r2, B-header]. Null or empty input gives an empty list.
     */
    private List<Map> initUserInfo(List<Map> res) {
        List<Map> userInfoList = new ArrayList<>();
        if (res != null && res.size() > 0) {
            for (Map user : res) {
                Map title = new HashMap<>();
                title.put("name", StrUtils.o2s(user.get("title")));
                title.put("type", "title");
                userInfoList.add(title);
                if (user.get("data") instanceof List) {
                    userInfoList.addAll((List<Map>) user.get("data"));
                }
            }

        }
        return userInfoList;
    }

    /**
     * 查询用户的扩展资料项
     */
    private void querySaasOtherSchema(String uid) {
        // The progress indicator opened here is closed by mHandler on either schema message.
        showProgress();
        String uri = String.format("/app/v1/saasusers/%s/otherschema", uid);
        Map<String, Object> urlParams = new HashMap<>();
        // Every request in this screen passes the global categoryId as a query parameter.
        urlParams.put("categoryId", DE.getGlobalVar("categoryId"));
        // The returned map is used below, and the callback also posts a message. The rows can
        // therefore be set twice, first from the returned map and again from the callback's data.
        final Map<String, Object> result = ServerEngine.serverCallRest("GET", uri, urlParams, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String uri, Map<String, Object> map, boolean status, int action, String errMsg, Map<String, Object> outStr) {
                Message msg = Message.obtain();
                // Success needs a true status, a non-null map and a List under "data". Anything
                // else sends the error code with errMsg.
                if (status && map != null && (map.get("data") instanceof List)) {
                    msg.what = GET_SAAS_OTHER_OK;
                    msg.obj = map.get("data");
                } else {
                    msg.what = GET_SAAS_OTHER_ERR;
                    msg.obj = errMsg;
                }
                mHandler.sendMessage(msg);
                return false;
            }
        }, true);
        if (result != null && result.get("data") != null) {
            //有直接返回的数据时先显示
            setSaasSchame((List<Map>) result.get("data"));
        }
    }

    private void getOtherInfo() {
        // This callback closes the progress itself before posting, unlike the schema request,
        // which leaves that to mHandler.
        showProgress("正在加载...");
        String uri = "/app/v1/saasusers/" + userId;
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("categoryId", DE.getGlobalVar("categoryId"));
        final Map<String, Object> data = ServerEngine.serverCallRest("GET", uri, urlParams, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String uri, Map<String, Object> result, boolean isSuccess, int total, String errMsg, Map<String, Object> outStr) {
                closeProgress();
                Message msg = Message.obtain();
                if (isSuccess && result != null) {
                    msg.what = GET_OTHERINFO_OK;
                    msg.obj = result.get("data");
                } else {
                    msg.what = GET_OTHERINFO_ERR;
                    if (result != null) {
                        // On failure with a body, the message comes from errorData.errorMessage,
                        // falling back to a generic text when blank. mHandler takes no action on
                        // this code.
                        String errMessage = StrUtils.o2s(((Map) result.get("errorData")).get("errorMessage"));
                        if (!StrUtils.isBlank(errMessage)) {
                            msg.obj = errMessage;
                        } else {
                            msg.obj = "操作失败，请稍后再试";
                        }
                    } else {
                        msg.obj = "操作失败，请稍后再试";
                    }
                }
                mHandler.sendMessage(msg);
                return false;
            }
        }, true);
        // Profile data returned directly by the call is applied at once, but only if it is a Map.
        // The callback's message applies it again later.
        if (data != null && data.get("data") instanceof Map) {
            setOtherInfo((Map<String, Object>) data.get("data"));
        }
    }

    /**
     * Sends GET /users/contacts/{userId}/check. The response's "data" map carries a boolean
     * "result" that setCommonState reads.
     */
    private void checkUserIsCommon() {
        String uri = "/app/v1/users/contacts/" + userId + "/check";
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("categoryId", DE.getGlobalVar("categoryId"));
        final Map<String, Object> data = ServerEngine.serverCallRest("GET", uri, urlParams, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String uri, Map<String, Object> result, boolean isSuccess, int total, String errMsg, Map<String, Object> outStr) {
                closeProgress();
                Message msg = Message.obtain();
                if (isSuccess && result != null) {
                    msg.what = CHECK_IS_COMMON_SUCCESS;
                    msg.obj = result.get("data");
                } else {
                    msg.what = CHECK_IS_COMMON_FAIL;
                    if (result != null) {
                        String errMessage = StrUtils.o2s(((Map) result.get("errorData")).get("errorMessage"));
                        if (!StrUtils.isBlank(errMessage)) {
                            msg.obj = errMessage;
                        } else {
                            msg.obj = "操作失败，请稍后再试";
                        }
                    } else {
                        msg.obj = "操作失败，请稍后再试";
                    }
                }
                mHandler.sendMessage(msg);
                return false;
            }
        }, true);
        if (data != null && data.get("data") instanceof Map) {
            setCommonState((Map<String, Object>) data.get("data"));
        }
    }

    /**
     * POSTs a body of {userId} to add the contact. Only the success flag decides the outcome; the
     * response body is read only to build an error text.
     */
    private void addCommonUser() {
        String uri = "/app/v1/users/contacts";
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("categoryId", DE.getGlobalVar("categoryId"));
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("userId", userId);
        ServerEngine.serverCallRest("POST", uri, urlParams, dataMap, new ServerCallback() {
            @Override
            public boolean serverCallback(String uri, Map<String, Object> result, boolean isSuccess, int total, String errMsg, Map<String, Object> outStr) {
                closeProgress();
                Message msg = Message.obtain();
                if (isSuccess) {
                    msg.what = ADD_COMMON_SUCCESS;
                    msg.obj = "";
                } else {
                    msg.what = ADD_COMMON_FAIL;
                    if (result != null) {
                        String errMessage = StrUtils.o2s(((Map) result.get("errorData")).get("errorMessage"));
                        if (!StrUtils.isBlank(errMessage)) {
                            msg.obj = errMessage;
                        } else {
                            msg.obj = "操作失败，请稍后再试";
                        }
                    } else {
                        msg.obj = "操作失败，请稍后再试";
                    }
                }
                mHandler.sendMessage(msg);
                return false;
            }
        });
    }

    /**
     * DELETEs /users/contacts/{userId}. Its success message flips isCommonUser back to false and
     * resets the label.
     */
    private void deleteCommonUser() {
        String uri = "/app/v1/users/contacts/" + userId;
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("categoryId", DE.getGlobalVar("categoryId"));
        ServerEngine.serverCallRest("DELETE", uri, urlParams, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String uri, Map<String, Object> result, boolean isSuccess, int total, String errMsg, Map<String, Object> outStr) {
                closeProgress();
                Message msg = Message.obtain();
                if (isSuccess) {
                    msg.what = DELETE_COMMON_SUCCESS;
                    msg.obj = "";
                } else {
                    msg.what = DELETE_COMMON_FAIL;
                    if (result != null) {
                        String errMessage = StrUtils.o2s(((Map) result.get("errorData")).get("errorMessage"));
                        if (!StrUtils.isBlank(errMessage)) {
                            msg.obj = errMessage;
                        } else {
                            msg.obj = "操作失败，请稍后再试";
                        }
                    } else {
                        msg.obj = "操作失败，请稍后再试";
                    }
                }
                mHandler.sendMessage(msg);
                return false;
            }
        });
    }


    private OnClickAvoidForceListener onClickAvoidForceListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View v) {
            int i = v.getId();
            if (i == R.id.iv_contact_sendmessage) {
                Uri smsToUri = Uri.parse("smsto:" + num);
                Intent intent = new Intent(
                        Intent.ACTION_SENDTO, smsToUri);
                startActivity(intent);

            } else if (i == R.id.send_message_btn) {
                // An open MessageDetailsActivity is finished before the chat screen starts. This
                // profile screen also finishes, so neither stays on the back stack.
                if (MessageDetailsActivity.instance != null) {
                    MessageDetailsActivity.instance.finish();
                }
                Intent goToServiceMessageListIntent = new Intent();
                // The chat activity is named by a class-name string, so renaming or moving it
                // needs this string updated too.
                goToServiceMessageListIntent.setClassName(MySessionUserActivity.this, "com.cc.chenzhou.zy.ui.activity.im.MyMessageDetailsActivity");
                goToServiceMessageListIntent.putExtra("userId", userId);
                startActivity(goToServiceMessageListIntent);
                finish();
            } else if (i == R.id.add_to_momon) {
                // Chooses delete or add from the current isCommonUser. The flag changes only when
                // the matching success message reaches mHandler.
                if (isCommonUser) {
                    deleteCommonUser();
                } else {
                    addCommonUser();
                }

            }
        }
    };

    /**
     * Built without a Looper argument, so it binds to the thread that creates the activity, which
     * is the main thread. Callbacks on any thread reach the views through it. Returning false
     * reports the message as not handled by the callback.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Both schema outcomes close the progress opened by querySaasOtherSchema; only
                // success updates the rows.
                case GET_SAAS_OTHER_ERR:
                    closeProgress();
                    break;
                case GET_SAAS_OTHER_OK:
                    closeProgress();
                    setSaasSchame((List<Map>) msg.obj);
                    break;
                // Profile load failures are dropped here with no toast.
                case GET_OTHERINFO_ERR:
                    break;
                case GET_OTHERINFO_OK:
                    setOtherInfo((Map<String, Object>) msg.obj);
                    break;
                case CHECK_IS_COMMON_SUCCESS:
                    setCommonState((Map<String, Object>) msg.obj);
                    break;
                case CHECK_IS_COMMON_FAIL: {
                    // The payload is the error text chosen in the callback, either the server's
                    // message or the generic fallback.
                    ToastManager.getInstance(MySessionUserActivity.this).showToast(msg.obj);
                    break;
                }
                case ADD_COMMON_SUCCESS: {
                    // The flag and label are updated locally on success without re-running the
                    // check request.
                    isCommonUser = true;
                    addToCommon.setText("从常用联系人删除");
                    ToastManager.getInstance(MySessionUserActivity.this).showToast("加入常用联系人成功");
                    break;
                }
                case ADD_COMMON_FAIL: {
                    ToastManager.getInstance(MySessionUserActivity.this).showToast(msg.obj);
                    break;
                }
                case DELETE_COMMON_SUCCESS: {
                    isCommonUser = false;
                    addToCommon.setText("加入常用联系人");
                    ToastManager.getInstance(MySessionUserActivity.this).showToast("删除常用联系人成功");
                    break;
                }
                case DELETE_COMMON_FAIL: {
                    ToastManager.getInstance(MySessionUserActivity.this).showToast(msg.obj);
                    break;
                }
                default:
                    break;

            }
            return false;
        }
    });
}
