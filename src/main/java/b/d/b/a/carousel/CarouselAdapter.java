package b.d.b.a.carousel;

import android.database.DataSetObserver;

import content.model.ContentItem;

import java.util.ArrayList;

public class CarouselAdapter extends a.m.a.a_2 {
    
    public CarouselAdapter() {}
    
    public int getCount() {
        throw null;
    }
    
    protected void observeData(DataSetObserver observer) {
        throw new AbstractMethodError();
    }
    
    public boolean hasItems() {
        throw null;
    }
    
    public void setItems(ArrayList<ContentItem> items) {
        throw null;
    }
    
    /**
     * Receives the clicked item together with its position in the carousel.
     */
    public interface OnItemClickListener {
        void onItemClick(ContentItem item, int position);
    }
}
