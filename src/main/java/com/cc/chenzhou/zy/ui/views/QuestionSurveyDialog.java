/*
 * Shows a survey prompt without a title and with a transparent background, plus two buttons that
 * forward their clicks to a DialogBtnClickListener. The layout is inflated and wired in onCreate.
 * With no listener set the buttons do nothing, and neither button dismisses the dialog itself.
 */
package com.cc.chenzhou.zy.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cc.chenzhou.zy.R;

/**
 * 问卷调查弹出框
 */

public class QuestionSurveyDialog extends Dialog {

    private Context context;
    public DialogBtnClickListener dialogBtnClickListener;

    public QuestionSurveyDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing the title has to happen before setContentView, which init calls next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        init();
    }

    private void init() {

        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_question_survey, null);

        setContentView(view);

        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvIn = (TextView) view.findViewById(R.id.tv_in);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after the dialog is
                // shown still takes effect.
                if (dialogBtnClickListener != null) {
                    dialogBtnClickListener.cancel();
                }
            }
        });
        tvIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogBtnClickListener != null) {
                    dialogBtnClickListener.in();
                }
            }
        });
    }

    public void setDialogBtnClickListener(DialogBtnClickListener dialogBtnClickListener) {
        this.dialogBtnClickListener = dialogBtnClickListener;
    }

    public interface DialogBtnClickListener {
        void cancel();

        void in();
    }
}
