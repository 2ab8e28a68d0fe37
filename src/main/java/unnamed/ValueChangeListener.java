package unnamed;

/**
 * 属性值变化监听器
 */
public interface ValueChangeListener extends ValueCallback {

    /**
     * 属性变化回调方法
     * @param owner 属性所属组件
     * @param propertyName 属性名称
     * @param newValue 新值
     */
    void onPropertyChanged(Object owner, String propertyName, Object newValue);
}
