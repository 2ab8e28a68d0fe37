package unnamed;

import com.qiniu.droid.rtplayer.QNRTPlayerSetting;

/** The publisher's settings: the player's (the WebRTC log level). */
public class PublishConfig extends QNRTPlayerSetting {
}
