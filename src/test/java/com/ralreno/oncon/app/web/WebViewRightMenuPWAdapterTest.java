/*
 * Tests the web screen's right-hand menu at two levels. First the adapter alone: it binds titles,
 * icons, the placeholder and the text colour, and it reports the clicked position. Then the whole
 * path runs from the page's JavaScript bridge through the menu button and popup list back to a
 * JavaScript callback. The bridge is fetched from the WebView shadow under WebJsBridge.NAME, and
 * setRightMenu takes a JSON array plus a callback name. The main looper must be idled before its
 * effects show, and the bridge leaves the menu hidden once the WebView has started loading a URL
 * outside AppConfig.serverUrl.
 */
package com.ralreno.oncon.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.RightMenuItem;

@RunWith(RobolectricTestRunner.class)
public class WebViewRightMenuPWAdapterTest {
    Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Glide is a process-wide singleton, so tearing it down after each test stops request
        // state from carrying into the next test.
        Glide.tearDown();
    }

    static RightMenuItem item(String iconUrl, String title) {
        RightMenuItem item = new RightMenuItem();
        item.iconUrl = iconUrl;
        item.title = title;
        return item;
    }

    @Test
    public void bindsMenuItemsAndReportsClickedPosition() {
        WebViewRightMenuPWAdapter adapter = new WebViewRightMenuPWAdapter(app,
                Arrays.asList(item("http://127.0.0.1:1/share.png", "Share"), item("", "Refresh")));
        List<Integer> clicked = new ArrayList<>();
        // The listener gets the adapter position, so collecting into a list records each click in
        // order.
        adapter.listener = clicked::add;
        FrameLayout parent = new FrameLayout(app);

        WebViewRightMenuPWAdapter.ItemViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Share", holder.title.getText().toString());
        assertEquals(View.VISIBLE, holder.icon.getVisibility());
        // Only the presence of a Glide request on the icon view is checked, not a loaded image.
        assertTrue(holder.icon.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) instanceof Request);

        // Rebinding the same holder to another position checks that every field of a reused view
        // is overwritten, including its icon.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("Refresh", holder.title.getText().toString());
        // an item without an icon shows the plain placeholder
        assertEquals(View.VISIBLE, holder.icon.getVisibility());
        assertEquals(com.ralreno.oncon.R.drawable.web_menu_icon_placeholder,
                org.robolectric.Shadows.shadowOf(holder.icon.getDrawable()).getCreatedFromResId());
        // The click reports 1 because the holder was last bound to position 1.
        holder.itemView.performClick();
        assertEquals(Arrays.asList(1), clicked);
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void textColourAppliedWhenValidAndKeptWhenNot() {
        WebViewRightMenuPWAdapter adapter = new WebViewRightMenuPWAdapter(app, Arrays.asList(item("", "Share")));
        WebViewRightMenuPWAdapter.ItemViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        // The colour is applied at bind time, so each setTextColor call is followed by a bind
        // before checking.
        adapter.setTextColor("#FF0000");
        adapter.onBindViewHolder(holder, 0);
        assertEquals(Color.RED, holder.title.getCurrentTextColor());
        // An unparsable colour string leaves the earlier red in place instead of resetting the
        // title colour.
        adapter.setTextColor("not a colour");
        adapter.onBindViewHolder(holder, 0);
        assertEquals(Color.RED, holder.title.getCurrentTextColor());
    }

    @Test
    public void webScreenShowsThePagesMenuAndReportsATap() {
        com.ralreno.oncon.activity.WebViewActivity page = openPage();
        WebJsBridge bridge = (WebJsBridge) org.robolectric.Shadows.shadowOf(page.webView).getJavascriptInterface(WebJsBridge.NAME);
        // Two items are passed, one with an icon and one without, plus the name of the JavaScript
        // function to call back on a tap.
        bridge.setRightMenu("[{\"title\":\"Share\",\"icon\":\"http://127.0.0.1:1/s.png\"},{\"title\":\"Refresh\"}]", "onMenu");
        // The menu button only changes after the main looper runs the work the bridge queued.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View button = page.findViewById(com.ralreno.oncon.R.id.web_menu);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView)
                page.rightMenu.getContentView();
        // The popup's list is measured and laid out by hand so it has child rows to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // A tap on row 1 calls the named function with a JSON object holding that row's position
        // and title, and the popup is dismissed afterwards.
        assertEquals("onMenu({\"position\":1,\"title\":\"Refresh\"})",
                org.robolectric.Shadows.shadowOf(page.webView).getLastEvaluatedJavascript());
        assertTrue(!page.rightMenu.isShowing());
    }

    static com.ralreno.oncon.activity.WebViewActivity openPage() {
        // The url extra points under AppConfig.serverUrl, so the page counts as one the bridge
        // answers.
        return org.robolectric.Robolectric.buildActivity(com.ralreno.oncon.activity.WebViewActivity.class,
                new android.content.Intent().putExtra("url", unnamed.AppConfig.serverUrl + "/page")).setup().get();
    }

    @Test
    public void aPageReachedByALinkElsewhereGetsNoAnswerFromTheBridge() {
        com.ralreno.oncon.activity.WebViewActivity page = openPage();
        android.webkit.WebView view = page.webView;
        // Simulates the WebView starting a load on another host, after which setRightMenu must
        // leave the menu button GONE.
        org.robolectric.Shadows.shadowOf(view).getWebViewClient().onPageStarted(view, "http://example.com/page", null);
        WebJsBridge bridge = (WebJsBridge) org.robolectric.Shadows.shadowOf(view).getJavascriptInterface(WebJsBridge.NAME);
        bridge.setRightMenu("[{\"title\":\"Share\"}]", "onMenu");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.findViewById(com.ralreno.oncon.R.id.web_menu).getVisibility());
    }
}
