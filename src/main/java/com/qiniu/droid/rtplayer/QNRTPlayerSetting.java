/*
 * Holds the log level chosen for the player; until it is set, it stays null.
 */
package com.qiniu.droid.rtplayer;

public class QNRTPlayerSetting {
    private QNLogLevel logLevel;

    public QNLogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(QNLogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
