/*
 * Scroller subclass adding no behaviour; its only constructor passes a null context.
 */
package b.d.b.a.carousel;

import android.widget.Scroller;

class AutoScroller extends Scroller {
    
    protected AutoScroller() {
        super(null);
    }
}
