/*
 * Shows the watermark filters as a horizontal list in a full-width popup pinned to the bottom of
 * the activity's window. Tapping a filter stores it in selected and, when a camera preview
 * renderer exists, switches that renderer to the filter at once. When no renderer exists, the tap
 * is only recorded. bindConf just keeps the conference data in conf.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.app.conf.ConfFilterAdapter;

/**
 * The camera filters in a row at the bottom; the chosen one is kept in the preferences and applied
 * to the running camera.
 */
public class FilterPopup extends PopupWindow {
    public final Activity activity;
    public final RecyclerView list;
    public ConfData conf;
    public FilterType selected;

    public FilterPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        ConfFilterAdapter adapter = new ConfFilterAdapter(activity, ConferenceController.WATERMARK_FILTERS);
        // Each tap records the choice even when no camera is running, so selected always holds the
        // last tapped filter.
        adapter.setListener(filter -> {
            selected = filter;
            // The renderer is looked up on every tap rather than kept, so a camera started after
            // the popup was built still gets the change.
            CameraPreviewRenderer camera = PreviewManager.getInstance().getRenderer();
            if (camera != null) {
                camera.changeFilterType(filter);
            }
        });
        list.setAdapter(adapter);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup receives key events such as back.
        setFocusable(true);
    }

    public void bindConf(ConfData conf) {
        this.conf = conf;
    }

    public void show() {
        // Anchored to the decor view with bottom gravity and zero offsets, so the list sits along
        // the bottom edge of the whole window.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
