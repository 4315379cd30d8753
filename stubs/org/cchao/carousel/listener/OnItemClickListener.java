// Stand-in for the Carousel banner library (org.cchao.carousel, not served by any registry here):
// told when a banner page is tapped.
package org.cchao.carousel.listener;

import android.view.View;

public interface OnItemClickListener {
    /** position is the index in the adapter (0 .. getCount() - 1). */
    void onItemClick(View view, int position);
}
