/*
 * Holds a context and uses it to start the web screen for a URL or to show a short toast.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ralreno.oncon.activity.WebViewActivity;

/** Opens a page in the app's web screen. */
public class WebLauncher {
    public final Context context;

    public WebLauncher(Context context) {
        this.context = context;
    }

    public void openUrl(String url, String title, boolean showTitle) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        // When showTitle is false, the screen gets an empty title instead of the given one.
        intent.putExtra("title", showTitle ? title : "");
        context.startActivity(intent);
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
