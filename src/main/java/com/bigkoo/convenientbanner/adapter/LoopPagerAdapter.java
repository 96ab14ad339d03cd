/*
 * Turns a list of items into pages for a CBLoopViewPager. In loop mode the page count is the item
 * count times loopCount, and each page position is folded back to an item index by modulo. Each
 * page gets a new view from a holder made by holderCreator, and the holder is tagged onto the
 * view. After each update, finishUpdate moves the pager off the first and last pages, so
 * setViewPager must be called before the pager first updates.
 */
package com.bigkoo.convenientbanner.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.R;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.view.CBLoopViewPager;

import java.util.List;

public class LoopPagerAdapter<T> extends PagerAdapter{

    protected CBViewHolderCreator holderCreator;
    protected List<T> items;
    private boolean canLoop = true;
    private final int loopCount = 300;// 循环模式下页数为真实页数的倍数
    private CBLoopViewPager viewPager;

    public LoopPagerAdapter(CBViewHolderCreator holderCreator, List<T> items) {
        this.holderCreator = holderCreator;
        this.items=items;
    }

    /**
     * Maps a page to an item by modulo, so with 4 items page 10 gives 10 % 4 = 2; a null or empty
     * list returns 0, which avoids dividing by zero.
     */
    public int getRealPosition(int position){
        int realCount = getRealCount();
        if(realCount==0)
            return 0;
        int realPosition = position % realCount;
        return realPosition;
    }

    @Override
    public int getCount() {
        // With 5 items and looping on, the pager sees 1500 pages; with looping off it sees 5, and
        // an empty list gives 0 either way.
        return canLoop?getRealCount()*loopCount:getRealCount();
    }

    public int getRealCount(){
        return items==null?0:items.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the very view it added.
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = getRealPosition(position);
        // getView is always given null here, so every instantiated page builds a new holder and
        // view.
        View view = getView(realPosition, null, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        int position = viewPager.getCurrentItem();
        // Landing on page 0 or the final page jumps without animation to positions supplied by the
        // pager, keeping the user away from the ends of the looped range.
        if(position == 0){
            position = viewPager.getFristItem();
        }else if(position == getCount() - 1){
            position = viewPager.getLastItem();
        }
        // An IllegalStateException from the jump is swallowed, leaving the pager where it was.
        try {
            viewPager.setCurrentItem(position, false);
        }catch (IllegalStateException e){
        }
    }

    public void setViewPager(CBLoopViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public View getView(int position, View view, ViewGroup container){
        Holder holder = null;
        // A passed-in view must already carry its holder under cb_item_tag, as set on the null
        // branch.
        if (view == null) {
            holder = (Holder) holderCreator.createHolder();
            view = holder.createView(container.getContext());
            view.setTag(R.id.cb_item_tag,holder);
        } else {
            holder = (Holder) view.getTag(R.id.cb_item_tag);
        }
        // With a null or empty list the view is returned without any data bound to it.
        if (items != null&&!items.isEmpty()) {
            holder.UpdateUI(container.getContext(),position,items.get(position));
        }
        return view;
    }
}
