/*
 * Tests AppGridAdapter, the GridView adapter for PersonAppData entries. Each cell shows app_name
 * in R.id.txt and a logo in R.id.img loaded through Glide. An entry named "MORE" gets
 * ic_service_app_more regardless of its URL, and an empty logo URL gets app_default. getView
 * reuses the passed cell, so rebinding must stop the Glide request started for the previous item.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PersonAppData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppGridAdapterTest {
    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * Only the name and logo URL matter to the adapter here, so nothing else is set.
     */
    static PersonAppData app(String name, String logo) {
        PersonAppData data = new PersonAppData();
        data.app_name = name;
        data.app_logo_url = logo;
        return data;
    }

    @Test
    public void showsNamesLogosAndTheMoreEntry() {
        // Robolectric.setupActivity drives the activity through its setup lifecycle callbacks
        // before the grid is built from it.
        Activity activity = Robolectric.setupActivity(Activity.class);
        GridView grid = new GridView(activity);
        AppGridAdapter adapter = new AppGridAdapter(activity,
                Arrays.asList(app("Mail", "http://127.0.0.1:1/mail.png"), app("MORE", "http://127.0.0.1:1/more.png"),
                        app("Notes", "")));
        grid.setAdapter(adapter);

        View cell = adapter.getView(0, null, grid);
        assertEquals("Mail", ((TextView) cell.findViewById(R.id.txt)).getText().toString());
        ImageView icon = cell.findViewById(R.id.img);
        Request request = (Request) icon.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // A running request on the icon shows that binding a cell with a URL starts a Glide load.
        assertTrue(request.isRunning());

        // the cell is reused for the next item; "more" in any case gets the fixed icon
        assertSame(cell, adapter.getView(1, cell, grid));
        assertEquals("MORE", ((TextView) cell.findViewById(R.id.txt)).getText().toString());
        assertEquals(R.drawable.ic_service_app_more, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Binding the fixed "more" icon stopped the earlier logo request, so a late result cannot
        // overwrite it.
        assertFalse(request.isRunning());

        adapter.getView(2, cell, grid);
        // An empty logo URL falls back to the default app drawable on the same reused cell.
        assertEquals(R.drawable.app_default, shadowOf(icon.getDrawable()).getCreatedFromResId());

        assertEquals(3, adapter.getCount());
        // A position past the end returns null instead of throwing.
        assertNull(adapter.getItem(3));
        // A null list is treated as empty.
        assertEquals(0, new AppGridAdapter(activity, null).getCount());
    }
}
