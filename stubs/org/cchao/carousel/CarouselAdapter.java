// Stand-in for the Carousel banner library (org.cchao.carousel, not served by any registry here):
// supplies the banner pages.
package org.cchao.carousel;

import android.view.View;
import android.view.ViewGroup;

public abstract class CarouselAdapter {
    public abstract int getCount();

    /** A new view for page position; it may be asked for more than once. */
    public abstract View getView(ViewGroup parent, int position);
}
