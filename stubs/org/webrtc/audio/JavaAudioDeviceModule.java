// Stand-in for WebRTC (org.webrtc): a media engine, so only the members the app calls, with plain data.
package org.webrtc.audio;

import android.content.Context;

/** No audio device here; the builder keeps the patched setUseCommunicationMode option. */
public class JavaAudioDeviceModule implements AudioDeviceModule {
    public final boolean communicationMode;
    public boolean released;

    JavaAudioDeviceModule(boolean communicationMode) {
        this.communicationMode = communicationMode;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public void release() {
        released = true;
    }

    public static class Builder {
        private boolean communicationMode;

        public Builder setUseCommunicationMode(boolean use) {
            communicationMode = use;
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(communicationMode);
        }
    }
}
