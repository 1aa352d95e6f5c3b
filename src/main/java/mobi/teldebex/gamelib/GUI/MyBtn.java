/*
 * Builds and runs a game button that stacks a frame sprite (nine-patch or flat color), an optional
 * text label, an optional atlas icon and optional satellite images, all positioned as offsets from
 * the button center. A static factory or the constructor fixes the type bitmask, then the init*
 * calls must follow in order: a frame before state colors, a label and icon after the frame so
 * text bounds can use the nine-patch content area. Each frame the widget base calls
 * selfPreUpdateAllStates, the state-specific update hooks and selfDraw, which all read the shared
 * fields curCommonScale, curFrameAlpha, curFrameRGB and isEnabled. Touch hooks and setPressed swap
 * the frame RGB, and setStateEnabled/Disabled run alpha animations through states 51 and 52.
 */
package mobi.teldebex.gamelib.GUI;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.teldebex.gamelib.Anim.Anim;
import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.Elems.GameLibExc;
import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.MyTools;
import mobi.teldebex.gamelib.Text.MyString;

/**
 * Кнопка, компоновка:
 * 1. Фон кнопки: 9-патч/просто цвет, для состояний: отпущено, нажато.
 * 2. Текст +/- Иконка (выравнивание влево, вправо) +/- изображение-спутник.
 */
public class MyBtn extends MyWidget {


    ///Характеристики байта btnType:
    public static final int BtnType_DUMMY = 0b0;//Ничего не рисуем, но занимаем место, для выравнивания кнопок
    /**
     * Bits of btnType; getTextAreaBound, initLabel, initIcon and initImageSatellite test them with
     * & and throw when the bit they need is absent.
     */
    public static final int BtnType_LABEL = 0b1;
    public static final int BtnType_ICON = 0b10;
    public static final int BtnType_IMAGE_SATELLITE = 0b100;
    /**
     * Splits the text area vertically into two lines by ratio1stAnd2ndLinesHeight; the constructor
     * then requires that ratio to lie strictly between 0.1 and 0.9.
     */
    public static final int BtnType_nLines = 0b10000;

    /**
     * Selects the atlas loader in initIcon: loadAJPTexture when true, loadAtlasAndTexture
     * otherwise.
     */
    public static boolean texturesInAJP = true;

    public static void Init(boolean _texturesInAJP){
        texturesInAJP = _texturesInAJP;
    }
    
    /**
     * The factories pass ratio 0 and never set BtnType_nLines, so they cannot build two-line
     * buttons; that needs the constructor with a valid ratio.
     */
    public static MyBtn Btn_Label(WidgetTouchListener touchListener, float fullW, float fullH, float borderMM ){
        return new MyBtn(touchListener, fullW, fullH, borderMM, MyBtn.BtnType_LABEL, false, 0 );        
    }
    public static MyBtn Btn_Icon(WidgetTouchListener touchListener, float fullW, float fullH, float borderMM ){
        return new MyBtn(touchListener, fullW, fullH, borderMM, MyBtn.BtnType_ICON, false, 0 );
    }
    //Параметр icon_AlignLeft: иконка слева, иначе справа
    public static MyBtn Btn_LabelIcon(WidgetTouchListener touchListener, float fullW, float fullH, float borderMM, boolean icon_AlignLeft){
        return new MyBtn(touchListener, fullW, fullH, borderMM, MyBtn.BtnType_LABEL | MyBtn.BtnType_ICON, icon_AlignLeft, 0 );
    }

    public static MyBtn Btn_1ImagesOnly(WidgetTouchListener touchListener, float size, MyViewImage img0){
        // The image occupies a size x size square with no border; iconAlignLeft true places the
        // satellite at the right edge per initImageSatellite.
        MyBtn res = new MyBtn(touchListener, size, size, 0, BtnType_IMAGE_SATELLITE | 0b1000, true, 0 );
        res.initImageSatellite( img0 );
        return res;
    }

    public static MyBtn Btn_Dummy(WidgetTouchListener touchListener, float fullW, float fullH){
        return new MyBtn(touchListener, fullW, fullH, 0, MyBtn.BtnType_DUMMY, false, 0 );
    }

    //------------------------------------------------------

    public Object userObject;//Позволяет связать с кнопкой любой объект
    
    /**
     * Inner padding in pixels, converted once from millimetres; subtracted on each side for text,
     * icon and image areas.
     */
    public final float borderInnerWH;
    public final int btnType;//Внутренний тип, битовая маска BtnType_*
    public final boolean iconAlignLeft;
    
    public MyString mStrLabel;
    public PointF pntLabel;
    public MyString mStrLabel2;
    public PointF pntLabel2;

    public MyViewImage imgSatellite;
    public MyViewImage imgSatellite2;
    public PointF pntImgSatellite;
    public PointF pntImgSatellite2;

    public RectF labelBoundRect;
    public float labelBaseScale;
    public float labelBaseFontSize;
    public int labelColorNormal;
    public int labelColorDisabled;
    public int labelColorHighlight;
    public int labelFontID;

    public float label2BaseScale;
    public int label2ColorNormal;
    public int label2ColorDisabled;
    public int label2ColorHighlight;

    public float ratio1stAnd2ndLinesHeight  = 0;

    public IBtnIcon btnIcon;//Иконка, не путать с текстом
    public int iconTransparentEnabled = 255;
    public int iconTransparentDisabled = 128;
    public Anim animIconTransparent;
    public float iconXC;

    public float curCommonScale = 1;

    public Sprite2D sprFrame;//фон кнопки

    public AnimSet animsToDisable;
    public AnimSet animsToEnable;

    //Зоны контента из 9-патча фона
    public Rect frame9PatchContentBound = null;
    /**
     * When true, getTextAreaBound takes left/top and right/bottom insets from
     * frame9PatchContentBound instead of borderInnerWH.
     */
    public boolean useFrame9PatchContentBound = false;

    public int numLabelMaxLines = 1;
    
    public boolean isEnabled = true;//следует из state, но все же

    /**
     * Cached frame color last pushed to sprFrame; updateFrameColor compares against these to skip
     * redundant sprite updates.
     */
    public int curFrameAlpha = 0;
    public int curFrameRGB = 0;

    public int frameAlpha_Enabled, frameAlpha_Disabled
            ,frameRGB_Common, frameRGB_Pressed;

    public boolean isPressed = false;
    public boolean isHightlight = false;


    public MyBtn(WidgetTouchListener touchListener, float fullW, float fullH, float borderMM, int btnType, boolean iconAlignLeft, float ratio1stAnd2ndLinesHeight ) {
        super( fullW, fullH, true, false, touchListener );
        
        borderInnerWH = MyTools.mm2Pixs( borderMM );
        this.btnType = btnType;
        this.iconAlignLeft = iconAlignLeft;

        // The ratio check applies only to two-line buttons; for any other type the ratio is stored
        // unchecked and never read by the layout.
        if( (btnType & BtnType_nLines) != 0 && (ratio1stAnd2ndLinesHeight <= 0.1f || ratio1stAnd2ndLinesHeight >= 0.9f)){
            throw new GameLibExc(12, 0);
        }else
            this.ratio1stAnd2ndLinesHeight = ratio1stAnd2ndLinesHeight;

        //anims по умолчанию
        initDefaultAnims_2();

    }

    //анимации альфы фона (индекс 4) при переходах enabled/disabled
    private void initDefaultAnims_2(){
        // Index 4 of each AnimSet carries the frame alpha over 400 ms; selfUpdateUniqueStates
        // reads get(4). The sets are rebuilt by setBtnStatesColors so they pick up the real alpha
        // values.
        animsToDisable = new AnimSet().setAnim(4, new Anim1( frameAlpha_Enabled, frameAlpha_Disabled, 400, Anim1.FREE ) );
        animsToEnable = new AnimSet().setAnim(4, new Anim1( frameAlpha_Disabled, frameAlpha_Enabled, 400, Anim1.FREE ) );
    }

    public MyBtn setIconTransparentDisabled( int icon_Transparent_Disabled ){
        iconTransparentDisabled = icon_Transparent_Disabled;
        return this;
    }

    /**
     * Replaces the label text while keeping the font, bound and base scale computed by initLabel,
     * so initLabel must run first; the color is reapplied for the current enabled state.
     */
    public MyBtn setLabelPreInited(String text) {
        if( mStrLabel == null) throw new GameLibExc(12, 1);
        mStrLabel = new MyString(text, labelFontID, (int)labelBoundRect.width(), 1, labelBoundRect.height());
        mStrLabel.setScale(labelBaseScale);
        setLabelsColor(isEnabled);
        return this;
    }

    public MyBtn initFrameImage(int resourceId){
        return initFrameImage(resourceId, 0x00ffffff, 0x00cccccc, 255, 128);
    }
    public MyBtn initFrameImage(int resourceId, int rgbNormal, int rgbPressed){
        return initFrameImage(resourceId, rgbNormal, rgbPressed, 255, 128);
    }
    public MyBtn initFrameImage(int resourceId, int rgbNormal, int rgbPressed, int alphaEnabled, int alphaDisabled){
        sprFrame = Sprite2D.GetNew();
        // The nine-patch is sized to the full button and returns its content insets, which
        // getTextAreaBound uses only when useFrame9PatchContentBound is set.
        frame9PatchContentBound = sprFrame.setNinePatchResource(resourceId, (int)fullW, (int)fullH);
        return setBtnStatesColors(rgbNormal, rgbPressed, alphaEnabled, alphaDisabled);
    }

    public MyBtn initFrameSimpleRect(int rgbNormal, int rgbPressed, int alphaEnabled, int alphaDisabled){
        // Packs alpha into the top byte over the masked RGB: alpha 255 with 0x336699 gives
        // 0xFF336699.
        sprFrame = Sprite2D.GetNew().setColorOne(fullW, fullH, (rgbNormal & 0x00ffffff) + (alphaEnabled << 24));
        return setBtnStatesColors(rgbNormal, rgbPressed, alphaEnabled, alphaDisabled);
    }

    public MyBtn setBtnStatesColors(int rgbNormal, int rgbPressed){
        return setBtnStatesColors(rgbNormal, rgbPressed, 255, 128);
    }
    public MyBtn setBtnStatesColors(int rgbNormal, int rgbPressed, int alphaEnabled, int alphaDisabled){
        if( alphaEnabled < 0 || alphaEnabled > 255 ){
            throw new GameLibExc(12, 3, "val= " + alphaEnabled);
        }
        if( alphaDisabled < 0 || alphaDisabled > 255 ){
            throw new GameLibExc(12, 4, "val= " + alphaDisabled);
        }
        // Needs a frame sprite, so one of the initFrame* methods must come before this call.
        if( sprFrame == null ){
            throw new GameLibExc(12, 5);
        }
        frameRGB_Common = rgbNormal & 0x00ffffff;
        frameRGB_Pressed = rgbPressed;
        // For the checked range 0..255 the byte cast and mask give back the input: 200 becomes
        // byte -56, then -56 & 0xff = 200.
        frameAlpha_Enabled = (byte)alphaEnabled & 0xff;
        frameAlpha_Disabled = (byte)alphaDisabled & 0xff;
        initDefaultAnims_2();
        // Applies the enabled alpha at once, keeping the RGB that matches the current pressed
        // state.
        updateFrameColor( frameAlpha_Enabled, isPressed ? frameRGB_Pressed : frameRGB_Common );
        return this;
    }

    /**
     * Returns the text rectangle for line iLine relative to the button center. Example without
     * nine-patch, 200x60, border 5, icon only, iconAlignLeft true: width 190 minus 55 = 135, x0 =
     * 5 + 55 = 60, then centered to RectF(-40, -25, 95, 25).
     */
    public RectF getTextAreaBound(int iLine) {
        float curFullW = fullW, curFullH = fullH;
        float x0 = borderInnerWH, y0 = borderInnerWH;
        float tmpW = curFullW - borderInnerWH*2;
        float tmpH = curFullH - borderInnerWH*2;
        // The horizontal nine-patch insets are applied before the icon/image space is removed, and
        // that removal still uses the border-based height tmpH.
        if(useFrame9PatchContentBound) {
            if (frame9PatchContentBound != null) {
                x0 = frame9PatchContentBound.left;
                tmpW = curFullW - x0 - Math.abs(frame9PatchContentBound.right);
            }
        }
        boolean hasIcon = (btnType & BtnType_ICON) != 0;
        boolean hasSatelitImage = ( btnType & MyBtn.BtnType_IMAGE_SATELLITE ) != 0 ;
        // Each icon or satellite image takes a square of side tmpH plus one border; with both, one
        // square is cut from each side.
        if( hasIcon && hasSatelitImage ){
            tmpW -=  (tmpH + borderInnerWH) * 2;
            x0 += tmpH + borderInnerWH;
        }else if( hasIcon || hasSatelitImage ) {
            tmpW -= (tmpH + borderInnerWH);
            if( iconAlignLeft )
                x0 += tmpH + borderInnerWH;
        }
        if(useFrame9PatchContentBound) {
            if (frame9PatchContentBound != null) {
                y0 = frame9PatchContentBound.top;
                tmpH = curFullH - y0 - Math.abs(frame9PatchContentBound.bottom);
            }
        }
        if(( btnType & BtnType_nLines ) != 0){           
            if(iLine == 0){
                tmpH *= ratio1stAnd2ndLinesHeight;
            }else if( iLine == 1){            
                 y0 += tmpH * ratio1stAnd2ndLinesHeight;
                 tmpH *= (1 - ratio1stAnd2ndLinesHeight);
            }else
                throw new GameLibExc(12, 6);
        }

        // Shifts to center-based coordinates, matching the origin selfDraw uses for label offsets.
        x0 -=  fullW/2;
        y0 -=  fullH/2;

        return new RectF( x0, y0, x0+tmpW, y0+tmpH );        
    }
    public MyBtn initLabel(String text, int fontId, int textAlignHor, int colorNormal, int colorDisabled){
        return initLabel(text, fontId, 0f, textAlignHor, colorNormal, colorDisabled, colorNormal );
    }
    public MyBtn initLabel(String text, int fontId, float fontSizeForAllBtn
            , int textAlignHor, int colorNormal, int colorDisabled){
        return initLabel(text, fontId, fontSizeForAllBtn, textAlignHor, colorNormal, colorDisabled, colorNormal );
    }
    public MyBtn initLabel(String text, int fontId, float fontSizeForAllBtn
            , int textAlignHor, int colorNormal, int colorDisabled, int colorHighlight ){

        if( (btnType & MyBtn.BtnType_LABEL) == 0 ){
            throw new GameLibExc(12, 8);
        }
        
        labelFontID = fontId;
        labelColorNormal = colorNormal;
        labelColorDisabled = colorDisabled;
        labelColorHighlight = colorHighlight;

        labelBoundRect = getTextAreaBound( 0 );
        mStrLabel = MyString.createAutoScaled( text, fontId, labelBoundRect.width(), labelBoundRect.height(), numLabelMaxLines );
        // A positive fontSizeForAllBtn is in pixels (as returned by CalcGroupBtnsFontSize) and
        // overrides the autoscaled size so several buttons share one font size.
        if (fontSizeForAllBtn >0 )
            mStrLabel.setSizeMM(MyTools.pixs2mm(fontSizeForAllBtn));

        // The base scale and size are captured after any override; setScale multiplies
        // labelBaseScale by curCommonScale later.
        labelBaseScale = mStrLabel.getScale();
        labelBaseFontSize = mStrLabel.getSizeFont();
        setLabelsColor( isEnabled );
        float widthMax = mStrLabel.getWidthMax();

        float tmpLabelPntX, tmpLabelPntY;        
        tmpLabelPntY = labelBoundRect.centerY();
        tmpLabelPntX = labelBoundRect.left + widthMax / 2f;//по умолчанию прижимаем контент к левому краю
        // Bit 1 centers and bit 8 right-aligns; otherwise left. Left example: bound left -40 and
        // widthMax 60 give x = -40 + 30 = -10.
        if( (textAlignHor & 1) != 0 ){//по центру
            tmpLabelPntX = labelBoundRect.centerX();
        }else if( (textAlignHor & 8) != 0 ){//справа
            tmpLabelPntX = labelBoundRect.right - widthMax / 2f;
        }
        
        pntLabel = new PointF(tmpLabelPntX,tmpLabelPntY);

        return this;
    }

    public MyBtn initIcon(String searchPath_AJP, int iSpr ){
        return initIcon(searchPath_AJP, iSpr, 0x00ffffff );
    }
    public MyBtn initIcon(String searchPath_AJP, int iSpr, int iconColorRGB ){
        // Without a label the icon may span the full inner width and is centered; with a label it
        // is limited to the inner square side and put left or right per iconAlignLeft.
        if( (btnType & BtnType_LABEL) == 0 ){

            return initIcon(searchPath_AJP, iSpr,
                                iconColorRGB,
                                fullW - borderInnerWH*2,
                                1);//по центру
        }else {
            return initIcon(searchPath_AJP, iSpr,
                    iconColorRGB,
                    getIconOrImageAreaWH(),
                    iconAlignLeft ? 4 : 8);//слева : справа
        }

    }

    public MyBtn initIcon(String searchPath_AJP, int iSpr, int iconColorRGB, float maxIconWidth, int iconAlignHor ){
        if( (btnType & BtnType_ICON) == 0 ){
            throw new GameLibExc(12, 11);
        }else if( searchPath_AJP == null || iSpr == -1){
            throw new GameLibExc(12, 12);
        }

        int iAtlas = texturesInAJP ? AtlasManager.loadAJPTexture( searchPath_AJP )
                : AtlasManager.loadAtlasAndTexture( searchPath_AJP );

        if( iAtlas == -1){
            throw new GameLibExc(12, 13);
        }
        btnIcon = new BtnIconSwitcher( iAtlas, iSpr );
        // Fits the icon into maxIconWidth by the inner height; getWidth then returns the width
        // after that scaling, used below for edge alignment.
        btnIcon.setWH( maxIconWidth, fullH - borderInnerWH*2 );
        float iconWidthScaled = btnIcon.getWidth();
        btnIcon.setRGB( iconColorRGB );

        float iconPntX;
        switch( iconAlignHor ){
            // Example with fullW=200, border 5 and a scaled icon width of 50: iconPntX = 30, so
            // iconXC = -70.
            case 4: iconPntX = borderInnerWH + iconWidthScaled/2f; break;//слева
            case 8: iconPntX = fullW - borderInnerWH - iconWidthScaled/2f; break;//справа
            case 1: iconPntX = fullW/2f; break;//по центру
            // An unknown alignment code puts the icon center at the left edge of the button, since
            // iconXC becomes -fullW/2.
            default: iconPntX = 0;
        }
        iconXC = iconPntX - fullW/2f;
        return this;
    }

    public MyBtn initSwitcherIconOff( int iSprOff ){
        return initSwitcherIconOff( iSprOff, 0x00ffffff );
    }
    /**
     * Needs initIcon first; adding the off sprite turns the icon into a switcher that starts in
     * the off mode.
     */
    public MyBtn initSwitcherIconOff( int iSprOff, int iconOffColor ){
        if( (btnType & BtnType_ICON) == 0 ){
            throw new GameLibExc(12, 14);
        } else if( iSprOff == -1) {
            throw new GameLibExc(12, 15);
        }  else if(btnIcon == null ) {
            throw new GameLibExc(12, 16);
        }
        btnIcon.setSwitcherParams( iSprOff, iconOffColor );
        return this;
    }
    /**
     * Quietly does nothing when there is no icon or it is not a switcher, whereas getSwitchMode
     * throws in both cases.
     */
    public MyBtn setSwitcherMode(boolean isModeOn){
        if( btnIcon == null )
            return this;
        if( !btnIcon.isSwitcher() )
            return this;
        btnIcon.setSwitchMode(isModeOn);
        return this;
    }

    public boolean getSwitchMode() {
        if( btnIcon == null )
            throw new GameLibExc(12, 117);
        if(!btnIcon.isSwitcher() ){
            throw new GameLibExc(12, 17);
        }
        return btnIcon.getSwitchMode();
    }

    /**
     * Side of the square icon/image area: 200x60 with border 5 gives 60 - 10 = 50.
     */
    public float getIconOrImageAreaWH(){
        return Math.min(fullW, fullH) - borderInnerWH*2 ;
    }

    /**
     *
     * @param mViewImage_ImageSatellite - сам просчитает где размещать.
     */
    public MyBtn initImageSatellite(MyViewImage mViewImage_ImageSatellite ){
        if( (btnType & BtnType_IMAGE_SATELLITE) == 0 ){
            throw new GameLibExc(12, 18);
        }

        this.imgSatellite = mViewImage_ImageSatellite;

        // The satellite goes on the side opposite the icon: iconAlignLeft true puts it right.
        // Example 200x60, border 5: 100 - 5 - 25 = 70.
        float maxImageRad =  getIconOrImageAreaWH();
        float imagePntX;
        if( iconAlignLeft ){
            imagePntX = fullW/2f - borderInnerWH - maxImageRad/2f;
        }else {
            imagePntX = borderInnerWH + maxImageRad / 2f - fullW/2f;
        }
        //начало координат в центре кнопки, учитывается в методе draw
        pntImgSatellite = new PointF( imagePntX, 0 );

        return this;
    }

    public float getLabelFontBaseSizeMM(){
        return MyTools.pixs2mm(labelBaseFontSize);
    }

    /**
     * Needs sprFrame set. A request equal to the cached pair, including the initial 0 and 0,
     * leaves the sprite untouched.
     */
    public final void updateFrameColor( int alpha, int rgb ){
        if( curFrameAlpha  == alpha && curFrameRGB == rgb ) return;//ничего не изменилось

        curFrameAlpha = alpha;
        curFrameRGB = rgb;

        // The RGB is masked here, so an unmasked frameRGB_Pressed cannot spill into the alpha
        // byte.
        sprFrame.setColorOne( (curFrameAlpha<<24) + (curFrameRGB & 0x00ffffff) );

    }

    @Override
    public void selfUpdateStateView(int dt) {
        if( animIconTransparent != null && btnIcon != null ){
            // update(0) reads the current value without advancing; comparing with update(dt)
            // pushes alpha to the icon only when it changed.
            int oldAlpha = (int)animIconTransparent.update(0);
            int newAlpha = (int)animIconTransparent.update(dt);
            if( oldAlpha != newAlpha){
                btnIcon.setTransparent( newAlpha );
            }
        }
    }

    @Override
    public void selfUpdateStateDisappear(int dt, boolean isSelfUpdatingFinish) {
        // At the end of disappearing the frame alpha returns to the enabled value while keeping
        // the current RGB.
        if( isSelfUpdatingFinish ){
            updateFrameColor( frameAlpha_Enabled, curFrameRGB);
        }
        // Index 0 of the active animation set drives the overall scale during appear and
        // disappear.
        setScale(animsActiveState.get(0));//масштаб
    }
    @Override
    public void selfUpdateStateAppear(int dt, boolean isSelfUpdatingFinish) {
        setScale(animsActiveState.get(0));//масштаб
    }
    @Override
    public void selfUpdateUniqueStates(int dt) {
        switch( state ){
            case 51://переход в disabled
                // The first tick of the transition takes animsToDisable as the active set and
                // switches label colors immediately; the frame alpha then fades each tick until
                // the set finishes and the state moves to 50.
                if( animsActiveState == null ){
                    animsActiveState = animsToDisable;
                    setLabelsColor(false);
                }
                if (animsActiveState.update(dt)) {
                    setNextState( 50 );
                }
                updateFrameColor( (int) animsActiveState.get(4), curFrameRGB);
                break;

            case 52://переход в enabled
                // Mirror of case 51: labels switch to enabled colors at once while the frame alpha
                // rises back.
                if( animsActiveState == null ) {
                    animsActiveState = animsToEnable;
                    setLabelsColor(true);
                }                
                if( animsActiveState.update(dt) ){
                    setNextState( 50 );                        
                }
                updateFrameColor( (int) animsActiveState.get(4), curFrameRGB);
                break;
        }
    }
    @Override
    public void selfPreUpdateAllStates(int dt) {
        // imgSatellite2 is only updated alongside imgSatellite, so a second image without a first
        // is never animated.
        if( imgSatellite != null) {
            imgSatellite.update( dt );
            if( imgSatellite2 != null )
                imgSatellite2.update(dt);
        }
        if( btnIcon != null ){
            btnIcon.update( dt );
        }
        
        // A touch owned by another widget releases the button without firing touch-up logic.
        if( touchOwner != this ){
            setPressed( false );//касание ушло к другому виджету - молча отпускаем кнопку
        }

    }
    @Override
    public void selfSetStateDisappear() {
        if( imgSatellite != null) {
            imgSatellite.setNextState(imgSatellite.STATE_TO_DESAPPEAR);
            // Satellite images follow the button's own appear/disappear transitions; the second
            // only when the first exists.
            if( imgSatellite2 != null )
                imgSatellite2.setNextState(imgSatellite2.STATE_TO_DESAPPEAR);
        }
    }
    @Override
    public void selfSetStateAppear() {
        if( imgSatellite != null) {
            imgSatellite.setNextState(imgSatellite.STATE_TO_APPEAR);
            if( imgSatellite2 != null )
                imgSatellite2.setNextState(imgSatellite2.STATE_TO_APPEAR);
        }
    }


    public void setStateDisabled() {
        // Only starts from state 50 or from the enable transition 52; otherwise, or when not
        // viewed or already disabled, isEnabled stays unchanged.
        if( isViewed() == false || isEnabled == false ) return;
        if( state == 50 || state == 52 ){
            setNextState(51);
            // Restarting makes the fade begin from frameAlpha_Enabled even if an earlier run
            // finished.
            animsToDisable.restart();
            isEnabled = false;
        }

    }

    public void setStateEnabled() {
        if( isViewed() == false || isEnabled == true ) return;
        if( state == 50 || state == 51 ){
            setNextState(52);
            animsToEnable.restart();
            isEnabled = true;
        }
    }

    /**
     * Unlike setStateDisabled/Enabled this works in any state and applies the final alpha and
     * label colors in one step.
     */
    public MyBtn setEnable(boolean isEnabled) {//Мгновенная, не анимированная смена состояния enabled
        if( this.isEnabled != isEnabled ){
            this.isEnabled = isEnabled;
            if( isEnabled ){
                updateFrameColor( frameAlpha_Enabled, curFrameRGB);
            }else
                updateFrameColor( frameAlpha_Disabled, curFrameRGB);
            setLabelsColor(this.isEnabled);
        }
        return this;
    }
    public boolean isEnabled() {
        return isEnabled;
    }

    public MyBtn setHighlight(boolean highlight) {
        isHightlight = highlight;
        setLabelsColor(isEnabled);
        return this;
    }

    public final void setLabelsColor(boolean isEnabled){
        // A running transparency animation owns the icon alpha, so the fixed enabled/disabled
        // values are applied only when none is set.
        if( btnIcon != null && animIconTransparent == null ) {//анимированный цвет имеет приоритет 
            btnIcon.setTransparent(isEnabled ? iconTransparentEnabled : iconTransparentDisabled);
        }
        int tmpColor1, tmpColor2;
        if( isEnabled ){
            // Highlight colors apply only while enabled; a disabled button always uses the
            // disabled colors.
            if(isHightlight) {
                tmpColor1 = labelColorHighlight;
                tmpColor2 = label2ColorHighlight;
            }else{
                tmpColor1 = labelColorNormal;
                tmpColor2 = label2ColorNormal;
            }
        }else {
            tmpColor1 = labelColorDisabled;
            tmpColor2 = label2ColorDisabled;
        }
        if( mStrLabel != null )
            mStrLabel.setColor( tmpColor1 );
        if( mStrLabel2 != null )
            mStrLabel2.setColor( tmpColor2 );
    }

    @Override
    public void selfDraw(float orgX, float orgY) {
        // orgX/orgY are the top-left corner; every element is drawn around the button center.
        final float canvasXC = orgX + this.fullW/2f;
        final float canvasYC = orgY + this.fullH/2f;
        //anims
        float tmpX = canvasXC;
        float tmpY = canvasYC;

        switch( state ){
            // During appear (20) and disappear (40), indices 2 and 3 of the active animation shift
            // the whole button in x and y.
            case 20://появление
                tmpX += animsAppear.get(2);
                tmpY += animsAppear.get(3);
                break;
            case 40://исчезновение
                tmpX += animsDisappear.get(2);
                tmpY += animsDisappear.get(3);
                break;
        }

        if( sprFrame != null )
            sprFrame.draw( tmpX, tmpY );

        if( btnIcon != null ){
            // Horizontal offsets are multiplied by curCommonScale so the layout shrinks with the
            // parts; the icon and satellite images stay on the center line.
            btnIcon.draw( tmpX + iconXC * curCommonScale, tmpY );
        }

        if( mStrLabel != null )
            mStrLabel.drawLinesAll( tmpX + pntLabel.x * curCommonScale
                    , tmpY + pntLabel.y * curCommonScale
                    , 3 );
        if( mStrLabel2 != null )
            mStrLabel2.drawLinesAll( tmpX + pntLabel2.x * curCommonScale
                    , tmpY + pntLabel2.y * curCommonScale
                    , 3 );

        // The second satellite image is drawn only together with the first one.
        if( imgSatellite != null ) {
            imgSatellite.draw( tmpX + pntImgSatellite.x*curCommonScale, tmpY );
            if (imgSatellite2 != null ) {
                imgSatellite2.draw(tmpX + pntImgSatellite2.x * curCommonScale, tmpY );
            }
        }

    }

    public Object getUserObject() {
        return userObject;
    }

    public MyBtn setUserObject(Object userObject) {
        this.userObject = userObject;
        return this;
    }

    /**
     * Propagates one common factor to all parts: each label keeps its own base scale times the
     * factor, e.g. base 0.8 at factor 0.5 gives 0.4.
     */
    public final void setScale(float scale) {
        if( this.curCommonScale == scale)
            return;
        curCommonScale = scale;
        if( btnIcon != null ) {
            btnIcon.setScale(curCommonScale);
        }
        if( mStrLabel != null ) {
            mStrLabel.setScale(labelBaseScale * curCommonScale);
        }
        if( mStrLabel2 != null ) {
            mStrLabel2.setScale(label2BaseScale * curCommonScale);
        }
        if( sprFrame != null )
            sprFrame.setScale(curCommonScale);
    }

    /**
     * Нажатие/отпускание кнопки; выключенная кнопка всегда отпущена.
     * @param isDown_orUp
     */
    public final void setPressed(boolean isDown_orUp){
        // Forcing a disabled button to released means a press cannot change its frame color.
        if( isEnabled ==false )
            isDown_orUp = false;
        if( isPressed == isDown_orUp )
            return;
        isPressed = isDown_orUp;
        // Keeps the current alpha, possibly mid-fade, and swaps only the RGB.
        updateFrameColor( curFrameAlpha, isPressed ? frameRGB_Pressed : frameRGB_Common);
    }

    @Override
    public  boolean selfTouchDown(float touchDX, float touchDY) {
        setPressed( true );//установить сразу
        
        return true;
    }
    
    @Override
    public  boolean selfTouchUp(float touchDX, float touchDY) {
        // A disabled button reports the touch-up as unhandled by returning false.
        if( isEnabled ==false )
            return false;
        
        if( btnIcon != null && btnIcon.isSwitcher() )
            btnIcon.setSwitchMode( btnIcon.getSwitchMode() );

        setPressed( false );
        
        return true;
    }


    /**
     * Returns the smallest autoscaled font size, in pixels, that lets every string fit the given
     * line of btn's text area; pass it to initLabel as fontSizeForAllBtn. An empty array returns
     * Float.MAX_VALUE.
     */
    public static float CalcGroupBtnsFontSize(MyBtn btn, String[] strs, int fontId, int iLine){
        RectF mTextBound = btn.getTextAreaBound( iLine );

        float minFontSize = Float.MAX_VALUE;
        MyString myString;
        float tmpF;
        for(String str: strs ){
            myString = MyString.createAutoScaled(str, fontId
                    , mTextBound.width(), mTextBound.height(), btn.numLabelMaxLines );
            tmpF = myString.getSizeFont();
            if( minFontSize > tmpF )
                minFontSize = tmpF;
        }
        return minFontSize;
    }

    /**
     * Icon abstraction used by MyBtn: setWH fixes iconBaseScale, setScale multiplies it by the
     * button's common factor, and the switcher methods pick between an on and an off sprite.
     */
    public static abstract class IBtnIcon {
        public final int iAtlas;
        public float iconBaseScale;
        public float curScaleFactor;
        public int sprIconColorRGB;
        public int curTransparent;

        public IBtnIcon( int iAtlas ){
            this.iAtlas = iAtlas;
            iconBaseScale = 1;
            curScaleFactor = 1;
            sprIconColorRGB = 0x00ffffff;
            curTransparent = 255;
        }

        public abstract float setWH(float fullW, float fullH);//под разные свитчеры считается по разному
        public abstract float getWidth();
        public abstract void setScale(float curScaleFactor);
        public abstract void setTransparent(int transparent);

        public abstract void setRGB(int color);

        public void update(int dt ){}

        public abstract void draw(float canvasXC, float canvasYC);

        public abstract void setSwitcherParams(int iSprOff, int rgbOff);
        public abstract boolean isSwitcher();
        public abstract void setSwitchMode(boolean isModeOn);
        public abstract boolean getSwitchMode();
    }

    public static class BtnIconSwitcher extends IBtnIcon {
        public final Sprite2D sprIcon;
        public boolean isSwitcher;
        public boolean isSwitcherModeOn;
        public Sprite2D sprIconSwitchOff;
        public int sprIconSwitchOffColorRGB;

        public BtnIconSwitcher( int iAtlas, int iSpr )
        {
            super(iAtlas);
            // The icon color starts at opaque white via the base class defaults until setRGB or
            // setTransparent changes it.
            sprIcon = Sprite2D.GetNew().setTextureAtlas( iAtlas, iSpr );
            isSwitcher = false;
            isSwitcherModeOn = true;
        }

        @Override
        public float setWH(float fullW, float fullH) {
            sprIcon.setScaleToWH( fullW, fullH );
            iconBaseScale = sprIcon.getScale();
            return iconBaseScale;//возвращает базовый масштаб иконки
        }

        @Override
        public float getWidth() {
            return sprIcon.widthScaled();
        }

        @Override
        public void setScale(float curScaleFactor) {
            if( this.curScaleFactor == curScaleFactor)
                return;
            this.curScaleFactor = curScaleFactor;
            sprIcon.setScale( iconBaseScale*this.curScaleFactor );
            // The off sprite is only rescaled once switcher params exist, keeping both sprites the
            // same size.
            if( isSwitcher == false || sprIconSwitchOff == null ) return;
            sprIconSwitchOff.setScale( iconBaseScale*this.curScaleFactor );
        }

        @Override
        public void setTransparent(int transparent) {
            if(curTransparent == transparent )
                return;
            curTransparent = transparent;
            // The OR assumes sprIconColorRGB has an empty top byte; alpha comes only from
            // transparent.
            sprIcon.setColorOne( transparent<<24 | sprIconColorRGB );//alpha
            if( isSwitcher == false || sprIconSwitchOff == null ) return;
            sprIconSwitchOff.setColorOne( transparent<<24 | sprIconSwitchOffColorRGB );//alpha
        }


        @Override
        public void setRGB(int RGB) {
            sprIconColorRGB = RGB;
            // Subtracting 0x01000000 from an RGB with a zero top byte sets alpha to 0xff:
            // 0x00ffffff becomes 0xffffffff.
            sprIcon.setColorOne(sprIconColorRGB - 0x01000000);//непрозрачный
        }

        @Override
        public void draw(float canvasXC, float canvasYC) {
            if( isSwitcher ){
                if( isSwitcherModeOn) {
                    sprIcon.draw( canvasXC, canvasYC );
                }else
                    sprIconSwitchOff.draw( canvasXC, canvasYC );
            }else
                sprIcon.draw( canvasXC, canvasYC );
        }

        @Override
        public void setSwitcherParams(int iSprOff, int rgbOff) {
            // The off sprite comes from the same atlas as the on sprite; setWH must have run so
            // iconBaseScale is set.
            sprIconSwitchOff = Sprite2D.GetNew().setTextureAtlas( iAtlas, iSprOff );
            sprIconSwitchOffColorRGB = rgbOff;

            sprIconSwitchOff.setScale( iconBaseScale );
            isSwitcher = true;
            // Switch mode starts off, so the off sprite is drawn until setSwitchMode(true).
            isSwitcherModeOn = false;
        }

        @Override
        public boolean isSwitcher() {
            return isSwitcher;
        }

        @Override
        public void setSwitchMode(boolean isModeOn) {
            isSwitcherModeOn = isModeOn;
        }

        @Override
        public boolean getSwitchMode() {
            return isSwitcherModeOn;
        }
    }


}
