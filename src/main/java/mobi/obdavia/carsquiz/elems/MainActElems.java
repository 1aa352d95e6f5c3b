/*
 * Keeps static access to the activity and its "settings" preferences. It also counts level wins to
 * decide when to show a rate-it dialog.
 */
package mobi.obdavia.carsquiz.elems;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.teldebex.gamelib.ActivityTemplate;

public final class MainActElems {

	public static MainActElems mainElements;
	public static ActivityTemplate activity;
	public static SharedPreferences spSets;
	public static SharedPreferences.Editor spEditSets;

	public boolean rateItDlg_Done;
	public int rateItDlgLevelsWinnedCount;

	public MainActElems(ActivityTemplate activity2) {
	    super();
		// Both statics are set before initAllStoredData, which reads the activity to open the
		// preferences.
		mainElements = this;
		activity = activity2;

		ServerWorker.Init();

		initAllStoredData();
	}

	public final void initAllStoredData() {
		spSets = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
		spEditSets = spSets.edit();
		rateItDlgLevelsWinnedCount = spSets.getInt("rateItCountLevs", 0);
		rateItDlg_Done = spSets.getBoolean("rateItDone", false);
	}

	public void addLevelWinForRateItDlg() {
		rateItDlgLevelsWinnedCount++;
		spEditSets.putInt("rateItCountLevs", rateItDlgLevelsWinnedCount);
		spEditSets.commit();
	}
	/**
	 * Once the dialog is marked done, this never returns true again. When 4 wins have been
	 * counted, it resets the count to 0 and returns true, so the next prompt needs 4 more wins.
	 */
	public boolean checkNeedViewRateItDlg() {
		if (rateItDlg_Done) return false;
		boolean b = rateItDlgLevelsWinnedCount >= 4;
		if (b) {
			rateItDlgLevelsWinnedCount = 0;
			spEditSets.putInt("rateItCountLevs", rateItDlgLevelsWinnedCount);
			spEditSets.commit();
		}
		return b;
	}
	public void setRateItDlgDone() {
		rateItDlg_Done = true;
		spEditSets.putBoolean("rateItDone", true);
		// commit writes synchronously, so the flag is stored before the method returns.
		spEditSets.commit();
	}

}
