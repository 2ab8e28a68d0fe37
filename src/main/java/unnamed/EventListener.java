/*
 * A listener that receives a MediaInfo on start and a Payload2 for each piece of data.
 */
package unnamed;

public interface EventListener {

    void onStart(MediaInfo mediaInfo);

    void onData(Payload2 sub);
}
