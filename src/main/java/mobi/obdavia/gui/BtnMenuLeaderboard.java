/*
 * Builds the leaderboard as a stack of rows that slide in from the left, one title row and then
 * one row per player. LBData parses the board text into rows, adds the device's own row when it is
 * missing, and builds the rate and name strings at one shared scale. Each MenuLB_Elem then takes
 * its strings from that LBData, so initTexts must run before any row is built. Rows move through
 * hidden, appearing, shown and disappearing states through setStateAppear or setStateDisappear
 * followed by update each frame. draw offsets everything by curDX, and the static InitStatic
 * layouts are fixed by their first call.
 */
package mobi.obdavia.gui;

import java.util.ArrayList;
import mobi.obdavia.carsquiz.GameData;
import mobi.obdavia.carsquiz.MyGame;
import mobi.obdavia.carsquiz.R;
import mobi.obdavia.carsquiz.elems.ServerWorker;
import mobi.obdavia.carsquiz.elems.Texts;
import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Anim.Anim;
import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.GUI.MyBtn;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.MyTools;
import mobi.teldebex.gamelib.Text.MyString;

/**
 * The leaderboard rows (title and players) and the board data they show.
 */
public class BtnMenuLeaderboard {
    /**
     * Base row with a slide animation and optional buttons. A row is centred on screen, and its
     * appear animation starts one full row width plus x0 to the left, so it enters from fully
     * off-screen. The start delay is 20 ms per row index: row 5 starts 100 ms after row 0, which
     * staggers the cascade.
     */
    public static abstract class IMenuLB_Elem {
        public final int iElem;
        public final float x0, y0, fullW, fullH;
        public final Anim  animAppearX, animDisappearX;
        /**
         * Horizontal offset added to x0 when drawing. It comes from whichever animation the
         * current state runs.
         */
        public float       curDX;

        // 0 - hidden, 1 - appearing, 2 - shown, 3 - disappearing
        public int         curState;
        /**
         * Null means the row has no buttons. Every loop over it checks for null first.
         */
        public MyBtn[]     btns            = null;


        public IMenuLB_Elem(int _iElem, float elemW, float elemH, float _y0) {
            iElem               = _iElem;
            x0                  = (GLView.scrW - elemW) / 2.0f;
            y0                  = _y0;
            animAppearX         = new Anim1(-(x0 + elemW), 0,            400, Anim1.QUAD_OUT).setStartDelay((int) ((400 * iElem) / 20.0f));
            curDX               = animAppearX.get();
            animDisappearX      = new Anim1(0, -(x0 + elemW),            400, Anim1.QUAD_IN);
            fullW               = elemW;
            fullH               = elemH;
            curState            = 0;
        }

        /**
         * Returns false while any button still reports a non-zero state. Once all buttons are at
         * zero, it returns true for any row state other than hidden.
         */
        public boolean checkDisappear() {
            if (btns != null)
                for (MyBtn btn: btns)
                    if (btn.getState() != 0)
                        return false;
            return (curState != 0);
        }

        /**
         * The subclass hook picks which buttons appear. curDX is reset to the animation's start so
         * the first frame draws the row off-screen and not where it last stood.
         */
        public void setStateAppear() {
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

        /**
         * Buttons, the row offset and the state all switch together, so the row and its buttons
         * slide out in step.
         */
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
         * Only states 1 and 3 move curDX. In hidden and shown states it keeps its last value,
         * either off-screen or zero. Buttons and the selfUpdate hook run in every state.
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

    /**
     * Parsed leaderboard of one pack. Each row is {rating as Integer, install id, user name,
     * record time in milliseconds as Long}.
     */
    public static class LBData {
        public final int iPack;
        public String sMyInstId;
        public final ArrayList<Object[]> listPlayersData;
        public final boolean thisPlayerInTopRating;

        // для уменьшения количества выделений памяти во время работы
        public final MyString[] arrMStrRate;
        public final MyString[] arrMStrUser;


        /**
         * Returns null when there is no install id or when any non-empty line is malformed, so one
         * bad line drops the whole board. Lines are split on newlines and fields on tabs, and
         * blank lines are skipped. For example, "3\tabc\tBob\t12500" becomes {3, "abc", "Bob",
         * 12500L}.
         */
        public static LBData Init(int iPack, String sLbData) {
            String sInstallId = ServerWorker.GetInstallId();
            if (sInstallId == null)
                return null;

            ArrayList<Object[]> listPlayersData = new ArrayList<Object[]>();
            String[] arrLines = sLbData.split("\n");
            for (int il = 0; il < arrLines.length; il++) {
                String sLine = arrLines[il].trim();
                if (sLine.isEmpty())
                    continue;
                Object[] objData = new Object[4];
                String[] arrElems = sLine.split("\t");
                // Fields after the fourth are ignored.
                if (arrElems.length < 4)
                    return null;
                objData[0] = MyTools.ParseInt(arrElems[0].trim(), -1);
                // -1 is the fallback passed to the parser, so a rating that parses to -1 counts as
                // unreadable. The record time below is checked the same way.
                if (((int) objData[0]) == -1)
                    return null;
                objData[1] = arrElems[1].trim();
                objData[2] = arrElems[2].trim();
                objData[3] = MyTools.ParseLong(arrElems[3].trim(), -1L);
                if (((long) objData[3]) == -1)
                    return null;
                listPlayersData.add(objData);
            }
            return new LBData(sInstallId, iPack, listPlayersData);
        }

        /**
         * Looks for this device's install id in the id column, ignoring case. If it is absent, the
         * device's own row is appended with the rating, name and time from saved game data, so the
         * list is never empty after construction.
         */
        public LBData(String _sMyInstId, int _iPack, ArrayList<Object[]> _listPlayersData) {
            sMyInstId           = _sMyInstId;
            iPack               = _iPack;
            listPlayersData     = _listPlayersData;

            int countRecords    = listPlayersData.size();
            boolean finded = false;
            for (int ir = 0; ir < countRecords; ir++) {
                if (sMyInstId.equalsIgnoreCase((String) listPlayersData.get(ir)[1])) {
                    finded = true;
                    break;
                }
            }
            thisPlayerInTopRating = finded;
            if (!finded)
                listPlayersData.add(new Object[]{
                        GameData.GetOnlineRecordTimePackRating(iPack),
                        _sMyInstId,
                        GameData.GetUserNameLB(),
                        GameData.GetOnlineRecordTimePackDurationMilSec(iPack)
                }); // себя в конец списка, но с рейтингом из сохранёнки

            // The arrays are sized after the possible append, so they also cover the player's own
            // extra row.
            arrMStrRate = new MyString[countRecords = listPlayersData.size()];
            arrMStrUser = new MyString[countRecords];
        }

        /**
         * Each rate and name string is first fitted to its section alone. All of them are then set
         * to the smallest scale found, so every row uses one text size. With scales of 1.0, 0.8
         * and 0.9, all three become 0.8.
         */
        public void initTexts(float sectRateW, float sectUserW, float sectRecordW, float sectH) {
            float scaleRate = Float.MAX_VALUE, scaleUser = Float.MAX_VALUE;
            Object[] objCurRec;
            int countRecords = listPlayersData.size();
            for (int ir = 0; ir < countRecords; ir++) {
                objCurRec = listPlayersData.get(ir);
                int rating = (int) objCurRec[0];
                String userName = (String) objCurRec[2];

                arrMStrRate[ir] = MyString.createAutoScaled(rating + "", 0, sectRateW, sectH, 1).setColor(0xffffffff);
                arrMStrUser[ir] = MyString.createAutoScaled(userName, 0, sectUserW, sectH, 1).setColor(0xffffffff);
                if (scaleRate > arrMStrRate[ir].getScale())
                    scaleRate = arrMStrRate[ir].getScale();
                if (scaleUser > arrMStrUser[ir].getScale())
                    scaleUser = arrMStrUser[ir].getScale();
            }
            for (int ir = 0; ir < countRecords; ir++) {
                arrMStrRate[ir].setScale(scaleRate);
                arrMStrUser[ir].setScale(scaleUser);
            }
        }

        /**
         * Section 0 is the rate and section 2 is the name. Any other section gives null, because
         * the record text is built by the row itself. Entries stay null until initTexts has run.
         */
        public MyString getTextObj(int iTable, int sect) {
            switch (sect) {
                case 0:  return arrMStrRate[iTable];
                case 2:  return arrMStrUser[iTable];
            }
            return null;
        }

    }

    /**
     * One player row made of rate, name and record sections. The row of this device gets buttons
     * in place of plain text, and a wider need-update layout when its saved result is old.
     */
    public static class MenuLB_Elem extends IMenuLB_Elem {
        public final Sprite2D          sprBackRate, sprBackUser, sprBackRecord;
        public final MyString          mStrRate, mStrUser;
        public final LiveObject.LiveDouble liveTextRecord;
        public final MyBtn     btnRateNeedUpd, btnUserNorm, btnUserNeedUpd;
        public MyString        mStrRateAgoSec;

        public boolean         modeNeedUpdate;
        public final boolean   thisPlayer;

        /**
         * Section widths as fractions of the row width. The normal sections plus two outer borders
         * add up to the full width: 0.075 + 0.005 + 0.64 + 0.005 + 0.275 = 1.0. The need-update
         * rate and name widths, 0.16 + 0.555, span the same 0.715 as the normal rate plus name.
         */
        public static float            SectRateW, SectRateW_NeedUpd, SectUserW, SectUserW_NeedUpd, SectRecordW, SectsOutBorderW, SectsInBorderW;


        /**
         * Runs once, because later calls return as soon as SectRateW is set. The first row's width
         * therefore fixes the layout for every row.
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

        public MenuLB_Elem(int iElem, float fullW, float fullH, float _y0, LBData lbData, MyWidget.WidgetTouchListener wtl) {
            super(iElem, fullW, fullH, _y0);

            String sInstallId = ServerWorker.GetInstallId();
            Object[] objCurRec = lbData.listPlayersData.get(iElem);
            // Marks the row as this device's row when its id column matches the install id,
            // ignoring case.
            thisPlayer          = (sInstallId.equalsIgnoreCase((String) objCurRec[1]));
            modeNeedUpdate      = false;
            if (thisPlayer) {
                long lastSaveTime = GameData.GetOnlineLastUpdateSysTime(lbData.iPack);
                // When the last update time is -1 (none stored), the age counts as 0 seconds.
                int secsAgo = (lastSaveTime != -1) ? (int) ((System.currentTimeMillis() - lastSaveTime) / 1000) : 0;  // значение по-умолчанию
                mStrRateAgoSec = MyString.createAutoScaled(secsAgo + "", 0, SectRateW_NeedUpd, fullH, 1);
                // The need-update layout starts at 30 minutes, which is 1800 seconds. A result
                // saved 2000 seconds ago turns it on.
                if (modeNeedUpdate = secsAgo >= 30 * 60)
                    mStrRateAgoSec.setColor(0xffff00ff);
                else
                    mStrRateAgoSec.setColor(0xff00ff00);
            }


            // The player's own row gets a dark green background; every other row is black.
            int backColor = (thisPlayer) ? 0xff006600 : 0xff000000;
            sprBackRate         = Sprite2D.GetNew(0, 0).setColorOne(SectRateW, fullH, backColor);
            sprBackUser         = Sprite2D.GetNew(0, 0).setColorOne(SectUserW, fullH, backColor);
            sprBackRecord       = Sprite2D.GetNew(0, 0).setColorOne(SectRecordW, fullH, backColor);
            mStrRate            = lbData.getTextObj(iElem, 0);
            mStrUser            = lbData.getTextObj(iElem, 2);
            // The record is shown in seconds. For example, 12500 ms is passed as 12.5, followed by
            // the short seconds suffix.
            liveTextRecord      = new LiveObject.LiveDouble(SectRecordW, fullH, 0, 0xffffffff, 800, 2, ((float) ((long) objCurRec[3])) / 1000).setTextSuffix(" " + Texts.DLG_SEC_SHORT);

            if (thisPlayer) {
                btns    = new MyBtn[3];
                // The rate button shows the rating followed by "*". Each button holds this row as
                // its user object, so whoever receives the touch can get back to the row.
                btnRateNeedUpd = MyBtn.Btn_Label(wtl, SectRateW_NeedUpd, fullH, MyTools.pixs2mm(fullH * 0.1f)) // id         user data
                        .initFrameImage(R.drawable.btn17, 40960, 20480)
                        .initLabel((int) objCurRec[0] + "*", 0, -1.0f, 1, 0xffffe0e0, 0x80ffe0e0)
                        .setUserObject(this);
                btns[0] = btnRateNeedUpd;
                // Each button carries the same slide-in and slide-out as the row, because buttons
                // are drawn at their own positions rather than at x0 + curDX.
                btnRateNeedUpd.setWidgetID(950).setPosition(0, y0)
                        .setAnimAppear(new AnimSet().setAnim(2, new Anim1(-(x0 + fullW), 0, 400, Anim1.QUAD_OUT).setStartDelay((int) ((400 * iElem) / 20.0f))))
                        .setAnimDisappear(new AnimSet().setAnim(2, new Anim1(0, -(x0 + fullW), 400, Anim1.QUAD_IN)));

                String sMyUserName = GameData.GetUserNameLB();
                btns[1] = btnUserNeedUpd = MyBtn.Btn_Label(wtl, SectUserW_NeedUpd, fullH, MyTools.pixs2mm(fullH * 0.1f)) // id / user data
                        .initFrameImage(R.drawable.btn17, 40960, 20480)
                        .initLabel(sMyUserName, 0, -1.0f, 1, 0xffffe0e0, 0x80ffe0e0)
                        .setUserObject(this);
                // Both name buttons use widget id 951, so a touch listener sees the same id in
                // either layout.
                btnUserNeedUpd.setWidgetID(951).setPosition(SectRateW_NeedUpd + SectsOutBorderW, y0)
                        .setAnimAppear(new AnimSet().setAnim(2, new Anim1(-(x0 + fullW), 0, 400, Anim1.QUAD_OUT).setStartDelay((int) ((400 * iElem) / 20.0f))))
                        .setAnimDisappear(new AnimSet().setAnim(2, new Anim1(0, -(x0 + fullW), 400, Anim1.QUAD_IN)));

                btns[2] = btnUserNorm = MyBtn.Btn_Label(wtl, SectUserW, fullH, MyTools.pixs2mm(fullH * 0.1f)) // id / user data
                        .initFrameImage(R.drawable.btn17, 40960, 20480)
                        .initLabel(sMyUserName, 0, -1.0f, 1, 0xffffe0e0, 0x80ffe0e0)
                        .setUserObject(this);
                // The normal name button gets an appear animation only when the row starts in the
                // normal layout.
                btnUserNorm.setWidgetID(951).setPosition(SectRateW + SectsOutBorderW, y0)
                        .setAnimDisappear(new AnimSet().setAnim(2, new Anim1(0, -(x0 + fullW), 400, Anim1.QUAD_IN)));
                if (!modeNeedUpdate)
                    btnUserNorm.setAnimAppear(new AnimSet().setAnim(2, new Anim1(-(x0 + fullW), 0, 400, Anim1.QUAD_OUT).setStartDelay((int) ((400 * iElem) / 20.0f))));
            } else {
                // An empty array, not null, so checkTouch can loop over it without a null check.
                btns = new MyBtn[0];
                btnUserNorm = null;
                btnUserNeedUpd = null;
                btnRateNeedUpd = null;
            }
        }

        /**
         * Call this only on the player's own row, since other rows have null buttons. The name is
         * read back from GameData, so both labels show the value that was actually stored.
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
            if (thisPlayer && !modeNeedUpdate && btnUserNorm.getState() == 0) {
                btnUserNorm.setStateAppear();
                btnRateNeedUpd.setStateDisappear();
                btnUserNeedUpd.setStateDisappear();
            }
        }

        @Override
        public void draw() {
            // Sections are placed one after another from the animated left edge. With a 1000 px
            // row, the name starts at 75 + 5 = 80 and the record at 80 + 640 + 5 = 725, ending at
            // 1000.
            float drwX = x0 + curDX;
            float drwYMid = y0 + fullH / 2;

            // In the need-update layout, the wide rate button replaces the rate background and
            // text.
            if (thisPlayer && modeNeedUpdate) {
                btnRateNeedUpd.draw();
            } else {
                sprBackRate.draw(drwX, y0);
                mStrRate.drawLinesAll(drwX + SectRateW / 2, drwYMid, 3);
            }

            // The position always advances by the normal widths. The need-update layout spans the
            // same total, so the record section stays put in both layouts.
            drwX += SectRateW + SectsOutBorderW;

            // The normal name button is drawn in both layouts. In need-update mode the narrower
            // button is drawn after it, on top.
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
            for (MyBtn btn: btns)
                if (btn.checkTouch(actionId, touchX, touchY))
                    return true;
            return false;
        }
    }

    /**
     * Title row showing the pack number, a crown and the leaderboard title. Its layout and title
     * string are static and shared by all title rows.
     */
    public static class MenuLB_Title extends IMenuLB_Elem {
        public Sprite2D sprBack;
        public final MyString mStrPack;
        public static MyString MStrTitle;
        public static float TextPackXC, SprCrownXC, TextTitleXC;
        public static Sprite2D SprCrown;

        /**
         * Runs once, guarded by SprCrownXC. Pack, crown and title take 31.1%, 12.2% and 56.7% of
         * the width, which sums to 1.0. With w = 900 they are 280, 110 and 510 px, so the centres
         * fall at 140, 335 and 645, with the title ending at the right edge.
         */
        public static void InitStatic(float w, float h) {
            if (SprCrownXC != 0)
                return;

            float OutBorder     = w * 0.01f;
            float packWidth     = w * 0.31111112f;
            float crownWidth    = w * 0.12222222f;  // 12%
            float titleWidth    = w * 0.56666666f;

            TextPackXC      = packWidth / 2;
            SprCrownXC      = packWidth + crownWidth / 2;
            TextTitleXC     = w - (titleWidth / 2);

            MStrTitle = MyString.createAutoScaled(Texts.LEADER_BOARD_TITLE, 0, titleWidth - OutBorder, h, 2);
            MStrTitle.setColor(0xffffff00);

            // The crown is fitted inside its section minus one outer border on each side in height
            // and one border in width. With w = 900 the border is 9 px, so the crown is 101 px
            // wide.
            int crwnDrwrId = AtlasManager.loadAJPTexture("Gui/gui_elems");
            (SprCrown = Sprite2D.GetNew().setTextureAtlas(crwnDrwrId, 22).setColorOne(0xffffd000)).setScaleToWH(crownWidth - OutBorder, h - OutBorder * 2);
        }

        public MenuLB_Title(int iElem, float fullW, float fullH, float _y0, int _iPack) {
            super(iElem, fullW, fullH, _y0);

            sprBack = Sprite2D.GetNew(0, 0).setColorOne(fullW, fullH, 0xff003366);
            // Static setup runs after the background is built, using this row's size when no
            // earlier call has fixed the layout.
            InitStatic(fullW, fullH);

            // The width matches the pack section minus one outer border.
            mStrPack = MyString.createAutoScaled(Texts.PACK + " " + (_iPack + 1), 0, fullW * 0.31111112f - 0.01f * fullW, fullH, 1);
            mStrPack.setColor(0xffff6600);
        }

        @Override
        public void draw() {
            // All three parts are centred on their section centres, measured from the animated
            // left edge.
            float drwX = x0 + curDX;
            float drwYMid = y0 + fullH / 2;
            sprBack.draw(drwX, y0);

            MyGame.DrawShadowedTextAll(mStrPack, drwX + TextPackXC, drwYMid, 3);
            MyGame.DrawShadowedSpr(SprCrown, drwX + SprCrownXC, drwYMid);
            MyGame.DrawShadowedTextAll(MStrTitle, drwX + TextTitleXC, drwYMid, 3);
        }
    }
}
