/* Replacement for the push SDK's task types, as stored in the task table. */
package co.ronash.pushe.internal.storage;

public final class TaskTypes {
    public enum TaskType {
        DB_TASK_TYPE_NETWORK(1), DB_TASK_TYPE_NONE_NETWORK(2), DB_TASK_TYPE_PENDING(3);

        private final int value;

        TaskType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
