package scroll;

/**
 * Stand-in for androidx's auto-scroll ramp: the scroll speed rises from startTime over
 * rampUpDuration and falls from stopValue to 0 over rampDownDuration after stopTime (-1: not
 * stopping). deltaY is the direction and size of one step.
 */
public class ClampedScroller {
    public long startTime = Long.MIN_VALUE;
    public long stopTime = -1L;
    public long lastTime = 0L;
    public float stopValue = 0.0F;
    public int rampUpDuration = 500;
    public int rampDownDuration = 500;
    public int deltaY;

    public float getValueAt(long now) {
        if (now < startTime) {
            return 0.0F;
        }
        if (stopTime < 0L || now < stopTime) {
            return Math.min(1.0F, (now - startTime) / (float) rampUpDuration);
        }
        float down = Math.min(1.0F, (now - stopTime) / (float) rampDownDuration);
        return stopValue * (1.0F - down);
    }
}
