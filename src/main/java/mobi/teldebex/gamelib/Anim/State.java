/*
 * A node in a chain of states that lazily creates its own AnimSet on the first setAnim. update
 * advances the set and returns nextState once every animation has ended, otherwise it returns
 * itself, so the caller replaces its current state with the result.
 */
package mobi.teldebex.gamelib.Anim;

import mobi.teldebex.gamelib.Elems.GameLibExc;

public class State {
    public final int id;
    public AnimSet anims;
    public State nextState;

    public State(int id, int numAnims) {this.id = id;}

    public void nextState(State nState){
        nextState = nState;
    }
    public State setAnim(int animType, Anim anim){
        if (anims == null) anims = new AnimSet();
        anims.setAnim(animType, anim);
        return this;
    }

    public State restart(){
        if (anims != null) anims.restart();
        return this;
    }

    public State update(int dT){
        if (anims != null && anims.update(dT) ) {
            // Finishing the animations with no successor set throws GameLibExc.
            if (nextState == null) throw new GameLibExc(2, 0);
            else return nextState;
        } else return this;
    }

    public float getAnim(int animType){
        // Without animations, slot 0 reads 1 and every other slot reads 0; AnimSet defaults are
        // not consulted.
        if (anims == null) return (animType==0) ? 1f : 0f;
        return anims.get(animType);
    }
}
