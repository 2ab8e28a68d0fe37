package unnamed;

import java.io.Serializable;

import me.yokeyword.indexablerv.IndexableEntity;

/** One entry of a conference's event or live log, opened by its id. */
public class ConfLiveItem implements Serializable, IndexableEntity {
    public String id = "";
    public String name = "";

    /** Listed and searched by name. */
    @Override
    public String getFieldIndexBy() {
        return name;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        name = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
    }
}
