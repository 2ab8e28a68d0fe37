package unnamed;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

/** The member lists' load-more footer. */
public class LoadMoreFooter extends LoadMoreView {
}
