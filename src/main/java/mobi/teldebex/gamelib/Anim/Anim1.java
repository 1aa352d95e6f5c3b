/*
 * Interpolates one float between valStart and valEnd over timeMax time units, shaping progress
 * with the easing curve picked by type. update moves curTime forwards or backwards, and at a bound
 * it wraps (isLooped), bounces back (isLoopedS2S) or stops. The remaining time is normalised and
 * passed through calcFunction. In discrete mode the value instead jumps between the two endpoints.
 * factor tunes the curve's shape, and init gives it a per-type default.
 */
package mobi.teldebex.gamelib.Anim;

public class Anim1 extends Anim {
    public final float valStart, valEnd;
    public final int timeMax;

    public static final int FREE        = 0;
    public static final int QUAD_IN     = 1;
    public static final int QUAD_BOOST  = 2;
    public static final int QUAD_OUT    = 3;
    public static final int QUAD_BREAK  = 4;
    public static final int COS_OUT     = 5;
    public static final int ANTIC_OVER_OUT = 6;
    public static final int BOUNCE_OUT = 7;
    public final int type;
    /**
     * Sets the exponent or overshoot strength for the curve; init overrides it for most types, so
     * setFactor must be called after construction to take effect.
     */
    public float factor = 1;

    /**
     * When true, the value holds the starting endpoint until the far end is reached and then
     * jumps; init resets it to false.
     */
    public boolean isDiscrete;
    /**
     * Ping-pong mode: when isLooped is false, reaching either end flips direction and carries the
     * leftover time on. isLooped is checked first and wins.
     */
    public boolean isLoopedS2S;

    public Anim1(float start, float end, int dT, int type){
        valStart = start;
        valEnd = end;
        timeMax = dT;
        this.type = type;

        isLooped = false;
        init();
    }

    public Anim1(float start, float end, int dT, boolean isLooped){
        valStart = start;
        valEnd = end;
        timeMax = dT;
        type = FREE;

        this.isLooped = isLooped;
        init();
    }

    /**
     * Steady-rate variant where timeMax is Integer.MAX_VALUE and valEnd is timeMax*dVperS, so the
     * linear value changes by roughly dVperS per time unit and in practice never ends.
     */
    public Anim1(float vS, float dVperS){
        valStart = vS;
        timeMax = Integer.MAX_VALUE;
        valEnd = timeMax*dVperS;
        type = FREE;
        isLooped = false;
        init();
    }

    /**
     * FREE and BOUNCE_OUT keep the current factor, the power, boost, break and cosine types get 2,
     * and ANTIC_OVER_OUT gets 3. Playback then resets to the forward start.
     */
    public final void init(){
        switch (type) {
            case FREE:
                break;
            case QUAD_IN:
            case QUAD_BOOST:
            case QUAD_OUT:
            case QUAD_BREAK:
            case COS_OUT:
                factor = 2;
                break;
            case ANTIC_OVER_OUT:
                factor = 3;
                break;
        }

        curTime = 0;
        curValue = valStart;

        isDiscrete = false;
        isActived = true;
    }

    public float getTime(){
        return curTime;
    }
    public Anim1 setFactor(float fFactor){
        factor = fFactor;
        return this;
    }

    @Override
    public Anim1 setReverse(boolean isRev) {
        // curTime only moves when it sits at the resting endpoint, so an unplayed animation
        // reversed starts from timeMax, while mid-way time is kept and the value turns back
        // smoothly.
        if (isReversed != isRev) {
            isReversed = isRev;
            if (isRev) {
                if (curTime == 0) curTime = timeMax;
            } else {
                if (curTime == timeMax) curTime = 0;
            }
        }
        return this;
    }

    public String getParams() {
        return valStart+" - "+valEnd+"|tM="+timeMax+"|tm="+curTime+"|vl="+curValue+"|rv="+ isReversed +"|lp="+isLooped+"|ac="+isActived;
    }

    @Override
    public float update(int dT){
        // While the delay lasts, the value is pinned to the start endpoint of the current
        // direction; the overshoot becomes the step. For example, with a delay of 50 and a dT of
        // 80, 30 units animate.
        if (curDelayTime > 0) {
            curDelayTime -= dT;
            if (curDelayTime > 0) {
                return curValue = isReversed ? valEnd : valStart;
            } else {
                dT = -curDelayTime;
            }
        }
        if (!isActived){
            return curValue;
        }

        if (isReversed) {
            curTime -= dT;
            if (curTime < 0) {
                // time past the start is carried over into the next pass
                int tailTime = -curTime;
                // For example, with timeMax 100, curTime 20 and dT 50, tailTime is 30, so the
                // recursion resumes from 100 and lands on 70.
                if (isLooped) {
                    curTime = timeMax;
                    return update(tailTime);
                } else {
                    if (isLoopedS2S) {
                        curTime = 0;
                        isReversed = false;
                        return update(tailTime);
                    } else {
                        isActived = false;
                        return curValue = valStart;
                    }
                }
            }
        } else {
            curTime += dT;
            if (curTime > timeMax) {
                // time past the end is carried over into the next pass
                int tailTime = curTime - timeMax;
                if (isLooped) {
                    curTime = 0;
                    return update(tailTime);
                } else {
                    if (isLoopedS2S) {
                        curTime = timeMax;
                        isReversed = true;
                        return update(tailTime);
                    } else {
                        // curTime is left past the bound so getTailTime can report the overshoot.
                        isActived = false;
                        return curValue = valEnd;
                    }
                }
            }
        }

        if (isDiscrete){
            if (isReversed) {
                curValue = (curTime > 0) ? valEnd : valStart;
            }
            else{
                curValue = (curTime < timeMax) ? valStart : valEnd;
            }
        } else {
            // For example, with timeMax 200, curTime 50 and QUAD_IN with factor 2: progress is
            // 0.25, the curve gives 0.0625, so the value is valStart plus
            // 0.0625*(valEnd-valStart).
            curValue = valStart + calcFunction((float)curTime / timeMax)*(valEnd-valStart);
        }
        return curValue;
    }

    public int getTailTime(){
        // Reports the overshoot beyond the end after stopping, and 0 while still active; AnimX
        // uses it to carry time into the neighbouring segment.
        return isActived ? 0 : isReversed ? -curTime : curTime - timeMax;
    }

    @Override
    public Anim1 restart() {
        isActived = true;
        if (isReversed) {
            curTime = timeMax;
            curValue = valStart + (valEnd-valStart)*1;
        } else {
            curTime = 0;
            curValue = valStart + (valEnd-valStart)*0;
        }
        activateStartDelay();
        return this;
    }

    /**
     * Maps progress from 0 to 1 onto an eased fraction. The FREE, power, boost, break, cosine and
     * anticipate-overshoot curves all give 0 at 0 and 1 at 1, and an unknown type gives 0.
     */
    public final float calcFunction(float argF) {
        switch (type) {
            case FREE:
                return argF;
            case QUAD_IN:
                return (factor == 2) ? argF*argF : (float) Math.pow(argF,factor);
            case QUAD_BOOST:
                // The cubic dips below zero before rising: with factor 2, an input of 0.4 gives
                // 0.16*(1.2-2) = -0.128.
                return argF*argF*((1+factor)*argF - factor);
            case QUAD_OUT:
                float rF = (factor == 2) ? (1-argF)*(1-argF) : (float) Math.pow((1-argF),factor);
                return 1 - rF;
            case QUAD_BREAK:
                 // Mirror of QUAD_BOOST about the midpoint, so it overshoots past 1 near the end
                 // before settling.
                 return (argF - 1)*(argF - 1)*((1+factor)*(argF - 1) + factor) + 1;
            case COS_OUT:
                return 0.5f + (float)(Math.cos(Math.PI*(1+argF))/2d);
            case ANTIC_OVER_OUT:
                // The first half is the anticipation cubic scaled into 0 to 0.5. The second half
                // shifts its input into -1 to 0, where AnticipateOvershootO(-1) is -1, so both
                // halves meet at 0.5.
                if (argF < 0.5f) return AnticipateOvershootA(argF*2,factor)*0.5f;
                else return (AnticipateOvershootO(argF*2-2,factor)+2)*0.5f;
            case BOUNCE_OUT:
                // The input is stretched and one of four shifted parabolas from Bounce is chosen
                // by range, with the later pieces raised by their added offsets.
                argF *= 1.1226f;
                if (argF < 0.3535f) return Bounce(argF);
                else if (argF < 0.7408f) return Bounce(argF - 0.54719f) + 0.7f;
                else if (argF < 0.9644f) return Bounce(argF - 0.8526f) + 0.9f;
                else return Bounce(argF - 1.0435f) + 0.95f;
        }
        return 0f;
    }

    public static float AnticipateOvershootA(float argF, float s) {
        return argF*argF*((1+s) * argF - s);
    }

    public static float AnticipateOvershootO(float argF, float s) {
        return argF*argF*((1+s) * argF + s);
    }

    public static float Bounce(float argF) {
        return argF * argF * 8.0f;
    }
}
