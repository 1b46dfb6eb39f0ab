/* Replacement for the push SDK's task result. */
package co.ronash.pushe.task;

public enum TaskResult {
    SUCCESS, FAIL, RESCHEDULE
}
