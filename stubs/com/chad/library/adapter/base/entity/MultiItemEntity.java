// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry here; the served 3.x
// is another API): a row that names its view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
