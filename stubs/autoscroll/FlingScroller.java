package autoscroll;

/*
 * Stand-in for the auto-scroll helper's ramp (served only as an AAR): the value rises from 0 to 1
 * over rampUpDuration after startTime and falls back from stopValue over rampDownDuration after
 * stopTime (-1 while no stop is asked for).
 */
public class FlingScroller {
    public long startTime = Long.MIN_VALUE;
    public long stopTime = -1L;
    public long deltaTime;
    public float stopValue;
    public int rampUpDuration = 500;
    public int rampDownDuration = 500;
    public float targetVelocity;

    public float valueAt(long now) {
        if (now < startTime) {
            return 0.0F;
        }
        if (stopTime < 0L || now < stopTime) {
            return Math.min(1.0F, Math.max(0.0F, (now - startTime) / (float) rampUpDuration)) * 0.5F;
        }
        float down = Math.min(1.0F, Math.max(0.0F, (now - stopTime) / (float) rampDownDuration));
        return 1.0F - stopValue + stopValue * down;
    }
}
