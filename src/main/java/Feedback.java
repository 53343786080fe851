/**
 * Counts down screen-shake frames: each shake call uses one and returns 2 or 4 by the count left,
 * then 0 once none remain.
 */
public class Feedback {
    int frames;

    public void trigger(final int n) {
        this.frames = n;
    }

    public int shake() {
        if (this.frames <= 0) {
            return 0;
        }
        --this.frames;
        return this.frames % 2 == 0 ? 2 : 4;
    }
}
