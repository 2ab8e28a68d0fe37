/*
 * The constructor shows "3" at once. The base timer then ticks every second for three seconds, and
 * onFinish hides the view before reporting true.
 */
package unnamed;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

/** The 3-2-1 before a live starts, shown on its view; the listener hears true at zero. */
public class LiveCountDownTimer extends CountDownTimer {
    public final TextView view;
    public final LiveCallback listener;

    public LiveCountDownTimer(TextView view, LiveCallback listener) {
        super(3000, 1000);
        this.view = view;
        this.listener = listener;
        view.setText("3");
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds the time left up to whole seconds, e.g. 1995 ms gives (1995 + 999) / 1000 = 2.
        view.setText(String.valueOf((millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        view.setVisibility(View.GONE);
        if (listener != null) {
            listener.onResult(true);
        }
    }
}
