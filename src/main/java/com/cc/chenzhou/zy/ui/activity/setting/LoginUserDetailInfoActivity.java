/*
 * Shows either the logged-in user's profile fields or, when the intent type is "company", the
 * categories (roles) the user can switch to, all as rows of one RecyclerView backed by dataList.
 * Server callbacks post Messages to mHandler, and only the handler changes dataList and refreshes
 * the adapter. Tapping an editable row works by row kind: the avatar goes through a gallery pick
 * and crop, an upload and a POST of the new URL; dates and times come from picker dialogs and are
 * posted as longs; other fields open EditInfoActivity. A role switch chains a choice POST, a
 * login-user fetch and a contacts fetch, then stores globals and restarts MainActivity. isEditInfo
 * records whether anything changed, and both back paths return it as the activity result.
 */
package com.cc.chenzhou.zy.ui.activity.setting;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.utils.DateUtil;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.takephoto.app.TakePhoto;
import core.eamp.cc.bases.takephoto.app.TakePhotoImpl;
import core.eamp.cc.bases.takephoto.compress.CompressConfig;
import core.eamp.cc.bases.takephoto.model.CropOptions;
import core.eamp.cc.bases.takephoto.model.InvokeParam;
import core.eamp.cc.bases.takephoto.model.TContextWrap;
import core.eamp.cc.bases.takephoto.model.TResult;
import core.eamp.cc.bases.takephoto.permission.InvokeListener;
import core.eamp.cc.bases.takephoto.permission.PermissionManager;
import core.eamp.cc.bases.takephoto.permission.TakePhotoInvocationHandler;
import core.eamp.cc.bases.ui.adapter.BaseRecyclerAdapter;
import core.eamp.cc.bases.ui.adapter.BaseViewHolder;
import core.eamp.cc.bases.ui.basic.NewBaseActivity;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StorageEngine;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;
import core.eamp.cc.nets.http.ServerEngineLogic;
import core.eamp.cc.nets.upload.RestFileEngine;

import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.db.entity.LoginUser;
import creator.eamp.cc.im.utils.MsgChatDealUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录用户信息及角色切换
 */

public class LoginUserDetailInfoActivity extends NewBaseActivity implements TakePhoto.TakeResultListener, InvokeListener {

	/**
	 * DetialInfoAdapter instance; it reads dataList directly for view types and binding, so rows
	 * added to dataList show after notifyDataSetChanged.
	 */
	private BaseRecyclerAdapter mAdapter;
	//编辑信息请求码
	private final int EDIT_INFO_REQUEST = 10010;
	//查询成功
	private final int GET_SAAS_USER_OK = 1010;
	//查询失败
	private final int GET_SAAS_USER_ERR = 1011;
	//列表展示的数据
	private List<Map> dataList = new ArrayList<>();
	private List options;
	private int selectCompanyPosition = 9;

	/**
	 * Data returned by the category choice POST; stored on LOGIN_IN_COMPANY_SUCCESS and read on
	 * MSG_GET_TXL_OK to fill the global company variables.
	 */
	private Map<String, Object> selectCompanyData = new HashMap<>();;

	/**
	 * Replaced in initView by the intent's type; "company" loads the role list, and any other
	 * value, null included, loads the profile schema.
	 */
	private String type = "user";

	/**
	 * 是否在编辑界面编辑过信息
	 */
	private boolean isEditInfo = false;

	/**
	 * Handler message codes; together with GET_SAAS_USER_OK/ERR and the upload codes below they
	 * must all differ, because handleMessage tells messages apart only by this value.
	 */
	private static final int LOGIN_IN_COMPANY_SUCCESS = 10001;
	private static final int LOGIN_IN_COMPANY_FAIL = 10002;
	private static final int MSG_GET_USERINFO_OK = 10003;
	private static final int MSG_GET_USERINFO_ERR = 10004;
	private static final int MSG_GET_TXL_OK = 10005;
	private static final int MSG_GET_TXL_ERR = 10006;
	private static final int QUERY_CATEGORY_SUCCESS = 10007;
	private static final int QUERY_CATEGORY_FAIL = 10008;

	private HashMap<String, Object> keyMap = new HashMap<String, Object>();
	private int checkPoi  = -1;
	/**
	 * Built lazily by getTakePhoto; use that method rather than the field so the instance exists
	 * and compression is set.
	 */
	private TakePhoto takePhoto;
	/**
	 * URL of a just-uploaded avatar; set in the upload callback, posted by UPLOADFILE, and cleared
	 * after WHAT_REFLAS or WHAT_FAIL so a later field edit does not touch the stored head image.
	 */
	private String updateHeadImg;
	/**
	 * Category shown as selected in the role list; taken from the global variable in queryCategory
	 * and set to the chosen id after a successful switch, which getContacts then sends.
	 */
	private String categoryId ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_user_detail_info);

		// Must run after setContentView, since it looks up the toolbar and list views in that
		// layout.
		initView();
	}


	/**
	 * Loads the profile schema for the current user id and category with type "app"; the reply
	 * counts as success only when "data" is a List, and both handler branches close the progress
	 * shown here.
	 */
	private void querySaasUsersSchema() {
		showProgress();
		String url = String.format("/app/v1/saasusers/%s/schema",DE.getUserId());
		Map<String, Object> params = new HashMap<>();
		params.put("categoryId",DE.getGlobalVar("categoryId"));
		params.put("type", "app");
		ServerEngine.serverCallRest("GET", url, params, null, new ServerCallback() {
			@Override
			public boolean serverCallback(String url, Map<String, Object> result, boolean isSuccess, int resultCode, String msg, Map<String, Object> callParams) {
				Message mMessage = Message.obtain();
				// Any other shape of reply, including a successful one without a list, is treated
				// as an error.
				if(isSuccess && result != null && result.get("data") instanceof List){
					mMessage.what = GET_SAAS_USER_OK;
					mMessage.obj = result.get("data");
				}else{
					mMessage.what = GET_SAAS_USER_ERR;
					mMessage.obj = msg;
				}

				mHandler.sendMessage(mMessage);
				return false;
			}
		});
	}

	/**
	 * Flattens the schema groups into rows: each group adds a title row and then its item maps.
	 * For [{title:A, data:[a1,a2]}, {title:B, data:[b1]}] the rows become [title A, a1, a2, title
	 * B, b1].
	 */
	private void initLoginUserInfo(List<Map> mapList) {
		if(mapList != null && mapList.size() >0){

			// Clearing only when new groups exist means a null or empty reply keeps the rows
			// already shown instead of blanking the list.
			dataList.clear();
			for (Map map : mapList) {
				//添加标题
				Map titleMap = new HashMap<String, Object>();
				titleMap.put("name", StrUtils.o2s(map.get("title")));
				titleMap.put("type", "title");
				dataList.add(titleMap);

				// A group whose "data" is not a List still gets its title row, with no items under
				// it.
				if(map.get("data") instanceof List){
					List<Map<String, Object>> infoList = (List<Map<String, Object>>) map.get("data");

					dataList.addAll(infoList);
				}

			}

		}
	}

	private Object isBlankContent(Object object){
		if(!StrUtils.isBlank(object)){
			return object;
		}

		return "未设置";
	}



	private void initView() {

		// getType may return null; the "company".equals checks below handle that.
		type = getIntent().getType();

		Toolbar setDetailToolbar = (Toolbar) findViewById(R.id.toolbar_set);
		setDetailToolbar.setTitle("company".equals(type) ? "切换角色":"我的信息");
		setDetailToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
		setDetailToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells the caller whether any field was changed here, the same as onBackPressed.
				setResult(isEditInfo ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
				finish();
			}
		});

		RecyclerView recyclerSetDetail = (RecyclerView) findViewById(R.id.setting_list);
		recyclerSetDetail.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new DetialInfoAdapter(this, dataList, R.layout.recyclerview_date_select_item);
		recyclerSetDetail.setAdapter(mAdapter);
		// dataList is still empty here; rows appear when a query reply reaches mHandler.
		mAdapter.notifyDataSetChanged();

		mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
				final Map<String, Object> map = dataList.get(position);
				// Company rows come only from QUERY_CATEGORY_SUCCESS; tapping one asks for
				// confirmation before switching roles.
				if("company".equals(map.get("type"))){
					// Read from the tapped row now so the dialog switches to that row's category.
					final String categoryId = StrUtils.o2s(map.get("categoryId"));
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginUserDetailInfoActivity.this,R.style.CommDialog);
					builder.setMessage("是否切换当前角色？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							selectCategory(categoryId);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else {
					// Only a "change" value whose text is "true", ignoring case, makes a row
					// editable; anything else, missing included, gives false.
					boolean b = Boolean.valueOf(StrUtils.o2s(map.get("change")));

					// "list" rows open their detail screen whether or not they are editable,
					// because this test comes before the "change" check.
					if("list".equals(map.get("propertyType"))){
						Intent intent = new Intent(LoginUserDetailInfoActivity.this,UserOrganizationDetailActivity.class);
						intent.putExtra("extra", new HashMap<>(map));
						startActivity(intent);
					}else if(b){
						if("avatar".equals(map.get("property"))){
							CropOptions cropOptions = new CropOptions.Builder().setWithOwnCrop(true).create();
							// The crop output goes to a new timestamp-named jpg under the external
							// storage path; its folder is created first so the crop has somewhere
							// to write.
							File file = new File(StorageEngine.getExternalPath() + File.separator + "Dabie/" + System.currentTimeMillis() + ".jpg");
							if(!file.getParentFile().exists()){
								file.getParentFile().mkdirs();
							}
							Uri imageUri = Uri.fromFile(file);
							// The picked and cropped image comes back through takeSuccess,
							// takeFail or takeCancel.
							getTakePhoto().onPickFromGalleryWithCrop(imageUri,cropOptions);
						}else if("2".equals(map.get("changeType"))){
							Calendar calendar = Calendar.getInstance();
							DatePickerDialog dateDialog  = new DatePickerDialog(LoginUserDetailInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

									// The picker month is zero-based, so 1 is added; the parts are
									// not zero-padded, so month index 2 and day 5 give "...-3-5".
									String date = String.valueOf(view.getYear()) + "-" +
											String.valueOf(view.getMonth() + 1) + "-" +
											String.valueOf(view.getDayOfMonth());
									Map<String, Object> params = new HashMap<>();
									// The key is the row's own property name, so the POST body
									// updates only this one field.
									params.put(StrUtils.o2s(map.get("property")), DateUtil.getLongTime(date,"yyyy-MM-dd"));
									modifyInfo(params);

								}
							}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
							dateDialog.show();
						}else if("3".equals(map.get("changeType"))){
							new TimePickerDialog(LoginUserDetailInfoActivity.this, new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
									String date = String.valueOf(hourOfDay) + ":" + String.valueOf(minute);
									Map<String, Object> params = new HashMap<>();
									params.put(StrUtils.o2s(map.get("property")), DateUtil.getLongTime(date, "HH:mm"));
									modifyInfo(params);
								}
							}, 0, 0, true).show();
						}else{
							// Any other editable field is edited in EditInfoActivity; a RESULT_OK
							// reply reloads the schema in onActivityResult.
							Intent intent = new Intent(LoginUserDetailInfoActivity.this, EditInfoActivity.class);
							intent.putExtra("extra", new HashMap<>(map));
							startActivityForResult(intent,EDIT_INFO_REQUEST);
						}
					}
				}

			}

			@Override
			public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});

		// Chooses which of the two lists this screen loads.
		if("company".equals(type)){
			queryCategory();
		}else{
			querySaasUsersSchema();
		}

	}

	/**
	 * @return the takePhoto
	 */
	public TakePhoto getTakePhoto() {
		// Created once and wrapped by TakePhotoInvocationHandler with this activity as
		// InvokeListener, so TakePhoto calls pass through invoke() for permission checks.
		if (takePhoto == null) {
			takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
		}
		// Compression is set again on every call: at most 50 * 1024 = 51200 bytes with a pixel
		// limit of 800.
		CompressConfig config = new CompressConfig.Builder()
				.setMaxSize(50 * 1024)
				.setMaxPixel(800)
				.create();
		takePhoto.onEnableCompress(config, true);
		return takePhoto;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//由编辑界面返回，刷新数据
		if (requestCode == EDIT_INFO_REQUEST && resultCode == RESULT_OK) {

			querySaasUsersSchema();

			isEditInfo = true;
		}else{
			// Every other result, the gallery and crop replies included, goes to TakePhoto, which
			// then calls takeSuccess, takeFail or takeCancel.
			getTakePhoto().onActivityResult(requestCode, resultCode, data);
		}


	}

	@Override
	public void onBackPressed() {
		// super is not called; finishing here lets the result carry isEditInfo, as the toolbar's
		// back button does.
		setResult(isEditInfo ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		finish();
	}

	private void queryCategory() {
		// Saves the current category first so that QUERY_CATEGORY_SUCCESS can mark the matching
		// row as selected.
		categoryId = DE.getGlobalVar("categoryId");
		queryAllCategory();
	}

	/**
	 * Fetches all categories without a progress dialog; on failure the message is
	 * errorData.errorMessage when present, or a fixed text otherwise.
	 */
	private void queryAllCategory() {
		String url = String.format("/app/v1/saascategorys/all/category");
		ServerEngine.serverCallRest("GET", url, null, null, new ServerCallback() {
			@Override
			public boolean serverCallback(String url, Map<String, Object> result, boolean isSuccess, int resultCode, String msg, Map<String, Object> callParams) {
				Message mMessage = Message.obtain();
				if (isSuccess) {
					mMessage.what = QUERY_CATEGORY_SUCCESS;
					mMessage.obj = result.get("data");
				} else {
					mMessage.what = QUERY_CATEGORY_FAIL;
					if(result != null){
						String error = StrUtils.o2s(((Map) result.get("errorData")).get("errorMessage"));
						if(!StrUtils.isBlank(error)){
							mMessage.obj = error;
						}else{
							mMessage.obj = "操作失败，请稍后再试";
						}
					}else{
						mMessage.obj = "操作失败，请稍后再试";
					}
				}
				mHandler.sendMessage(mMessage);
				return false;
			}
		});
	}

	/**
	 * Fallback rows built from the locally stored login user: its company, if a user is found,
	 * then a "join new company" row. Neither row has a type or "change", so both show as plain
	 * view type 2 rows and tapping them does nothing.
	 */
	private void getCompanysFail() {

		LoginUser loginUser = LoginUserHelper.getLoginUser( DE.getUserId());

		if(loginUser != null){
			Map<String, Object> totalMap = new HashMap<>();
			totalMap.put("name",loginUser.getValue("company"));
			totalMap.put("content", loginUser.getValue("companyLogo"));
			dataList.add(totalMap);
		}

		Map<String, Object> addCompanyMap = new HashMap<>();
		addCompanyMap.put("name", "加入新公司");

		dataList.add(addCompanyMap);

		mAdapter.notifyDataSetChanged();

		ToastManager.getInstance(LoginUserDetailInfoActivity.this).showToast("获取公司列表失败");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Resumes the TakePhoto call saved in invokeParam once the user answers the permission
		// request.
		PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
	}

	/**
	 * Holds the pending TakePhoto call when a permission check returns WAIT, so
	 * onRequestPermissionsResult can resume it.
	 */
	private InvokeParam invokeParam;
	@Override
	public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
		PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
		if(PermissionManager.TPermissionType.WAIT.equals(type)){
			this.invokeParam = invokeParam;
		}
		return type;
	}

	@Override
	public void takeSuccess(TResult result) {
		// Uploads the compressed copy, not the original pick.
		uploadFile(result.getImage().getCompressPath());
	}

	@Override
	public void takeFail(TResult result, String msg) {
		Log.i("","takeFail:" + msg);
	}

	@Override
	public void takeCancel() {
	}

	/**
	 * The image is processed by MsgChatDealUtil and then uploaded; on success the returned fileUrl
	 * is kept and UPLOADFILE leads to a POST that saves it as the avatar. A failed upload posts no
	 * message.
	 */
	protected void uploadFile(String path){
		RestFileEngine.upLoadFile(MsgChatDealUtil.dealPicBeforeUpload(this,path,false), null, new ServerCallback() {
			@Override
			public boolean serverCallback(String url, Map<String, Object> result, boolean isSuccess, int resultCode, String msg, Map<String, Object> extraInfo) {
				Message message = Message.obtain();
				if(isSuccess && result != null){
					updateHeadImg = StrUtils.o2s(result.get("fileUrl"));
					message.obj = result;
					message.what = UPLOADFILE;
					mHandler.sendMessage(message);
				}
				return false;
			}
		});
	}

	/**
	 * Codes for the upload and field-update steps; WHAT_REFLAS follows a successful POST and
	 * WHAT_FAIL a failed one.
	 */
	private static final int UPLOADFILE = 113;
	private static final int WHAT_REFLAS = 114;
	private static final int WHAT_FAIL = 115;

	/**
	 * POSTs the changed fields for the current user, with the category as a query parameter; the
	 * handler then updates local data and reloads, or shows a failure toast.
	 */
	private void modifyInfo(Map<String, Object> params) {
		String url = String.format("/app/v1/saasusers/%s",DE.getUserId());
		Map<String, Object> queryParams = new HashMap<>();
		queryParams.put("categoryId",DE.getGlobalVar("categoryId"));
		ServerEngine.serverCallRest("POST", url, queryParams, params, new ServerCallback() {
			@Override
			public boolean serverCallback(String url, Map<String, Object> result, boolean isSuccess, int resultCode, String msg, Map<String, Object> callParams) {
				if(isSuccess){
					mHandler.sendEmptyMessage(WHAT_REFLAS);
				}else{
					mHandler.sendEmptyMessage(WHAT_FAIL);
				}
				return false;
			}
		});
	}

	/**
	 * First step of a role switch: tells the server which category is chosen; success hands the
	 * reply data to LOGIN_IN_COMPANY_SUCCESS, which goes on to getLoginUserInfo.
	 */
	private void selectCategory(final String epId) {
		String url = "/app/v1/saascategorys/choice/category/" + epId;
		showProgress("正在切换角色中...");
		ServerEngineLogic.serverCallRest("POST", url, null, null, new ServerCallback() {
			@Override
			public boolean serverCallback(String url, Map<String, Object> result, boolean isSuccess, int resultCode, String msg, Map<String, Object> callParams) {
				Message mMessage = Message.obtain();
				if (isSuccess && result != null) {
					// Set before the message is posted, so getContacts sends the newly chosen
					// category.
					categoryId = epId;
					mMessage.what = LOGIN_IN_COMPANY_SUCCESS;
					mMessage.obj = result.get("data");
				} else {
					closeProgress();
					mMessage.what = LOGIN_IN_COMPANY_FAIL;
					if(result != null){
						String error = StrUtils.o2s(((Map) result.get("errorData")).get("errorMessage"));
						if(!StrUtils.isBlank(error)){
							mMessage.obj = error;
						}else{
							mMessage.obj = "操作失败，请稍后再试";
						}
					}else{
						mMessage.obj = "操作失败，请稍后再试";
					}
				}
				mHandler.sendMessage(mMessage);
				return false;
			}
		},false);
	}

	/**
	 * Second step of a role switch: fetches the login user for the new category; the handler
	 * stores the user id and DB record, then calls getContacts.
	 */
	private void getLoginUserInfo(String categoryId) {
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("categoryId",categoryId);
		ServerEngineLogic.serverCallRest("GET", "/app/v1/saasusers/login/user", paramMap, null, new ServerCallback() {
			@Override
			public boolean serverCallback(String url, Map<String, Object> result, boolean isSuccess, int resultCode, String msg, Map<String, Object> callParams) {
				Message mMessage = Message.obtain();
				if (isSuccess) {
					mMessage.what = MSG_GET_USERINFO_OK;
					mMessage.obj = result.get("data");
				} else {
					closeProgress();
					mMessage.what = MSG_GET_TXL_ERR;
					if(result != null){
						String error = StrUtils.o2s(((Map) result.get("errorData")).get("errorMessage"));
						if(!StrUtils.isBlank(error)){
							mMessage.obj = error;
						}else{
							mMessage.obj = "操作失败，请稍后再试";
						}
					}else{
						mMessage.obj = "操作失败，请稍后再试";
					}
				}
				mHandler.sendMessage(mMessage);
				return false;
			}
		}, false);
	}

	/**
	 * Last step of a role switch: loads the address book for categoryId; MSG_GET_TXL_OK stores it
	 * locally and restarts the main screen.
	 */
	private void getContacts() {

		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("categoryId",categoryId);
		ServerEngineLogic.serverCallRest("GET", "/app/v1/saasusers", paramMap, null, new ServerCallback() {
			@Override
			public boolean serverCallback(String url, Map<String, Object> result, boolean isSuccess, int resultCode, String msg, Map<String, Object> callParams) {
				Message mMessage = Message.obtain();
				if (isSuccess) {
					mMessage.what = MSG_GET_TXL_OK;
					mMessage.obj = result.get("data");
				} else {
					closeProgress();
					mMessage.what = MSG_GET_TXL_ERR;
					if(result != null){
						String error = StrUtils.o2s(((Map) result.get("errorData")).get("errorMessage"));
						if(!StrUtils.isBlank(error)){
							mMessage.obj = error;
						}else{
							mMessage.obj = "操作失败，请稍后再试";
						}
					}else{
						mMessage.obj = "操作失败，请稍后再试";
					}
				}
				mHandler.sendMessage(mMessage);
				return false;
			}
		}, false);
	}

	/**
	 * Created without a Looper, so it uses the looper of the thread that builds the activity;
	 * server callbacks post here, so dataList and the views change only on that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case LOGIN_IN_COMPANY_SUCCESS:
					// A null payload ends the switch here, with the progress dialog still showing.
					Map<String, Object> companyData = (Map<String, Object>) msg.obj;
					if(companyData != null){
						selectCompanyData = companyData;
						getLoginUserInfo(StrUtils.o2s(companyData.get("categoryId")));
					}

					break;
				case LOGIN_IN_COMPANY_FAIL:
					ToastManager.getInstance(LoginUserDetailInfoActivity.this).showToast(msg.obj);
					break;
				case MSG_GET_USERINFO_OK:
					Map<String,Object> user = (Map<String, Object>) msg.obj;
					// The user id is switched before the user is stored and before the contacts
					// for the new category are fetched.
					DE.setUserId(StrUtils.o2s(user.get("id")));
					LoginUserHelper.initLoginInfo2DB(user);
					getContacts();
					break;
				case MSG_GET_USERINFO_ERR:
					closeProgress();
					ToastManager.getInstance(LoginUserDetailInfoActivity.this).showToast("用户用户信息失败");
					break;
				case MSG_GET_TXL_OK:
					// Stores the contacts and then saves the chosen company's ids, name and role
					// as globals; MainActivity is restarted with type "switchRole" and CLEAR_TOP,
					// and this screen finishes.
					ContactDaoHelper.initLocalDBContacts((List<Map<String, Object>>) msg.obj,false,null);
					closeProgress();
					if(selectCompanyData instanceof  Map){

						DE.setGlobalVar("categoryId", StrUtils.o2s(selectCompanyData.get("categoryId")));
						DE.setGlobalVar("companyName", StrUtils.o2s(selectCompanyData.get("name")));
						DE.setGlobalVar("companyId", StrUtils.o2s(selectCompanyData.get("companyId")));
						DE.setGlobalVar("dbsRole", StrUtils.o2s(selectCompanyData.get("dbsRole")));
						Intent intent=new Intent();
						intent.setClassName(LoginUserDetailInfoActivity.this, "com.cc.chenzhou.zy.ui.activity.main.MainActivity");
						intent.setType("switchRole");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
					break;
				case MSG_GET_TXL_ERR:
					closeProgress();
					// Clears the user id in DE before showing the error.
					DE.setUserId("");
					ToastManager.getInstance(LoginUserDetailInfoActivity.this).showToast(msg.obj);
					break;
				case QUERY_CATEGORY_SUCCESS:
					List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
					if (list != null && list.size() > 0) {
						// Each category becomes a "company" row; the one whose categoryId equals
						// the saved categoryId gets select "true", which checks its box in the
						// adapter.
						for (int i = 0; i < list.size(); i++) {
							Map<String, Object> tempMap = list.get(i);
							Map<String, Object> m = new HashMap<>();
							m.put("name", StrUtils.o2s(tempMap.get("name")));
							m.put("content", StrUtils.o2s(tempMap.get("logo")));
							m.put("categoryId", StrUtils.o2s(tempMap.get("categoryId")));

							m.put("type","company");
							if(categoryId.equals(StrUtils.o2s(tempMap.get("categoryId")))){
								m.put("select","true");
							}
							dataList.add(m);
						}
						mAdapter.notifyDataSetChanged();
					}else {
						getCompanysFail();
					}
					break;
				case QUERY_CATEGORY_FAIL:
					getCompanysFail();
					break;
				case GET_SAAS_USER_OK:
					closeProgress();
					List<Map> list1 = (List<Map>) msg.obj;
					initLoginUserInfo(list1);

					// Passes the same dataList the adapter was built with, so the adapter and the
					// handler keep sharing one list.
					mAdapter.setList(dataList);
					mAdapter.notifyDataSetChanged();
					break;
				case GET_SAAS_USER_ERR:
					closeProgress();
					break;

				case WHAT_REFLAS:

					// If this update was an avatar change, the new URL is also written to the
					// stored login user and contact so that local data matches the server.
					LoginUser loginUser = LoginUserHelper.getLoginUser( DE.getUserId());
					Contact contact = ContactDaoHelper.queryContactById(DE.getUserId());
					if(!StrUtils.isBlank(updateHeadImg)){
						if(loginUser != null){
							loginUser.setHeadImg(updateHeadImg);
							LoginUserHelper.initLoginBean(loginUser);
						}
						if(contact != null){
							contact.setEmp_head_img(updateHeadImg);
							ContactDaoHelper.insertOrReplaceContact(contact);
						}
						updateHeadImg = null;
					}
					// Marks the screen as edited and reloads the schema so the list shows the
					// server's values.
					isEditInfo = true;
					querySaasUsersSchema();
					break;
				case WHAT_FAIL:
					updateHeadImg = null;
					ToastManager.getInstance(LoginUserDetailInfoActivity.this).showToast("操作失败，请稍后再试");
					break;

				case UPLOADFILE:
					// Second half of an avatar change: the uploaded URL is sent as the "avatar"
					// field, and WHAT_REFLAS then updates local records.
					Map<String, Object> params = new HashMap<>();
					params.put("avatar",updateHeadImg);
					modifyInfo(params);
					break;
			}
			return false;
		}
	});

	/**
	 * 展示用户信息及公司列表
	 */
	private class DetialInfoAdapter extends BaseRecyclerAdapter<Map> {

		public DetialInfoAdapter(Context context, List<Map> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public int getItemViewType(int position) {
			// Tests run in order, so a row of type "title" is a header even if it has other keys.
			// Header rows give 0, image fields 1, company rows 4, and every other row 2.
			Map m = dataList.get(position);
			if("title".equals(m.get("type"))){
				return 0;
			}else if("img".equals(m.get("propertyType"))){
				return 1;
			}else if("company".equals(m.get("type"))){
				return 4;
			}else{
				return 2;
			}

		}

		@Override
		public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			BaseViewHolder holder = null;
			switch (viewType){
				case 0:
					holder = BaseViewHolder.createViewHolder(mContext, parent, R.layout.recyclerview_setting_item_head);
					break;
				case 1:
					holder = BaseViewHolder.createViewHolder(mContext, parent, R.layout.recycley_item_person_head);
					break;
				case 2:
					holder = BaseViewHolder.createViewHolder(mContext, parent, R.layout.recyclerview_date_select_item);
					break;
				case 3:
					holder = BaseViewHolder.createViewHolder(mContext,parent,R.layout.recycler_item_join_company);
					break;
				case 4:
					holder = BaseViewHolder.createViewHolder(mContext,parent,R.layout.recycler_item_company_select);
					break;
			}
			// Attaches the adapter's click handling, which leads to the onItemClick set in
			// initView.
			setListener(parent, holder);
			return holder;
		}

		@Override
		public void onBindViewHolder(BaseViewHolder holder, int position) {
			// Binding is done here from dataList, not in convert; each row layout sets item_title
			// from "name".
			Map<String, Object> map = dataList.get(position);
			boolean isCanChange = false;
			try {
				// A "change" value that cannot be read leaves the row non-editable instead of
				// stopping the bind.
				isCanChange = Boolean.valueOf(StrUtils.o2s(map.get("change")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.setText(R.id.item_title,StrUtils.o2s(map.get("name")));
			int i = getItemViewType(position);
			if(1 == i){
				GlideUtil.getInstance().loadCircleImage(LoginUserDetailInfoActivity.this,R.drawable.default_contact_man,StrUtils.o2s(map.get("value")), (ImageView) holder.getView(R.id.head_imageview));
			}else if(2 == i){
				// The arrow shows on exactly the rows that react to a tap: editable ones and
				// "list" rows.
				holder.getView(R.id.recey_image).setVisibility(isCanChange || "list".equals(map.get("propertyType")) ? View.VISIBLE : View.GONE);
				holder.setText(R.id.text_content,StrUtils.o2s(map.get("value")));
			}else if(4 == i){
				// Company rows hide the logo and tick their check box only when the row has select
				// "true".
				holder.getView(R.id.company_logo).setVisibility(View.GONE);
				if("true".equals(map.get("select"))){
					holder.setChecked(R.id.select,true);
				}else{
					holder.setChecked(R.id.select,false);
				}
			}


		}

		/**
		 * Left empty because onBindViewHolder is overridden and does all of the binding.
		 */
		@Override
		public void convert(BaseViewHolder holder, Map object) {

		}
	}
}
