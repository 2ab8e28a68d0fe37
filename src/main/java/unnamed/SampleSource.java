/*
 * Reports a time in milliseconds and a count of samples.
 */
package unnamed;

public interface SampleSource {
    long getTimeMillis();

    int getSampleCount();
}
