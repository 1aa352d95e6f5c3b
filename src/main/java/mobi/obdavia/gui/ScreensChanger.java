/*
 * Runs a swirl transition from the menu to the game screen and back as a four-state machine.
 * startWithColor saves the current clear color, switches to the given one and queues the
 * menu-to-game phase. update applies any queued state first, then advances the active AnimSet; on
 * the way to the game it also shrinks a centered square clip. draw_begin and draw_end bracket the
 * caller's drawing and push and pop that clip in the same states, so the clip stack stays balanced
 * if update is not called between them. The game state queues the return to menu at once, and that
 * return restores the saved clear color.
 */
package mobi.obdavia.gui;

import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.MyRect;

public class ScreensChanger {

    final static public int
        STATE_STATIC_MENU_VIEW = 0,
        STATE_CHANGING_TO_GAME = 1,
        STATE_STATIC_GAME_VIEW = 2,
        STATE_CHANGING_TO_MENU = 3;

    private static final int ANIMCOEFFSCALE = 0;
    private static final int ANIMCOEFFROTATION = 1;
    private static final int ANIMDIAMETERCLIP = 2;

    //------------------------------------------------------------------------------------------

    public final Sprite2D sprSwirlAppear, sprSwirlDisappear;

    public final MyRect clipMenuToGame;

    public int state; //0 - menu, 1 - menu To game, 2 - game, 3 - game To menu.
    /**
     * -1 means nothing is pending; a state queued here only takes effect at the start of the next
     * update, so draw calls keep the old state until then.
     */
    public int nextState;

    /**
     * Restored when the return to menu starts; startWithColor saves the previous clear color, and
     * setAppearClearColor can replace it.
     */
    public int clearColorRGB;

    public final AnimSet animSwirlClip_Disappear, animSwirlClip_Appear;

    public final Sprite2D sprBackGnd;

    //------------------------------------------------------------------------------------------

    public ScreensChanger(int dt_disappear, int dt_appear, String strTexfAtlas) {

        int iTexRegSwirls = AtlasManager.loadAJPTexture(strTexfAtlas);

        sprSwirlDisappear = Sprite2D.GetNew().setTextureAtlas(iTexRegSwirls, 1, true, false);
        sprSwirlAppear = Sprite2D.GetNew().setTextureAtlas(iTexRegSwirls, 0, true, false);

        //find radius (circle) required to cover whole screen.
        double ang_max_rad = Math.atan2(GLView.scrH / 2, GLView.scrW / 2);
        // The half diagonal equals (scrW/2)/cos of the corner angle and also (scrH/2)/sin of it,
        // so doubling gives the full diagonal, the diameter of a circle that covers the screen;
        // 800x480 gives about 933.
        float scale2MaxRequired = 2f * Math.max((float)((GLView.scrW / 2) / Math.cos(ang_max_rad)), (float)((GLView.scrH / 2) / Math.sin(ang_max_rad)));

        float swirlAppearSize = scale2MaxRequired * 1.3492063f;

        // Dividing by the sprite's width turns a pixel size into a scale factor.
        float startScaleAppear = swirlAppearSize / sprSwirlAppear.width();

        animSwirlClip_Appear = new AnimSet()
                .setAnim(ANIMCOEFFSCALE, new Anim1(startScaleAppear, 1.3492063f / sprSwirlAppear.width(), dt_appear, Anim1.QUAD_OUT))
                .setAnim(ANIMCOEFFROTATION, new Anim1(-180f, 0f, dt_appear, Anim1.FREE));

        float swirlMaxSize = scale2MaxRequired * 1.875f;

        float startScaleDisappear = swirlMaxSize / sprSwirlDisappear.width();

        // The disappear set animates the clip diameter, the sprite scale and a 0 to 180 degree
        // rotation together over dt_disappear; the appear set only scales and rotates from -180 to
        // 0.
        animSwirlClip_Disappear = new AnimSet()
                .setAnim(ANIMDIAMETERCLIP, new Anim1(swirlMaxSize * 0.7058824f, 1.3235295f, dt_disappear, Anim1.QUAD_OUT))
                .setAnim(ANIMCOEFFSCALE, new Anim1(startScaleDisappear, 1.875f / sprSwirlDisappear.width(), dt_disappear, Anim1.QUAD_OUT))
                .setAnim(ANIMCOEFFROTATION, new Anim1(0f, 180f, dt_disappear, Anim1.FREE));

        clipMenuToGame = new MyRect();

        sprBackGnd = Sprite2D.GetNew(0, 0).setColorOne(GLView.scrW, GLView.scrH, 0xFF000000);

        state = STATE_STATIC_MENU_VIEW;
        nextState = -1;

    }

    public void startWithColor(int rgb) {

        animSwirlClip_Disappear.restart();
        animSwirlClip_Appear.restart();

        clearColorRGB = GLView.__getClearColor();

        // Full alpha makes the backdrop opaque in the old clear color behind the shrinking clip.
        int alphaAndRGB = 0xFF000000 | (clearColorRGB & 0x00FFFFFF);

        sprBackGnd.setColorOne(alphaAndRGB);

        GLView.__setClearColor(rgb);

        alphaAndRGB = rgb;

        sprSwirlAppear.setColorOne(0xFF000000 | alphaAndRGB);
        sprSwirlDisappear.setColorOne(0xFF000000 | alphaAndRGB);

        nextState = STATE_CHANGING_TO_GAME;

    }

    public int getState() {
        return state;
    }

    public void setAppearClearColor(int clearColor) {
        clearColorRGB = clearColor;
    }

    public void update(int dt) {

        //Apply state changes.
        if (nextState != -1)
        {
            if (nextState == STATE_CHANGING_TO_MENU)
            { //Restore clear color when the "switch to menu" animation starts.
                GLView.__setClearColor(clearColorRGB);
            }

            state = nextState;
            nextState = -1;
        }

        switch (state)
        {

            case STATE_STATIC_MENU_VIEW:
            {
                //nothing to do.
            } break;

            case STATE_CHANGING_TO_GAME:
            {
                // A true result from the set's update queues the game view, and the clip is still
                // refreshed for this frame.
                if (animSwirlClip_Disappear.update(dt)) {

                    nextState = STATE_STATIC_GAME_VIEW;
                }

                float diamClip = animSwirlClip_Disappear.get(ANIMDIAMETERCLIP);

                // A square with side diamClip, centered on the screen.
                clipMenuToGame.set((GLView.scrW - diamClip) / 2,
                                   (GLView.scrH - diamClip) / 2,
                                    diamClip, diamClip);

                sprSwirlDisappear.setScale(animSwirlClip_Disappear.get(ANIMCOEFFSCALE));

            } break;

            case STATE_STATIC_GAME_VIEW:
            {
                // The game view lasts a single update before the return to menu is queued.
                nextState = STATE_CHANGING_TO_MENU;
            } break;

            case STATE_CHANGING_TO_MENU:
            {
                if (animSwirlClip_Appear.update(dt)) {

                    nextState = STATE_STATIC_MENU_VIEW;
                }

                sprSwirlAppear.setScale(animSwirlClip_Appear.get(ANIMCOEFFSCALE));
            } break;

        }

    }

    public void draw_begin() {
        switch (state)
        {
            case STATE_STATIC_MENU_VIEW:
            {
                //nothing
            } break;

            case STATE_CHANGING_TO_GAME:
            {
                GLView.ClipRect_Push(clipMenuToGame);
                sprBackGnd.draw(0, 0);
            } break;

            case STATE_STATIC_GAME_VIEW:
            {
                GLView.ClipRect_Push(clipMenuToGame);
            } break;
        }
    }

    public void draw_end() {
        switch (state)
        {

            case STATE_STATIC_MENU_VIEW:
            {
                //nothing
            } break;

            case STATE_CHANGING_TO_GAME:
            {
                sprSwirlDisappear.draw(GLView.scrW / 2, GLView.scrH / 2, animSwirlClip_Disappear.get(ANIMCOEFFROTATION));
                GLView.ClipRect_Pop();
            } break;

            case STATE_CHANGING_TO_MENU:
            {
                // No pop here, because draw_begin pushes no clip in this state.
                sprSwirlAppear.draw(GLView.scrW / 2, GLView.scrH / 2, animSwirlClip_Appear.get(ANIMCOEFFROTATION));
            } break;

            case STATE_STATIC_GAME_VIEW:
            {
                sprSwirlDisappear.draw(GLView.scrW / 2, GLView.scrH / 2, animSwirlClip_Disappear.get(ANIMCOEFFROTATION));
                GLView.ClipRect_Pop();
            } break;

        }
    }

}
