package unnamed;

import com.pili.pldroid.player.PLOnErrorListener;

/** The live player's default error handling: the error is logged. */
public class LiveErrorListener implements PLOnErrorListener {
    @Override
    public boolean onError(int code) {
        com.ralreno.core.util.Log.e("LiveErrorListener", "player error " + code);
        return false;
    }
}
