/*
 * Runs a full-screen video recorder on a camera view and hands the recorded file back to the
 * caller as an activity result. The start button begins recording and starts a background thread
 * that posts one message per second; the handler turns each tick into an hh:mm:ss label. The end
 * button clears the shared volatile flag to stop the ticks and stops recording 2.5 seconds later.
 * The camera listener's onVideoTaken callback then returns the file's path and formatted size and
 * closes the screen. The camera is started in onResume and stopped in onPause.
 */
package creator.eamp.cc.im.ui.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurgle.camerakit.CameraListener;
import com.flurgle.camerakit.CameraView;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.FileUtil;
import core.eamp.cc.bases.utils.ToastManager;

import creator.eamp.cc.im.R;

import java.io.File;

public class VideoRecordActivity extends BaseActivity {
	
	/**
	 * Message code the timer thread sends and the handler matches. Any other code reaches the
	 * default branch and is ignored.
	 */
	private final int UPDATE_TIME = 1001;
	
	private Handler handler;
	private CameraView	cameraView;
    private View startBtn,endBtn;
	private CurrentTimeThread mCurrentTimeThread;
	private TextView timerText ,textIntroduce;
	/**
	 * Elapsed recording time, changed only inside the handler callback. The timer thread only
	 * posts messages and never touches these fields.
	 */
	private int seconds = 0,minute = 0,hour = 0; 
	/**
	 * Volatile because the UI thread writes it and the timer thread reads it in its loop
	 * condition. Clearing it ends the loop after the current sleep finishes, so at most one more
	 * tick can arrive.
	 */
	private volatile boolean isStart = false;
	private ImageView	cameraFlash;
	/**
	 * Flash icon state: 0 shows off, 1 shows on, 2 shows auto. Each click advances it one step,
	 * wrapping back to 0.
	 */
	private int isFlashOn = 0;
	private String path;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_record);
		// Built in onCreate without a looper argument, so it binds to the main thread's looper.
		// Tick handling can therefore update timerText directly.
		handler = new Handler(new  Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				closeProgress();
				switch (msg.what){
					case UPDATE_TIME:
						seconds++;
						// Carries over into minutes and hours. For example, 00:59:59 plus one tick
						// gives seconds 0, minute 0, hour 1, shown as 01:00:00.
						if(seconds>=60){
							seconds = 0;
							minute++;
							if(minute>=60){
								minute = 0;
								hour++;
							}
						}
						String showtimer = "";
						// Each part is zero-padded only below 10. Hour 3, minute 7, second 42
						// gives 03:07:42, and an hour of 12 or more is printed as is.
						if(hour< 10){
							showtimer += "0"+hour+":";
						}else{
							showtimer += hour+":";
						}
						if(minute< 10){
							showtimer += "0"+minute+":";
						}else{
							showtimer += minute+":";
						}
						if(seconds< 10){
							showtimer += "0"+seconds;
						}else{
							showtimer += seconds;
						}
						
						timerText.setText(showtimer);
						break;
					default:
						break;
				}
				return true;
			}
		});

		findViewById(R.id.close_carmer).setOnClickListener(new OnClickAvoidForceListener(){
			@Override
			public void onClickAvoidForce(View v) {
				finish();
			}
		});
		findViewById(R.id.carmer_repeat).setOnClickListener(new OnClickAvoidForceListener(){
			@Override
			public void onClickAvoidForce(View v) {
				cameraView.toggleFacing();
			}
		});
		textIntroduce= findViewById(R.id.text_introduce);
		cameraFlash= findViewById(R.id.carmer_flash);
		cameraFlash.setOnClickListener(new OnClickAvoidForceListener(){
			@Override
			public void onClickAvoidForce(View v) {
				// 闪光灯
				try {
					cameraView.toggleFlash();
					if(isFlashOn == 0){
						isFlashOn = 1;
						cameraFlash.setImageResource(R.drawable.ic_flash_on_black_24dp);
					}else if(isFlashOn == 1){
						isFlashOn = 2;
						cameraFlash.setImageResource(R.drawable.ic_flash_auto_black_24dp);
					}else {
						isFlashOn = 0;
						cameraFlash.setImageResource(R.drawable.ic_flash_off_black_24dp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Only one thread object is created, and its start() is called from the start button.
		mCurrentTimeThread  = new CurrentTimeThread();
		timerText = findViewById(R.id.text_timer);
		cameraView = findViewById(R.id.camera);
		cameraView.setFocus(2);
		cameraView.setZoom(1);
		cameraView.setCameraListener(new CameraListener() {
			@Override
			public void onVideoTaken(File video) {
				super.onVideoTaken(video);
				ToastManager.getInstance(VideoRecordActivity.this).showToast("录制成功！");
				Intent intent = new Intent();
				// Kept in a field as well as sent back. The caller reads the extras "video"
				// (absolute path) and "size" (the length formatted by FileUtil) under RESULT_OK.
				path = video.getAbsolutePath();
				intent.putExtra("video",path);
				intent.putExtra("size",FileUtil.getFormatSize(video.length()));
				setResult(RESULT_OK,intent);
				finish();
			}
		});
        startBtn = findViewById(R.id.start_btn);
		startBtn.setOnClickListener(new OnClickAvoidForceListener(){
			@Override
			public void onClickAvoidForce(View v) {
				cameraView.startRecordingVideo();
				// Swaps the start button for the end button and hides the intro text before the
				// flag is set and the ticking thread is started.
				startBtn.setVisibility(View.GONE);
				endBtn.setVisibility(View.VISIBLE);
				textIntroduce.setVisibility(View.GONE);
				isStart = true;
				mCurrentTimeThread.start();
			}
		});
		endBtn = findViewById(R.id.end_btn);
		endBtn.setOnClickListener(new OnClickAvoidForceListener(){
			@Override
			public void onClickAvoidForce(View v) {
				endBtn.setVisibility(View.GONE);
				// Stops the timer right away, while the recording itself keeps running until the
				// delayed stop below.
				isStart = false;
				ToastManager.getInstance(VideoRecordActivity.this).showToast("处理中...");
				// Recording stops 2500 ms after the click. The result arrives only later, through
				// onVideoTaken.
				cameraView.postDelayed(new Runnable() {
					@Override
					public void run() {
						cameraView.stopRecordingVideo();
					}
				},2500);
			}
		});

    }
	@Override
	protected void onResume() {
		super.onResume();
		cameraView.start();
	}
	@Override
	protected void onPause() {
		// Stops the camera before the superclass pause, mirroring onResume, which starts it after
		// the superclass resume.
		cameraView.stop();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		isStart = false;
		// Clears the loop flag and drops any tick still queued, so no queued tick updates the
		// timer label after destruction.
		handler.removeMessages(UPDATE_TIME);
		super.onDestroy();
	}
	/**
	 * 线程：录制期间每秒发送一次计时更新
	 */
	private class CurrentTimeThread  extends Thread{
		@Override
		public void run() {
			super.run();
			// Sleeps first and then posts, so the first label update (00:00:01) appears about one
			// second after recording starts.
			while(isStart){
			try {
				Thread.sleep(1000);
				 handler.sendEmptyMessage(UPDATE_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			}
			
		}
		
	}
}
