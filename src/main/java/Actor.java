/**
 * Holds one level-data row, whose entries 1 and 2 paint reads as x and y, plus an active flag and
 * mode that activate sets together.
 */
public class Actor {
    short[] data;
    boolean active;
    byte mode;

    public Actor(final short[] data) {
        this.data = data;
    }

    public void activate(final byte mode) {
        this.active = true;
        this.mode = mode;
    }
}
