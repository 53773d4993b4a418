/*
 * Builds the row in code: three TextViews added left to right. The title takes the spare width
 * through weight 1, while the subtitle and indicator wrap their text. onFinishInflate copies the
 * tag into the title, and the two setters update the other parts later.
 */
package com.ralmetor.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmetor.base.util.DisplayUtil;

/**
 * A settings row: the title (the layout's android:tag), a subtitle and, once setIndicatorOn has
 * been called, an on/off indicator reading 开 or 关 (the row is selected while on).
 */
public class SettingView extends LinearLayout {
    private final TextView title;
    private final TextView subTitle;
    private final TextView indicator;

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtil.dip2px(16, context);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(DisplayUtil.dip2px(48, context));
        // Width 0 with weight 1 lets the title fill whatever the subtitle and indicator leave. The
        // colours are opaque ARGB values.
        title = addText(16, 0xff333333, 1);
        subTitle = addText(14, 0xff999999, 0);
        indicator = addText(14, 0xff999999, 0);
        // Half the side padding, that is 8 dp, separates the indicator from the subtitle.
        indicator.setPadding(padding / 2, 0, 0, 0);
        indicator.setVisibility(GONE);
    }

    private TextView addText(float sp, int color, float weight) {
        TextView text = new TextView(getContext());
        text.setTextSize(sp);
        text.setTextColor(color);
        // Zero weight means wrap content. Any other weight uses width 0, so the weight alone sizes
        // the view.
        addView(text, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0,
                LayoutParams.WRAP_CONTENT, weight));
        return text;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Without a tag, the title stays blank.
        if (getTag() != null) {
            title.setText(getTag().toString());
        }
    }

    public void setSubTitle(String text) {
        subTitle.setText(text);
    }

    public void setIndicatorOn(boolean on) {
        indicator.setVisibility(VISIBLE);
        indicator.setText(on ? "开" : "关");
        indicator.setTextColor(on ? 0xff4caf50 : 0xff999999);
        // The selected state follows on, so background drawables with a selected state can reflect
        // it.
        setSelected(on);
    }
}
