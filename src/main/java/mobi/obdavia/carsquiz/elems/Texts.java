/*
 * Loads every user-visible string the app shows from Android resources into public static fields,
 * so any code can read a label without holding a Context, and turns a past millisecond timestamp
 * into a coarse relative-time label. Init must run with a valid Resources before any field is
 * read: until then each field is null, and GetSystemTimeAgo would return null for every branch
 * except the negative-input dash. Each Init call reassigns every field from the Resources passed
 * in. GetSystemTimeAgo only reads the TIME_AGO fields that Init filled, choosing one by fixed
 * elapsed-time thresholds.
 */
package mobi.obdavia.carsquiz.elems;

import android.content.res.Resources;

import mobi.obdavia.carsquiz.R;

public class Texts {

    /**
     * Filled from a string-array resource, so its length comes from the resource file, not from
     * this class; callers that index it by position depend on that array's order and size.
     */
    public static String[] BTNS_SETTINGS;
    public static String BTN_SETS;

    public static String PACK;
    public static String LEVEL;
    public static String LEVELS;

    public static String GAME_LABEL;
    public static String LEFT_CARS1;
    public static String LEFT_CARS2;

    /**
     * Numbered fields such as MSG1 and MSG2 are separate resources, each loaded on its own by
     * Init, so adding a number here also needs a matching assignment in Init and a string
     * resource.
     */
    public static String DLG_MENU_LEV_NO_INET_TITLE;
    public static String DLG_MENU_LEV_NO_INET_MSG1;
    public static String DLG_MENU_LEV_NO_INET_MSG2;

    /**
     * Length and order follow the levels_titles array resource, so any lookup by level index must
     * stay inside that array's bounds.
     */
    public static String[] LEVELS_TITLES;

    public static String DLG_LEVEL_LOCKED1;
    public static String DLG_LEVEL_LOCKED2;
    public static String DLG_LEVEL_LOCKED3;

    public static String DLG_EXIT_CONFIRM;
    public static String DLG_RESET_CONFIRM;

    public static String TIME_QUIZ_TITLE;
    public static String TIME_GAME_BTN_LEADERS;
    public static String TIME_GAME_BTN_PLAY;
    public static String TIME_PACK_RECORD;
    public static String TIME_PACK_LAST_GAME;

    /**
     * The fifteen labels GetSystemTimeAgo chooses from, declared in the order its checks run: from
     * under five minutes up to more than sixty days elapsed.
     */
    public static String TIME_AGO_UNKNOWN;
    public static String TIME_AGO_NEWLY;
    public static String TIME_AGO_FEW_MINUTES;
    public static String TIME_AGO_LESS_HOUR;
    public static String TIME_AGO_THIS_HOUR;
    public static String TIME_AGO_FEW_HOURS;
    public static String TIME_AGO_TODAY;
    public static String TIME_AGO_YESTERDAY;
    public static String TIME_AGO_LESS_WEEK;
    public static String TIME_AGO_THIS_WEEK;
    public static String TIME_AGO_LAST_WEEK;
    public static String TIME_AGO_LESS_MONTH;
    public static String TIME_AGO_THIS_MONTH;
    public static String TIME_AGO_LAST_MONTH;
    public static String TIME_AGO_FEW_MONTHS;

    public static String DLG_HINT_TUTOR1;
    public static String DLG_HINT_TUTOR2;
    public static String DLG_HINT_TUTOR3;
    public static String DLG_HINT_TUTOR4;

    public static String DLG_HINT_NO_DROPS1;
    public static String DLG_HINT_NO_DROPS2;
    public static String DLG_HINT_NO_DROPS3;
    public static String DLG_HINT_NO_DROPS4;
    public static String DLG_HINT_NO_DROPS5;

    public static String DLG_PLAY_TRY_CHECK_TUTOR1;
    public static String DLG_PLAY_TRY_CHECK_TUTOR2;

    public static String DLG_PLAY_INFO1;
    public static String DLG_PLAY_INFO2;
    public static String DLG_PLAY_INFO3;
    public static String DLG_PLAY_INFO4;

    public static String DLG_NEW_VERS_1;
    public static String DLG_NEW_VERS_2;
    public static String DLG_NEW_VERS_3;

    public static String DLG_MENU_LEV_RATEIT_TITLE;
    public static String DLG_MENU_LEV_RATEIT_STARS;
    public static String DLG_MENU_LEV_RATEIT_MSG1;
    public static String DLG_MENU_LEV_RATEIT_MSG2;

    public static String DLG_BTN_OK;
    public static String DLG_BTN_YES;
    public static String DLG_BTN_NO;
    public static String DLG_BTN_EXIT;
    public static String DLG_BTN_LATER;
    public static String DLG_BTN_UPDATE;
    public static String DLG_BTN_CANCEL;

    public static String DLG_ASK_FRIEND_TITLE;
    public static String DLG_ASK_FRIEND_MSG;
    public static String TEXT_SHARE_USING;
    public static String TEXT_SHARE_APP;
    /**
     * Both arrays come from string-array resources; they hold as many entries as their resource
     * files define.
     */
    public static String[] TEXTS_ASK_FRIEND_QUESTION;
    public static String[] TEXTS_SHARE_QUESTION;

    public static String LEADER_BOARD_TITLE;
    public static String LEADER_BOARD_WARNING_1;
    public static String LEADER_BOARD_WARNING_2;
    public static String LEADER_BOARD_WARNING_3;
    public static String DLG_CANT_VIEW_LB_BEFORE_PLAY1;
    public static String DLG_CANT_VIEW_LB_BEFORE_PLAY2;
    public static String DLG_BTN_UPDATE_NOW;
    public static String DLG_BTN_PLAY_NOW;

    public static String EDIT_USERNAME_TITLE;
    public static String DLG_BTN_SEND_TO_SERVER;
    public static String DLG_BTN_IN_MENU;
    public static String DLG_TIME_PLAY_TITLE_RESULT;
    public static String DLG_TIME_PLAY_END;
    public static String DLG_TIME_PLAY_END_BAD1;
    public static String DLG_TIME_PLAY_END_BAD2;
    public static String DLG_TIME_PLAY_END_RECORD1;
    public static String DLG_TIME_PLAY_END_RECORD2;
    public static String DLG_TIME_PLAY_NO_INET1;
    public static String DLG_TIME_PLAY_NO_INET2;
    public static String DLG_TIME_PLAY_SERVER_SUCESSFUL1;
    public static String DLG_TIME_PLAY_SERVER_SUCESSFUL2;

    public static String DLG_TIME_PLAY_INFO1;
    public static String DLG_TIME_PLAY_INFO2;
    public static String DLG_TIME_PLAY_INFO3;
    public static String DLG_TIME_PLAY_INFO4;
    public static String DLG_TIME_PLAY_TRY_CHECK_TUTOR1;
    public static String DLG_TIME_PLAY_TRY_CHECK_TUTOR2;

    public static String DLG_TIME_PACK_LOCKED1;
    public static String DLG_TIME_PACK_LOCKED2;
    public static String DLG_TIME_PACK_LOCKED3;
    public static String DLG_TIME_PACK_LOCKED4;
    public static String DLG_TIME_PACK_LOCKED5;
    public static String DLG_TIME_PACK_LOCKED6;

    public static String WARNING_TITLE;
    public static String DLG_SEC;
    public static String DLG_SEC_SHORT;

    public static String GALLERY_TITLE;

    /**
     * Entry order follows the btns_menu_main array resource, so any code that maps a button
     * position to an action relies on that order.
     */
    public static String[] MAIN_MENU_BTNS_LABELS;

    public static String DLG_VIEW_INFO_GALLERY;

    public static String DLG_NO_REWARD_AD_TITLE;
    public static String DLG_NO_REWARD_AD_MSG1;
    public static String DLG_NO_REWARD_AD_MSG2;
    public static String DLG_NO_REWARD_AD_MSG3;
    public static String DLG_GET_REWARD;

    public static String DLG_GALLERY_MARK_LOCKED_TITLE;
    public static String DLG_GALLERY_MARK_LOCKED1;
    public static String DLG_GALLERY_MARK_LOCKED2;

    /**
     * Reads each string or string array once and stores it in its static field; the assignments
     * are independent, so their order does not matter. A null res fails on the first call. A
     * missing id makes getString throw Resources.NotFoundException part way through. The fields
     * assigned before that point keep their new values, and the rest keep whatever they held
     * before.
     */
    public static void Init(Resources res)
	{
        EDIT_USERNAME_TITLE = res.getString(R.string.edit_username_title);
        DLG_BTN_SEND_TO_SERVER = res.getString(R.string.dlg_btn_send_to_server);
        DLG_BTN_IN_MENU = res.getString(R.string.dlg_btn_in_menu);
        DLG_TIME_PLAY_TITLE_RESULT = res.getString(R.string.dlg_time_play_title_result);
        DLG_TIME_PLAY_END = res.getString(R.string.dlg_time_play_end);
        DLG_TIME_PLAY_END_BAD1 = res.getString(R.string.dlg_time_play_end_bad1);
        DLG_TIME_PLAY_END_BAD2 = res.getString(R.string.dlg_time_play_end_bad2);
        DLG_TIME_PLAY_END_RECORD1 = res.getString(R.string.dlg_time_play_end_record1);
        DLG_TIME_PLAY_END_RECORD2 = res.getString(R.string.dlg_time_play_end_record2);
        DLG_TIME_PLAY_NO_INET1 = res.getString(R.string.dlg_time_play_no_inet1);
        DLG_TIME_PLAY_NO_INET2 = res.getString(R.string.dlg_time_play_no_inet2);
        DLG_TIME_PLAY_SERVER_SUCESSFUL1 = res.getString(R.string.dlg_time_play_server_sucessful1);
        DLG_TIME_PLAY_SERVER_SUCESSFUL2 = res.getString(R.string.dlg_time_play_server_sucessful2);
        DLG_CANT_VIEW_LB_BEFORE_PLAY1 = res.getString(R.string.dlg_cant_view_lb_before_play1);
        DLG_CANT_VIEW_LB_BEFORE_PLAY2 = res.getString(R.string.dlg_cant_view_lb_before_play2);
        DLG_BTN_UPDATE_NOW = res.getString(R.string.dlg_btn_update_now);
        DLG_BTN_PLAY_NOW = res.getString(R.string.dlg_btn_play_now);
        LEADER_BOARD_TITLE = res.getString(R.string.leader_board_title);
        LEADER_BOARD_WARNING_1 = res.getString(R.string.leader_board_warning_1);
        LEADER_BOARD_WARNING_2 = res.getString(R.string.leader_board_warning_2);
        LEADER_BOARD_WARNING_3 = res.getString(R.string.leader_board_warning_3);
        WARNING_TITLE = res.getString(R.string.warning_title);
        DLG_TIME_PACK_LOCKED1 = res.getString(R.string.dlg_time_pack_locked1);
        DLG_TIME_PACK_LOCKED2 = res.getString(R.string.dlg_time_pack_locked2);
        DLG_TIME_PACK_LOCKED3 = res.getString(R.string.dlg_time_pack_locked3);
        DLG_TIME_PACK_LOCKED4 = res.getString(R.string.dlg_time_pack_locked4);
        DLG_TIME_PACK_LOCKED5 = res.getString(R.string.dlg_time_pack_locked5);
        DLG_TIME_PACK_LOCKED6 = res.getString(R.string.dlg_time_pack_locked6);
        TIME_AGO_UNKNOWN = res.getString(R.string.time_ago_unknown);
        TIME_AGO_NEWLY = res.getString(R.string.time_ago_newly);
        TIME_AGO_FEW_MINUTES = res.getString(R.string.time_ago_few_minutes);
        TIME_AGO_LESS_HOUR = res.getString(R.string.time_ago_less_hour);
        TIME_AGO_THIS_HOUR = res.getString(R.string.time_ago_this_hour);
        TIME_AGO_FEW_HOURS = res.getString(R.string.time_ago_few_hours);
        TIME_AGO_TODAY = res.getString(R.string.time_ago_today);
        TIME_AGO_YESTERDAY = res.getString(R.string.time_ago_yesterday);
        TIME_AGO_LESS_WEEK = res.getString(R.string.time_ago_less_week);
        TIME_AGO_THIS_WEEK = res.getString(R.string.time_ago_this_week);
        TIME_AGO_LAST_WEEK = res.getString(R.string.time_ago_last_week);
        TIME_AGO_LESS_MONTH = res.getString(R.string.time_ago_less_month);
        TIME_AGO_THIS_MONTH = res.getString(R.string.time_ago_this_month);
        TIME_AGO_LAST_MONTH = res.getString(R.string.time_ago_last_month);
        TIME_AGO_FEW_MONTHS = res.getString(R.string.time_ago_few_months);
        TIME_GAME_BTN_LEADERS = res.getString(R.string.time_game_btn_leaders);
        TIME_GAME_BTN_PLAY = res.getString(R.string.time_game_btn_play);
        TIME_PACK_RECORD = res.getString(R.string.time_pack_record);
        TIME_PACK_LAST_GAME = res.getString(R.string.time_pack_last_game);
        DLG_TIME_PLAY_INFO1 = res.getString(R.string.dlg_time_play_info1);
        DLG_TIME_PLAY_INFO2 = res.getString(R.string.dlg_time_play_info2);
        DLG_TIME_PLAY_INFO3 = res.getString(R.string.dlg_time_play_info3);
        DLG_TIME_PLAY_INFO4 = res.getString(R.string.dlg_time_play_info4);
        DLG_TIME_PLAY_TRY_CHECK_TUTOR1 = res.getString(R.string.dlg_time_play_try_check_tutor1);
        DLG_TIME_PLAY_TRY_CHECK_TUTOR2 = res.getString(R.string.dlg_time_play_try_check_tutor2);
        DLG_SEC = res.getString(R.string.dlg_sec);
        DLG_SEC_SHORT = res.getString(R.string.dlg_sec_short);
        TIME_QUIZ_TITLE = res.getString(R.string.time_quiz_title);

        GALLERY_TITLE = res.getString(R.string.gallery_title);
        PACK = res.getString(R.string.pack);
        LEVEL = res.getString(R.string.level);
        LEVELS = res.getString(R.string.levels);

        DLG_VIEW_INFO_GALLERY = res.getString(R.string.dlg_view_info_gallery);
        // getStringArray stores the resource array under this field name, so a reference obtained
        // by a caller stays valid until the next Init.
        MAIN_MENU_BTNS_LABELS = res.getStringArray(R.array.btns_menu_main);

        DLG_HINT_NO_DROPS4 = res.getString(R.string.hint_no_drops4);
        DLG_HINT_NO_DROPS5 = res.getString(R.string.hint_no_drops5);
        DLG_NO_REWARD_AD_TITLE = res.getString(R.string.no_reward_title);
        DLG_NO_REWARD_AD_MSG1 = res.getString(R.string.no_reward_msg1);
	    DLG_NO_REWARD_AD_MSG2 = res.getString(R.string.no_reward_msg2);
	    DLG_NO_REWARD_AD_MSG3 = res.getString(R.string.no_reward_msg3);
	    DLG_GET_REWARD = res.getString(R.string.get_reward);

	    DLG_GALLERY_MARK_LOCKED_TITLE = res.getString(R.string.gallery_mark_lock_title);
	    DLG_GALLERY_MARK_LOCKED1 = res.getString(R.string.gallery_mark_lock_msg1);
	    DLG_GALLERY_MARK_LOCKED2 = res.getString(R.string.gallery_mark_lock_msg2);

		BTN_SETS = res.getString(R.string.btn_sets);
		BTNS_SETTINGS = res.getStringArray(R.array.btns_settings);
		LEVELS_TITLES   = res.getStringArray(R.array.levels_titles);

        GAME_LABEL = res.getString(R.string.game_label);
        LEFT_CARS1 = res.getString(R.string.left_cars1);
        LEFT_CARS2 = res.getString(R.string.left_cars2);

        DLG_LEVEL_LOCKED1 = res.getString(R.string.dlg_level_locked1);
        DLG_LEVEL_LOCKED2 = res.getString(R.string.dlg_level_locked2);
        DLG_LEVEL_LOCKED3 = res.getString(R.string.dlg_level_locked3);

        DLG_EXIT_CONFIRM = res.getString(R.string.dlg_exit_confirm);
        DLG_RESET_CONFIRM = res.getString(R.string.dlg_reset_confirm);

        DLG_HINT_TUTOR1 = res.getString(R.string.dlg_hint_tutor1);
        DLG_HINT_TUTOR2 = res.getString(R.string.dlg_hint_tutor2);
        DLG_HINT_TUTOR3 = res.getString(R.string.dlg_hint_tutor3);
        DLG_HINT_TUTOR4 = res.getString(R.string.dlg_hint_tutor4);

        DLG_HINT_NO_DROPS1 = res.getString(R.string.dlg_hint_no_drops1);
        DLG_HINT_NO_DROPS2 = res.getString(R.string.dlg_hint_no_drops2);
        DLG_HINT_NO_DROPS3 = res.getString(R.string.dlg_hint_no_drops3);

        DLG_PLAY_TRY_CHECK_TUTOR1 = res.getString(R.string.dlg_try_check_tutor1);
        DLG_PLAY_TRY_CHECK_TUTOR2 = res.getString(R.string.dlg_try_check_tutor2);

        DLG_PLAY_INFO1 = res.getString(R.string.dlg_game_play_info1);
        DLG_PLAY_INFO2 = res.getString(R.string.dlg_game_play_info2);
        DLG_PLAY_INFO3 = res.getString(R.string.dlg_game_play_info3);
        DLG_PLAY_INFO4 = res.getString(R.string.dlg_game_play_info4);

        DLG_NEW_VERS_1 = res.getString(R.string.dlg_new_vers_1);
        DLG_NEW_VERS_2 = res.getString(R.string.dlg_new_vers_2);
        DLG_NEW_VERS_3 = res.getString(R.string.dlg_new_vers_3);

        DLG_MENU_LEV_RATEIT_TITLE = res.getString(R.string.dlg_rateit_title);
        DLG_MENU_LEV_RATEIT_STARS = res.getString(R.string.dlg_rateit_stars);
        DLG_MENU_LEV_RATEIT_MSG1 = res.getString(R.string.dlg_rateit_msg1);
        DLG_MENU_LEV_RATEIT_MSG2 = res.getString(R.string.dlg_rateit_msg2);

        DLG_MENU_LEV_NO_INET_TITLE = res.getString(R.string.dialog_noinet_title);
        DLG_MENU_LEV_NO_INET_MSG1 = res.getString(R.string.dialog_noinet_msg1);
        DLG_MENU_LEV_NO_INET_MSG2 = res.getString(R.string.dialog_noinet_msg2);

        DLG_BTN_OK = res.getString(R.string.dlg_btn_ok);
        DLG_BTN_YES = res.getString(R.string.dlg_btn_yes);
        DLG_BTN_NO = res.getString(R.string.dlg_btn_no);
        DLG_BTN_EXIT = res.getString(R.string.dlg_btn_exit);
        DLG_BTN_LATER = res.getString(R.string.dlg_btn_later);
        DLG_BTN_UPDATE = res.getString(R.string.dlg_btn_update);
        DLG_BTN_CANCEL = res.getString(R.string.dlg_btn_cancel);

        DLG_ASK_FRIEND_TITLE = res.getString(R.string.dlg_ask_friend_title);
        DLG_ASK_FRIEND_MSG = res.getString(R.string.dlg_ask_friend_msg);

        TEXT_SHARE_USING = res.getString(R.string.share_using);
        TEXT_SHARE_APP = res.getString(R.string.share_app);

        // The field names differ from the resource names: the card questions go to
        // TEXTS_ASK_FRIEND_QUESTION and the msg questions go to TEXTS_SHARE_QUESTION.
        TEXTS_ASK_FRIEND_QUESTION = res.getStringArray(R.array.ask_friend_questions_card);
        TEXTS_SHARE_QUESTION = res.getStringArray(R.array.ask_friend_questions_msg);
	}

    /**
     * Computes how long ago a millisecond epoch timestamp was and maps that duration onto one of
     * the TIME_AGO labels, checking the ranges from shortest to longest and returning on the first
     * match. The result is a localized label, not a number, so it only varies in steps. It depends
     * on Init having run first, or it returns null for every label.
     */
    public static String GetSystemTimeAgo(long oldTimeMIllis)
	{
		// A negative timestamp gets a fixed dash rather than a resource string, so this result is
		// the same in every locale.
		if(oldTimeMIllis < 0) return "-";

		// With oldTimeMIllis already known to be non-negative, this subtraction cannot overflow a
		// long.
		long timeAgo = System.currentTimeMillis() - oldTimeMIllis;

		// A timestamp later than the current clock, for example after the device clock was set
		// back, gives a negative difference and lands here.
		if(timeAgo < 0)												    return TIME_AGO_UNKNOWN;

		// The minute ranges use strict less-than checks at 5, 20, 60 and 66 minutes. Example: a
		// timestamp 90 minutes old gives 5,400,000 ms. That is not below 3,960,000 (66 minutes)
		// but is below 10,800,000 (3 hours), so the result is TIME_AGO_FEW_HOURS.
		if(timeAgo < 5*60*1000)											return TIME_AGO_NEWLY;
		if(timeAgo < 20*60*1000)										return TIME_AGO_FEW_MINUTES;
		if(timeAgo < 60*60*1000)										return TIME_AGO_LESS_HOUR;		// less hour
		// Elapsed times from 60 up to just under 66 minutes still count as this hour. Anything at
		// 66 minutes or more moves to the few-hours label.
		if(timeAgo < (60 + 6)*60*1000)									return TIME_AGO_THIS_HOUR;		// this hour
        if(timeAgo < (3*60 + 0)*60*1000)								return TIME_AGO_FEW_HOURS;
        // From here on the checks switch to less-than-or-equal. A timestamp exactly 24 hours old
        // is still today, and exactly 48 hours is yesterday.
        if(timeAgo <= (24*60*60*1000))									return TIME_AGO_TODAY;
        if(timeAgo <= (2*24*60*60*1000))                         		return TIME_AGO_YESTERDAY;
        // Day-based ranges: up to 5 days is less than a week, up to 8 days is this week, and up to
        // 14 days is last week. Example: 10 days is 864,000,000 ms. That exceeds 691,200,000 (8
        // days) but does not exceed 1,209,600,000 (14 days), so the result is TIME_AGO_LAST_WEEK.
        if(timeAgo <= (5*24*60*60*1000))								return TIME_AGO_LESS_WEEK;		// less week
        if(timeAgo <= (8*24*60*60*1000))								return TIME_AGO_THIS_WEEK;		// this week
        if(timeAgo <= (14*24*60*60*1000))								return TIME_AGO_LAST_WEEK;		// last week
        // 20 days is 1,728,000,000 ms, which still fits in an int, so this product needs no long
        // suffix.
        if(timeAgo <= (20*24*60*60*1000))								return TIME_AGO_LESS_MONTH;		// less month
        // 32 days is 2,764,800,000 ms, which is more than the int maximum of 2,147,483,647. The L
        // suffix makes this multiplication run in long; without it the product would wrap to a
        // negative int and the comparison would go wrong. The 60-day check below needs the suffix
        // for the same reason.
        if(timeAgo <= (32L*24*60*60*1000))								return TIME_AGO_THIS_MONTH;		// this month
        if(timeAgo <= (60L*24*60*60*1000))								return TIME_AGO_LAST_MONTH;		// last month

        // Any gap over 60 days ends here, and so does a zero timestamp. Zero measures the time
        // from the epoch, which is far more than 60 days.
        return TIME_AGO_FEW_MONTHS;
	}
}
