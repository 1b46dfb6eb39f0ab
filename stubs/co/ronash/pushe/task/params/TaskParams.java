/* Replacement for the push SDK's task parameters: a period of 0 or less means one run in the window (ms). */
package co.ronash.pushe.task.params;

public final class TaskParams {
    public Long period;
    public long windowStart;
    public long windowEnd;
    public boolean persisted;
    public boolean networkRequired;
}
