package app.audio;

/**
 * Audio information of a device (bond and codec events), handed on as it came.
 */
public class AudioInfo {
}
