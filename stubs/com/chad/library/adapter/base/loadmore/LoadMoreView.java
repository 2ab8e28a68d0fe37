// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): the load-more footer type.
package com.chad.library.adapter.base.loadmore;

public abstract class LoadMoreView {
}
