/*
 * Pager adapter over a list of ready-made views. Each page adds its view from the list to the
 * container and returns that view as the page key, which isViewFromObject then matches by
 * identity.
 */
package cn.wellevex.classes;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * MyPagerAdapter
 */

public class MyPagerAdapter extends PagerAdapter {
    private List<View> viewList;    //数据是view的集合

    public MyPagerAdapter(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {     //必须重写的方法,返回数据集的长度
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {   //必须重写的方法,判断对象
        return view == object;
    }

    //实例化对象
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    //销毁对象
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so
        // edits to the list show up.
        return POSITION_NONE;
    }

}
