/*
 * Shows one quiz car on a staged scene. The constructor loads the car texture, sizes it against
 * the screen width, and builds headlight and shadow helpers. A state machine of hidden, zoom in,
 * show and zoom out is driven by update(dt). setStateAppear and setStateDisappear only record a
 * pending state, which goNextState applies at the start of the next update. While shown, a camera
 * shared by all panels wobbles through random offset and angle animations, and the headlight
 * sprites rotate and pulse on an 8-second loop. The scene sprites, that camera and the wobble
 * animations are static and built once, and shareCarImage renders the same scene into an
 * 800-pixel-wide offscreen image that is saved to a file.
 */
package mobi.obdavia.gui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;

import mobi.teldebex.gamelib.Anim.Anim;
import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.Anim.AnimX;
import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.MyAtlas;
import mobi.teldebex.gamelib.GLCore.MyCamera;
import mobi.teldebex.gamelib.GLCore.Program;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.Game;
import mobi.teldebex.gamelib.IO.MyLog;
import mobi.teldebex.gamelib.MyTools;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.GameData;
import mobi.obdavia.carsquiz.MyGame;
import mobi.obdavia.carsquiz.elems.AskFriends;
import mobi.obdavia.carsquiz.elems.MainActElems;
import mobi.obdavia.carsquiz.elems.Texts;

public class CarPanel
{
    /**
     * Ratio of screen width to drawn car width; it is static, so the most recently constructed
     * panel sets it, and reinitCamScaleAnim divides by it to normalise durations.
     */
    public static float maxCameraScale;
    public static MyCamera cameraCar;

    /**
     * The deviation values are draw offsets and a camera angle shared by every panel; curCamScale
     * starts just below 1, so the first constructor takes the reinitCamScaleAnim branch.
     */
    public static float curCamDeviatDX, curCamDeviatDY, curCamDeviatAngle, curCamScale = 0.999f;
    public static float maxCamDeviatRadius;
    /**
     * Slot 1 holds the camera angle, slot 2 the x offset and slot 3 the y offset.
     */
    public static AnimSet animsCamDeviatXYAngle;

    public float curShadowScale;
    public int curShadowTransparent;
    public float curCarY;

    public final GameData.CarInfo carInfo;
    public final MyString mStrName;
    public final float shadowBaseScale;
    public final float headlightsBaseScale;
    public final CarShadow shadow;
    public final CarHeadLights headLights;
    public final AnimSet animHeadLights;

    /**
     * Set to 90% of the screen width, and only outside the editor.
     */
    public float CAR_VIEW_WIDTH_MAX;
    public Anim animCamScale;
    public final Sprite2D sprCar;
    /**
     * Endpoints of the zoom in and zoom out animations, fixed at construction.
     */
    public final float carYStart, carYEnd, shadowScaleStart, shadowScaleEnd;
    public final int shadowTransparentStart, shadowTransparentEnd;

    /**
     * -1 means no car atlas is held, which release checks.
     */
    public int iAtlasCar = -1;

    public CarPanel(GameData.CarInfo ci, float yWheel, boolean isEditor)
    {
        carInfo = ci;

        // The texture name pads the car id to three digits, so carId 7 loads "Cars/007".
        iAtlasCar = AtlasManager.loadAJPTexture("Cars/" + String.format("%03d", ci.carId));
        sprCar = Sprite2D.GetNew().setTextureAtlas(iAtlasCar, 0);
        // The editor keeps the sprite at its native scale with unit base scales.
        if (isEditor)
        {
            maxCameraScale = 1.0f;
            shadowBaseScale = 1.0f;
            headlightsBaseScale = 1.0f;
        }
        else
        {
            sprCar.setScale(0.1f);
            CAR_VIEW_WIDTH_MAX = GLView.scrW * 0.9f;
            // Width is 90% of the screen times the car's dbWheelFull/wheelDist ratio divided by
            // MAX_WHEEL_RATIO; with scrW 1000 and a ratio at half the maximum, carW is 450 and
            // maxCameraScale is 1000/450, about 2.22.
            float carW = CAR_VIEW_WIDTH_MAX * (ci.dbWheelFull / ci.wheelDist / GameData.CarInfo.MAX_WHEEL_RATIO);
            sprCar.setScaleToW(carW);
            maxCameraScale = GLView.scrW / carW;

            // Base scales copy the car sprite scale, because shadow and headlight offsets are
            // multiplied by the view scale and so grow with the car.
            shadowBaseScale = sprCar.getScale();
            headlightsBaseScale = sprCar.getScale();
        }

        mStrName = MyString.createAutoScaled(ci.mark.name + " " + ci.modelName, 0, GLView.scrW, 100, 1);
        mStrName.setColor(Color.BLACK);

        shadow = new CarShadow(ci);
        shadow.setViewScale(shadowBaseScale);

        headLights = new CarHeadLights(ci);
        headLights.setViewScale(headlightsBaseScale);

        // Two looping 8000 ms curves. Slot 1 feeds the headlight rotation angle in drawForGame.
        // Slot 0 feeds the headlight sprite scale in update, and its key values rise to 1 and fall
        // back to 0 twice per cycle.
        animHeadLights = new AnimSet().setAnim(1, new AnimX(new float[]{0, 360, 360, 0, 0},
                new double[]{0.1f, 0.5f, 0.6f, 1.0f}, 8000, true))
                .setAnim(0, new AnimX(new float[]{0, 1, 1, 0, 0, 1, 1, 0, 0},
                        new double[]{0.01f, 0.09f, 0.1f, 0.5f, 0.51f, 0.59f, 0.6f, 1f}, 8000, true));

        // The car starts below its rest position by yWheel plus half its scaled height and rises
        // to 0; yWheel 100 and a scaled height of 300 give -250.
        carYStart = -yWheel - sprCar.heightScaled() / 2;
        carYEnd = 0;

        // The shadow starts at twice its final size and alpha 0, then shrinks to 1x and alpha 255.
        shadowScaleStart = 2;
        shadowScaleEnd = 1;

        shadowTransparentStart = 0;
        shadowTransparentEnd = 255;

        // Must run before any camera update, since it creates cameraCar.
        initScene(yWheel);

        // The wobble radius is 1% of screen width.
        maxCamDeviatRadius = GLView.scrW * 0.01f;

        // reinitCamScaleAnim returns without assigning when the scale already equals the target,
        // so this branch gives a new panel a non-null animCamScale.
        if (curCamScale == 1.0f)
        {
            animCamScale = new Anim1(curCamScale, 1.0f, 400, false);
        }
        else
        {
            reinitCamScaleAnim(1.0f);
        }

        // -1 marks "no state yet", which setStateAppear accepts like hidden.
        state = nextState = -1;
    }

    /**
     * Duration grows with the distance relative to maxCameraScale: going from 2.0 to 1.0 with
     * maxCameraScale 2 gives 400 × 0.5 = 200 ms.
     */
    public final void reinitCamScaleAnim(final float scaleEnd)
    {
        if (curCamScale == scaleEnd) return;

        int dt = (int) (400.0f * (Math.abs(curCamScale - scaleEnd) / maxCameraScale));

        animCamScale = new Anim1(curCamScale, scaleEnd, dt, false);
    }

    /**
     * Each new leg starts from the current animated values, so the wobble moves without jumps. The
     * target angle is random in [-1, 1) degrees-units and the target point lies within
     * maxCamDeviatRadius.
     */
    public final void reinitCamDeviatAnims()
    {
        float dxStart, dyStart, aStart;
        if (animsCamDeviatXYAngle != null)
        {
            dxStart = animsCamDeviatXYAngle.get(2);
            dyStart = animsCamDeviatXYAngle.get(3);
            aStart = animsCamDeviatXYAngle.get(1);
        }
        else
        {
            dxStart = dyStart = aStart = 0;
            animsCamDeviatXYAngle = new AnimSet();
        }


        final float maxANGLE = 1.0f;
        float aEnd = (maxANGLE * 2) * (GLView.rnd.nextFloat() - 0.5f);

        double rangle = Math.toRadians(GLView.rnd.nextInt(360));
        double R = maxCamDeviatRadius * GLView.rnd.nextFloat();
        float dxEnd = (float) (R * Math.cos(rangle));
        float dyEnd = (float) (R * Math.sin(rangle));

        // Leg duration is random in 500 to 999 ms.
        int dt = GLView.rnd.nextInt(500) + 500;

        animsCamDeviatXYAngle
                .setAnim(2, new Anim1(dxStart, dxEnd, dt, Anim1.COS_OUT))
                .setAnim(3, new Anim1(dyStart, dyEnd, dt, Anim1.COS_OUT))
                .setAnim(1, new Anim1(aStart, aEnd, dt, Anim1.COS_OUT));
    }

    /**
     * Advances the wobble and starts a new random leg whenever the current one ends, so the motion
     * never stops while called.
     */
    public final void updateCameraParams(int dt)
    {
        if (animsCamDeviatXYAngle == null) reinitCamDeviatAnims();

        animsCamDeviatXYAngle.update(dt);
        curCamDeviatDX = animsCamDeviatXYAngle.get(2);
        curCamDeviatDY = animsCamDeviatXYAngle.get(3);
        float cda = animsCamDeviatXYAngle.get(1);

        if (animsCamDeviatXYAngle.isEnded())
        {
            reinitCamDeviatAnims();
        }

        float cs = animCamScale.update(dt);

        // The x and y offsets are not part of the camera and are added in drawForGame, so only
        // angle or scale changes need the camera rebuilt and calcVP rerun.
        if (curCamDeviatAngle != cda || curCamScale != cs)
        {
            curCamDeviatAngle = cda;
            curCamScale = cs;
            cameraCar
                    .scale(curCamScale)
                    .rotateZ(curCamDeviatAngle)
            ;
            cameraCar.calcVP();

        }
    }

    /**
     * Scene sprites shared by all panels.
     */
    public static Sprite2D sprScenePlace, sprSceneBackGnd;
    public static float sprScenePlaceDY;

    /**
     * Returns at once after the first call, so the background gradient keeps the yWheel of the
     * first panel that ran it.
     */
    public final void initScene(float yWheel)
    {
        if (sprScenePlace != null) return;

        // The scene is 10% wider than the screen.
        float scW = GLView.scrW * 1.1f;

        int iAtlas = AtlasManager.loadAJPTexture("Cars/scene");

        sprScenePlace = Sprite2D.GetNew(0.5f, 0.28560993f);
        sprScenePlace.setTextureAtlas(iAtlas, 0);
        sprScenePlace.setScaleToW(scW);
        sprScenePlace.setColorOne(0xFF606060);

        // Light blue and white corner colours for the background gradient sprite.
        int[] cc = {0xFFA0A0FF, 0xFFA0A0FF, Color.WHITE, Color.WHITE};
        sprSceneBackGnd = Sprite2D.GetNew(0.5f, 1.0f);
        sprSceneBackGnd.setColors(scW, yWheel, cc);

        sprScenePlaceDY = 0;

        // The car camera is a new MyCamera built from the current GL view camera.
        cameraCar = new MyCamera(GLView.GetCurrentCamera());
    }

    public static final int STATE_HIDDEN = 0;
    public static final int STATE_ZOOM_IN = 1;
    public static final int STATE_SHOW = 2;
    public static final int STATE_ZOOM_OUT = 3;

    /**
     * nextState is a pending transition applied at the start of the next update; -1 means none is
     * pending.
     */
    public int state, nextState;

    public AnimSet animsStateChange;

    /**
     * Applies a pending transition. Zoom in builds three 400 ms animations (slot 3 car Y, slot 4
     * shadow alpha, slot 0 shadow scale) and resets the current values to their start. Zoom out
     * animates car Y and alpha from their current values, so reversing mid-zoom does not jump.
     */
    public final void goNextState()
    {
        if (nextState == -1) return;

        switch (nextState)
        {
            case STATE_HIDDEN:
                curShadowScale = curShadowTransparent = shadowTransparentStart;
                break;
            case STATE_ZOOM_IN:
                animsStateChange = new AnimSet()
                        .setAnim(3, new Anim1(carYStart, carYEnd, 400, Anim1.QUAD_OUT))
                        .setAnim(4, new Anim1(shadowTransparentStart, shadowTransparentEnd, 400, Anim1.QUAD_IN))
                        .setAnim(0, new Anim1(shadowScaleStart, shadowScaleEnd, 400, Anim1.QUAD_OUT))
                ;

                curCarY = carYStart;
                curShadowTransparent = shadowTransparentStart;
                curShadowScale = shadowScaleStart;
                break;
            case STATE_SHOW:
                curCarY = carYEnd;
                curShadowTransparent = shadowTransparentEnd;
                curShadowScale = shadowScaleEnd;
                break;
            case STATE_ZOOM_OUT:
                animsStateChange = new AnimSet()
                        .setAnim(3, new Anim1(curCarY, carYStart, 400, Anim1.QUAD_IN))
                        .setAnim(4, new Anim1(curShadowTransparent, shadowTransparentStart, 400, Anim1.QUAD_OUT))
                        .setAnim(0, new Anim1(shadowScaleEnd, shadowScaleStart, 400, Anim1.QUAD_IN))
                ;
                break;
        }

        state = nextState;
        nextState = -1;

        // Pushed here so the shadow matches the new state on the same frame, before any animation
        // step.
        shadow.setTransparent(curShadowTransparent);
        shadow.setViewScale(shadowBaseScale * curShadowScale);
    }

    /**
     * Pending transitions are applied first; the hidden and initial states do nothing further
     * here.
     */
    public void update(int dt)
    {
        goNextState();

        switch (state)
        {
            case STATE_ZOOM_IN:
                animsStateChange.update(dt);
                curShadowTransparent = (int) animsStateChange.get(4);
                shadow.setTransparent(curShadowTransparent);
                curShadowScale = animsStateChange.get(0);
                shadow.setViewScale(shadowBaseScale * curShadowScale);
                curCarY = animsStateChange.get(3);

                // The switch to show waits for the next update, whose goNextState snaps car Y,
                // alpha and scale to their end values.
                if (animsStateChange.isEnded())
                {
                    nextState = STATE_SHOW;

                    animHeadLights.restart();
                }


                break;
            case STATE_SHOW:
                // Camera wobble and headlight animation run only in show; in other states the
                // camera keeps its last angle and scale.
                updateCameraParams(dt);
                animHeadLights.update(dt);
                headLights.setSpriteScale(animHeadLights.get(0));

                break;
            case STATE_ZOOM_OUT:
                animsStateChange.update(dt);
                curShadowTransparent = (int) animsStateChange.get(4);
                shadow.setTransparent(curShadowTransparent);
                curShadowScale = animsStateChange.get(0);
                shadow.setViewScale(shadowBaseScale * curShadowScale);
                curCarY = animsStateChange.get(3);

                if (animsStateChange.isEnded())
                {
                    nextState = STATE_HIDDEN;
                }


                break;
        }

    }

    /**
     * Requests made during zoom out or show are ignored.
     */
    public void setStateAppear()
    {
        if (state == STATE_HIDDEN || state == -1)
            nextState = STATE_ZOOM_IN;
    }

    /**
     * Allowed during zoom in as well; zoom out then starts from wherever the car has reached.
     */
    public void setStateDisappear()
    {
        if (state == STATE_SHOW || state == STATE_ZOOM_IN)
        {
            nextState = STATE_ZOOM_OUT;
        }
    }

    public int getState()
    {
        return state;
    }

    /**
     * Background and ground move by half the wobble offset while shadow and car move by the full
     * offset, giving a parallax effect. The car and headlights are skipped in the initial and
     * hidden states, while the shadow is drawn with its current alpha. pushCamera and popCamera
     * must stay paired.
     */
    public void drawForGame(float xC, float y0)
    {
        GLView.pushCamera(cameraCar);

        sprSceneBackGnd.draw(xC + curCamDeviatDX * 0.5f, y0 + curCamDeviatDY * 0.5f);
        sprScenePlace.draw(xC + curCamDeviatDX * 0.5f, y0 + sprScenePlaceDY + curCamDeviatDY * 0.5f);

        shadow.draw(xC + curCamDeviatDX, y0 + curCamDeviatDY);

        if (state != -1 && state != STATE_HIDDEN)
        {
            float headLightsAngle = animHeadLights.get(1);

            // Headlights are drawn in two passes around the car body so one light can sit behind
            // it.
            headLights.draw(false, xC + curCamDeviatDX, y0 + curCarY + curCamDeviatDY, headLightsAngle);
            sprCar.draw(xC + curCamDeviatDX, y0 + curCarY + curCamDeviatDY);
            headLights.draw(true, xC + curCamDeviatDX, y0 + curCarY + curCamDeviatDY, headLightsAngle);
        }

        GLView.popCamera();
    }

    /**
     * Draws without pushing the car camera; viewModeTransparent switches blending for the car
     * sprite only and restores alpha blending afterwards.
     */
    public void drawForEditor(float xC, float y0, boolean viewModeTransparent)
    {
        shadow.draw(xC + curCamDeviatDX, y0 + curCamDeviatDY);
        headLights.draw(false, xC + curCamDeviatDX, y0 + curCamDeviatDY, 0);

        if (viewModeTransparent) AtlasManager.setBlendForParticles();
        sprCar.draw(xC + curCamDeviatDX, y0 + curCarY + curCamDeviatDY);
        if (viewModeTransparent) AtlasManager.setBlendWithAlfa();

        headLights.draw(true, xC + curCamDeviatDX, y0 + curCamDeviatDY, 0);
    }

    public void drawTitle(float y0)
    {
        // The title is centred at Game.viewCenterX.
        mStrName.drawLine(Game.viewCenterX, y0, 0, 1);
    }

    public void release()
    {
        // Frees only this car's atlas; the shared scene and element atlases stay loaded.
        if (iAtlasCar != -1) AtlasManager.freeAtlasAndTextureOne(iAtlasCar);
    }

    /**
     * All instances share one static headlight sprite, so setViewScale on one instance changes the
     * scale every instance draws with.
     */
    public static class CarHeadLights
    {
        public static int iAtlasCarElems = -1;
        public static Sprite2D sprHeadLight;
        public static float headlightWH;

        public final GameData.CarInfo info;
        public float curViewScale;
        public int colorRGB = 0xFFFFFF, colorTransparent = 0xFF;

        public CarHeadLights(GameData.CarInfo ci)
        {
            info = ci;
            initSprites();
            curViewScale = 1.0f;
        }

        public static void initSprites()
        {
            // Loaded once; CarShadow keeps its own index for the same texture name.
            if (iAtlasCarElems != -1) return;

            iAtlasCarElems = AtlasManager.loadAJPTexture("Cars/elems");

            sprHeadLight = Sprite2D.GetNew();
            sprHeadLight.setTextureAtlas(iAtlasCarElems, 1);

            headlightWH = sprHeadLight.width();
        }

        public void setViewScale(float newScale)
        {
            // Changes only when the scale differs; setSpriteScale then multiplies by the flash
            // factor each frame, so view 0.5 and factor 0.5 give 0.25.
            if (curViewScale != newScale)
            {
                curViewScale = newScale;
                sprHeadLight.setScale(newScale);
            }
        }

        public void setSpriteScale(float newScale)
        {
            sprHeadLight.setScale(curViewScale * newScale);
        }

        public void draw(boolean frontPass, float xC, float y0, float angle)
        {
            // Draws with particle blending and always restores alpha blending before returning.
            AtlasManager.setBlendForParticles();

            if (frontPass)
                sprHeadLight.draw(xC + info.hlP1.x * curViewScale, y0 + info.hlP1.y * curViewScale, angle);

            // With frontPass false, only the second headlight is drawn, and only when hl2Sub is set.
            // With frontPass true, the first is always drawn and the second only when hl2Sub is clear.
            // So hl2Sub moves the second light behind the car body.
            if (frontPass ^ info.hl2Sub)
                sprHeadLight.draw(xC + info.hlP2.x * curViewScale, y0 + info.hlP2.y * curViewScale, angle);

            AtlasManager.setBlendWithAlfa();
        }

        /**
         * Only writes a log line such as "CarId:5|HL1_X:..."; nothing is persisted.
         */
        public void storeHeadlightsData()
        {
            StringBuilder sb = new StringBuilder();

            sb.append("CarId:").append(info.carId);

            sb.append("|HL1_X:").append(info.hlP1.x);
            sb.append("|HL1_Y:").append(info.hlP1.y);

            sb.append("|HL2_X:").append(info.hlP2.x);
            sb.append("|HL2_Y:").append(info.hlP2.y);
            sb.append("|HL2_S:").append(info.hl2Sub ? 1 : 0);

            String s = sb.toString();
            MyLog.i("HeadlightsData", s);
        }
    }

    /**
     * Draws a car shadow through shader program 1 using a per-instance array of four transformed
     * points. Sprites are shared statics, and the "SHADOWS" preferences are opened on first
     * construction.
     */
    public static class CarShadow
    {
        public static int iAtlasCarElems = -1;
        public static Sprite2D sprShadowTextr, sprShadowSolid;
        public static float ShadowW, ShadowH;
        public static SharedPreferences spShadows;
        public static SharedPreferences.Editor spEditShadows;

        public final GameData.CarInfo info;
        public boolean viewModeShadowTextured = true;

        public float curViewScale;
        public int colorRGB = 0xFFFFFF, colorTransparent = 0xFF;

        public CarShadow(GameData.CarInfo ci)
        {
            info = ci;
            if (spShadows == null)
            {
                // Requires MainActElems.activity to be set before the first shadow is created.
                spShadows = MainActElems.activity.getSharedPreferences("SHADOWS", Context.MODE_PRIVATE);
                spEditShadows = spShadows.edit();
            }

            initSprites();
            curViewScale = 1.0f;
            // Must run before initVertsTrans; it writes shScale back into the CarInfo and scales
            // both sprites.
            updateScale(ci.shScale);
            initVertsTrans();
        }

        public final void initSprites()
        {
            if (iAtlasCarElems != -1) return;

            iAtlasCarElems = AtlasManager.loadAJPTexture("Cars/elems");

            sprShadowTextr = Sprite2D.GetNew(1.0f, 1.0f).setTextureAtlas(iAtlasCarElems, 0);

            ShadowW = sprShadowTextr.width();
            ShadowH = sprShadowTextr.height();

            sprShadowSolid = Sprite2D.GetNew(1.0f, 1.0f).setColorOne(ShadowW, ShadowH, Color.BLACK);
        }

        public void setTransparent(int newTransparent)
        {
            // Values outside 0 to 255 are ignored and the previous alpha stays.
            if (newTransparent > 255 || newTransparent < 0) return;

            colorTransparent = newTransparent;

            // Packs alpha into the top byte: 128 gives 0x80FFFFFF. Only the textured sprite takes
            // it; the solid one stays black.
            int color = colorRGB | (colorTransparent << 24);
            sprShadowTextr.setColorOne(color);
        }

        public float getShadowTexW()
        {
            return ShadowW;
        }

        /**
         * Four (x, y) pairs; points 0 and 1 stay zero, and points 2 and 3 come from shP3 and shP4
         * times the view scale.
         */
        public final float[] shaderVertexesTrans = new float[8];

        public final void initVertsTrans()
        {
            shaderVertexesTrans[0] = 0;
            shaderVertexesTrans[1] = 0;
            shaderVertexesTrans[2] = 0;
            shaderVertexesTrans[3] = 0;
            shaderVertexesTrans[4] = info.shP3.x * curViewScale;
            shaderVertexesTrans[5] = info.shP3.y * curViewScale;
            shaderVertexesTrans[6] = info.shP4.x * curViewScale;
            shaderVertexesTrans[7] = info.shP4.y * curViewScale;
        }

        /**
         * iPnt must be 0 to 3, since index 2 × iPnt is written; any later initVertsTrans, as on a
         * scale change, overwrites these edits.
         */
        public void updateVertsTrans(int iPnt, float x, float y)
        {
            int i2 = iPnt * 2;
            shaderVertexesTrans[i2 + 0] = x;
            shaderVertexesTrans[i2 + 1] = y;
        }

        public void setViewScale(float newScale)
        {
            if (curViewScale != newScale)
            {
                curViewScale = newScale;
                // The effective sprite scale is the view scale times the per-car shadow scale.
                sprShadowTextr.setScale(curViewScale * info.shScale);
                sprShadowSolid.setScale(curViewScale * info.shScale);

                initVertsTrans();
            }
        }

        public final void updateScale(float newScale)
        {
            // Writes into the shared CarInfo, so storeShadowData persists the new value.
            info.shScale = newScale;
            sprShadowTextr.setScale(curViewScale * info.shScale);
            sprShadowSolid.setScale(curViewScale * info.shScale);
        }

        public void draw(float xC, float y0)
        {
            // The vertex transform is set before switching shader program, and the program is
            // reset after drawing.
            Program.SetVertexesTrans(shaderVertexesTrans);
            Program.SetShadersProg(1);

            if (viewModeShadowTextured)
            {
                sprShadowTextr.draw(xC + info.shP1.x * curViewScale, y0 + info.shP1.y * curViewScale, info.shAngle);
            }
            else
            {
                sprShadowSolid.draw(xC + info.shP1.x * curViewScale, y0 + info.shP1.y * curViewScale, info.shAngle);
            }

            Program.ResetShaderProg();
        }


        /**
         * Keys are prefixed with the car id, so carId 12 stores "12_x1" and so on, and commit
         * writes synchronously. The wheel values only appear in the log line.
         */
        public void storeShadowData()
        {
            spEditShadows.putFloat(info.carId + "_x1", info.shP1.x);
            spEditShadows.putFloat(info.carId + "_y1", info.shP1.y);
            spEditShadows.putFloat(info.carId + "_a", info.shAngle);
            spEditShadows.putFloat(info.carId + "_s", info.shScale);

            spEditShadows.putFloat(info.carId + "_x3", info.shP3.x);
            spEditShadows.putFloat(info.carId + "_y3", info.shP3.y);
            spEditShadows.putFloat(info.carId + "_x4", info.shP4.x);
            spEditShadows.putFloat(info.carId + "_y4", info.shP4.y);

            spEditShadows.putFloat(info.carId + "_bX", info.baseP1.x);
            spEditShadows.putFloat(info.carId + "_bY", info.baseP1.y);
            spEditShadows.putFloat(info.carId + "_bA", info.baseAngle);
            spEditShadows.putFloat(info.carId + "_bD", info.baseDist);

            spEditShadows.commit();

            StringBuilder sb = new StringBuilder();

            sb.append("CarId:").append(info.carId);

            sb.append("|X1:").append(info.shP1.x);
            sb.append("|Y1:").append(info.shP1.y);
            sb.append("|A:").append(info.shAngle);
            sb.append("|S:").append(info.shScale);
            sb.append("|X3:").append(info.shP3.x);
            sb.append("|Y3:").append(info.shP3.y);
            sb.append("|X4:").append(info.shP4.x);
            sb.append("|Y4:").append(info.shP4.y);

            sb.append("|BX:").append(info.baseP1.x);
            sb.append("|BY:").append(info.baseP1.y);
            sb.append("|BA:").append(info.baseAngle);
            sb.append("|BD:").append(info.baseDist);

            sb.append("|WX: ").append(info.wheelP1.x);
            sb.append("|WY:").append(info.wheelP1.y);
            sb.append("|WA: ").append(info.wheelAngle);
            sb.append("|WD:").append(info.wheelDist);

            String s = sb.toString();
            MyLog.v("ShadowData", s);
        }

    }

    /**
     * Indexed by levelType, so only types 0 and 1 are valid; the colours come from the levelType
     * of the first call, since the strings are built once.
     */
    public MyString[] mStrAskFriendQuestion;

    public Sprite2D sprAppIcon, sprAskFriendTitle = null;
    public float sprAskFriendTitleXC, sprAskFriendTitleY0;


    // Renders the car scene with title and question into an 800px wide offscreen image and saves it for sharing
    public boolean shareCarImage(Activity activity, float ww, float hh, int levelType, String strTitle)
    {
        // Current scales are saved because these shared sprites are rescaled for the offscreen
        // image and must be restored for on-screen drawing.
        float _sceneBackGnd = sprSceneBackGnd.getScale();
        float _scenePlace = sprScenePlace.getScale();
        float _car = sprCar.getScale();
        float _shadow = shadow.curViewScale;
 
        final int oww = 800;
        // Maps the on-screen width to 800 pixels; ww 1080 and hh 1920 give a scale of about 0.741
        // and ohh 1422.
        final float scale = oww / ww;
        final int ohh = (int) (hh * scale);

        float oXC = oww / 2, oY0 = ohh * 0.6101377f;

        // Built once and cached. The icon is anchored at its right edge and drawn at x 800, y 0,
        // about 142 pixels wide, and the title is centred in the remaining width.
        if (sprAskFriendTitle == null)
        {
            int iATL = AtlasManager.loadAJPTexture("Gui/gametitle");
            sprAskFriendTitle = Sprite2D.GetNew(0.5f, 0.0f);
            sprAskFriendTitle.setTextureAtlas(iATL, 0);

            String strIconName = "app_icon";

            byte[] ba = MyTools.loadByteArray(strIconName + ".png", 0);
            Bitmap bm = BitmapFactory.decodeByteArray(ba, 0, ba.length);
            iATL = AtlasManager.createAtlasAndTextureFromBitmap(strIconName + "_txr", bm, false, true);
            sprAppIcon = Sprite2D.GetNew(1.0f, 0.0f);
            sprAppIcon.setTextureAtlas(iATL, 0);
            float iconDX = oww * 0.177777777778f;
            sprAppIcon.setScaleToW(iconDX);

            float maxDX = oww - iconDX;

            sprAskFriendTitle.setScaleToW(maxDX * 0.95f);
            sprAskFriendTitle.setColorOne(0x80FFFFFF);

            sprAskFriendTitleXC = maxDX / 2;
            sprAskFriendTitleY0 = sprAskFriendTitle.heightScaled() * 0.25f;

            mStrAskFriendQuestion = new MyString[2];
            mStrAskFriendQuestion[0] = MyString.createAutoScaled(Texts.TEXTS_ASK_FRIEND_QUESTION[0], 0, oww * 0.8333333f, ohh * 0.09411765f, 1);
            mStrAskFriendQuestion[1] = MyString.createAutoScaled(Texts.TEXTS_ASK_FRIEND_QUESTION[1], 0, oww * 0.8333333f, ohh * 0.09411765f, 1);

            // Both questions use the smaller auto scale so either one is drawn at the same size.
            float scMin = Math.min(mStrAskFriendQuestion[0].getScale(), mStrAskFriendQuestion[1].getScale());

            mStrAskFriendQuestion[0].setColor(BtnMenuLevels.LEVEL_FRAME_TYPES_COLORS_ACTIVE[levelType]).setScale(scMin);
            mStrAskFriendQuestion[1].setColor(BtnMenuLevels.LEVEL_FRAME_TYPES_COLORS_ACTIVE[levelType]).setScale(scMin);
        }

        MyString mStrResult;
        // The question sits one and a quarter line heights in from ohh, and an optional title goes
        // one further step down.
        float xs = oXC, ys = ohh - mStrAskFriendQuestion[levelType].getHeightLine() * 1.25f;

        if (strTitle == null)
        {
            mStrResult = null;
        }
        else
        {
            mStrResult = MyString.createAutoScaled(strTitle, 0, oww, mStrAskFriendQuestion[levelType].getHeightLine(), 1);
            mStrResult.setColor(0x66CCCCCC);
        }

        sprSceneBackGnd.setScale(_sceneBackGnd * scale);
        sprScenePlace.setScale(_scenePlace * scale);
        sprCar.setScale(_car * scale);
        shadow.setViewScale(_shadow * scale);

        // First pass: clears to opaque black, draws scene, car, icon, title and the question, and
        // reads the frame back into a bitmap while the FBO is still bound.
        int iAtl_TMP = AtlasManager.initActiveTextureWithRBO("TMP_ST", oww, ohh);
        MyAtlas a = AtlasManager.getAtlasData(iAtl_TMP);
        a.beginRTT();
        GLES20.glClearColor(0, 0, 0, 1.0f);
        GLView.__clearSurface();
        sprSceneBackGnd.draw(oXC, oY0);
        sprScenePlace.draw(oXC, oY0);
        shadow.draw(oXC, oY0);
        sprCar.draw(oXC, oY0);
        sprAppIcon.draw(oww, 0);
        sprAskFriendTitle.draw(sprAskFriendTitleXC, sprAskFriendTitleY0);
        AtlasManager.setBlendForParticlesPre();
        // The question is drawn twice, first offset by MaskDXY under a different blend mode, then
        // in place with alpha blending.
        mStrAskFriendQuestion[levelType].drawLine(xs + MyGame.MaskDXY, ys + MyGame.MaskDXY, 0, 1);
        AtlasManager.setBlendWithAlfa();
        mStrAskFriendQuestion[levelType].drawLine(xs, ys, 0, 1);
        if (mStrResult != null)
        {
            ys -= mStrAskFriendQuestion[levelType].getHeightLine() * 1.25f;
            mStrResult.drawLine(0, ys, 0, 4);
        }
        Bitmap bm = AtlasManager.CreateBitmapFromActiveFBO(a, 0, 0, oww, ohh);
        a.endRTT();
        a.removeFBO();
        AtlasManager.freeAtlasAndTextureOne(iAtl_TMP);

        int iAtl_BM = AtlasManager.createAtlasAndTextureFromBitmap("TMP_ST_BM", bm, false, true);
        bm.recycle();

        // Second pass redraws the captured image into a transparent-cleared buffer
        Sprite2D _carAvatarShaded = Sprite2D.GetNew();
        _carAvatarShaded.setTextureAtlas(iAtl_BM, 0, false, false);

        iAtl_TMP = AtlasManager.initActiveTextureWithRBO("TMP_ST2", oww, ohh);
        a = AtlasManager.getAtlasData(iAtl_TMP);
        a.beginRTT();
        // Second pass clears to fully transparent black and redraws the captured frame centred.
        GLES20.glClearColor(0, 0, 0, 0);
        GLView.__clearSurface();
        _carAvatarShaded.draw(oXC, ohh / 2.0f);
        bm = AtlasManager.CreateBitmapFromActiveFBO(a, 0, 0, oww, ohh);
        a.endRTT();
        a.removeFBO();
        AtlasManager.freeAtlasAndTextureOne(iAtl_TMP);

        AtlasManager.freeAtlasAndTextureOne(iAtl_BM);

        // The image is saved before the original scales are restored; the method returns true on
        // every path shown.
        AskFriends.SaveBitmapToFile(activity, bm);

        sprSceneBackGnd.setScale(_sceneBackGnd);
        sprScenePlace.setScale(_scenePlace);
        sprCar.setScale(_car);
        // Restoring the shadow scale also rebuilds its vertex transform through initVertsTrans.
        shadow.setViewScale(_shadow);


        return true;
    }
}
