/*
 * Holds constants shared across the game: the shader set, music file names, raw sound resources,
 * font descriptions and dialog color themes.
 */
package mobi.obdavia.carsquiz.elems;

import mobi.teldebex.gamelib.GUI.IDlg;
import mobi.teldebex.gamelib.Text.MyFont;
import mobi.obdavia.carsquiz.R;

public interface ConstCommon {

	/**
	 * Each row pairs two shader names. MyGLView passes this table to Program.InitGameShaders along
	 * with the Shaders/ folder.
	 */
	public static final String[][] ARR_SHADERS = {
			{"default",					"default",},
			{"animVertsAnims",			"default",},
			{"outPixPos",				"brightWave",},
			{"default",					"turnHue",},
			{"line",					"line",},
	};

	public static final String[] ARR_MUSIC_NAMES = {"menu_loop_licensed.mp3", "game_loop_licensed.mp3"};

	//звуки
	public static final int[] arrR_Raw_sounds = new int[] {
			R.raw.yes_quiet,
			R.raw.no_quiet,
			R.raw.back,
			R.raw.snap_wav,
			R.raw.sfx_hint,
			R.raw.sfx_notavail
	};

	public static final int[] JSON_XOR_DECRYPT_KEYS = new int[] {0x00000000, 0x00000000, 0x00000000, 0x00000000};

	//шрифты
	public static final Object[][] FONTS_RESOURCES = new Object[][] {
			//default font
			{
					"Fonts/RB",	MyFont.FONT_TYPE_TRUETYPE_DIN,	// path + type
					true,	1024,512,		// true = bold, texWidth, texHeight
			},
			//numbers only font
			{
					"Fonts/digits",	MyFont.FONT_TYPE_RASTER,	// path + type
					false,								// bold
			},
	};

	/**
	 * DEFAULT is given to dialog managers, while WARNING is set on single alert dialogs such as
	 * the locked-pack and no-internet messages.
	 */
	public static final IDlg.DlgTheme DLG_THEME_DEFAULT = new IDlg.DlgTheme(0xff202020, 0xff808080, R.drawable.btn17, 0);
	public static final IDlg.DlgTheme DLG_THEME_WARNING = new IDlg.DlgTheme(0xff401010, 0xffd91010, R.drawable.btn17, 0);
	public static final IDlg.DlgTheme DLG_THEME_AWARDS = new IDlg.DlgTheme(0xff201000, 0xffff6600, R.drawable.btn17, 0);

}
