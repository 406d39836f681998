/*
 * An update prompt that shows release notes with a download button and swaps the notes for a
 * circular progress view while downloading. The button toggles on startDownload: the first click
 * calls the listener's download and shows progress, and the second resets the views and dismisses.
 * startProgress pushes a percentage to the progress view and sends it to handler, which relabels
 * the button once 100 arrives. setContent may be called before or after the dialog is created.
 */
package com.cc.chenzhou.zy.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cc.chenzhou.zy.R;

public class UpdateDialog extends Dialog {
    public DialogBtnClickListener clickListener;
    private TextView tvDownload;
    private TextView tvContent;
    private AniCircleProgress circle_pb;

    /**
     * True from the first button click until the cancel click, and it chooses which branch the
     * button runs.
     */
    private boolean startDownload;
    /**
     * Holds text set before onCreate, because tvContent is null until init runs.
     */
    private String pendingContent;

    public UpdateDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_update_dialog, null, false);
        tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvContent.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(pendingContent)) {
            tvContent.setText(pendingContent);
        }
        tvDownload = (TextView) view.findViewById(R.id.tv_download);
        tvDownload.setText("下载最新版本");
        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!startDownload) {
                    if (clickListener != null) {
                        clickListener.download();
                    }
                    // circle_pb is assigned further down in init, but a click can only happen
                    // after init has finished, so it is set by then.
                    tvContent.setVisibility(View.GONE);
                    circle_pb.setVisibility(View.VISIBLE);
                    tvDownload.setText("取消");
                    startDownload = true;
                } else {
                    tvContent.setVisibility(View.VISIBLE);
                    circle_pb.setVisibility(View.GONE);
                    tvDownload.setText("下载最新版本");
                    startDownload = false;
                    dismiss();
                }
            }
        });
        circle_pb = (AniCircleProgress) view.findViewById(R.id.circle_pb);
        circle_pb.setMax(100);
        circle_pb.setVisibility(View.GONE);
        setContentView(view);
    }

    /**
     * Built on the looper of the thread that constructs the dialog, so handleMessage runs on that
     * thread rather than the worker thread from startProgress.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // msg.what carries the percentage, so only a report of exactly 100 changes the label;
            // for example 99 leaves the cancel text in place.
            if (msg.what == 100) {
                tvDownload.setText("下载完成");
            }
            return false;
        }
    });

    public void startProgress(int progress) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //圆环比例
                circle_pb.setProgress(progress);
                circle_pb.postInvalidate();
                Message message = new Message();
                // what is used to carry the percentage itself rather than a message type.
                message.what = progress;
                handler.sendMessage(message);
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Null or empty content is ignored, so any earlier text is kept; otherwise it is stored for
     * init and applied at once if the view exists.
     */
    public void setContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            pendingContent = content;
            if (tvContent != null) {
                tvContent.setText(content);
            }
        }
    }

    public void setDialogBtnClickListener(DialogBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface DialogBtnClickListener {
        void download();
    }
}
