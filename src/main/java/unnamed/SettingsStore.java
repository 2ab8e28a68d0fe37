/*
 * Keeps process-wide session and client settings in static volatile fields behind static getters
 * and setters, so a read on any thread sees the latest write. Each string starts empty and its
 * setter skips null, so the string getters never return null. Each call reads or writes a single
 * field; a read followed by a write, or updates to several fields, are not atomic together.
 */
package unnamed;

public final class SettingsStore {

    /**
     * Starts at -1; resetState is the only method here that writes it, setting it to 4.
     */
    public static volatile byte state = -1;
    public static volatile String token = "";
    public static volatile String userId = "";
    public static volatile String deviceId = "";
    public static volatile String roomId = "";
    public static volatile String nickname = "";
    public static volatile String serverUrl = "";
    public static volatile String region = "";
    public static volatile String sessionId = "";
    public static volatile String version = "";
    public static volatile String channel = "";
    public static volatile int retryCount = 0;
    public static volatile String language = "";
    public static byte getState() {
        return state;
    }
    public static void reportStart(final String str) {
    }
    public static void reportStop(final String str) {
    }
    public static void setDelay(final long delay) {
    }
    public static String getToken() {
        return token;
    }
    public static String getUserId() {
        return userId;
    }
    public static String getDeviceId() {
        return deviceId;
    }
    public static String getRoomId() {
        return roomId;
    }
    public static String getNickname() {
        return nickname;
    }
    public static String getServerUrl() {
        return serverUrl;
    }
    public static String getRegion() {
        return region;
    }
    public static String getSessionId() {
        return sessionId;
    }
    public static String getVersion() {
        return version;
    }
    public static String getChannel() {
        return channel;
    }
    public static int getRetryCount() {
        return retryCount;
    }
    public static String getLanguage() {
        return language;
    }
    /**
     * A null argument is ignored and the old value kept; every string setter below follows the
     * same rule.
     */
    public static void setToken(final String s) {
        if (s != null) {
            token = s;
        }
    }
    public static void setUserId(final String s) {
        if (s != null) {
            userId = s;
        }
    }
    public static void setDeviceId(final String s) {
        if (s != null) {
            deviceId = s;
        }
    }
    public static void setRoomId(final String s) {
        if (s != null) {
            roomId = s;
        }
    }
    public static void setNickname(final String s) {
        if (s != null) {
            nickname = s;
        }
    }
    public static void setServerUrl(final String s) {
        if (s != null) {
            serverUrl = s;
        }
    }
    public static void setRegion(final String s) {
        if (s != null) {
            region = s;
        }
    }
    public static void setSessionId(final String s) {
        if (s != null) {
            sessionId = s;
        }
    }
    public static void setVersion(final String s) {
        if (s != null) {
            version = s;
        }
    }
    public static void setChannel(final String s) {
        if (s != null) {
            channel = s;
        }
    }
    /**
     * Not checked: zero and negative counts are stored as given.
     */
    public static void setRetryCount(final int n) {
        retryCount = n;
    }
    public static void setLanguage(final String s) {
        if (s != null) {
            language = s;
        }
    }
    public static void reportError(final String message) {
    }
    public static void reportWarning(final String message) {
    }
    public static void reportPause(final String str) {
    }
    public static void reportResume(final String str) {
    }
    /**
     * Sets 4 whatever the previous value was, including the initial -1.
     */
    public static void resetState() {
        state = 4;
    }
}
