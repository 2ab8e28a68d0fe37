// Stand-in for IndexableRecyclerView (me.yokeyword.indexablerv): the members this app calls. The
// list is sorted by each entity's index field; no index bar or section titles are drawn.
package me.yokeyword.indexablerv;

public class EntityWrapper<T> {
    public final T data;
    public final int originalPosition;

    public EntityWrapper(T data, int originalPosition) {
        this.data = data;
        this.originalPosition = originalPosition;
    }

    public T getData() {
        return data;
    }

    public int getOriginalPosition() {
        return originalPosition;
    }
}
