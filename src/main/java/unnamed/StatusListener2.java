/*
 * One callback carrying a status and a detail, both as text.
 */
package unnamed;

public interface StatusListener2 {
    void onStatus(String status, String detail);
}
