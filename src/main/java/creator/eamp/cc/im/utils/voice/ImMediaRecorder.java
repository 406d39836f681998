/*
 * Hold-to-talk on a button. initRecodView adds a hidden hint overlay to the layout and a touch
 * listener that starts an AMR-NB recording on press and stops it on release. Releasing inside the
 * button sends the duration and file path to the handler. Releasing above the button, or a
 * cancelled gesture, deletes the file. Recorder, file path and start time are shared by start and
 * stop, so they cover one recording at a time.
 */
package creator.eamp.cc.im.utils.voice;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import core.eamp.cc.bases.utils.StorageEngine;

import java.io.File;

/**
 * 按住说话：按下开始录音，松开发送（handler what=1059，arg1 = 秒数，obj = 文件路径），上滑松开取消；
 * 录音出错时发 what=1060。录音要麦克风，设备才有。
 */
public class ImMediaRecorder {

    public static final int WHAT_RECORD_OK = 1059;
    public static final int WHAT_RECORD_ERR = 1060;

    private MediaRecorder recorder;
    private String filePath;
    private long startTime;
    private TextView hintView;

    public void initRecodView(final Handler handler, final FrameLayout layout, final TextView pressBtn, Activity activity) {
        hintView = new TextView(activity);
        hintView.setBackgroundColor(0xAA000000);
        hintView.setTextColor(0xFFFFFFFF);
        hintView.setPadding(40, 40, 40, 40);
        hintView.setVisibility(View.GONE);
        layout.addView(hintView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        pressBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressBtn.setText("松开 发送");
                        hintView.setText("手指上滑，取消发送");
                        hintView.setVisibility(View.VISIBLE);
                        // If the recorder cannot start, an error is sent now; stop on release then
                        // returns -1 and sends another.
                        if (!start()) {
                            handler.sendEmptyMessage(WHAT_RECORD_ERR);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A negative y means the finger is above the top edge of the button, which
                        // is the cancel zone.
                        hintView.setText(event.getY() < 0 ? "松开手指，取消发送" : "手指上滑，取消发送");
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        pressBtn.setText("按住 说话");
                        hintView.setVisibility(View.GONE);
                        int seconds = stop();
                        if (seconds < 0) {
                            handler.sendEmptyMessage(WHAT_RECORD_ERR);
                        } else if (event.getAction() == MotionEvent.ACTION_UP && event.getY() >= 0) {
                            android.os.Message msg = handler.obtainMessage(WHAT_RECORD_OK, seconds, 0, filePath);
                            handler.sendMessage(msg);
                        } else {
                            new File(filePath).delete();
                        }
                        break;
                }
                // Returning true from ACTION_DOWN keeps the later move and up events of the
                // gesture coming to this listener.
                return true;
            }
        });
    }

    private boolean start() {
        File dir = new File(StorageEngine.getMediaPath());
        dir.mkdirs();
        // The file name is chosen before the try, so filePath names the new file even if recording
        // fails.
        filePath = new File(dir, "voice_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
        try {
            recorder = new MediaRecorder();
            // MediaRecorder requires this order: source, format, encoder, output file, prepare,
            // start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (recorder != null) {
                recorder.release();
            }
            recorder = null;
            return false;
        }
    }

    /**
     * @return 录音秒数，没在录音或出错时为 -1
     */
    private int stop() {
        if (recorder == null) return -1;
        try {
            // stop throws if no valid audio was captured, for example after a very short press;
            // that case returns -1.
            recorder.stop();
            return (int) ((System.currentTimeMillis() - startTime) / 1000);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            // The finally block releases the recorder on both paths, so the next press always
            // builds a fresh one.
            recorder.release();
            recorder = null;
        }
    }
}
