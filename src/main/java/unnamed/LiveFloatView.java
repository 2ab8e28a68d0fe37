package unnamed;

/** A view shown in the live float. */
public interface LiveFloatView {
    LiveInfo getLiveData();

    void onDestroy();
}
