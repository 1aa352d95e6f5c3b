/*
 * Chains Anim1 segments through a list of keyframe values, splitting the total time between them.
 * update plays the current segment, and when it ends passes the overshoot to the next or previous
 * segment depending on direction. At either end of the chain it restarts when looped or
 * deactivates otherwise.
 */
package mobi.teldebex.gamelib.Anim;

import mobi.teldebex.gamelib.Elems.GameLibExc;

import org.acra.ACRA;

public class AnimX extends Anim {
    public final int numAnims;
    public final int timeMax;
    public final Anim1[] anims;
    public int curAnim;

    public AnimX(float[] values, int dT, boolean isLooped){
        numAnims = (values.length - 1);
        timeMax = dT;
        this.isLooped = isLooped;

        // The remainder of the split goes to the last segment; for example, a dT of 1000 over four
        // values gives segments of 333, 333 and 334.
        int tempT = dT / numAnims;
        int dTlast = dT % numAnims;
        int[] mTime = new int[numAnims];
        int[] mType = new int[numAnims];
        for (int i = 0; i < numAnims; i++) {
            mTime[i] = tempT;
            mType[i] = Anim1.FREE;
        }
        mTime[numAnims - 1] += dTlast;

        anims = init(values, mTime, mType);
    }
    /**
     * timeF holds cumulative fractions ending at exactly 1. For example, three values with timeF
     * {0.25, 1} and a dT of 800 give segments of 200 and 600. Each duration is truncated to int.
     */
    public AnimX(float[] values, double[] timeF, int dT, boolean isLooped) {
        numAnims = values.length - 1;
        this.isLooped = isLooped;
        if (timeF.length != numAnims) throw new ArithmeticException("values.length - 1 should be equal to timeF.length");
        if (timeF[timeF.length - 1] != 1) throw new ArithmeticException();

        double tempT = 0;
        int[] mTime = new int[numAnims];
        int[] mType = new int[numAnims];
        for (int i = 0; i < numAnims; i++) {
            double tempT2 = timeF[i] * dT;
            if (tempT2 < tempT) throw new ArithmeticException("timeF must be ascending");
            mTime[i] = (int)(tempT2 - tempT);
            mType[i] = Anim1.FREE;
            tempT = tempT2;
        }

        timeMax = dT;

        anims = init(values, mTime, mType);
    }

    /**
     * Segment i runs from values[i] to values[i+1] with the given duration and type, and playback
     * resets to the first value.
     */
    public final Anim1[] init(float[] values, int[] mTime, int[] mType){
        if (mTime.length != numAnims) throw new ArithmeticException("values.length - 1 should be equal to mTime.length");
        if (mType.length != numAnims) throw new ArithmeticException("values.length - 1 should be equal to mType.length");

        Anim1[] mAnims = new Anim1[numAnims];
        for (int i = 0; i < numAnims; i++) {
            mAnims[i] = new Anim1(values[i],values[i+1], mTime[i], mType[i]);
        }
        curAnim = 0;
        curTime = 0;
        curValue = values[0];

        isActived = true;
        return mAnims;
    }

    @Override
    public AnimX setReverse(boolean isRev) {
        if (isReversed != isRev) {
            isReversed = isRev;
            for (int i = 0; i < numAnims; i++) {
                anims[i].setReverse(isReversed);
                if ( i != curAnim ) anims[i].restart();
            }
            if (isReversed) {
                if (curAnim == 0 && anims[curAnim].getTime() == anims[curAnim].timeMax) {
                    curAnim = numAnims-1;
                }
            }
        }
        return this;
    }

    public String getParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("num=").append(numAnims).append("\n");
        for (int i = 0; i < numAnims; i++) {
            sb.append("[").append(i).append("]").append(anims[i].getParams()).append("\n");
        }
        sb.append("|an=").append(curAnim).append("|tm=").append(curTime).append("|vl=").append(curValue)
                .append("|rv=").append(isReversed).append("|lp=").append(isLooped).append("|ac=").append(isActived);
        return sb.toString();
    }

    @Override
    public float update(int dT){
        if (curDelayTime > 0) {
            curDelayTime -= dT;
            if (curDelayTime > 0) {
                return curValue;
            } else {
                dT = -curDelayTime;
            }
        }
        if (!isActived) {
            return curValue;
        }

        // A non-looping chain whose index has run past the last segment is reported silently
        // through ACRA with its state dump and then ended.
        if (!isLooped && curAnim >= numAnims) {
            ACRA.getErrorReporter().handleSilentException(new GameLibExc(17,0,getParams()));
            endCycle();
            return curValue;
        }

        curValue = anims[curAnim].update(dT);
        if (anims[curAnim].isEnded()) {
            // For example, if a 200-unit segment is at 190 and gets a dT of 30, a tail of 20 is
            // fed into the neighbouring segment. After a non-looping end, the recursive call
            // returns the value at once.
            int tailTime = anims[curAnim].getTailTime();
            if (isReversed) {
                if (--curAnim < 0) endCycle();
            } else {
                if (++curAnim >= numAnims) endCycle();
            }
            return update(tailTime);
        }
        return curValue;
    }

    public final void endCycle() {
        if (isLooped) restart();
        else isActived = false;
    }

    @Override
    public AnimX restart(){
        curTime = 0;
        for (int i = 0; i < numAnims; i++) {
            anims[i].restart();
        }
        if (isReversed) curAnim = numAnims-1;
        else curAnim = 0;
        curValue = anims[curAnim].get();
        isActived = true;
        return this;
    }
}
