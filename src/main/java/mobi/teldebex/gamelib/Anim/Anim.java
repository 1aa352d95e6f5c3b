/*
 * Base for animations that advance a float value over integer time steps, holding the current
 * time, current value and the reversed, looped and active flags. Subclasses supply update, restart
 * and setReverse. A positive start delay is stored in curDelayTime for the subclass's update to
 * count down first, while a negative one fast-forwards the animation at once.
 */
package mobi.teldebex.gamelib.Anim;

public abstract class Anim {
    public int initDelayTime = 0;
    public int curDelayTime = 0;

    public int curTime;
    public float curValue;
    public boolean isReversed;
    public boolean isLooped;
    public boolean isActived;

    public final Anim setStartDelay(int startDelay) {
        initDelayTime = startDelay;
        activateStartDelay();
        return this;
    }
    public final void activateStartDelay() {
        if (initDelayTime > 0) {
            curDelayTime = initDelayTime;
        } else {
            curDelayTime = 0;
            // A negative delay starts the animation part-way, so a delay of -200 immediately
            // advances it by 200 time units through the subclass's update.
            if (initDelayTime < 0) update(-initDelayTime);
        }
    }

    public abstract float update(int dT);
    public abstract Anim restart();
    public abstract Anim setReverse(boolean isRev);

    public final boolean isEnded(){
        return !isActived;
    }
    public final float get() {
        return curValue;
    }
}
