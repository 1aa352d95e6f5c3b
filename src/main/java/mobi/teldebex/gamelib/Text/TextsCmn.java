/*
 * Holds shared UI texts as static strings, copied from the app's string resources by Init. Every
 * field stays null until Init runs, and each call overwrites all of them from the Resources it is
 * given.
 */
package mobi.teldebex.gamelib.Text;

import android.content.res.Resources;

import mobi.teldebex.gamelib.R;

public class TextsCmn {

	/**
	 * Button, dialog and notice labels, all assigned only in Init.
	 */
	public static String POLICY_DESC, TERMS_BTN, POLICY_BTN, POLICY_ACCEPT;	
	public static String AGE_TITLE, AGE_MSG;
	public static String LOADING, WAITING;
	public static String DIALOG_CONFIRM_LANG_TITLE, DIALOG_CONFIRM_LANG_MSG;
	public static String CRASH_TOAST_TEXT;
	public static String DIALOG_NOINET_TITLE, DIALOG_NOINET_MSG_1, DIALOG_NOINET_MSG_2;
	public static String PLAY, SETS, UPDATE, OPEN;
	public static String DLG_TO_MARKET_TITLE, DLG_EXIT_CONFIRM;
	public static String DLG_TO_MARKET_MSG1;
	public static String DLG_TO_MARKET_MSG2;
	public static String CANCEL, OK, YES, NO, EXIT, LATER;

	
	/**
	 * Must run before any of these fields is read, with the Resources whose language the texts
	 * should use. Each value is read once here and is not looked up again, so a later
	 * configuration change needs another call.
	 */
	public static void Init(Resources res){
		POLICY_DESC = res.getString(R.string.policyDesc);
		POLICY_BTN = res.getString(R.string.policyBtn);
		TERMS_BTN = res.getString(R.string.termsBtn);
		POLICY_ACCEPT = res.getString(R.string.policyAccept);
		AGE_TITLE = res.getString(R.string.ageTitle);
		AGE_MSG = res.getString(R.string.ageMsg);
		LOADING = res.getString(R.string.loading);
		WAITING = res.getString(R.string.waiting);
		DIALOG_CONFIRM_LANG_TITLE = res.getString(R.string.dialog_confirm_lang_title);
		DIALOG_CONFIRM_LANG_MSG = res.getString(R.string.dialog_confirm_lang_msg);
		CRASH_TOAST_TEXT = res.getString(R.string.crash_toast_text);
		DIALOG_NOINET_TITLE = res.getString(R.string.dialog_noinet_title);
		DIALOG_NOINET_MSG_1 = res.getString(R.string.dialog_noinet_msg1);
		DIALOG_NOINET_MSG_2 = res.getString(R.string.dialog_noinet_msg2);
		PLAY = res.getString(R.string.play);
		SETS = res.getString(R.string.sets);
		UPDATE = res.getString(R.string.update);
		OPEN = res.getString(R.string.open);
		CANCEL = res.getString(R.string.cancel);
		OK = res.getString(R.string.ok);
		YES = res.getString(R.string.yes);
		NO = res.getString(R.string.no);
		EXIT = res.getString(R.string.exit);
		LATER = res.getString(R.string.later);
		DLG_TO_MARKET_TITLE = res.getString(R.string.dlg_to_market_title);
		DLG_TO_MARKET_MSG1 = res.getString(R.string.dlg_to_market_msg1);
		DLG_TO_MARKET_MSG2 = res.getString(R.string.dlg_to_market_msg2);
		DLG_EXIT_CONFIRM = res.getString(R.string.dlg_exit_confirm);
}

}
