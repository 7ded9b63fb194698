/*
 * A title bar view that inflates its layout into itself and offers left, centre and right slots.
 * The setters make a slot visible and fill it. The click setters attach a listener to whichever of
 * a slot's text or icon is visible at that moment, so call setLeftText or setRightText before the
 * matching click setter. The getters and setters for the views only swap field references and do
 * not change the inflated layout.
 */
package com.pelredor.frame.widget.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredor.dsexaminationyao.R;

public class CustomTitleBar extends FrameLayout {
    private TextView navLeftText;
    private TextView navCenterText;
    private TextView navRightText;
    private ImageView navLeftImg;
    private ImageView navRightImg;
    private RelativeLayout centerView;

    /**
     * Container whose id ties it to the right text; setRightRelativeLayout makes it visible.
     */
    private RelativeLayout relativeLayout;

    public TextView getNavLeftText() {
        return navLeftText;
    }

    public void setNavLeftText(TextView navLeftText) {
        this.navLeftText = navLeftText;
    }

    public TextView getNavCenterText() {
        return navCenterText;
    }

    public void setNavCenterText(TextView navCenterText) {
        this.navCenterText = navCenterText;
    }

    public TextView getNavRightText() {
        return navRightText;
    }

    public void setNavRightText(TextView navRightText) {
        this.navRightText = navRightText;
    }

    public ImageView getNavLeftImg() {
        return navLeftImg;
    }

    public void setNavLeftImg(ImageView navLeftImg) {
        this.navLeftImg = navLeftImg;
    }

    public ImageView getNavRightImg() {
        return navRightImg;
    }

    public void setNavRightImg(ImageView navRightImg) {
        this.navRightImg = navRightImg;
    }

    public RelativeLayout getRelativeLayout() {
        return relativeLayout;
    }

    public void setRelativeLayout(RelativeLayout relativeLayout) {
        this.relativeLayout = relativeLayout;
    }

    /**
     * Needs the layout to contain all seven ids looked up below; a missing id leaves that field
     * null, and a view of another type fails the cast.
     */
    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this makes the inflated views children of the title bar, so findViewById
        // below can find them.
        inflater.inflate(R.layout.layout_title_bar, this);

        navLeftText = (TextView) findViewById(R.id.navLeftText);
        navCenterText = (TextView) findViewById(R.id.navCenterText);
        navRightText = (TextView) findViewById(R.id.navRightText);
        navLeftImg = (ImageView) findViewById(R.id.navLeftImg);
        navRightImg = (ImageView) findViewById(R.id.navRightImg);
        centerView = (RelativeLayout) findViewById(R.id.centerView);
        relativeLayout = (RelativeLayout) findViewById(R.id.navRightText_relativeLayout);
    }

    public void setLeftText(CharSequence text) {
        navLeftText.setVisibility(VISIBLE);
        navLeftText.setText(text);
    }

    public void setRightText(CharSequence text) {
        navRightText.setVisibility(VISIBLE);
        navRightText.setText(text);
    }

    /**
     * The text argument is ignored; only the container becomes visible.
     */
    public void setRightRelativeLayout(CharSequence text) {
        relativeLayout.setVisibility(VISIBLE);
    }

    public void setCenterText(CharSequence text) {
        navCenterText.setVisibility(VISIBLE);
        navCenterText.setText(text);
    }

    public void setLeftIcon(int resource) {
        navLeftImg.setVisibility(VISIBLE);
        navLeftImg.setImageResource(resource);
    }

    public void setRightIcon(int resource) {
        navRightImg.setVisibility(VISIBLE);
        navRightImg.setImageResource(resource);
    }

    /**
     * If the left text is visible it gets the listener, otherwise the icon does, even when the
     * icon is hidden too.
     */
    public void setLeftOnClicker(OnClickListener onClickListener) {
        if (navLeftText.getVisibility() == VISIBLE) {
            navLeftText.setOnClickListener(onClickListener);
        } else {
            navLeftImg.setOnClickListener(onClickListener);
        }
    }

    /**
     * Uses the same rule as setLeftOnClicker, so it returns the view that would receive the left
     * listener.
     */
    public View getLeftView() {
        return navLeftText.getVisibility() == VISIBLE ? navLeftText : navLeftImg;
    }

    public void setRightOnClicker(OnClickListener onClickListener) {
        if (navRightText.getVisibility() == VISIBLE) {
            navRightText.setOnClickListener(onClickListener);
        } else {
            navRightImg.setOnClickListener(onClickListener);
        }
    }

    /**
     * Like setRightOnClicker but checks the container instead of the right text; while the
     * container is hidden, the right icon gets the listener.
     */
    public void setRightOnClickerRe(OnClickListener onClickListener) {
        if (relativeLayout.getVisibility() == VISIBLE) {
            relativeLayout.setOnClickListener(onClickListener);
        } else {
            navRightImg.setOnClickListener(onClickListener);
        }
    }

    /**
     * Hides the centre container along with any views added by setCenterView.
     */
    public void hideSelfCenterView() {
        centerView.setVisibility(GONE);
    }

    public void setCenterView(View view) {
        centerView.setVisibility(VISIBLE);
        // Earlier children are not removed, so calling this twice leaves both views in the
        // container.
        centerView.addView(view, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
