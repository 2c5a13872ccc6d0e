package app.notice;

/**
 * A notice of a device, handed on as it came.
 */
public class NoticeInfo {
}
