package unnamed;

import org.webrtc.EglBase;

/** Makes the EGL base that a player or publisher shares with its decoders and views. */
public class EglFactory {
    public static EglBase create() {
        return EglBase.create();
    }
}
