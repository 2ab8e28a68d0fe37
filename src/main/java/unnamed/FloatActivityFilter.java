package unnamed;

/** The screens the live floats stay over. */
public class FloatActivityFilter {
    public static Class<?>[] getActivities() {
        return new Class<?>[]{com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity.class};
    }
}
