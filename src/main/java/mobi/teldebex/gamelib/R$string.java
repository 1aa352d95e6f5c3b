package mobi.teldebex.gamelib;

/**
 * Ids of the library's string resources, used with getString or in layouts. Each value must equal
 * the id in the packaged resource table. Adding, renaming or removing a string changes these
 * values, so keep this list in step with the strings.
 */
public final class R$string {
    public static final int ageMsg = 2131623963;
    public static final int ageTitle = 2131623964;
    public static final int alphabet_com = 2131623965;
    public static final int alphabet_loc = 2131623966;
    public static final int cancel = 2131623969;
    public static final int crash_toast_text = 2131623971;
    public static final int dialog_confirm_lang_msg = 2131623972;
    public static final int dialog_confirm_lang_title = 2131623973;
    public static final int dialog_noinet_msg1 = 2131623974;
    public static final int dialog_noinet_msg2 = 2131623975;
    public static final int dialog_noinet_title = 2131623976;
    public static final int digits_com = 2131623977;
    public static final int dlg_exit_confirm = 2131623993;
    public static final int dlg_to_market_msg1 = 2131624043;
    public static final int dlg_to_market_msg2 = 2131624044;
    public static final int dlg_to_market_title = 2131624045;
    public static final int exit = 2131624050;
    public static final int later = 2131624059;
    public static final int loading = 2131624068;
    public static final int no = 2131624071;
    public static final int ok = 2131624076;
    public static final int open = 2131624077;
    public static final int play = 2131624079;
    public static final int policyAccept = 2131624080;
    public static final int policyBtn = 2131624081;
    public static final int policyDesc = 2131624082;
    public static final int sets = 2131624091;
    public static final int symbols_com = 2131624095;
    public static final int symbols_loc = 2131624096;
    public static final int symbols_spec = 2131624097;
    public static final int termsBtn = 2131624098;
    public static final int update = 2131624119;
    public static final int waiting = 2131624120;
    public static final int yes = 2131624122;
}
