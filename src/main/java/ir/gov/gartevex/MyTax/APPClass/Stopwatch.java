package ir.gov.gartevex.MyTax.APPClass;

public class Stopwatch {
    private long startTime = 0;
    private long stopTime = 0;
    private boolean running = false;

    public void start() {
        startTime = System.currentTimeMillis();
        running = true;
    }

    public void stop() {
        stopTime = System.currentTimeMillis();
        running = false;
    }

    /**
     * Milliseconds from start to stop, or to now while still running.
     */
    public long getElapsedTime() {
        // Before any start() both times are 0, so the result is 0. A new start() discards the
        // earlier interval.
        return (running ? System.currentTimeMillis() : stopTime) - startTime;
    }
}
