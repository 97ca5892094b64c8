/*
 * Resizes an activity's content view as the soft keyboard shows or hides. assistActivity registers
 * a global layout listener on the first child of the content frame. On each layout pass the
 * listener compares the window's visible height with the last one and fits the child's height to
 * it. The listener keeps the instance reachable, so callers need not hold it.
 */
package com.elvano.yzplaysdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class ScreenUtil {

	private View mChildOfContent;
	private int usableHeightPrevious;
	private FrameLayout.LayoutParams frameLayoutParams;

	public static void assistActivity(Activity activity) {
		new ScreenUtil(activity);
	}

	private ScreenUtil(Activity activity) {
		FrameLayout  content = (FrameLayout) activity.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						possiblyResizeChildOfContent();
					}
				});
		
		frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
	}

	
	private void possiblyResizeChildOfContent() {
		int usableHeightNow = getWindowVisibleHeight(mChildOfContent);
		// usableHeightPrevious starts at 0, so the first pass always sets a height. Later passes
		// act only on a change, which stops requestLayout from looping.
		if (usableHeightNow != usableHeightPrevious) {
			int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
			
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			// With root 2000 and visible 1200, the gap of 800 exceeds 500, so the height becomes
			// 1200. With visible 1900, the gap of 100 does not, so the height returns to 2000.
			if (heightDifference > (usableHeightSansKeyboard / 4)) {
				// keyboard probably just became visible
				frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
			} else {
				// keyboard probably just became hidden
				frameLayoutParams.height = usableHeightSansKeyboard;
			}
			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}

	
	private void possiblyResizeChildOfContent1() {
		Rect r = new Rect();
		Activity activity = (Activity)mChildOfContent.getContext();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		float screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
		int availHeight = r.bottom - r.top;
		float keyHeight = (screenHeight - availHeight);
		ToastUtils.show(mChildOfContent.getContext(), ("avail height = " + availHeight + "\nheight = " + keyHeight));
		int newHeight = availHeight;
		if(availHeight >= 1200){
			newHeight = 350;
		}
		frameLayoutParams.height = newHeight;
	}

	/**
	 * 计算view所在窗口的可见高度
	 */
	public static int getWindowVisibleHeight(View view) {
		// The visible frame excludes what system bars or the keyboard cover, so its height shrinks
		// when the keyboard opens.
		Rect rect = new Rect();
		view.getWindowVisibleDisplayFrame(rect);
		return rect.bottom - rect.top;
	}

}
