/*
 * Groups up to five slot-indexed animations, advances them together and reports the end once every
 * present one has ended. Empty slots read from per-set defaults. The defaults start as a copy of
 * DEFAULTS.
 */
package mobi.teldebex.gamelib.Anim;

public class AnimSet {
    public static final float[] DEFAULTS = {1,0,0,0,255};
    public static final int NUM_ANIMS = DEFAULTS.length;

    public final Anim[] anims;
    public final float[] defaults;

    public boolean isEnded;

    public AnimSet(){
        anims = new Anim[NUM_ANIMS];
        defaults = new float[NUM_ANIMS];
        // Copying means setDefault changes this set only, never the shared DEFAULTS array.
        System.arraycopy(DEFAULTS, 0, defaults, 0, NUM_ANIMS);

        isEnded = false;
    }

    public AnimSet setDefault(int animType, float defVal){
        defaults[animType] = defVal;
        return this;
    }
    public AnimSet setAnim(int animType, Anim anim){
        anims[animType] = anim;
        isEnded = false;
        return this;
    }
    public AnimSet restart(){
        for (Anim anim : anims) {
            if (anim != null) anim.restart();
        }
        isEnded = false;
        return this;
    }

    /**
     * Once ended, the set stays ended without touching its animations until restart or setAnim
     * clears the flag. A looping animation in the set keeps it from ending.
     */
    public boolean update(int dT){
        if (isEnded) return true;
        isEnded = true;
        for (int i = 0; i < NUM_ANIMS; i++) {
            if (anims[i] == null) {
                isEnded &= true;
                continue;
            }

            anims[i].update(dT);
            isEnded &= anims[i].isEnded();
        }
        return isEnded;
    }

    public boolean isEnded(){
        return isEnded;
    }
    public float get(int animType){
        // An empty slot falls back to its default value.
        if (anims[animType] == null) return defaults[animType];
        else return anims[animType].get();
    }
}
