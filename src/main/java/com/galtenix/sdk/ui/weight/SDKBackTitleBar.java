/*
 * Builds the title bar in code from three TextViews added to this RelativeLayout: one on the left,
 * one centred and one on the right. The back view pops the fragment back stack of the activity
 * given to setFragmentActivity, or finishes that activity when the stack is empty. The close view
 * finishes the activity of the fragment passed to setRightView. Both side views start GONE and
 * show only when a caller passes a visibility, and the reSet methods replace either listener.
 */
package com.galtenix.sdk.ui.weight;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenix.sdk.util.ResourceUtils;

/**
 * The title bar of the SDK's screens: a title, a back view (pops the back stack, else finishes)
 * and a close view (finishes). Both start hidden.
 */
public class SDKBackTitleBar extends RelativeLayout {

    /**
     * Set by setFragmentActivity and read by the back listener at tap time, so it must be set
     * before the back view can be tapped.
     */
    private FragmentActivity mActivity;
    private final TextView mLeftView;
    private final TextView mTitleView;
    private final TextView mRightView;

    public SDKBackTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each addText call adds a child in turn, so the children are ordered left, title, right.
        mLeftView = addText("返回", RelativeLayout.ALIGN_PARENT_LEFT);
        mTitleView = addText("", RelativeLayout.CENTER_IN_PARENT);
        mRightView = addText("关闭", RelativeLayout.ALIGN_PARENT_RIGHT);
        mLeftView.setVisibility(GONE);
        mRightView.setVisibility(GONE);
        mLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When screens opened with openFragment are on the stack, back goes one step; when
                // none are, the whole activity closes.
                if (mActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    mActivity.getSupportFragmentManager().popBackStack();
                } else {
                    mActivity.finish();
                }
            }
        });
    }

    private TextView addText(String text, int rule) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.parseColor("#333333"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        // The padding values are raw pixels, not dp.
        view.setPadding(24, 12, 24, 12);
        // Each view wraps its text across and fills the bar's height; the rule places it on the
        // left, in the centre or on the right.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        addView(view, params);
        return view;
    }

    public void setFragmentActivity(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Shows the string resource named key as the title.
     */
    public void setLogoText(String key) {
        // The key is looked up by name as a string resource; getIdentifier gives 0 when no such
        // name exists.
        mTitleView.setText(ResourceUtils.getStringIdByName(key));
    }

    public void setLeftView(int visibility) {
        mLeftView.setVisibility(visibility);
    }

    /**
     * Each call installs a new close listener, and a later reSetRightViewOnClickListener replaces
     * it.
     */
    public void setRightView(final Fragment fragment, int visibility) {
        mRightView.setVisibility(visibility);
        mRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the fragment at tap time, so the fragment must still be attached to
                // its activity.
                fragment.getActivity().finish();
            }
        });
    }

    public void reSetLeftViewOnClickListener(OnClickListener listener) {
        mLeftView.setOnClickListener(listener);
    }

    public void reSetRightViewOnClickListener(OnClickListener listener) {
        mRightView.setOnClickListener(listener);
    }
}
