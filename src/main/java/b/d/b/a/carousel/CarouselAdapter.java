/*
 * Pager adapter over a list of ContentItems that starts empty. setItems keeps the caller's list
 * itself, so later changes to that list show in getCount, hasItems and getItem.
 */
package b.d.b.a.carousel;

import android.database.DataSetObserver;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import content.model.ContentItem;

import java.util.ArrayList;

public class CarouselAdapter extends PagerAdapter {
    private ArrayList<ContentItem> items = new ArrayList<>();
    
    public CarouselAdapter() {}
    
    public int getCount() {
        return this.items.size();
    }

    public boolean isViewFromObject(View view, Object object) {
        // A page matches its key object only when both are the same instance.
        return view == object;
    }
    
    protected void observeData(DataSetObserver observer) {
        throw new AbstractMethodError();
    }
    
    public boolean hasItems() {
        return !this.items.isEmpty();
    }
    
    public void setItems(ArrayList<ContentItem> items) {
        this.items = items;
    }

    public ContentItem getItem(int position) {
        // Positions outside 0 to getCount()-1 throw IndexOutOfBoundsException.
        return this.items.get(position);
    }
    
    public interface OnItemClickListener {
        void onItemClick(ContentItem item, int position);
    }
}
