/*
 * Each record owns one Stats that is filled in place: onStart stamps the start time, onResult
 * stamps the end time and outcome, and isFinished reads the flag that onResult sets.
 */
package unnamed;

/**
 * The load record of one image URL: when its load started and how it ended.
 */
public class ImageLoadRecord {
    public final Stats stats = new Stats();

    public boolean isFinished() {
        return stats.finished;
    }

    public Stats getStats() {
        return stats;
    }

    public static class Stats {
        public long startTime;
        public long endTime;
        public boolean finished;
        public boolean succeeded;
        public String errorMessage;

        public void onStart() {
            startTime = System.currentTimeMillis();
        }

        public void onResult(boolean succeeded, String errorMessage) {
            this.endTime = System.currentTimeMillis();
            this.succeeded = succeeded;
            this.errorMessage = errorMessage;
            // finished stays false until onResult runs, so a load that has only started reports
            // unfinished.
            this.finished = true;
        }
    }
}
