package unnamed;

import android.view.View;

/** A tap on a list row, by its position. */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
