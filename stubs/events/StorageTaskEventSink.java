package events;

/*
 * Stand-in for the network request of a storage task (upload, download or metadata); see
 * TaskEventSink.
 */
public class StorageTaskEventSink extends TaskEventSink {
}
