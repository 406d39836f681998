/*
 * Builds the chat input's attachment panel: a single-page ViewPager holding a five-column grid of
 * menu entries. Clicking an entry dispatches on its label text: pick from the gallery, take a
 * photo, pick a location, record a short video, or pick a file. Each action launches another
 * activity with startActivityForResult and one of the request codes below, so results return to
 * the host activity's onActivityResult. Camera actions first ask for the camera permission through
 * AndPermission and show a top-aligned hint dialog while the request is pending. On some devices
 * they also probe the camera directly with cameraIsCanUse. The photo path stays in picFile, so the
 * host can read it once the capture result arrives.
 */
package creator.eamp.cc.im.ui.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;

import creator.eamp.cc.im.ui.adapter.EmojiPageAdapter;
import creator.eamp.cc.im.ui.adapter.MenuGridViewAdapter;
import creator.eamp.cc.im.ui.controller.GetPositionActivity;
import creator.eamp.cc.im.ui.controller.VideoRecordActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppLayoutHelper {
	
	public static final int NOTICE_PUBLISH_REQUEST_CODE = 1212;
	/**
	 * 相机拍照回调
	 */
	public static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 1211;
	/**
	 * 相册回调
	 */
	public static final int ABLUM_REQUEST_CODE = 1213;
	/**
	 *视频录制
	 */
	public static final int REQ_VIDEO_RECORD = 1214;
	/**
	 * 位置
	 */
	public static final int LOCATION_REQUEST_CODE = 1215;
	/**
	 * 发送文件请求
	 */
	public static final int REQ_SEND_FILE = 1216;
	private OnNoticeClikckListener onNoticeClickListner;

	/**
	 * The activity is both the view context and the target of every startActivityForResult call.
	 * The pager and indicator layout are passed on to EmojiPageAdapter.
	 */
	public AppLayoutHelper(Activity context, ViewPager viewPager,LinearLayout llayout,String talker) {

		ArrayList<View> arr = new ArrayList<>();
		EmojiPageAdapter iconPageAdapter = new EmojiPageAdapter(
				context);
		final MenuGridViewAdapter appGridViewAdapter = new MenuGridViewAdapter(context);
		// 给GridView放数据适配器
		LinearLayout linearLayout = new LinearLayout(context);
		GridView gridView = new GridView(context);
		// Columns stretch to fill the width, and a transparent selector hides the pressed
		// highlight.
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setNumColumns(5);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setHorizontalScrollBarEnabled(false);
		gridView.setGravity(Gravity.CENTER);
		gridView.setAdapter(appGridViewAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Dispatch compares the adapter's item strings, so an entry only works if its
				// label matches one of the literals below exactly. Unmatched labels do nothing.
				String item = (String) appGridViewAdapter.getItem(position);
				if("相册".equals(item)){
					//  相册
					Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// The gallery result comes back under ABLUM_REQUEST_CODE, carrying the chosen
					// image's content URI from the system picker.
					context.startActivityForResult(intent, ABLUM_REQUEST_CODE);
				}else if("拍照".equals(item)){
					// 拍照
					AlertDialog mDialog =	new AlertDialog.Builder(context).setTitle("权限提示!").setMessage("App当前功能需要用到相机权限，请同意权限申请!").create();
					mDialog.getWindow().setGravity(Gravity.TOP);
					mDialog.show();
					
					// 调用借口权限
					AndPermission.with(context).permission(Permission.CAMERA).
					callback(new PermissionListener(){
						@Override
						public void onSucceed(int requestCode, List<String> grantPermissions) {
							// 权限申请成功回调。
							mDialog.dismiss();
							startCarmer(context);
						}
						
						@Override
						public void onFailed(int requestCode, List<String> deniedPermissions) {
							// 权限申请失败回调。
							mDialog.dismiss();
							ToastManager.getInstance(context).showToast("未获取到摄像头权限,请去设置里面授予！");
						}
					}).start();
				}
                else if("位置".equals(item)){
                    Intent intent = new Intent();
                    intent.setClass(context, GetPositionActivity.class);
                    // GetPositionActivity replies under LOCATION_REQUEST_CODE.
                    context.startActivityForResult(intent, LOCATION_REQUEST_CODE);
                }
                else if("小视频".equals(item)){
					// 视频录制
					final AlertDialog mDialog =	new AlertDialog.Builder(context).setTitle("权限提示!").setMessage("App当前功能需要用到相机权限，请同意权限申请!").create();
					mDialog.getWindow().setGravity(Gravity.TOP);
					mDialog.show();
					// 调用借口权限
					AndPermission.with(context).permission(Permission.CAMERA).
							callback(new PermissionListener(){
								@Override
								public void onSucceed(int requestCode, List<String> grantPermissions) {
									// 权限申请成功回调。
									mDialog.dismiss();
									// Opens the recorder only if the direct camera probe passes.
									// When the probe fails, cameraIsCanUse has already shown the
									// settings dialog, so nothing more happens here.
									if(cameraIsCanUse(context)) {
										Intent recordVideoActivityIntent = new Intent(context, VideoRecordActivity.class);
										context.startActivityForResult(recordVideoActivityIntent, REQ_VIDEO_RECORD);
									}
								}

								@Override
								public void onFailed(int requestCode, List<String> deniedPermissions) {
									// 权限申请失败回调。
									mDialog.dismiss();
									ToastManager.getInstance(context).showToast("未获取到摄像头权限,请去设置里面授予！");
								}
							}).start();
				}else if("文件".equals(item)){
                    // The picker shows directories, hides hidden files and reports the chosen file
                    // under REQ_SEND_FILE.
                    MaterialFilePicker mMaterialFilePicker=new MaterialFilePicker().withActivity(context)
							.withRequestCode(REQ_SEND_FILE)
							.withFilterDirectories(true)
							.withHiddenFiles(false);
                    mMaterialFilePicker.start();
                }
			}
		});
		linearLayout.setHorizontalScrollBarEnabled(false);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.addView(gridView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		arr.add(linearLayout);
		
		// One page is registered, matching the single grid built above.
		iconPageAdapter.setPagerAdapterDate(arr, 1, viewPager, llayout);
		viewPager.setAdapter(iconPageAdapter);
		viewPager.setOnPageChangeListener(iconPageAdapter);
		viewPager.setCurrentItem(0, false);
	}
	
	/**
	 * 开启相机
	 */
	private void startCarmer(final Activity context){
		// Hint dialog shown for the duration of this permission request. Both callbacks dismiss
		// it.
		AlertDialog mDialog =	new AlertDialog.Builder(context).setTitle("权限提示!").setMessage("App当前功能需要用到相机权限，请同意权限申请!").create();
		mDialog.getWindow().setGravity(Gravity.TOP);
		mDialog.show();
		// 调用借口权限
		AndPermission.with(context).permission(Permission.CAMERA).
		callback(new PermissionListener(){
			@Override
			public void onSucceed(int requestCode, List<String> grantPermissions) {
				// 权限申请成功回调。
				mDialog.dismiss();
				if(cameraIsCanUse(context)) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Photos go to the public Pictures directory under an EAMP folder, which is
					// created together with any missing parents.
					File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EAMP");
					if (!path.exists())
						path.mkdirs();
					// The 14-digit timestamp pattern makes names like IMG_ followed by year
					// through second, then .jpg.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
					String date = formatter.format(new Date());
					String picFilePath = path.getPath() + File.separator + "IMG_" + date + ".jpg";
					File picFile = new File(picFilePath);
					// Stored before the camera app launches, so getPicFile returns the target path
					// when CAMERA_CAPTURE_IMAGE_REQUEST_CODE comes back.
					AppLayoutHelper.this.picFile = picFilePath;
					Uri uri;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", picFile);
						intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					} else {
						uri = Uri.fromFile(picFile);
					}
					// EXTRA_OUTPUT makes the camera app write the full-size image to this URI
					// instead of returning a thumbnail.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					context.startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
				}
			}
			
			@Override
			public void onFailed(int requestCode, List<String> grantPermissions) {
				// 权限申请失败回调。
				mDialog.dismiss();
				ToastManager.getInstance(context).showToast("未获取到摄像头权限,请去设置里面授予！");
			}
		}).start();
	}
	
	public interface OnNoticeClikckListener{
		void onNoticeClick();
	}

	
	/**
	 * Holds the path of the most recent capture target and is null until startCarmer has prepared
	 * one.
	 */
	public String picFile;
	public String getPicFile(){
		return picFile;
	}
	/**
	 * 检测Camera是否被允许使用
	 */
	public boolean cameraIsCanUse(Activity activity) {
		boolean isCanUse = true;
		// The direct probe runs only below Android M or on Flyme. On every other device the method
		// returns true without touching the camera.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| isFlyme()) {
			Camera mCamera = null;
			try {
				// Opening the camera and writing back its own parameters throws a RuntimeException
				// when the camera is refused or busy, which marks it unusable.
				mCamera = Camera.open();
				Camera.Parameters mParameters = mCamera.getParameters();
				mCamera.setParameters(mParameters);
			} catch (RuntimeException e) {
				isCanUse = false;
			}

			// Released whenever it was opened, even if setting parameters failed afterwards, so
			// the camera is not left held.
			if (mCamera != null) {
				try {
					mCamera.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// On failure, offers a dialog whose positive button opens this app's system details
			// screen where the permission can be granted.
			if (isCanUse == false) {
				new androidx.appcompat.app.AlertDialog.Builder(activity).setMessage("您需要授予摄像头权限")
						.setNegativeButton("取消", null)
						.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(intent);
							}
						}).show();
			}
		}
		return isCanUse;
	}


	public boolean isFlyme() {
		try {
			// Reads the build display id and checks it case-insensitively for "flyme". If the
			// lookup fails, the fallback value "default" never matches, so the result is false.
			String display = getSystemProperty("ro.build.display.id", "");
			display = display.toLowerCase();
			return display.contains("flyme");
		} catch (Exception e) {
			return false;
		}
	}

	private String getSystemProperty(String property, String defaultValue) {
		try {
			// android.os.SystemProperties is a hidden platform class, so it is reached by
			// reflection. Its static get(key, default) is invoked with the class object as the
			// ignored receiver.
			Class clz = Class.forName("android.os.SystemProperties");
			Method method = clz.getMethod("get", String.class, String.class);
			return (String) method.invoke(clz, property, defaultValue);
		} catch (Exception e) {
			// Any reflection failure returns the caller's default, or "default" when that default
			// is blank, so this method returns a non-null string even when the lookup fails.
			if (StrUtils.isBlank(defaultValue)) {
				return "default";
			} else {
				return defaultValue;
			}
		}
	}
}
