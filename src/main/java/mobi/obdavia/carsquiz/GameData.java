/*
 * Loads the mark and car tables from packaged data files into id-keyed maps, builds three packs of
 * ten levels that each take exactly eight cars from those tables, and keeps all player progress in
 * SharedPreferences. InitGameData must run first. It loads marks before cars, because each car row
 * looks up its mark ids. It also reads the guessed-car total before building levels, because a
 * level's default open state depends on that total. Level objects update their own preference file
 * and the shared drop and guessed-car totals as the player bets, guesses and opens info. The quiz
 * helpers reseed the shared GLView random generator from the car id, so draws for one car start
 * from the same seed on each call.
 */
package mobi.obdavia.carsquiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import mobi.teldebex.gamelib.ActivityTemplate;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.MyTools;
import mobi.obdavia.carsquiz.elems.ConstCommon;
import mobi.obdavia.carsquiz.elems.MainActElems;

// хранение данных для текущей игры (уровни, авто, а также иниц параметров)
public class GameData {

    // ------------ языковые зоны википедии

    public static final String[] ARR_STR_WIK_ZONES = new String[] { "en", "ru" };

    // ------------ уровни, паки

    public static final int[][][] ALL_LEVELS = new int[][][] { // тип левела, номер в списке, количество машин угаданно для открытия
            { { 0, 1, 0 }, { 0, 2, 6 }, { 0, 3, 12 }, { 1, 1, 18 }, { 0, 4, 24 }, { 1, 2, 30 }, { 0, 5, 36 },
                { 1, 3, 42 }, { 1, 4, 48 }, { 1, 5, 54 } },
            { { 0, 6, 60 }, { 0, 7, 66 }, { 0, 8, 72 }, { 1, 6, 78 }, { 0, 9, 84 }, { 1, 7, 90 }, { 0, 10, 96 },
                { 1, 8, 102 }, { 1, 9, 108 }, { 1, 10, 114 } },
            { { 0, 11, 120 }, { 0, 12, 126 }, { 0, 13, 132 }, { 1, 11, 138 }, { 0, 14, 144 }, { 1, 12, 150 },
                { 0, 15, 156 }, { 1, 13, 162 }, { 1, 14, 168 }, { 1, 15, 174 } } };
    /**
     * Equals the number of outer rows of ALL_LEVELS, here 3; the ListLevels array size and every
     * per-pack loop follow it.
     */
    public static final int NUM_PACKS = ALL_LEVELS.length;

    /**
     * Filled by InitGameData: the array index is the pack and the list position is the level index
     * inside that pack, so ListLevels[p].get(j) matches ALL_LEVELS[p][j].
     */
    public static ArrayList<Level>[] ListLevels; // по пакам

    // ------------ авто

    public static final String[] ARR_CARS_SEGMENTS = new String[] { "SC", "S", "Us", "Uc", "Um", "Uf", "A", "B", "C",
            "D", "E", "F" };

    /**
     * Keyed by mark id; filled by InitMarks and used by the CarInfo constructor to resolve its
     * mark and its second quiz mark.
     */
    public static final SparseArray<Mark> AllMarks = new SparseArray<Mark>();
    /**
     * Keyed by car id; SparseArray keeps keys in ascending order, so GetCarByIndex and the index
     * loops below walk cars by increasing id, not by file order.
     */
    public static final SparseArray<CarInfo> CarsDB = new SparseArray<CarInfo>();

    /**
     * Lazy cache built by GetAllMarksUsed; ClearProgress sets it back to null so the next call
     * rebuilds it.
     */
    public static ArrayList<Mark> AllMarksUsed; // все марки используемые в базе тачек (т.к. в файле их может быть больше, чем используется)

    // ------------

    public static void InitGameData() {
        // Marks must be in AllMarks before LoadCarsDB runs, because each CarInfo row looks up its
        // marks by id and throws when one is missing. Calling this a second time without
        // ClearProgress throws, because the first mark id is already a key.
        InitMarks(); // марки авто

        // Opens the per-car progress preferences before parsing, so each CarInfo can read its
        // saved completed flag.
        LoadCarsDB(); // инфа по авто

        // The preference objects and their editors are created once and then reused, so pending
        // puts stay in these shared editors until some later commit.
        if (null == spTimePacksProgress) { // инфа по времени паков
            spTimePacksProgress = MainActElems.activity.getSharedPreferences("KtimePrg", Context.MODE_PRIVATE);
            spTimePacksProgressEdit = spTimePacksProgress.edit();
        }

        if (null == spTotalProgress) { // инфа по тотальному счету дропов...
            spTotalProgress = MainActElems.activity.getSharedPreferences("KtotlPrg", Context.MODE_PRIVATE);
            spTotalProgressEdit = spTotalProgress.edit();
        }
        ScoresDrops = spTotalProgress.getInt("score", 30); // начальное количество (при первом запуске игры)
        // Must be read before the levels below are built, because each Level constructor uses this
        // total to choose its default open state.
        TotalNumGuessedCars = spTotalProgress.getInt("guessedCars", 0);

        // уровни
        ListLevels = new ArrayList[NUM_PACKS];
        // Builds one Level per ALL_LEVELS entry; each constructor picks its eight cars from
        // CarsDB, so this loop needs LoadCarsDB to have finished.
        for (int i = 0; i < NUM_PACKS; ++i) {
            ListLevels[i] = new ArrayList<Level>();
            for (int j = 0; j < GameData.ALL_LEVELS[i].length; ++j)
                ListLevels[i].add(new Level(i, j));
        }
    }

    /**
     * Empties the loaded tables, the total and per-car preferences, and then each level's own
     * preference file; the time-pack preferences are not touched. AllMarks and CarsDB stay empty
     * until InitMarks and LoadCarsDB run again.
     */
    public static void ClearProgress() {
        AllMarks.clear();
        CarsDB.clear();
        AllMarksUsed = null;

        // spCarsProgressEdit exists only after LoadCarsDB has run, so this method needs
        // InitGameData to have been called first.
        spTotalProgressEdit.clear().commit();
        spCarsProgressEdit.clear().commit();

        for (int i = 0; i < NUM_PACKS; ++i)
            for (int j = 0; j < GameData.ALL_LEVELS[i].length; ++j)
                ListLevels[i].get(j).clearProgress();
    }

    /**
     * With commit false, both values stay pending in the shared editor and are written by the next
     * commit on it, for example the one in AddScoreDrops.
     */
    public static void SaveTotalProgress(boolean commit) {
        spTotalProgressEdit.putInt("score", ScoresDrops);
        spTotalProgressEdit.putInt("guessedCars", TotalNumGuessedCars);
        if (commit)
            spTotalProgressEdit.commit();
    }

    // ret - уровень внутри пака
    public static Level GetLevelInfo(int iPack, int iLev) { return ListLevels[iPack].get(iLev); }
    // ret - сквозной индекс уровня по всем пакам
    public static int GetLevelFullId(int iPack, int iLev) {
        // Adds the sizes of all earlier packs. With ten levels per pack, pack 1 level 2 gives 10 +
        // 2 = 12.
        if (iPack != 0) for (int i = 0; i < iPack; ++i) iLev+= ListLevels[i].size();
        return iLev;
    }

    /**
     * Builds a 1-based inclusive label; pack 1 starts after 10 earlier levels, so it returns
     * "11-20".
     */
    public static String GetPackLevelsRangeIds(int iPack) {
        int relIdFrom = 0; for (int i = 0; i < iPack; ++i) relIdFrom+= ListLevels[i].size();
        return (relIdFrom + 1) + "-" + (relIdFrom + ListLevels[iPack].size());
    }
    public static int GetPackNumLevels(int iPack) { return ListLevels[iPack].size(); }
    /**
     * Returns null while the pack's first level is closed; otherwise it returns the share of
     * guessed cars out of eight per level. checkOpeningNow runs on each level first, so a level
     * that has just become reachable is opened and saved as a side effect. Example: 40 guessed in
     * 10 levels gives 40 / 80 = 0.5.
     */
    public static Float GetPackProgress(int iPack) {
        // если первый уровень пака закрыт -- return null
        ArrayList<Level> listLevels=ListLevels[iPack];
        Level lvl0=listLevels.get(0);
        lvl0.checkOpeningNow();
        if(lvl0.isOpened==false) return null;

        int numLevels=listLevels.size(); int guessedCarsSum=0;
        for(int n=0;n<numLevels;n++){
            Level lvl=listLevels.get(n);
            lvl.checkOpeningNow();
            int numGuessedCars= lvl.getNumGuessedCars();
            guessedCarsSum+=numGuessedCars;
        }
        // The float cast keeps the division from truncating to 0; numLevels is at least one
        // because get(0) above has already succeeded.
        return guessedCarsSum/((float)(numLevels*8));
    }

    // получить количество угаданых авто, которые влияют на открытие уровней
    public static int TotalNumGuessedCars;
    /**
     * Counts guessed cars across both level types; Level.setCarComplete increments it, and
     * checkOpeningNow compares it with each level's threshold.
     */
    public static int GetNumGuessedCars() { return TotalNumGuessedCars; }

     // ========================================================== score (drops)

    public static int ScoresDrops;
    public static int GetScoreDrops() { return ScoresDrops; }
    /**
     * The amount may be negative to spend drops; the new total is committed at once.
     */
    public static void AddScoreDrops(int addScoreRel) { ScoresDrops += addScoreRel; SaveTotalProgress(true); }

    // ========================================================== time packs - cars & progress

    // тачки уровней моделей данного пака в случайном порядке
    public static CarInfo[] GetTimePackCars(int iPack) {
        // Only model levels (type 1) contribute, and contains() skips a car already collected, so
        // each car appears once.
        ArrayList<CarInfo> listCars = new ArrayList<CarInfo>();
        ArrayList<Level> listLevel = ListLevels[iPack];
        int numLevels = listLevel.size();
        for (int i = 0; i < numLevels; ++i) {
            Level iL = listLevel.get(i);
            if (iL.levelType == 0)
                continue;
            for (CarInfo iCar : iL.cars)
                if (!listCars.contains(iCar))
                    listCars.add(iCar);
        }

        CarInfo[] ret = new CarInfo[listCars.size()];
        int iRet = 0;
        // Picks a random remaining car and removes it, so ret becomes a random order of the
        // collected cars; pack 0, with five model levels of eight cars, gives up to 40 entries.
        while (!listCars.isEmpty()) {
            int index = GLView.rnd.nextInt(listCars.size());
            ret[iRet] = listCars.get(index);
            listCars.remove(index);
            ++iRet;
        }
        return ret;
    }

    // прогресс на время (паки)
    public static SharedPreferences spTimePacksProgress;
    public static SharedPreferences.Editor spTimePacksProgressEdit;

    // сколько длилась последняя игра в тайм-паке
    public static float GetLastTimeGameDurationSec(int iPack) {
        // Keys are prefixed with the pack index, as in "2_lastSec"; -1 means the pack has never
        // been completed.
        return spTimePacksProgress.getFloat(iPack + "_lastSec", -1);
    }
    public static long GetLastTimeGameWhenTime(int iPack) { // локальное время, когда было выполено
        // Stored from System.currentTimeMillis, so the value is wall-clock milliseconds; -1 when
        // never set.
        return spTimePacksProgress.getLong(iPack + "_lastTime", -1);
    }

    // установка времени для тайм-пака, когда успешно его завершили (и инфа + время системное для сохранения)
    public static void SetTimePackCompleted(int iPack, float durationSec) {
        String strName = iPack + "_";
        // Writes the new result unconditionally, replacing the previous one; the single commit
        // below saves both values together.
        spTimePacksProgressEdit.putFloat(strName + "lastSec", durationSec);
        spTimePacksProgressEdit.putLong(strName + "lastTime", System.currentTimeMillis()); // сохранить когда он был пройден
        spTimePacksProgressEdit.commit();
    }

    // ----- online-lb-names & records

    public static String GetUserNameLB() { return spTimePacksProgress.getString("nam", null); }
    /**
     * A null name returns false and leaves the stored name unchanged; any other name is committed
     * at once.
     */
    public static boolean SetUserNameLB(String playerName) {
        if (null == playerName) return false;
        spTimePacksProgressEdit.putString("nam", playerName).commit();
        return true;
    }

    // ----- online-records

    public static long GetOnlineRecordTimePackDurationMilSec(int iPack) {
        // These server values read -1 until SetOnlineTimePackRecordAndRating has stored them for
        // the pack.
        return spTimePacksProgress.getLong(iPack + "_srvRecMSec", -1);
    }
    public static int GetOnlineRecordTimePackRating(int iPack) {
        return spTimePacksProgress.getInt(iPack + "_srvRating", -1);
    }
    public static long GetOnlineRecordTimePackWhenSyslTime(int iPack) {
        return spTimePacksProgress.getLong(iPack + "_srvSysTime", -1);
    }

    // последнее время изменения
    public static long GetOnlineLastUpdateSysTime(int iPack) { return spTimePacksProgress.getLong(iPack + "_srvUpdSysTime", -1); }

    /**
     * Stores the record duration in milliseconds, the rating and the given time under the pack's
     * prefix in one commit; the last-update time is kept separately by SetOnlineLastUpdateSysTime.
     */
    public static void SetOnlineTimePackRecordAndRating(int iPack, long bestDuration, int playerRating, long sysl) {
        String strName = iPack + "_";
        spTimePacksProgressEdit.putLong(strName + "srvRecMSec", bestDuration);
        spTimePacksProgressEdit.putInt(strName + "srvRating", playerRating);
        spTimePacksProgressEdit.putLong(strName + "srvSysTime", sysl);
        spTimePacksProgressEdit.commit();
    }

    // обновить время
    public static void SetOnlineLastUpdateSysTime(int iPack, long lMSec) { spTimePacksProgressEdit.putLong(iPack + "_srvUpdSysTime", lMSec).commit(); }

    // ----------

    public static SharedPreferences spTotalProgress; // для дропов, количества разгаданых машин...
    public static SharedPreferences.Editor spTotalProgressEdit; // для дропов, количества разгаданых машин...

    /**
     * Holds one boolean per car under "c_" plus the car id; Level.setCarComplete writes it for
     * model levels, and the CarInfo constructor reads it back.
     */
    public static SharedPreferences spCarsProgress; // в целом, для обычных уровней, инфа по каждой машине, а не совокупная для уровня тачек
    public static SharedPreferences.Editor spCarsProgressEdit;

    // =================================================================== PARSE

    public static float parseFloatComma(String str) { return Float.parseFloat(str.replace(',', '.')); }

    // =================================================================== CARS

    public static class Mark {
        public final int id;
        public final String name;

        public final boolean isPopular, isSport, isOld;

        public final int[] excludeIds; // id марок, которые не показывать вместе с этой в quiz

        /**
         * Parses one tab-separated row: id, name, exclusion ids, then the old, sport and popular
         * flags, where only "1" means true. A row with fewer than six columns throws
         * ArithmeticException, which aborts InitMarks.
         */
        public Mark(String strLine) {
            String[] als = strLine.split("\t");
            if (als.length < 6)
                throw new ArithmeticException("/ by zero");

            int ali = 0;
            id = Integer.parseInt(als[ali++]);
            // Names are upper-cased here, so the quiz lists and the sort in GetAllMarksUsed work
            // on upper-case text.
            name = als[ali++].trim().toUpperCase();
            String strIds = als[ali++].trim();

            isOld = als[ali++].trim().equals("1");
            isSport = als[ali++].trim().equals("1");
            isPopular = als[ali++].trim().equals("1");

            // массив ids - по умолчанию пустой
            if (strIds.equals("-")) {
                // A "-" column means no exclusions; the empty array lets callers loop over it
                // without a null check.
                excludeIds = new int[0];
                return;
            }

            // Ids are separated by semicolons, so "12;40" gives {12, 40}; a non-numeric piece
            // throws NumberFormatException.
            String[] ais = strIds.split(";");
            int nc = ais.length;
            excludeIds = new int[nc];
            for (int i = 0; i < nc; ++i)
                excludeIds[i] = Integer.parseInt(ais[i]);
        }

    }

    // ------------------------

    public static class CarInfo {
        /**
         * Running maximum of dbWheelFull / wheelDist over every CarInfo constructed so far; it
         * starts at 0 and only grows.
         */
        public static float MAX_WHEEL_RATIO = 0; // for shader phase

        public final int carId;
        public final int iLevelMarks; // индекс уровня для угадывания марки
        public final int iLevelModels; // индекс уровня для угадывания модели

        /**
         * Loaded from spCarsProgress in the constructor and set by Level.setCarComplete, but only
         * for model levels.
         */
        public boolean isCompleted; // модель угадана (сохраняется)
        /**
         * Not read from preferences, so it starts false for each loaded car and marks only guesses
         * made after loading.
         */
        public boolean isCompletedNow; // если завершено сейчас (в этой сессии)

        public final Mark mark;
        public final String modelName;

        public final int dbLenght, dbWidth, dbHeight; // габариты
        public final int dbWheelsBase; // wheel base in mm
        public float dbWheelW, dbWheelRat, dbWheelDInch; // parse db wheel params (this params used for correct shadow size and position)
        public float dbWheelFull; // full wheel diameter in mm (base for shadow position and scale in shader)
        // shadow
        public final PointF shP1 = new PointF(), shP3 = new PointF(), shP4 = new PointF();
        public float shAngle, shScale;
        // base
        public final PointF baseP1 = new PointF();
        public float baseDist, baseAngle;
        // wheel
        public final PointF wheelP1 = new PointF();
        public float wheelDist, wheelAngle;
        // headlights
        public final PointF hlP1 = new PointF(); // lights position L
        public final PointF hlP2 = new PointF(); // lights position R
        public boolean hl2Sub;

        /**
         * Two other model names offered next to modelName in the model quiz, upper-cased the same
         * way.
         */
        public final String modelQuiz1, modelQuiz2;
        public final Mark markQuiz1; // вторая марка для quiz (первая - это данная)

        public final int carSegmentId;

        public final String[] arrWikiURLs;

        /**
         * Parses one tab-separated row of 39 columns in a fixed order: segment, mark-level index,
         * model-level index, car id, mark id, model name, four sizes, three tyre values, shadow,
         * base, wheel and headlight geometry, the headlight flag, two quiz models, the quiz mark
         * id and two Wikipedia article names. Every field is trimmed first. A missing column
         * throws ArrayIndexOutOfBoundsException and a bad number throws NumberFormatException.
         * AllMarks and spCarsProgress must be ready before this runs.
         */
        public CarInfo(String strLine) {
            String[] als = strLine.split("\t");
            int nc = als.length;
            for (int i = 0; i < nc; ++i)
                als[i] = als[i].trim();

            // Sized by ARR_STR_WIK_ZONES; the two article columns at the end fill slot 0 and slot
            // 1 in that zone order.
            arrWikiURLs = new String[ARR_STR_WIK_ZONES.length];

            int ali = 0;
            // An unknown segment code gives -1 instead of an error.
            carSegmentId = GetCarSegment(als[ali++]);
            iLevelMarks = Integer.parseInt(als[ali++]);
            iLevelModels = Integer.parseInt(als[ali++]);
            carId = Integer.parseInt(als[ali++]);
            String strCarId = "c_" + carId;
            isCompleted = spCarsProgress.getBoolean(strCarId, false);

            mark = GetMarkById(Integer.parseInt(als[ali++]));
            // A mark id missing from AllMarks aborts loading with ArithmeticException, so a
            // constructed CarInfo holds a non-null mark.
            if (null == mark)
                throw new ArithmeticException("/ by zero");
            modelName = als[ali++].toUpperCase();

            dbLenght = Integer.parseInt(als[ali++]);
            dbWidth = Integer.parseInt(als[ali++]);
            dbHeight = Integer.parseInt(als[ali++]);
            dbWheelsBase = Integer.parseInt(als[ali++]);

            // tires
            dbWheelW = parseFloatComma(als[ali++]); // mm
            dbWheelRat = parseFloatComma(als[ali++]);
            dbWheelDInch = parseFloatComma(als[ali++]); // inch (1" = 2.54cm)
            // Tyre diameter is two sidewalls plus the rim. For 205/55 R16: 205 * 2 * 0.55 + 16 *
            // 25.4 = 225.5 + 406.4 = 631.9 mm.
            dbWheelFull = dbWheelW * 2 * (dbWheelRat / 100) + (dbWheelDInch * 25.4f);

            // shadow
            shP1.set(parseFloatComma(als[ali++]), parseFloatComma(als[ali++]));
            shAngle = parseFloatComma(als[ali++]);
            shScale = parseFloatComma(als[ali++]);
            // Java evaluates arguments left to right, so within each set call the earlier column
            // becomes x and the next one becomes y.
            shP3.set(parseFloatComma(als[ali++]), parseFloatComma(als[ali++]));
            shP4.set(parseFloatComma(als[ali++]), parseFloatComma(als[ali++]));
            // base
            baseP1.set(parseFloatComma(als[ali++]), parseFloatComma(als[ali++]));
            baseAngle = parseFloatComma(als[ali++]);
            baseDist = parseFloatComma(als[ali++]);
            // wheel
            wheelP1.set(parseFloatComma(als[ali++]), parseFloatComma(als[ali++]));
            wheelAngle = parseFloatComma(als[ali++]);
            wheelDist = parseFloatComma(als[ali++]);
            // собрать данные информации для шейдера
            float curWheelRatio = dbWheelFull / wheelDist;
            // Example: 631.9 mm over a wheelDist of 100 gives 6.319, which replaces the maximum
            // only if it is larger.
            if (MAX_WHEEL_RATIO < curWheelRatio)
                MAX_WHEEL_RATIO = curWheelRatio;
            // headlights
            hlP1.set(parseFloatComma(als[ali++]), parseFloatComma(als[ali++]));
            hlP2.set(parseFloatComma(als[ali++]), parseFloatComma(als[ali++]));
            // Only the value 1 sets the flag; any other integer clears it.
            hl2Sub = Integer.parseInt(als[ali++]) == 1;
            // quiz
            modelQuiz1 = als[ali++].toUpperCase();
            modelQuiz2 = als[ali++].toUpperCase();
            markQuiz1 = GetMarkById(Integer.parseInt(als[ali++]));
            if (null == markQuiz1)
                throw new ArithmeticException("/ by zero");

            // Wikipedia...
            // wik en
            String enCar = als[ali++];
            // "-" means there is no article in that language and is stored as null;
            // GetWikiLinkByCarId checks for this when a language is requested.
            arrWikiURLs[0] = enCar.equals("-") ? null : enCar;
            // wik ru
            String ruCar = als[ali++];
            arrWikiURLs[1] = ruCar.equals("-") ? null : ruCar;
        }
    }

    // ------- cars-db --------

    public static int GetCarSegment(String szSC) {
        // The code is trimmed and matched case-insensitively, so " uc " gives index 3; unknown
        // codes return -1.
        szSC = szSC.trim();
        for (int i = 0; i < ARR_CARS_SEGMENTS.length; ++i)
            if (szSC.equalsIgnoreCase(ARR_CARS_SEGMENTS[i]))
                return i;
        return -1;
    }

    // =================================================================== LEVELS

    public static class Level {
        public final int levelType; // 0 - mark, 1 - model
        public final int levelIdInType; // номер уровня внутри своего типа
        public final int numCarsForOpen; // сколько угаданных авто нужно для открытия

        /**
         * Exactly eight cars, in CarsDB key order; indices 0 to 7 here are the iCarInLevel
         * arguments of the methods below and the suffixes of the preference keys.
         */
        public final CarInfo[] cars;

        // сохранение прогресса этого уровня
        public final String strSPLevId;
        /**
         * Mirrors the "open" and "comp" keys of spLevel; saveProgress writes them back.
         */
        public boolean isOpened, isCompleted;
        public int numGuessedCars;
        // по каждому авто уровня: угадано, открыто инфо (масло), ставка
        public final boolean[] carsCompleted, carsOiled; // oil – открыто инфо (масло)
        public final int[] carsBets;
        /**
         * One preference file per level, named "Klv_" plus the type and id, for example "Klv_1-3".
         */
        public final SharedPreferences spLevel;
        public final SharedPreferences.Editor spLevelEdit;

        public final int iPack, iLev; // номер пакета уровней и индекс в паке

        /**
         * Reads its row of ALL_LEVELS and collects the CarsDB cars whose mark-level or model-level
         * index equals levelIdInType. It throws ArithmeticException unless exactly eight cars
         * match, then reads saved state from the level's own file.
         */
        public Level(int iiPack, int iiLev) {
            iPack = iiPack;
            iLev = iiLev;
            levelType = ALL_LEVELS[iPack][iiLev][0]; // type
            levelIdInType = ALL_LEVELS[iPack][iiLev][1]; // level id
            numCarsForOpen = ALL_LEVELS[iPack][iiLev][2];

            // найти авто по type-level-id
            ArrayList<CarInfo> lst = new ArrayList<CarInfo>();
            final int numCars = CarsDB.size();
            for (int i = 0; i < numCars; ++i) {
                int key = CarsDB.keyAt(i);
                CarInfo iCar = CarsDB.get(key);
                if (levelType == 0) { // мarks
                    if (iCar.iLevelMarks == levelIdInType)
                        lst.add(iCar);
                } else if (levelType == 1) { // models
                    if (iCar.iLevelModels == levelIdInType)
                        lst.add(iCar);
                }
            }
            if (lst.size() != 8)
                throw new ArithmeticException("/ by zero");
            cars = lst.toArray(new CarInfo[8]);

            strSPLevId = levelType + "-" + levelIdInType;
            spLevel = MainActElems.activity.getSharedPreferences("Klv_" + strSPLevId, Context.MODE_PRIVATE);
            spLevelEdit = spLevel.edit();
            // With nothing saved, the level counts as open once TotalNumGuessedCars reaches the
            // threshold; for {0, 2, 6} that means six or more guessed cars. After a save, the
            // stored flag decides.
            isOpened = spLevel.getBoolean("open", numCarsForOpen - TotalNumGuessedCars > 0 ? false : true);
            isCompleted = spLevel.getBoolean("comp", false);
            numGuessedCars = spLevel.getInt("numCmp", 0);

            carsCompleted = new boolean[8];
            carsOiled = new boolean[8];
            carsBets = new int[8];
            for (int i = 0; i < 8; ++i) {
                carsCompleted[i] = spLevel.getBoolean("carCmp_" + i, false);
                carsOiled[i] = spLevel.getBoolean("carOil_" + i, false);
                // Each car starts with a bet of 5 when nothing is saved.
                carsBets[i] = spLevel.getInt("carBet_" + i, 5);
            }
        }

        /**
         * Clears only the saved file; the fields of this object keep their current values.
         */
        public final void clearProgress() { spLevelEdit.clear().commit(); }

        /**
         * Writes every field to the level's editor; with commit false they stay pending until the
         * next commit on that same editor.
         */
        public final void saveProgress(boolean commit) {
            spLevelEdit.putBoolean("open", isOpened);
            spLevelEdit.putBoolean("comp", isCompleted);
            spLevelEdit.putInt("numCmp", numGuessedCars);
            for (int i = 0; i < 8; ++i) {
                spLevelEdit.putBoolean("carCmp_" + i, carsCompleted[i]);
                spLevelEdit.putBoolean("carOil_" + i, carsOiled[i]);
                spLevelEdit.putInt("carBet_" + i, carsBets[i]);
            }
            if (commit)
                spLevelEdit.commit();
        }

        public int getCarIdByIndexInLevel(int iCarInLevel) { return cars[iCarInLevel].carId; }

        // если уровень открывается по количеству пройденных тачек, тут это происходит
        // return true если для текущей было открыто
        public boolean checkOpeningNow() {
            // Returns true only when the level goes from closed to open, which is also the only
            // case that saves. An already open level, or a total below numCarsForOpen, returns
            // false.
            if (isOpened)
                return false;
            if (TotalNumGuessedCars < this.numCarsForOpen)
                return false;
            isOpened = true;
            saveProgress(true);
            return true;
        }
        public boolean isLevelOpened() { return isOpened; }
        public boolean isLevelCompleted() { return isCompleted; }

        // return true если успешно вычтено из
        public boolean spentCarBetForTry(int iCarInLevel) {
            // A bet already at zero refuses the try and returns false without saving. Otherwise
            // each try lowers the bet by one, so from the start the bet runs 5, 4, 3, 2, 1, 0.
            if (carsBets[iCarInLevel] == 0)
                return false;
            --carsBets[iCarInLevel];
            if (carsBets[iCarInLevel] < 0)
                carsBets[iCarInLevel] = 0;
            saveProgress(true);
            return true;
        }

        public int getCarBet(int iCarInLevel) { return carsBets[iCarInLevel]; }

        // вызывается когда угадывается авто
        public void setCarComplete(int iCarInLevel) {
            // A repeated call for the same car returns early, so drops and both counters grow once
            // per car.
            if (carsCompleted[iCarInLevel])
                return;

            carsCompleted[iCarInLevel] = true; // по индексу в уровне

            // The remaining bet is the reward: after two failed tries a bet of 5 has dropped to 3,
            // so the guess adds 3 drops.
            ScoresDrops += carsBets[iCarInLevel]; // если была ставка - добавить счет
            ++numGuessedCars;
            if (numGuessedCars == 8)
                isCompleted = true;

            // Every level's checkOpeningNow compares its threshold with this total, so a guess
            // here can open later levels.
            ++TotalNumGuessedCars;

            if (levelType == 1) { // для уровней моделей отмечаем саму тачку как угаданную и сохраняем
                CarInfo ci = cars[iCarInLevel];
                ci.isCompletedNow = true;
                ci.isCompleted = true;
                spCarsProgressEdit.putBoolean("c_" + ci.carId, ci.isCompleted);
                spCarsProgressEdit.commit();
            }
            // Both the level file and the totals are committed before returning.
            saveProgress(true);
            SaveTotalProgress(true);
        }
        public boolean isCarComplete(int iCarInLevel) { return carsCompleted[iCarInLevel]; }

        public int getNumGuessedCars() { return numGuessedCars; }

        public int getIndexNextNotCompleteCar(int fromIndex) {
            for (int i = 0; i < 8; ++i) {
                // Searches circularly from fromIndex; with fromIndex 6 and cars 6 and 7 done, it
                // checks 6, 7 and then 0. fromIndex must be non-negative, because a negative
                // remainder would index outside the array.
                final int k = (i + fromIndex) % 8;
                if (!carsCompleted[k])
                    return k;
            }
            return -1; // все авто угаданы
        }

        public void setCarOiled(int iCarInLevel) {
            if (carsOiled[iCarInLevel])
                return;
            // Opening info only goes one way: once set, the flag is saved, and no method here
            // clears it.
            carsOiled[iCarInLevel] = true;
            saveProgress(true);
        }

        public boolean isCarOiled(int iCarInLevel) { return carsOiled[iCarInLevel]; }
    }

    // ------------------

    public static void LoadCarsDB() {
        // Created here rather than in InitGameData because the CarInfo constructor reads
        // spCarsProgress while parsing.
        spCarsProgress = MainActElems.activity.getSharedPreferences("KcarsPrg", Context.MODE_PRIVATE);
        spCarsProgressEdit = spCarsProgress.edit();
        String szOpenFileZero = "";
        for (int i = 0; i < 3; ++i)
            szOpenFileZero += "0";

        byte[] ret = MyTools.loadByteArray("Cars/" + szOpenFileZero + ".ajp");
        // A null result from loading or decoding leads to exit on the shared activity.
        if (null == ret)
            ActivityTemplate.activity.exit();
        ret = MyTools.decrypt(ret, ConstCommon.JSON_XOR_DECRYPT_KEYS[3]);
        if (null == ret)
            ActivityTemplate.activity.exit();
        String strJson = "";
        try {
            StringBuilder sb = new StringBuilder("T");
            sb.append("U");
            sb.reverse();
            sb.append("F");
            strJson = new String(ret, sb.toString() + "-8"); // UTF-8
        } catch (UnsupportedEncodingException e2) {
            ActivityTemplate.activity.exit();
        }

        // split drops trailing empty strings, so a final newline adds no row.
        String[] str = strJson.split("\n");
        int ni = str.length;

        // Row 0 is skipped as a header; each later row becomes one CarInfo.
        for (int i = 1; i < ni; ++i) {
            CarInfo newCar = new CarInfo(str[i]);
            if (CarsDB.indexOfKey(newCar.carId) >= 0) {
                throw new ArithmeticException("/ by zero"); // через эту ошибку отлавливаем дубликаты id авто в БД (по добавлению)
            }
            CarsDB.put(newCar.carId, newCar);
            // !!! iLevelMarks & iLevelModels can duplicate from others
        }
    }

    // ------------------------

    // ссылка на мобильную википедию для языка (при langCode == null - первая зона)
    public static String GetWikiLinkByCarId(int carId, String langCode) {
        // A car id missing from CarsDB gives null here and a NullPointerException below.
        CarInfo car = GetCarById(carId);

        int suffIndex = 0;
        // With a language code, a zone is chosen only if this car has an article for it; otherwise
        // suffIndex stays -1 and null is returned. A null code takes zone 0 without checking its
        // article.
        if (null != langCode) {
            suffIndex = -1;
            for (int i = 0; i < ARR_STR_WIK_ZONES.length; ++i)
                if (langCode.equals(ARR_STR_WIK_ZONES[i]) && car.arrWikiURLs[i] != null) {
                    suffIndex = i;
                    break;
                }
        }
        if (-1 == suffIndex)
            return null;

        // The link joins the zone code, the mobile Wikipedia host and the stored article name,
        // unencoded.
        return "https://" + ARR_STR_WIK_ZONES[suffIndex] + ".m.wikipedia.org/wiki/" + car.arrWikiURLs[suffIndex];
    }

    // количество авто в общей базе
    public static int GetNumCarsTotal() { return CarsDB.size(); }
    public static CarInfo GetCarById(int carId) { return CarsDB.get(carId); }
    /**
     * The index is a position in ascending id order, from 0 to GetNumCarsTotal() - 1.
     */
    public static CarInfo GetCarByIndex(int iCar) { return CarsDB.valueAt(iCar); }

    // список моделей для вопроса в quiz: текущая, две из quiz и случайные другие до count
    public static ArrayList<String> GetModelsNameForModelQuiz(int carId, int count) {
        // A carId not in CarsDB gives null and fails on the next line.
        final CarInfo carInfo = CarsDB.get(carId);
        String modelCur = carInfo.modelName;
        String modelquiz1 = carInfo.modelQuiz1;
        String modelquiz2 = carInfo.modelQuiz2;

        ArrayList<String> arrList = new ArrayList<String>();
        arrList.add(modelCur);
        arrList.add(modelquiz1);
        arrList.add(modelquiz2);
        // For a count of three or less, the list holds only the current model and its two quiz
        // models, whatever the count.
        if (count <= 3)
            return arrList;

        int totalNumCars = CarsDB.size();
        // Reseeds the shared GLView.rnd from carId cubed in int arithmetic, which may wrap. This
        // fixes the starting point of the draw for each car, and later users of rnd continue from
        // this seed.
        GLView.rnd.setSeed(carId * carId * carId);
        HashMap<String, String> mapUnic = new HashMap<String, String>();
        mapUnic.put(modelCur, modelCur);
        mapUnic.put(modelquiz1, modelquiz1);
        mapUnic.put(modelquiz2, modelquiz2);
        // Keeps drawing random cars until the map, which already holds the three fixed names,
        // reaches count distinct model names. Repeated names and the car itself are drawn again,
        // so the loop ends only when enough distinct names exist.
        while (true) {
            int next = GLView.rnd.nextInt(totalNumCars);
            int nextKey = CarsDB.keyAt(next);
            if (nextKey == carId)
                continue; // саму модель пропускаем
            String m = CarsDB.get(nextKey).modelName;
            if (mapUnic.containsKey(m))
                continue;
            mapUnic.put(m, m);

            if (mapUnic.size() >= count)
                break;
        }

        // теперь убрать текущую и модели из quiz - они уже в списке
        mapUnic.remove(modelCur);
        mapUnic.remove(modelquiz1);
        mapUnic.remove(modelquiz2);

        // теперь в список
        for (String str : mapUnic.keySet())
            arrList.add(str);

        // The extra names follow HashMap iteration order, not draw order; the three fixed names
        // were added first, so they lead the list.
        return arrList;
    }

    // =================================================================== MARKS

    public static void InitMarks() {
        String szOpenFileZero = "";
        for (int i = 0; i < 3; ++i)
            szOpenFileZero += "0";

        // Same loading path as LoadCarsDB, but for the mark table; a null result from loading or
        // decoding leads to exit.
        byte[] ret = MyTools.loadByteArray("Cars/" + szOpenFileZero + ("s").toLowerCase() + ".ajp");
        if (null == ret)
            ActivityTemplate.activity.exit();
        ret = MyTools.decrypt(ret, ConstCommon.JSON_XOR_DECRYPT_KEYS[3]);
        if (null == ret)
            ActivityTemplate.activity.exit();
        String strJson;
        try {
            StringBuilder sb = new StringBuilder("FTU");
            sb.reverse();
            strJson = new String(ret, sb.toString() + "-8"); // UTF-8
        } catch (UnsupportedEncodingException e2) {
            ActivityTemplate.activity.exit();
            // The return skips parsing, since strJson has no value on this path.
            return;
        }

        String[] str = strJson.split("\n");
        int ni = str.length;
        // Row 0 is a header and is skipped; a duplicate mark id throws ArithmeticException.
        for (int i = 1; i < ni; ++i) {
            Mark newMark = new Mark(str[i]);
            if (AllMarks.indexOfKey(newMark.id) >= 0)
                throw new ArithmeticException("/ by zero");
            AllMarks.put(newMark.id, newMark);
        }
    }

    public static int GetNumMarks() { return AllMarks.size(); }
    public static Mark GetMarkById(int markId) { return AllMarks.get(markId); }
    public static Mark GetMarkByIndex(int iMark) { return AllMarks.valueAt(iMark); }

    // марки, которые используются в базе авто, отсортированные по имени
    public static ArrayList<Mark> GetAllMarksUsed() {
        // Once built, the same list object is returned to every caller, so they all share it.
        if (null != AllMarksUsed)
            return AllMarksUsed;

        AllMarksUsed = new ArrayList<Mark>();
        int totalCars = CarsDB.size();
        for (int i = 0; i < totalCars; ++i) {
            CarInfo ci = CarsDB.valueAt(i);
            Mark mark = ci.mark;
            // contains relies on equals, which Mark does not override, so each distinct Mark
            // object is kept once; cars hold the objects from AllMarks.
            if (!AllMarksUsed.contains(mark))
                AllMarksUsed.add(mark);
        }

        Collections.sort(AllMarksUsed, new Comparator<Mark>() {
            public int compare(Mark mark1, Mark mark2) {
                // Orders by the upper-case names set in the Mark constructor, using
                // String.compareTo.
                return mark1.name.compareTo(mark2.name);
            }
        });

        return AllMarksUsed;
    }

    /**
     * Marks are matched by reference, which works because each CarInfo holds a Mark object taken
     * from AllMarks. With isOnlyComleted true, only cars whose isCompleted flag is set are kept.
     */
    public static ArrayList<CarInfo> GetAllCarsForMark(Mark mark, boolean isOnlyComleted) {
        ArrayList<CarInfo> all = new ArrayList<CarInfo>();
        int nAll = CarsDB.size();
        for (int i = 0; i < nAll; ++i) {
            CarInfo iCar = CarsDB.valueAt(i);
            if (iCar.mark == mark && (!isOnlyComleted || iCar.isCompleted))
                all.add(iCar);
        }
        Collections.sort(all, new Comparator<CarInfo>() {
            // Сортируем список авто
            public int compare(CarInfo car1, CarInfo car2) {
                return car1.modelName.compareTo(car2.modelName);
            }
        });
        return all;
    }

    // список имен марок для вопроса в quiz: текущая, вторая марка авто и случайные похожие марки (всего count)
    public static ArrayList<String> GetMarksForMarkQuiz(Mark curMark, int count, int carId) {
        GLView.rnd.setSeed(carId * carId * carId); // константная зависимость от авто
        // все марки, но не curMark
        final CarInfo carInfo = GetCarById(carId);

        ArrayList<Mark> allList = new ArrayList<Mark>();

        // отфильтровать по признакам isPopular
        int sizeAll = AllMarks.size();
        // Candidates must match the current mark on both isPopular and isSport; isOld plays no
        // part in the choice.
        final boolean curMarkIsPopular = curMark.isPopular, curMarkIsSport = curMark.isSport;

        for (int i = 0; i < sizeAll; ++i) {
            int key = AllMarks.keyAt(i);
            Mark iMark = AllMarks.get(key);
            if (iMark == curMark
                    || iMark == carInfo.markQuiz1)
                continue;
            if (iMark.isPopular != curMarkIsPopular || iMark.isSport != curMarkIsSport)
                continue;
            allList.add(iMark);
        }

        // исключения из curMark
        for (int i = 0; i < curMark.excludeIds.length; ++i) {
            // Removes every candidate whose id is in the current mark's exclusion list; looping
            // backwards keeps the indices valid while removing.
            int id = curMark.excludeIds[i];
            for (int j = allList.size() - 1; j >= 0; --j)
                if (allList.get(j).id == id)
                    allList.remove(j);
        }

        // генеровать список рандомно заранее
        ArrayList<Mark> genList = new ArrayList<Mark>();
        // iEnd is fixed before the loop, so every candidate moves once; picking a random remaining
        // mark and removing it puts genList in a random order of allList.
        for (int i = 0, iEnd = allList.size(); i < iEnd; ++i) {
            Mark drawnMark = allList.get(GLView.rnd.nextInt(allList.size()));
            genList.add(drawnMark);
            allList.remove(drawnMark);
        }

        // исключения из сгенерированого списка...
        for (int i = 0; i < genList.size(); ++i) {
            // Marks earlier in the random order remove the marks they exclude from genList, so
            // which of two conflicting marks survives depends on the draw.
            final Mark iMark = genList.get(i);
            for (int j = 0; j < iMark.excludeIds.length; ++j) {
                int id = iMark.excludeIds[j];
                for (int k = genList.size() - 1; k >= 0; --k)
                    if (genList.get(k).id == id) {
                        genList.remove(k);
                    }
            }
        }

        final ArrayList<String> ret = new ArrayList<String>();
        ret.add(curMark.name);
        ret.add(carInfo.markQuiz1.name);
        // Two slots go to the current mark and markQuiz1; a count of 4 adds the first two of
        // genList, which must hold at least count - 2 marks.
        int cnt = count - 1 - 1;
        for (int i = 0; i < cnt; ++i)
            ret.add(genList.get(i).name);

        return ret;
    }

}
