package mobi.obdavia.gui;

import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GUI.MyBtn;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.MyTools;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.GameData;
import mobi.obdavia.carsquiz.R;
import mobi.obdavia.carsquiz.elems.ServerWorker;
import mobi.obdavia.carsquiz.elems.Texts;

/**
 * One leaderboard row. Other players' rows draw sprites and texts, while the current player's row
 * draws buttons that report to wtl.
 */
public class BtnMenuLeaderboard$MenuLB_Elem extends BtnMenuLeaderboard$IMenuLB_Elem {
    public final Sprite2D          sprBackRate, sprBackUser, sprBackRecord;
    public final MyString          mStrRate, mStrUser;
    public final LiveObject.LiveDouble liveTextRecord;
    public final MyBtn     btnRateNeedUpd, btnUserNorm, btnUserNeedUpd;
    public MyString        mStrRateAgoSec;

    public boolean         modeNeedUpdate;
    public final boolean   thisPlayer;

    public static float            SectRateW, SectRateW_NeedUpd, SectUserW, SectUserW_NeedUpd, SectRecordW, SectsOutBorderW, SectsInBorderW;


    /**
     * Runs once: a non-zero SectRateW makes later calls return early, so the first w is kept. In
     * both layouts the sections add up to 0.99 of w (0.075 + 0.64 + 0.275 and 0.16 + 0.555 +
     * 0.275), and the two outer borders add 0.01.
     */
    public static void InitStatic(float w, float h) {
        if (SectRateW != 0)
            return;
        SectRateW           = w * 0.075f;
        SectRateW_NeedUpd   = w * 0.160f;
        SectUserW           = w * 0.640f;  // 64%
        SectUserW_NeedUpd   = w * 0.5550f;
        SectRecordW         = w * 0.275f;
        SectsOutBorderW     = w * 0.004999995f;
        SectsInBorderW      = w * 0.0024999976f;
    }

    public BtnMenuLeaderboard$MenuLB_Elem(int iElem, float fullW, float fullH, float _y0, BtnMenuLeaderboard$LBData lbData, MyWidget.WidgetTouchListener wtl) {
        super(iElem, fullW, fullH, _y0);

        String sInstallId = ServerWorker.GetInstallId();
        // iElem indexes listPlayersData directly and must be below its size.
        Object[] objCurRec = lbData.listPlayersData.get(iElem);
        thisPlayer          = (sInstallId.equalsIgnoreCase((String) objCurRec[1]));
        modeNeedUpdate      = false;
        if (thisPlayer) {
            long lastSaveTime = GameData.GetOnlineLastUpdateSysTime(lbData.iPack);
            // A lastSaveTime of -1 counts as 0 seconds ago, so that row never enters need-update
            // mode.
            int secsAgo = (lastSaveTime != -1) ? (int) ((System.currentTimeMillis() - lastSaveTime) / 1000) : 0;  // значение по-умолчанию
            mStrRateAgoSec = MyString.createAutoScaled(secsAgo + "", 0, SectRateW_NeedUpd, fullH, 1);
            // At 1800 seconds (30 * 60) or more, the row switches to need-update mode and the age
            // text changes colour.
            if (modeNeedUpdate = secsAgo >= 30 * 60)
                mStrRateAgoSec.setColor(0xffff00ff);
            else
                mStrRateAgoSec.setColor(0xff00ff00);
        }


        int backColor = (thisPlayer) ? 0xff006600 : 0xff000000;
        sprBackRate         = Sprite2D.GetNew(0, 0).setColorOne(SectRateW, fullH, backColor);
        sprBackUser         = Sprite2D.GetNew(0, 0).setColorOne(SectUserW, fullH, backColor);
        sprBackRecord       = Sprite2D.GetNew(0, 0).setColorOne(SectRecordW, fullH, backColor);
        // These are the shared texts from lbData, filled by initTexts.
        mStrRate            = lbData.getTextObj(iElem, 0);
        mStrUser            = lbData.getTextObj(iElem, 2);
        // The record is converted from ms to seconds, so 12345 ms shows as 12.345.
        liveTextRecord      = new LiveObject.LiveDouble(SectRecordW, fullH, 0, -1, 800, 2, ((float) ((long) objCurRec[3])) / 1000).setTextSuffix(" " + Texts.DLG_SEC_SHORT);

        if (thisPlayer) {
            // The button order is wide rating, narrow name, normal name. Their slide animations
            // copy the row's own, so buttons and row move together.
            btns    = new MyBtn[3];
            btnRateNeedUpd = MyBtn.Btn_Label(wtl, SectRateW_NeedUpd, fullH, MyTools.pixs2mm(fullH * 0.1f)) // id         user data
                    .initFrameImage(R.drawable.btn17, 40960, 20480)
                    .initLabel((int) objCurRec[0] + "*", 0, -1.0f, 1, 0xffffe0e0, 0x80ffe0e0)
                    .setUserObject(this);
            btns[0] = btnRateNeedUpd;
            btnRateNeedUpd.setWidgetID(950).setPosition(0, y0)
                    .setAnimAppear(new AnimSet().setAnim(2, new Anim1(-(x0 + fullW), 0, 400, 3).setStartDelay((int) ((400 * iElem) / 20.0f))))
                    .setAnimDisappear(new AnimSet().setAnim(2, new Anim1(0, -(x0 + fullW), 400, 1)));

            String sMyUserName = GameData.GetUserNameLB();
            btns[1] = btnUserNeedUpd = MyBtn.Btn_Label(wtl, SectUserW_NeedUpd, fullH, MyTools.pixs2mm(fullH * 0.1f)) // id / user data
                    .initFrameImage(R.drawable.btn17, 40960, 20480)
                    .initLabel(sMyUserName, 0, -1.0f, 1, 0xffffe0e0, 0x80ffe0e0)
                    .setUserObject(this);
            btnUserNeedUpd.setWidgetID(951).setPosition(SectRateW_NeedUpd + SectsOutBorderW, y0)
                    .setAnimAppear(new AnimSet().setAnim(2, new Anim1(-(x0 + fullW), 0, 400, 3).setStartDelay((int) ((400 * iElem) / 20.0f))))
                    .setAnimDisappear(new AnimSet().setAnim(2, new Anim1(0, -(x0 + fullW), 400, 1)));

            btns[2] = btnUserNorm = MyBtn.Btn_Label(wtl, SectUserW, fullH, MyTools.pixs2mm(fullH * 0.1f)) // id / user data
                    .initFrameImage(R.drawable.btn17, 40960, 20480)
                    .initLabel(sMyUserName, 0, -1.0f, 1, 0xffffe0e0, 0x80ffe0e0)
                    .setUserObject(this);
            // Uses the same widget ID 951 as btnUserNeedUpd, so the ID alone does not tell the two
            // name buttons apart.
            btnUserNorm.setWidgetID(951).setPosition(SectRateW + SectsOutBorderW, y0)
                    .setAnimDisappear(new AnimSet().setAnim(2, new Anim1(0, -(x0 + fullW), 400, 1)));
            // Only in normal mode does this button slide in with the row. In need-update mode the
            // pair above appears instead.
            if (!modeNeedUpdate)
                btnUserNorm.setAnimAppear(new AnimSet().setAnim(2, new Anim1(-(x0 + fullW), 0, 400, 3).setStartDelay((int) ((400 * iElem) / 20.0f))));
        } else {
            // An empty array rather than null, so checkTouch and the base loops can iterate it.
            btns = new MyBtn[0];
            btnUserNorm = null;
            btnUserNeedUpd = null;
            btnRateNeedUpd = null;
        }
    }

    /**
     * Only for the current player's row, since other rows hold no buttons.
     */
    public void updateUserName(String newName) {
        GameData.SetUserNameLB(newName);
        String sMyUserName = GameData.GetUserNameLB();
        btnUserNeedUpd.initLabel(sMyUserName, 0, -1.0f, 1, 0xffffe0e0, 0x80ffe0e0);
        btnUserNorm.initLabel(sMyUserName, 0, -1.0f, 1, 0xffffe0e0, 0x80ffe0e0);
    }

    @Override
    public void selfSetStateAppear() {
        if (!thisPlayer)
            return;
        if (modeNeedUpdate) {
            btnRateNeedUpd.setStateAppear();
            btnUserNeedUpd.setStateAppear();
        } else {
            btnUserNorm.setStateAppear();
        }
    }

    @Override
    public void selfUpdate(int millisec) {
        liveTextRecord.update(millisec);
        // Once need-update mode is off and the normal name button is hidden, that button is
        // brought back and the need-update pair is sent away.
        if (thisPlayer && !modeNeedUpdate && btnUserNorm.getState() == 0) {
            btnUserNorm.setStateAppear();
            btnRateNeedUpd.setStateDisappear();
            btnUserNeedUpd.setStateDisappear();
        }
    }

    @Override
    public void draw() {
        float drwX = x0 + curDX;
        float drwYMid = y0 + fullH / 2;

        // Buttons draw at their own positions and animations, not at drwX.
        if (thisPlayer && modeNeedUpdate) {
            btnRateNeedUpd.draw();
        } else {
            sprBackRate.draw(drwX, y0);
            mStrRate.drawLinesAll(drwX + SectRateW / 2, drwYMid, 3);
        }

        drwX += SectRateW + SectsOutBorderW;

        if (thisPlayer) {
            btnUserNorm.draw();
            if (modeNeedUpdate)
                btnUserNeedUpd.draw();
        } else {
            sprBackUser.draw(drwX, y0);
            mStrUser.drawLinesAll(drwX, drwYMid, 6);
        }

        drwX += SectUserW + SectsOutBorderW;
        sprBackRecord.draw(drwX, y0);
        liveTextRecord.drawVCenter(drwX + SectRecordW / 2, drwYMid, 1);
    }

    @Override
    public boolean checkTouch(int actionId, float touchX, float touchY) {
        // The first button that accepts the touch ends the scan.
        for (MyBtn btn: btns)
            if (btn.checkTouch(actionId, touchX, touchY))
                return true;
        return false;
    }
}
