/*
 * The setters only store the texts and the listener. Dialog calls onCreate on the first show, and
 * onCreate builds the message and a row of two buttons from those fields, so every setter except
 * setTitle must run before that show to take effect. Neither button closes the dialog, and it is
 * not cancelable either, so the listener has to dismiss it.
 */
package com.galtenix.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A question with a yes and a no button, set up by its chained setters.
 */
public class NewYNDialog extends Dialog {

    private String mTitle = "";
    private String mMessage = "";
    private String mPositive = "确定";
    private String mNegtive = "取消";
    /**
     * While this is null, the buttons do nothing and the dialog stays open.
     */
    private OnClickBottomListener mListener;

    public NewYNDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through this class's String overload, which stores mTitle again and sets the window
        // title.
        setTitle(mTitle);
        setCancelable(false);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 30, 40, 30);
        TextView message = new TextView(getContext());
        message.setText(mMessage);
        layout.addView(message);
        LinearLayout buttons = new LinearLayout(getContext());
        layout.addView(buttons);
        Button negtive = new Button(getContext());
        negtive.setText(mNegtive);
        negtive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onNegtiveClick();
                }
            }
        });
        // Zero width with weight 1 splits the row into equal halves, with no on the left and yes
        // on the right.
        buttons.addView(negtive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button positive = new Button(getContext());
        positive.setText(mPositive);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPositiveClick();
                }
            }
        });
        buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        setContentView(layout);
    }

    public NewYNDialog setTitle(String title) {
        mTitle = title;
        // Sets the window title at once, so unlike the other setters this one still works after
        // the dialog is shown.
        super.setTitle(title);
        return this;
    }

    public NewYNDialog setMessage(String message) {
        mMessage = message;
        return this;
    }

    public NewYNDialog setPositive(String positive) {
        mPositive = positive;
        return this;
    }

    public NewYNDialog setNegtive(String negtive) {
        mNegtive = negtive;
        return this;
    }

    public NewYNDialog setOnClickBottomListener(OnClickBottomListener listener) {
        mListener = listener;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
