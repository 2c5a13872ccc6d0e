package recorder;

/*
 * Stand-in for the audio-recorder plugin's amplitude poll (another plugin, outside this app): the
 * recorder, where the level in decibels goes (a live value), its cap, and the handler and task
 * that repeat the poll.
 */
public class RecorderAmplitudeHolder {
    public Object mediaRecorder;
    public Object amplitudeData;
    public int maxDecibels;
    public Object handler;
    public Object amplitudeTask;
}
