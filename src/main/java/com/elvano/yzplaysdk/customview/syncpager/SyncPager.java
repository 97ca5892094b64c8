/*
 * Shows stacked pages above a bar of buttons, where tapping the button at position i leaves only
 * page i visible. setPagers fills a frame with pages in reverse order, and setButtons wraps each
 * button in a clickable item in the bar. On a click, sync maps the item's bar position to a page
 * and then notifies the OnChangeListener.
 */
package com.elvano.yzplaysdk.customview.syncpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvano.yzplaysdk.util.ResUtil;

import java.util.List;

/**同步控件，带底部同步按钮*/
public class SyncPager extends RelativeLayout implements View.OnClickListener {

    // 底部栏容器
    private LinearLayout bottombar;
    // 主控件容器
    private FrameLayout pager;
    private int width, height;
    private List<? extends View> buttonViewList;

    // 页面切换监听
    private OnChangeListener listener;

    public SyncPager(Context context) {
        super(context);
        init(context);
    }

    public SyncPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public SyncPager(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    /**
     * Every constructor inflates the layout and finds both containers here, so the setters can run
     * right after construction.
     */
    private void init(Context context) {
        inflate(context, SyncPager.this.getLayoutResId("layout_syncpager"), SyncPager.this);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    private void initView() {
        bottombar = findViewById(SyncPager.this.getViewResId("ll_bottombar"));
        pager = findViewById(SyncPager.this.getViewResId("fl_pager"));

    }

    /**
     * Pages are added last to first, so for [A, B, C] the frame holds C, B, A at child indexes 0
     * to 2. Only A, added last, stays visible.
     */
    public void setPagers(List<View> pagers){
        for (int i = pagers.size() - 1; i >= 0; i--) {
            pager.addView(pagers.get(i));
            if(i!=0) {
                pagers.get(i).setVisibility(INVISIBLE);
            }
        }
    }

    // 设置底部按钮（传入view列表）
    public void setButtons(List<View> buttons) {
        buttonViewList = buttons;
        // 加入底部栏
        for (View button : buttons) {
            // The wrapper, not the button, gets the click, so its position in the bar equals the
            // button's index.
            final ViewGroup viewGroup = (ViewGroup) inflate(SyncPager.this.getContext(), SyncPager.this.getLayoutResId("view_syncpager_bottombar_item"), null);
            // -1 is MATCH_PARENT, and weight 1 gives each item an equal share of the bar.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1, 1.0f);
            viewGroup.setLayoutParams(layoutParams);
            viewGroup.setOnClickListener(this);
            viewGroup.addView(button);
            bottombar.addView(viewGroup);
        }

    }

    // 同步页面
    private void sync(int index) {
        // -1 means the clicked view is not in the bar, so nothing changes and the listener is not
        // called.
        if (index == -1) {
            return;
        }
        int count = pager.getChildCount();
        // 页面按倒序加入，只显示选中的页面，其余隐藏
        for (int i = 0; i < count; i++) {
            if (i == index) {
                // The reverse add puts page i at child count - i - 1. With 3 pages, index 1 shows
                // child 1, which is B.
                pager.getChildAt(count - i - 1).setVisibility(VISIBLE);
                continue;
            }
            pager.getChildAt(count - i - 1).setVisibility(INVISIBLE);
        }
        if (listener != null) {
            listener.onChange(index, buttonViewList);
        }

    }

    // 强制点击某一页
    public void setFocusAt(int index) {
        // Runs the wrapper's click so a forced switch behaves like a tap. The index must be below
        // the button count, or getChildAt returns null.
        bottombar.getChildAt(index).performClick();
    }

    @Override
    public void onClick(View v) {
        sync(bottombar.indexOfChild(v));
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public interface OnChangeListener {
        void onChange(int index, List<? extends View> buttons);
    }

    protected int getLayoutResId(String layoutResName) {
        return ResUtil.getLayoutId(getContext(), layoutResName);
    }

    protected int getViewResId(String viewResName) {
        return ResUtil.getViewId(getContext(), viewResName);
    }
}
