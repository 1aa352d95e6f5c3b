package mobi.teldebex.gamelib.Parts;

import android.graphics.PointF;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import mobi.teldebex.gamelib.Elems.GameLibExc;
import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.MyAtlas;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.MyTools;

/**
 * A pool of maxParts particles driven by JSON params. Inactive slots are refilled each update
 * until emitNumParts particles have been emitted.
 */
public class ParticlesNew {
    public class PSParams {
        private static final int EMITTING_NUM_PARTS_INFINITY = Integer.MAX_VALUE;
        private static final int EMITTING_TIME_INFINITY = -1;
        public static final int VALUE_NOT_DEFINED = -1;

        public static final int PART_ROT_DIR_LEFT = -1;
        public static final int PART_ROT_DIR_BOTH = 0;
        public static final int PART_ROT_DIR_RIGHT = 1;

        public static final int BLEND_MODE_ADD = 0;
        public static final int BLEND_MODE_MULTIPLY = 1;

        public static final int EMIT_ZONE_TYPE_POINT = 0;
        public static final int EMIT_ZONE_TYPE_RECT  = 1;
        public static final int EMIT_ZONE_TYPE_CIRC = 2;

        /**E0. Общие. */
        @SerializedName("sprsList")
        private int[] sprsList;
        private boolean sprFlipH;
        private boolean sprFlipV;
        @SerializedName("maxParts") // максимальное количество частиц, из них может быть сколько-то неактивных.
        private Integer maxParts;
        private int blendType; // тип записи в Back Buffer: BLEND_MODE_ADD (0) или BLEND_MODE_MULTIPLY (1).
        private Integer emitNumParts;

        /**E5. Зона Эмиттинга. */
        private int emZoneType; // EMIT_ZONE_TYPE_POINT, EMIT_ZONE_TYPE_RECT или EMIT_ZONE_TYPE_CIRC.

        /**E6. Радиус. */
        private float[] emZoneRadius;

        /**E7. прямоугольник (emZoneType = 1).
         */
        private float[] emZoneRectWH;

        /**E9. Эмиттинг=:=\=\=/=\==/\==//==\===/====/===/==/==\ */
        private int[] emStartTime; //[time0, time1]
        private int[] emPeriodTime; //[time0, time1]
        private int[] emitActiveTime; //[time0, time1]

        private float gravForce;
        private float gravAngle;

        /** P0. С жизнью=:=\. */
        @SerializedName("pLiveTime")
        private int[] pLiveTime;
        /** P2. With LinrVelocity=:=\=\=/=\==/\==//==\===/====/===/==/==\. */
        private float[] pLinSpeedS; //скорость
        private float[] pLinSpeedAngle_Deg; //угол(град).
        private float[] pLinSpeedDmp;
        /** P3.По вращению с определённой скоростью=:=\=\=/=\==/\==//==\===/====/===/==/==\ */
        private float[] pRotAngleS_Deg;
        private float[] pRotSpeed_DegMSec;
        private int pRotDir; //-1 или 1: влево/вправо, 0 - случайно.
        /** F8. Меняет масштаб=:=\=\=/=\==/\==//==\===/====/===/==/==\ */
        private float[] pScaleS;
        private float[] pScaleE; //конец, если не указан, то = старту (постоянное значение).
        /** F9.С переменным цветом=:=\=\=/=\==/\==//==\===/====/===/==/==\ */
        private int[] pColAlphaS;
        private int[] pColAlphaE; //конец
        private int[] pColHueS;
        private int[] pColHueE; //конец
        @SerializedName("pColSatS")
        private int[] pColSatS;
        private int[] pColSatE;
        private int[] pColLgtS;
        private int[] pColLgtE;

        public void checkParams() {
            if (sprsList == null) {
                throw new GameLibExc(9, 3); //"No Sprites List"
            }
            if (maxParts == null) {
                throw new GameLibExc(9, 2); //"Particles needed"
            }
            if (pLiveTime == null) {
                throw new GameLibExc(9, 4); //"Particle life time needed"
            }
            // Omitted start intervals take a particle's defaults: scale 1, white, opaque, angle 0.
            if (pScaleS == null) {
                pScaleS = new float[]{1f, 1f};
            }
            if (pColAlphaS == null) {
                pColAlphaS = new int[]{255, 255};
            }
            if (pColHueS == null) {
                pColHueS = new int[]{0, 0};
            }
            if (pColSatS == null) {
                pColSatS = new int[]{0, 0};
            }
            if (pColLgtS == null) {
                pColLgtS = new int[]{100, 100};
            }
            if (pRotAngleS_Deg == null) {
                pRotAngleS_Deg = new float[]{0f, 0f};
            }
            if (pScaleE == null) { //Конец всегда = старту.
                pScaleE = pScaleS;
            }
            if (pColAlphaE == null) { //Конец всегда = старту.
                pColAlphaE = pColAlphaS;
            }
            if (pColHueE == null) { //Конец всегда = старту.
                pColHueE = pColHueS;
            }
            if (pColSatE == null) { //Конец всегда = старту.
                pColSatE = pColSatS;
            }
            if (pColLgtE == null) { //Конец всегда = старту.
                pColLgtE = pColLgtS;
            }

            // checkParams shifts gravAngle and both bounds of pLinSpeedAngle_Deg by 90 degrees in
            // place, so it must run exactly once per PSParams. A second call would rotate them
            // again. The constructor and activateNewParticle read these shifted angles.
            gravAngle += 90f; //TODO?: почему + 90?
            pLinSpeedAngle_Deg[0] += 90f;
            pLinSpeedAngle_Deg[1] += 90f;

            checkInterval_I(emStartTime);
            checkInterval_I(emPeriodTime);
            checkInterval_I(emitActiveTime);
            checkInterval_I(pLiveTime);

            checkInterval_F(pLinSpeedS);
            checkInterval_F(pLinSpeedAngle_Deg);
            checkInterval_F(pLinSpeedDmp);
            checkInterval_F(pRotAngleS_Deg);
            checkInterval_F(pRotSpeed_DegMSec);

            checkInterval_F(pScaleS);
            checkInterval_F(pScaleE);
            checkInterval_I(pColAlphaS);
            checkInterval_I(pColAlphaE);
            checkInterval_I(pColHueS);
            checkInterval_I(pColHueE);
            checkInterval_I(pColSatS);
            checkInterval_I(pColSatE);
            checkInterval_I(pColLgtS);
            checkInterval_I(pColLgtE);

            // Without a limit the system emits forever. update() then never deactivates it.
            if (emitNumParts == null) {
                emitNumParts = EMITTING_NUM_PARTS_INFINITY; //Эмиттить частицы без ограничения количества.
            }
        }

        /** Если нижняя граница > верхней, то меняет местами элементы массива. */
        public final void checkInterval_I(int[] I) {
            if (I == null) {
                return;
            }
            // A null interval is allowed and skipped. Any other length than two throws. Reversed
            // bounds are swapped in place, so the params arrays themselves change.
            if (I.length != 2) {
                throw new GameLibExc(9, 5); //ошибка: интервал должен содержать два числа (от-до).
            }
            if (I[1] < I[0]) {
                int t = I[1];
                I[1] = I[0];
                I[0] = t;
            }
        }

        /** Если нижняя граница > верхней, то меняет местами элементы массива. */
        public final void checkInterval_F(float[] F) {
            if (F == null) {
                return;
            }
            if (F.length != 2) {
                throw new GameLibExc(9, 6); //ошибка: интервал должен содержать два числа (от-до).
            }
            if (F[1] < F[0]) {
                float t = F[1];
                F[1] = F[0];
                F[0] = t;
            }
        }

        /** Для целочисленного интервала возвращает случайное значение из интервала. */
        public int getIntervalRND_I(int []I) {
            if (I[0] == I[1]) {
                return I[0];
            }
            // nextFloat is in [0, 1), so the upper bound is reached only when both bounds are
            // equal. For example, [10, 20] yields 10..19.
            return (int) (I[0] + GLView.rnd.nextFloat() * (I[1] - I[0]));
        }

        /** Для дробного интервала возвращает случайное значение из интервала. */
        public float getIntervalRND_F(float []F) {
            if (F[0] == F[1]) {
                return F[0];
            }
            return F[0] + GLView.rnd.nextFloat() * (F[1] - F[0]);
        }
    }

    //конец class PSParams ------------------------------------------

    public static class Particle {
        /**
         * One pooled particle. Values are linearly interpolated from start (s*) by delta (d*)
         * using timerPerc = timer / maxTime, in the range 0..1.
         */
        private float timer; //Общий таймер для расчёта координат и иных линейных / ускоряющихся анимаций.
        private float timerPerc; //Процент завершения анимации.
        private float maxTime; //максимальное время.
        private int iSpr;

        private final Sprite2D spr;
        private boolean flipH, flipV; //зеркалирование по Х и Y.

        private final ParticlesNew sys; //ссылка на Партикл Систем

        private boolean isActive;

        private float x0; //точка старта
        private float y0;
        private float vLinX, vLinY; //линейная скорость в проекциях на ось x и y.

        private float cX; //тек.координата по x.
        private float cY; //тек.координата по y.

        /** Цвет */
        private int cRGB, cAlp24;
        private int cHue, sHue, dHue; //текущие, стартовые и delta цветовые параметры
        private int cSat, sSat, dSat;
        private int cLgt, sLgt, dLgt;
        private int sAlp, dAlp;
        private float cScl, sScl, dScl;

        private float cRot, sRot, vRot;

        private Particle(ParticlesNew system) {
            timer = 0f;

            iSpr = -1;
            x0 = 0f;
            y0 = 0f;
            vLinX = 0f;
            vLinY = 0f;

            cX = 0f;
            cY = 0f;

            /* Цвет */
            cHue = 0;
            sHue = 0;
            dHue = 0;
            cSat = sSat = dSat = 0;
            // The defaults are full lightness, full alpha and scale 1. They apply only until
            // activateNewParticle overwrites them.
            cLgt = sLgt = 100;
            dLgt = 0;
            cAlp24 = -16777216;
            sAlp = 255;
            dAlp = 0;
            sScl = 1f;

            sys = system;
            spr = Sprite2D.GetNew();

            isActive = false;
        }

        /** Кадр спрайта из списка в настройках партикла: "sprsList". */
        public Particle setSprite(int iSpr, boolean flipH, boolean flipV) {
            // The texture is rebound only when the sprite index or flips change. The scale is
            // always reset to the stored start scale, which a following setScale overrides.
            if (this.iSpr != iSpr || this.flipH != flipH || this.flipV != flipV) {
                this.iSpr = iSpr;
                this.flipH = flipH;
                this.flipV = flipV;
                if (!flipH && !flipV) {
                    spr.setTextureAtlas(sys.iAtlas, iSpr);
                } else { //отзеркаливание
                    spr.setTextureAtlas(sys.iAtlas, iSpr, this.flipH, this.flipV);
                }
            }
            spr.setScale(sScl);
            cScl = sScl;
            return this;
        }

        /** Максимальное время. */
        public Particle setMaxTime(float maxTime) {
            this.maxTime = maxTime;
            return this;
        }

        /**
         * @param vLine значение скорости частицы
         * @param angleVLine_Deg угол выброса в градусах
         */
        public Particle setVelocity(final float vLine, final float angleVLine_Deg) {
            final double angleVLine_Rad = Math.toRadians(angleVLine_Deg);
            vLinX = (float) (vLine * Math.cos(angleVLine_Rad));
            vLinY = (float) (vLine * Math.sin(angleVLine_Rad));
            return this;
        }

        /** Алфа-Канал. */
        public Particle setAlpha(int sAlp, int eAlp) {
            this.sAlp = sAlp;
            dAlp = eAlp - sAlp;
            // Alpha goes into the top byte. For example, 255 << 24 = 0xFF000000 = -16777216, which
            // is the constructor's default.
            cAlp24 = sAlp << 24;
            return this;
        }

        /** HUE. */
        public Particle setHUE(int sHue, int eHue) {
            this.sHue = sHue;
            cHue = sHue;
            dHue = eHue - sHue;
            return this;
        }

        /** Saturation. */
        public Particle setSatur(int sSat, int eSat) {
            this.sSat = sSat;
            cSat = sSat;
            dSat = eSat - sSat;
            return this;
        }

        /** Lightness. */
        public Particle setLight(int sLgt, int eLgt) {
            this.sLgt = sLgt;
            cLgt = sLgt;
            dLgt = eLgt - sLgt;
            return this;
        }

        /** Рассчитывает RGB (младшие 24 бита) из текущих HSV и задаёт цвет спрайта вместе с альфой. */
        public Particle initColor() {
            cRGB = MyTools.hsvToRgb(cHue, cSat, cLgt) & 0x00ffffff;
            spr.setColorOne(cRGB | cAlp24);
            return this;
        }

        /** Масштаб. */
        public Particle setScale(float startScl, float endScl) {
            sScl = startScl;
            cScl = startScl;
            spr.setScale(cScl);
            dScl = endScl - startScl;
            return this;
        }

        /** Угол поворота. */
        public Particle setRotate(float rotAngleS_Deg, float vRotate_DegMsec) {
            sRot = rotAngleS_Deg;
            cRot = rotAngleS_Deg;
            vRot = vRotate_DegMsec;
            return this;
        }

        /** Запуск из точки. */
        public Particle launch(final float startX, final float startY, final int initTime) {
            x0 = startX;
            cX = startX;
            y0 = startY;
            cY = startY;
            timer = initTime;

            isActive = true;

            return this; //TODO! спецЭффекты стартового импульса
        }

        /**
         * @param time время в мсек
         */
        public boolean update(final int time) {
            if (!isActive) {
                return false;
            }

            timer += time;
            // While timer is negative the particle counts as alive but nothing is recomputed. It
            // keeps its launch position, colour and scale until its delayed start is reached.
            if (timer < 0f) { //старт из отрицательного времени, чтобы одновременно запустить эмиттинг, но с разновременным запуском частиц.
                return true;
            }
            if (timer > maxTime) {
                isActive = false;
                return false;
            }
            timerPerc = timer / maxTime;

            if (sys.useMove) {
                if (!updateCoords()) {
                    isActive = false;
                    return false;
                }
            }
            if (sys.useColor) {
                updateColor();
            }
            if (sys.useScl) {
                updateScale();
            }
            if (sys.useRot) {
                updateRotate();
            }
            return true;
        }

        public final boolean updateCoords() {
            // Position is x0 - v*t - g*t²/2, with t in ms. After the +90° shift an angle of 0
            // gives cos = 0 and sin = 1, so the movement goes toward decreasing cY.
            cX = x0 - vLinX * timer;
            cY = y0 - vLinY * timer;
            if (sys.useGrv) { //учёт гравитации.
                float gravPath = timer * timer / 2f;
                cX -= sys.gravX * gravPath;
                cY -= sys.gravY * gravPath;
            }
            // The limit is checked per axis, not by radius, so a particle may travel up to
            // maxDist*√2 along a diagonal.
            if (sys.useMaxDist
                    && (Math.abs(cX - x0) > sys.maxDist || Math.abs(cY - y0) > sys.maxDist)) {
                return false; //частица перемещена дальше лимитов.
            }
            return true;
        }

        /** Обновляет Цвет. */
        public final void updateColor() {
            int newRGB;
            int newAlp24;

            newRGB = cRGB;
            newAlp24 = cAlp24;
            if (sys.useColorRGB) {
                final int newHUE = calcLinearI(sHue, dHue);
                final int newSat = calcLinearI(sSat, dSat);
                final int newLgt = calcLinearI(sLgt, dLgt);
                if (cHue != newHUE || cSat != newSat || cLgt != newLgt) {
                    cHue = newHUE;
                    cSat = newSat;
                    cLgt = newLgt;
                    newRGB = 0x00ffffff & MyTools.hsvToRgb(newHUE, newSat, newLgt);
                }
            }
            if (sys.useAlp) {
                newAlp24 = calcLinearI(sAlp, dAlp) << 24;
            }

            if (cAlp24 != newAlp24 || cRGB != newRGB) { //цвет изменился.
                cAlp24 = newAlp24;
                cRGB = newRGB;
                // Using + here equals |. newRGB is masked to the low 24 bits and newAlp24 has only
                // the top 8 bits set. This holds only while alpha stays within 0..255.
                spr.setColorOne(newAlp24 + newRGB);
            }
        }

        /** Обновляет масштаб спрайта при каждом цикле. */
        public final void updateScale() {
            float newVal = calcLinearF(sScl, dScl);
            if (cScl != newVal) { //Изменения есть.
                cScl = newVal; //кэширование текущего масштаба.
                spr.setScale(newVal);
            }
        }

        /** Обновляет угол поворота спрайта частицы. */
        public final void updateRotate() {
            cRot = sRot + vRot * timer;
        }

        public void draw() {
            if (!isActive) {
                return;
            }
            spr.draw(cX, cY, cRot);
        }

        public final float calcLinearF(float start, float delta) {
            return start + timerPerc * delta;
        }

        /** Рассчитывает значение целочисленной величины в процентах завершения этапа жизни. */
        public final int calcLinearI(int start, int deltaI) {
            if (deltaI == 0) { //изменений по этому параметру нет.
                return start;
            }
            // The cast truncates toward zero. For example, alpha 255 → 0 at timerPerc 0.5 gives
            // 255 - 127.5 = 127.5, which becomes 127.
            return (int) (start + timerPerc * deltaI);
        }
    }
    //конец class Particle ------------------------------------------------------

    public static boolean OnSystemStop = false; //Флаг для быстрого останова ПартикалСистем.

    private final PSParams params;
    private final int iAtlas; //текстура для всех частиц.
    private Particle[] parts; //массив партиклов.
    private final int maxParts;
    private int countEmittedParts;
    private boolean isActive;

    private final int numPartsTypes; //сколько типов спрайтов в массиве "sprsList", из которых выбираются частицы.

    private PointF pEmitCenter = new PointF();
    private PointF pntTmp = new PointF();

    private float gravX = 0f, gravY = 0f; //ускорение гравитации в проекциях на оси x и y.
    private float baseParticleSizeWH = 0f; //изначальные фиксированные размеры частицы.
    private float maxDist = Float.MAX_VALUE; //предел перемещения (если используется при перемещении) по любой из осей.

    /**Нужно для обновления */
    private boolean useMove = false; //если НЕТ, то не будет рассчитываться перемещение.
    private boolean useVel = false;
    private boolean useGrv = false; //учёт уск-я свободного падения.
    private boolean useDmp = false;
    /** усли ограничивать линию полёта частиц, то имеет значение учёт MaxDist - пределы удалённости от центра точки эмиттинга. */
    private boolean useMaxDist = false;

    private boolean useColor = false; //использовать ли цвет - вызов "updateColor"
    private boolean useAlp = false; //использовать ли Alpha-канал.
    private boolean useColorRGB = false; //использовать ли RGB канал цвета.
    private boolean useScl = false; //будет ли масштаб меняться между созданием и умиранием партикла.
    private boolean useRot = false; //изменение угла поворота.
    private boolean is1stEmit = false; //первый выброс частиц после активации системы.

    public ParticlesNew(String strJSONName, String strTextureName) {
        params = loadParams(strJSONName);
        countEmittedParts = 0;

        if (params.gravForce != 0f) {
            useGrv = true;
            // Gravity is scaled down by 10000. For example, gravForce 10 gives 0.001 units/ms², so
            // after 1000 ms the path is 0.001 * 1000² / 2 = 500 units.
            final float val = params.gravForce / 10000f;
            final double gravAngleRad = Math.toRadians(params.gravAngle);
            gravX = (float) (val * Math.cos(gravAngleRad));
            gravY = (float) (val * Math.sin(gravAngleRad));
        }

        // The flag is true unless both speed bounds are 0. pLinSpeedS and pRotSpeed_DegMSec are
        // read unconditionally, so the JSON has to provide them.
        if (params.pLinSpeedS[0] != 0f || params.pLinSpeedS[1] - params.pLinSpeedS[0] != 0f) {
            useVel = true;
        }
        useDmp = false; //TODO: добавить ускорение долёта, сопротивления
        useMove = useVel || useGrv;

        // useScl compares array references, not values. checkParams makes pScaleE the same array
        // as pScaleS when the JSON omits it, so scaling is animated only when pScaleE is given,
        // even if its numbers equal the start.
        useScl = params.pScaleS != params.pScaleE;
        useRot = params.pRotSpeed_DegMSec[0] != 0f || params.pRotSpeed_DegMSec[1] - params.pRotSpeed_DegMSec[0] != 0f;

        // These are also reference comparisons. A channel animates only when its end array was
        // given in the JSON. If only start values are given, checkParams aliased them and the flag
        // stays false.
        useAlp = params.pColAlphaS != params.pColAlphaE;
        useColorRGB = params.pColHueS != params.pColHueE
                || params.pColSatS != params.pColSatE
                || params.pColLgtS != params.pColLgtE;
        useColor = useAlp || useColorRGB;

        iAtlas = AtlasManager.loadAJPTexture(strTextureName);

        maxParts = params.maxParts;
        parts = new Particle[maxParts];
        for (int i = 0; i < maxParts; ++i) {
            parts[i] = new Particle(this);
        }
        numPartsTypes = params.sprsList.length; //количество используемых типов спрайтов частиц.

        if (params.emZoneType == PSParams.EMIT_ZONE_TYPE_RECT) {
            // RECT or CIRC zones with zero size fall back to POINT. After that, setEmitRect or
            // setEmitRadius throw, because they check the zone type.
            if (params.emZoneRectWH == null || (params.emZoneRectWH[0] == 0f && params.emZoneRectWH[1] == 0f)) {
                params.emZoneType = PSParams.EMIT_ZONE_TYPE_POINT; //параметры не используются, точка не имеет размеров.
            }
        } else if (params.emZoneType == PSParams.EMIT_ZONE_TYPE_CIRC) {
            if (params.emZoneRadius == null || (params.emZoneRadius != null && params.emZoneRadius[1] == 0f)) {
                params.emZoneType = PSParams.EMIT_ZONE_TYPE_POINT; //параметры не используются, точка не имеет размеров.
            }
        }
    } //конец System

    /** Базовый изначальный размер частиц (все кадры спрайта будут смасштабированы по этому размеру).
     * @param baseParticleSizeWH "идеальный" размер частиц.
     */
    public ParticlesNew setBasePaticleSizeWH(float baseParticleSizeWH) {
        this.baseParticleSizeWH = baseParticleSizeWH;
        return this;
    }

    /** Активировать Систему частиц: запускает Систему на основе настроек из загруженного файла JSON. */
    public ParticlesNew activateSystem() {
        isActive = true;
        countEmittedParts = 0;
        is1stEmit = true;
        return this;
    }

    /** Задаёт размеры прямоугольной зоны эмиттинга.
     * @param zoneW_Wrl - ширина эмиттинг-зоны, например в метрах.
     * @param zoneH_Wrl - высота эмиттинг-зоны, например в метрах.
     */
    public ParticlesNew setEmitRect(float zoneW_Wrl, float zoneH_Wrl) {
        if (params.emZoneType != PSParams.EMIT_ZONE_TYPE_RECT) {
            throw new GameLibExc(9, 0); //ошибка, неверный тип EMIT_ZONE_TYPE, чтобы работать с прямоугольником.
        }
        params.emZoneRectWH[0] = zoneW_Wrl;
        params.emZoneRectWH[1] = zoneH_Wrl;
        return this;
    }

    /** Задаёт эмиттинг по кольцу.
     * @param radiusIn внутренний радиус кольца.
     * @param radiusOut внешний радиус кольца.
     */
    public ParticlesNew setEmitRadius(float radiusIn, float radiusOut) {
        if (params.emZoneType != PSParams.EMIT_ZONE_TYPE_CIRC) {
            throw new GameLibExc(9, 1); //ошибка, неверный тип EMIT_ZONE_TYPE, чтобы работать с кругом.
        }
        params.emZoneRadius[0] = radiusIn;
        params.emZoneRadius[1] = radiusOut;
        return this;
    }

    /** Устанавливает центр эмиттинга. */
    public ParticlesNew setEmitCoords(float centerX, float centerY) {
        pEmitCenter.set(centerX, centerY);
        return this;
    }

    public final void activateNewParticle(final int i) {
        // While OnSystemStop is set the slot stays inactive. The caller still counts it as
        // emitted.
        if (OnSystemStop) {
            return;
        }
        // The sprite is picked uniformly from sprsList. numPartsTypes must be positive, or nextInt
        // throws.
        int iSpr = params.sprsList[GLView.rnd.nextInt(numPartsTypes)];

        calcParticleEmittingPoint();

        MyAtlas atl = AtlasManager.getAtlasData(iAtlas);
        float sprSize = Math.max(atl.getSpriteWidth(iSpr), atl.getSpriteHeight(iSpr));
        // This maps the sprite's larger side to baseParticleSizeWH. For example, base 32 and a
        // 64x48 sprite give 0.5. Until setBasePaticleSizeWH is called the base is 0, and every
        // particle gets scale 0.
        final float originalSize = baseParticleSizeWH / sprSize; //базовый масштаб частицы относительно размера спрайта.

        final float startSize = originalSize * params.getIntervalRND_F(params.pScaleS);
        final float endSize = originalSize * params.getIntervalRND_F(params.pScaleE);

        boolean flipH = false, flipV = false;
        if (params.sprFlipH) {
            flipH = GLView.rnd.nextBoolean();
        }
        if (params.sprFlipV) {
            flipV = GLView.rnd.nextBoolean();
        }

        final int liveTime = params.getIntervalRND_I(params.pLiveTime);
        // A channel whose end was omitted (aliased to its start) keeps its start value.
        final int hueS = params.getIntervalRND_I(params.pColHueS);
        final int satS = params.getIntervalRND_I(params.pColSatS);
        final int lgtS = params.getIntervalRND_I(params.pColLgtS);

        //установка стартовых и конечных характеристик частицы.
        parts[i]
                .setSprite(iSpr, flipH, flipV)
                .setScale(startSize, endSize)
                .setAlpha(params.getIntervalRND_I(params.pColAlphaS), params.getIntervalRND_I(params.pColAlphaE))
                .setHUE(hueS, params.pColHueE == params.pColHueS ? hueS : params.getIntervalRND_I(params.pColHueE))
                .setSatur(satS, params.pColSatE == params.pColSatS ? satS : params.getIntervalRND_I(params.pColSatE))
                .setLight(lgtS, params.pColLgtE == params.pColLgtS ? lgtS : params.getIntervalRND_I(params.pColLgtE))
                .initColor()
                .setRotate(params.getIntervalRND_F(params.pRotAngleS_Deg), (params.pRotDir == PSParams.PART_ROT_DIR_BOTH ? (GLView.rnd.nextBoolean() ? PSParams.PART_ROT_DIR_RIGHT : PSParams.PART_ROT_DIR_LEFT) : params.pRotDir) * params.getIntervalRND_F(params.pRotSpeed_DegMSec) / 10f)
                .setVelocity(params.getIntervalRND_F(params.pLinSpeedS) / 100f, params.getIntervalRND_F(params.pLinSpeedAngle_Deg))
                .setMaxTime(liveTime)
                .launch(pntTmp.x, pntTmp.y, is1stEmit ? -GLView.rnd.nextInt(params.pLiveTime[0]) / 2 : 0); //при первом выбросе частицы стартуют из отрицательного времени.
    }

    /** Расчитывает точку в "зоне эмиттинга", в пределах которой генерируются частицы. */
    public final void calcParticleEmittingPoint() {
        // Сбрасывает точку эмиттинга к центру.
        pntTmp.set(pEmitCenter);
        switch (params.emZoneType) {
            case PSParams.EMIT_ZONE_TYPE_POINT:
                break; //точка всегда в центре.
            case PSParams.EMIT_ZONE_TYPE_RECT:
                //от -0.5f до +0.5f:
                float dX = (GLView.rnd.nextFloat() - 0.5f) * params.emZoneRectWH[0];
                float dY = (GLView.rnd.nextFloat() - 0.5f) * params.emZoneRectWH[1];
                pntTmp.offset(dX, dY);
                break;
            case PSParams.EMIT_ZONE_TYPE_CIRC:
                // The radius is uniform between the inner and outer values, not uniform by area.
                // Points therefore come out denser near the inner edge.
                float radius = params.emZoneRadius[0] + GLView.rnd.nextFloat() * (params.emZoneRadius[1] - params.emZoneRadius[0]);
                final double angle = GLView.rnd.nextFloat() * Math.PI * 2d;
                dX = (float) (radius * Math.cos(angle));
                dY = (float) (radius * Math.sin(angle));
                pntTmp.offset(dX, dY);
                break;
        }
    }

    /** Обновить каждую частицу
     * @param timeStepMSec значение шага времени цикла в миллисекундах.
     */
    public boolean update(final int timeStepMSec) {
        if (!isActive) {
            return false;
        }

        int particlesLives = maxParts; //количество частиц, которые ещё живы или будут запущены.
        // On the first update every slot is inactive, so all maxParts particles are launched in
        // one step. is1stEmit gives them negative start times so their lifetimes are staggered.
        int emitLimit = params.emitNumParts;
        for (int i = 0; i < maxParts; ++i) {
            if (!parts[i].update(timeStepMSec)) { //частица неактивна: запуск новой, если лимит выброса не исчерпан.
                if (countEmittedParts < emitLimit) {
                    activateNewParticle(i);
                    // The fresh particle gets the current step right away, so it does not lose a
                    // frame. With a negative start time this call only advances its timer.
                    parts[i].update(timeStepMSec);
                    ++countEmittedParts;
                } else {
                    --particlesLives;
                }
            }
        }
        is1stEmit = false;

        // The system stops only when every slot has gone inactive and the emit limit has been
        // reached. With the default Integer.MAX_VALUE limit it keeps refilling slots.
        if (particlesLives <= 0 && countEmittedParts >= emitLimit) {
            isActive = false; //все частицы выпущены и погасли - система становится неактивной.
        }
        return isActive;
    }

    public void draw() {
        if (!isActive) {
            return;
        }
        // Only additive mode switches the blend function, and it restores alpha blending
        // afterwards. Multiply mode draws with whatever blend is current.
        if (params.blendType == PSParams.BLEND_MODE_ADD) {
            AtlasManager.setBlendForParticles();
        }
        for (Particle p : parts) {
            p.draw();
        }
        if (params.blendType == PSParams.BLEND_MODE_ADD) {
            AtlasManager.setBlendWithAlfa();
        }
    }

    public static PSParams loadParams(final String strJSONName) {
        final byte[] buff = MyTools.loadByteArray(strJSONName, 0); //загружается JSON-файл с описанием системы частиц.
        // The bytes are decoded with the platform default charset. Gson fills the private fields
        // by their names.
        final String stringJSON = new String(buff);
        final Gson g = new GsonBuilder().create();
        final PSParams psParams = g.fromJson(stringJSON, PSParams.class);
        // Validation and defaults are applied before any system uses the params. Missing end
        // values are aliased to their start arrays.
        psParams.checkParams(); //базовая проверка данных.
        return psParams;
    }
}
