/*
 * Bottom-bar button that inflates its own layout and shows a ButtonBean's normal or selected image
 * and background. setSelected and setUnselected read the bean set by the bean constructor.
 * setSelected also stores the selected background, which getSelectedBackground returns; the field
 * stays null until setSelected first runs.
 */
package com.elvano.yzplaysdk.customview.buttonview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvano.yzplaysdk.entity.bottombar.ButtonBean;
import com.elvano.yzplaysdk.util.ImageUtil;
import com.elvano.yzplaysdk.util.ResUtil;

public class ButtonView extends LinearLayout {

    private ButtonBean buttonBean;
    private ImageView imageView;
    private String selectedBackground;

    /**
     * Only this constructor sets buttonBean; it must come before init(), which finds the image view
     * and reads the bean. Inflated from a layout, the view has no bean and shows no image.
     */
    public ButtonView(Context context, ButtonBean buttonBean) {
        super(context);

        inflate(context, ResUtil.getLayoutId(context, "yzc_view_bottombar_button"), this);
        this.buttonBean = buttonBean;
        // The bean is kept as the view's tag, so a holder of the View can read it back with
        // getTag().
        setTag(buttonBean);
        init();
    }

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, ResUtil.getLayoutId(context, "yzc_view_bottombar_button"), this);
        initView();
    }

    public ButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, ResUtil.getLayoutId(context, "yzc_view_bottombar_button"), this);
        initView();
    }

    public ButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, ResUtil.getLayoutId(context, "yzc_view_bottombar_button"), this);
        initView();
    }

    private void init() {
        initView();
        setUnselected();
    }

    private void initView() {
        imageView = (ImageView) findViewById(ResUtil.getViewId(getContext(), "button_imageview"));
    }

    public void setSelected() {
        final String selectedButtonImageUrl = buttonBean.getSelectedButtonImageUrl();
        // The background is stored in the field before it is applied, so getSelectedBackground
        // reports the last value that setSelected used.
        selectedBackground = buttonBean.getSelectedButtonBackground();

        ImageUtil.setImage(imageView, selectedButtonImageUrl);
        // An empty background string leaves the current background unchanged; the string must not
        // be null, since length() is called on it.
        if (selectedBackground.length() > 0) {
            ImageUtil.setBackground(this, selectedBackground);
        }
    }

    public void setUnselected() {
        final String buttonImageUrl = buttonBean.getButtonImageUrl();
        ImageUtil.setImage(imageView, buttonImageUrl);
        // Unselecting always resets the background with null, whatever setSelected applied before.
        ImageUtil.setBackground(this, null);
    }

    public String getSelectedBackground() {
        return selectedBackground;
    }
}
