/*
 * Pages a fixed list of prepared views: instantiateItem adds the view at a position to the
 * container and returns that view as its key, so isViewFromObject compares by identity and
 * destroyItem removes the same view.
 */
package com.elvano.yzplaysdk.chat.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter{
	
	private List<View> viewList;
	
	public EmojiPagerAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override  
    public void destroyItem(ViewGroup container, int position, Object object) {  
        container.removeView((View) object);  
    }  
  
    @Override  
    public Object instantiateItem(ViewGroup container, int position) {  
        container.addView(viewList.get(position));  
        return viewList.get(position);  
    }  
	
	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
