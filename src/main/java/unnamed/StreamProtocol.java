/*
 * Names the two streaming transports a caller can select: RTMP and WebRTC.
 */
package unnamed;

public enum StreamProtocol {
    Rtmp,
    WebRtc;
}
