package concurrent;

/*
 * Stand-in for guava's SequentialExecutor.WorkerRunningState: where the executor's worker stands.
 */
public enum WorkerRunningState {
    IDLE,
    QUEUING,
    QUEUED,
    RUNNING
}
