package mobi.obdavia.gui;

import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.MyGame;
import mobi.obdavia.carsquiz.elems.Texts;

/**
 * Title row showing the pack label, a crown and the board title, laid out as shares of the row
 * width.
 */
public class BtnMenuLeaderboard$MenuLB_Title extends BtnMenuLeaderboard$IMenuLB_Elem {
    public Sprite2D sprBack;
    public final MyString mStrPack;
    public static MyString MStrTitle;
    public static float TextPackXC, SprCrownXC, TextTitleXC;
    public static Sprite2D SprCrown;

    /**
     * Runs once: a non-zero SprCrownXC makes later calls return early. The shares add up to w
     * (0.311 + 0.122 + 0.567). With w = 900, the sections are 280, 110 and 510 wide, and the
     * centres fall at 140, 335 and 645.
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

        int crwnDrwrId = AtlasManager.loadAJPTexture("Gui/gui_elems");
        (SprCrown = Sprite2D.GetNew().setTextureAtlas(crwnDrwrId, 22).setColorOne(0xffffd000)).setScaleToWH(w - OutBorder, h - OutBorder * 2);
    }

    public BtnMenuLeaderboard$MenuLB_Title(int iElem, float fullW, float fullH, float _y0, int _iPack) {
        super(iElem, fullW, fullH, _y0);

        sprBack = Sprite2D.GetNew(0, 0).setColorOne(fullW, fullH, 0xff003366);
        // Called after the row sizes are known, so the statics follow the first title row built.
        InitStatic(fullW, fullH);

        // Pack numbers start at 1 for iElem 0. The width matches the pack section minus one outer
        // border.
        mStrPack = MyString.createAutoScaled(Texts.PACK + " " + (iElem + 1), 0, fullW * 0.31111112f - 0.01f * fullW, fullH, 1);
        mStrPack.setColor(0xffff6600);
    }

    @Override
    public void draw() {
        float drwX = x0 + curDX;
        float drwYMid = y0 + fullH / 2;
        sprBack.draw(drwX, y0);

        MyGame.DrawShadowedTextAll(mStrPack, drwX + TextPackXC, drwYMid, 3);
        MyGame.DrawShadowedSpr(SprCrown, drwX + SprCrownXC, drwYMid);
        MyGame.DrawShadowedTextAll(MStrTitle, drwX + TextTitleXC, drwYMid, 3);
    }
}
