/*
 * Keeps three static millisecond counters, persisted in the "timer" preferences. The global timer
 * advances with elapsedRealtime and carries across restarts and reboots. The real and game
 * statistics timers advance by the tick lengths passed to UpdateGlobalTimer2. Init must run first,
 * because it opens the preferences and sets the elapsed-time baseline. UpdateGlobalTimer2 then
 * advances all three, saving after each 10 seconds of ticks and raising a 60-second listener
 * event.
 */
package mobi.teldebex.gamelib.Elems;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import mobi.teldebex.gamelib.ActivityTemplate;

public class GlobalTimer {
    public static SharedPreferences spStats; //параметры
    public static SharedPreferences.Editor spStatsEdit;
    public static boolean timerSharedPrefInited = false;
    /**
     * LLastElapsedTimeMSec is the elapsedRealtime value up to which the global timer has been
     * advanced.
     */
    public static long LGlobalTimerMSec = 0L, LStatRealTimerMSec = 0L, LStatGameTimerMSec = 0L, LLastElapsedTimeMSec = 0L;
    /**
     * Tick milliseconds gathered toward the next save, and remaining until the next 60-second
     * event.
     */
    public static int timerSaving = 0, timer60Sec = 0;

    public static boolean IsAccelerated = false;
    public static GlobalTimerListener TimerListener;
    public static void SetTimerListener(GlobalTimerListener iTimerListener) { TimerListener = iTimerListener; }

    /**
     * Safe to call repeatedly: preferences are opened only once; a later call saves the values
     * before reloading them. If elapsedRealtime is below the saved value, the clock restarted at
     * boot, so the whole current uptime is added. For example, saved 500000 and now 20000 adds
     * 20000. On first run the default equals now, so 0 is added.
     */
    public static void Init(ActivityTemplate activity) {
        if (!timerSharedPrefInited) {
            spStats = activity.getSharedPreferences("timer", Context.MODE_PRIVATE);
            spStatsEdit = spStats.edit();
            timerSharedPrefInited = true;
        } else {
            SaveGlobalTimer(); // so the reload below keeps the time counted since the last save
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        LGlobalTimerMSec = spStats.getLong("globTm",0L);
        LStatRealTimerMSec = spStats.getLong("statRTm", 0L);
        LStatGameTimerMSec = spStats.getLong("statGTm", 0L);
        LLastElapsedTimeMSec = spStats.getLong("lastElMSec", elapsedRealtime);
        if (elapsedRealtime >= LLastElapsedTimeMSec) LGlobalTimerMSec += (elapsedRealtime - LLastElapsedTimeMSec);
        else LGlobalTimerMSec += elapsedRealtime;
        LLastElapsedTimeMSec = elapsedRealtime;
        SaveGlobalTimer();
    }
    public static boolean IsAccelerated() {
        return IsAccelerated;
    }

    /**
     * The statistics timers grow by the given tick, but the global timer grows by the real time
     * since the last call. The save counter carries its overflow: 9990 + 16 gives 10006, so it
     * saves and keeps 6. The 60-second event fires on the first call with a listener set, since
     * timer60Sec starts at 0, and then once per 60000 ms of ticks.
     */
    public static long UpdateGlobalTimer2(final int timeMSec) {
        LStatRealTimerMSec += timeMSec;
        LStatGameTimerMSec += timeMSec;
        long curElapsedTime = SystemClock.elapsedRealtime();
        LGlobalTimerMSec += (curElapsedTime - LLastElapsedTimeMSec);
        LLastElapsedTimeMSec = curElapsedTime;
        timerSaving += timeMSec;
        if (timerSaving >= 10000) {
            timerSaving -= 10000;
            SaveGlobalTimer(); //сохранение каждые 10 секунд
        }
        if (TimerListener != null) { //событие 60 секунд
            if (timer60Sec <= 0) {
                timer60Sec += 60000;
                TimerListener.onTimer60sec();
            }
            timer60Sec -= timeMSec;
        }
        return LGlobalTimerMSec;
    }

    /**
     * Integer division truncates: 1999 ms gives 1.
     */
    public static long GetCurrentGlobalTimerSec() {
        return LGlobalTimerMSec / 1000;
    }
    public static long GetStatisticTimerReal() {
        return LStatRealTimerMSec;
    }
    public static long GetStatisticTimerGame() {
        return LStatGameTimerMSec;
    }
    /**
     * Clears only the statistics timers and needs Init to have created the editor.
     */
    public static void ResetStatisticTimers() {
        LStatRealTimerMSec = 0L;
        LStatGameTimerMSec = 0L;
        spStatsEdit.putLong("statRTm",LStatRealTimerMSec);
        spStatsEdit.putLong("statGTm",LStatGameTimerMSec);
        spStatsEdit.commit();
    }

    /**
     * Returns silently before Init; otherwise it writes all four values synchronously with commit.
     */
    public static void SaveGlobalTimer() {
        if (spStatsEdit == null) return;
        spStatsEdit.putLong("globTm", LGlobalTimerMSec);
        spStatsEdit.putLong("lastElMSec", LLastElapsedTimeMSec);
        spStatsEdit.putLong("statRTm", LStatRealTimerMSec);
        spStatsEdit.putLong("statGTm", LStatGameTimerMSec);
        spStatsEdit.commit();
    }

    public static interface GlobalTimerListener {
        void onTimer60sec();
    }
}
