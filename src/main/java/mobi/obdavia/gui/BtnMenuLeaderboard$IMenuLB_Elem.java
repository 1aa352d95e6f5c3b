package mobi.obdavia.gui;

import mobi.teldebex.gamelib.Anim.Anim;
import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.GUI.MyBtn;

/**
 * Base for one leaderboard row that slides in and out horizontally. Rows are drawn at x0 + curDX,
 * and the states are those listed above curState.
 */
public abstract class BtnMenuLeaderboard$IMenuLB_Elem {
    public final int iElem;
    public final float x0, y0, fullW, fullH;
    public final Anim  animAppearX, animDisappearX;
    public float       curDX;

    // 0 - hidden, 1 - appearing, 2 - shown, 3 - disappearing
    public int         curState;
    public MyBtn[]     btns            = null;


    public BtnMenuLeaderboard$IMenuLB_Elem(int _iElem, float elemW, float elemH, float _y0) {
        iElem               = _iElem;
        // Centres the row on screen. For example, scrW 1080 and elemW 900 give x0 = 90.
        x0                  = (GLView.scrW - elemW) / 2.0f;
        y0                  = _y0;
        // The row starts fully off the left edge and slides to 0 over 400 ms. Each row waits 20 ms
        // longer than the one before it, so iElem 5 starts after 100 ms.
        animAppearX         = new Anim1(-(x0 + elemW), 0,            400, 3).setStartDelay((int) ((400 * iElem) / 20.0f));
        curDX               = animAppearX.get();
        animDisappearX      = new Anim1(0, -(x0 + elemW),            400, 1);
        fullW               = elemW;
        fullH               = elemH;
        curState            = 0;
    }

    /**
     * True only when every own button is in state 0 and the row itself is not hidden.
     */
    public boolean checkDisappear() {
        if (btns != null)
            for (MyBtn btn: btns)
                if (btn.getState() != 0)
                    return false;
        return (curState != 0);
    }

    public void setStateAppear() {
        // Buttons are told first so that subclasses can choose which of them appear.
        selfSetStateAppear();
        animAppearX.restart();
        curDX = animAppearX.get();
        curState = 1;
    }

    public void selfSetStateAppear() {
        if (btns != null)
            for (MyBtn btn: btns)
                btn.setStateAppear();
    }

    public void setStateDisappear() {
        if (btns != null)
            for (MyBtn btn: btns)
                btn.setStateDisappear(true);
        animDisappearX.restart();
        curDX = animDisappearX.get();
        curState = 3;
    }

    public void selfUpdate(int millisec) { }

    /**
     * Buttons and selfUpdate run on every tick in every state, not only while the row slides.
     */
    public void update(int millisec) {
        switch (curState) {
            case 1:
                curDX = animAppearX.update(millisec);
                if (animAppearX.isEnded())
                    curState = 2;
                break;
            case 3:
                curDX = animDisappearX.update(millisec);
                if (animDisappearX.isEnded())
                    curState = 0;
                break;
        }
        if (btns != null)
            for (MyBtn btn: btns)
                btn.update(millisec);
        selfUpdate(millisec);
    }

    public abstract void draw();

    public boolean checkTouch(int actionId, float touchX, float touchY) {
        return false;
    }

}
