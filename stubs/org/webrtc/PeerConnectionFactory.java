// Stand-in for WebRTC (org.webrtc): a media engine, so only the members the app calls, with plain data.
package org.webrtc;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;

public class PeerConnectionFactory {
    public static volatile boolean initialized;
    public static volatile String fieldTrials;

    public static class InitializationOptions {
        final String fieldTrials;

        InitializationOptions(String fieldTrials) {
            this.fieldTrials = fieldTrials;
        }

        public static Builder builder(Context context) {
            return new Builder();
        }

        public static class Builder {
            private String fieldTrials = "";

            /**
             * The flag is ignored in this stub, while the real builder passes it on so that
             * initialize can start the internal tracer.
             */
            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            public Builder setFieldTrials(String fieldTrials) {
                this.fieldTrials = fieldTrials;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(fieldTrials);
            }
        }
    }

    public static class Options {
    }

    public static class Builder {
        private AudioDeviceModule audioDeviceModule;

        public Builder setVideoDecoderFactory(DefaultVideoDecoderFactory factory) {
            return this;
        }

        public Builder setVideoEncoderFactory(DefaultVideoEncoderFactory factory) {
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule module) {
            audioDeviceModule = module;
            return this;
        }

        public Builder setOptions(Options options) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
            }
            return new PeerConnectionFactory();
        }
    }

    public static void initialize(InitializationOptions options) {
        fieldTrials = options.fieldTrials;
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static void stopInternalTracingCapture() {
    }

    public static void shutdownInternalTracer() {
    }

    /**
     * This does nothing in the stub, whereas the real dispose frees the native factory.
     */
    public void dispose() {
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration config, PeerConnection.Observer observer) {
        return new PeerConnection(config, observer);
    }

    /**
     * isScreencast is ignored here, while the real factory hands it to the native video source.
     */
    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id);
        source.tracks.add(track);
        return track;
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }
}
