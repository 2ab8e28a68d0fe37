// Stand-in for IndexableRecyclerView (me.yokeyword.indexablerv): the members this app calls. The
// list is sorted by each entity's index field; no index bar or section titles are drawn.
package me.yokeyword.indexablerv;

public interface IndexableEntity {
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
