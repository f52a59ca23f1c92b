/*
 * Holds a start and end time and gives the whole seconds between them, or zero if the end comes
 * before the start.
 */
package andrei.brusentcov;

public class TimeSpan {
    long start;
    long end;

    public void Start(long time) {
        start = time;
    }

    public void End(long time) {
        end = time;
    }

    /**
     * Divides by 1000, so times are expected in milliseconds; integer division drops the
     * remainder, so 2999 ms gives 2 seconds.
     */
    public long getSeconds() {
        if (end < start) return 0;
        return (end - start) / 1000;
    }
}
