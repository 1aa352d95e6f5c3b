/*
 * Supplies game-specific settings to the GLView base class: the localized texts, font list, shader
 * set and drawing flags. It also creates MyGame sized to the screen minus the ad banner.
 */
package mobi.obdavia.carsquiz;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import mobi.teldebex.gamelib.ActivityTemplate;
import mobi.teldebex.gamelib.GLCore.Program;
import mobi.teldebex.gamelib.GLView;
import mobi.obdavia.carsquiz.elems.ConstCommon;
import mobi.obdavia.carsquiz.elems.Texts;

public final class MyGLView extends GLView {

    public MyGLView(Context context, AttributeSet attrs) {
        super((ActivityTemplate)context, attrs);
    }

    @Override
    public void initLocaleTexts(Resources resources4Lang) {
        Texts.Init(resources4Lang);
    }
    @Override
    public Object[][] defFontsDescriptionArray() {
        return ConstCommon.FONTS_RESOURCES;
    }
    @Override
    public void initShadersAndGameObj(Context contextForLang) {
        // Shaders are loaded before the game object is built. The game height excludes the banner,
        // so 1920 − 150 gives 1770.
        Program.InitGameShaders("Shaders/", ConstCommon.ARR_SHADERS, 0);
        int cH = scrH - activity.getAdsBannerHeight();
        game = new MyGame(activity, 0, 0, scrW, cH, contextForLang);
        game.initGame(scrW, cH);
    }
    @Override
    public float defDefaultFontH_Of_ScrH() {
        // The default font height is this fraction of the screen height, which is 67.2 on a 1920
        // screen.
        return 0.035f;
    }
    @Override
    public int defDefaultFontId() {
        // Index 0 selects the first FONTS_RESOURCES entry, which is the bold TrueType font.
        return 0;
    }
    @Override
    public Integer defDrawFPSColorOrNoUse() {
        return null;
    }
    @Override
    public Integer defDrawGlobalTimerColorOrNoUse() {
        return null;
    }
    @Override
    public boolean defUseBntTexturesInAJP() {
        return true;
    }
    @Override
    public boolean defTextureFilterLinear() {
        return true;
    }
    @Override
    public int defDrawAdTestAllertColor() {
        return 0xffff00ff;
    }
}
