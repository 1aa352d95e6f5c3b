package mobi.teldebex.gamelib.GUI;

import android.graphics.RectF;

import mobi.teldebex.gamelib.Anim.Anim;
import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Elems.GameLibExc;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;

/**
 * This class is used to make own real dialogs.
 */
public abstract class IDlg implements MyWidget.WidgetTouchListener {

	/**
	 * Screen-fraction sizes read on every build(), so changing them affects only dialogs built
	 * afterwards. With scrW 1000 the default side border is 10.
	 */
	static public float	DlgBorderW_Of_ScrW			= 0.01f;
	static public float	DlgBorderTopH_Of_ScrH		= 0.005f;
	static public float	DlgBorderBotH_Of_ScrH		= 0.005f;
	static public float	ContentBorderW_Of_ScrW		= 0.01f;
	static public float	ContentBorderH_Of_ScrH		= 0.005f;
	static public float FontStandartH_Perc_ScrW	= 7.f;

	/**
	 * Shared by every dialog that never calls setTheme().
	 */
	public static final DlgTheme	DEFAULT_THEME	= new DlgTheme(
																0xe0202020,
																0xff808080,
																-1,
																0);


	/**
	 * Immutable set of dialog colours. The button colours are always the fixed values set below,
	 * whatever arguments are passed.
	 */
	public static class DlgTheme{
		public final int colorFrame;
		public final int colorBorder;
		public final int R_drawable_btn;
		public final int fontId;

		/////   BUTTON   ///////
	    public final int btnFrameRGBPosit;
	    public final int btnFrameRGBPressPosit;
		 public final  int btnFrameRGBNegat;
		 public final  int btnFrameRGBPressNegat;
	    public final int btnFrameRGBOnce;
	    public final int btnFrameRGBPressOnce;

		public DlgTheme(int colorFrame, int colorBorder, int R_drawable_btn, int fontId) {
			this.colorFrame = colorFrame;
			this.colorBorder = colorBorder;
			this.R_drawable_btn = R_drawable_btn;
			this.fontId = fontId;

			// Button colours are 24-bit RGB with no alpha byte, unlike colorFrame and colorBorder.
			btnFrameRGBPosit = 0xc0ffc0;
			btnFrameRGBPressPosit = 0x608060;

			btnFrameRGBNegat = 0xffc0c0;
			btnFrameRGBPressNegat = 0x806060;

			btnFrameRGBOnce = 0xc0c0ff;
			btnFrameRGBPressOnce = 0x606080;

		}
		/**
		 * Covers the same ten fields as equals(), so equal themes hash equally. Int overflow just
		 * wraps.
		 */
		@Override
		public int hashCode() {
			int sum = 7;
			sum = sum * 29 + colorFrame;
			sum = sum * 29 + colorBorder;
			sum = sum * 29 + R_drawable_btn;
			sum = sum * 29 + fontId;

			sum = sum * 29 + btnFrameRGBPosit;
			sum = sum * 29 + btnFrameRGBPressPosit;

			sum = sum * 29 + btnFrameRGBNegat;
			sum = sum * 29 + btnFrameRGBPressNegat;

			sum = sum * 29 + btnFrameRGBOnce;
			sum = sum * 29 + btnFrameRGBPressOnce;
			return sum;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null)
				return false;
			if (DlgTheme.class != obj.getClass())
				return false;

			DlgTheme other = (DlgTheme) obj;
			if (colorFrame != other.colorFrame)
				return false;
			if (colorBorder != other.colorBorder)
				return false;
			if (R_drawable_btn != other.R_drawable_btn)
				return false;
			if (fontId != other.fontId)
				return false;


			if (btnFrameRGBPosit != other.btnFrameRGBPosit)
				return false;
			if (btnFrameRGBPressPosit != other.btnFrameRGBPressPosit)
				return false;

			if (btnFrameRGBNegat != other.btnFrameRGBNegat)
				return false;
			if (btnFrameRGBPressNegat != other.btnFrameRGBPressNegat)
				return false;

			if (btnFrameRGBOnce != other.btnFrameRGBOnce)
				return false;
			if (btnFrameRGBPressOnce != other.btnFrameRGBPressOnce)
				return false;

			return true;
		}
	}


    public DlgTheme theme;
    public DlgBorderInterface borderDlg;
	public final int dlgId;
	public DlgsMngr owner;

	public RectF dialogRect;
	public float contentOffestY;

	// dialog states
	protected static final int NOT_BUILDED = -1;
	protected static final int HIDED = 0;
	protected static final int APPEARANCING = 1;
	protected static final int SHOW = 2;
	protected static final int DISAPPEARANCING = 3;

	public int state = NOT_BUILDED;
	/**
	 * -1 means no pending change. It equals NOT_BUILDED, so a pending change to NOT_BUILDED cannot
	 * be expressed.
	 */
	public int nexState = -1;
	

	public Sprite2D sprFrame;

	public Anim animDialogY;
	public DlgBackgndAnimated backgndAnimated;

	public Object dlgTagObject = null;
/**
 * Set border to this Dialog. If null, the Dialog has simple frame.
 * <p>
 * Must be set before {@link #build(DlgsMngr)}.
 * 
 * @param borderDlg Some instance of {@link DlgBorderInterface}
 * @return this {@link IDlg}
 */
	public final IDlg setBorder(DlgBorderInterface borderDlg) {
		this.borderDlg = borderDlg;
		return this;
	}
/**
 * 
 * @return The border of this dialog. Or null.
 */
	public final DlgBorderInterface getBorder() {
		return this.borderDlg;
	}
/**
 * The Dialog identifier
 * @return the Dialog identifier
 */
	public final int getId() {
		return this.dlgId;
	}
	
/**
 * Set tag object to use in future.
 * @param obj The object to use.
 * @return this {@link IDlg}
 */
    public final IDlg setDialogTagObject(Object obj) {
	    this.dlgTagObject = obj;
	    return this;
    }
	public final Object getDialogTagObject() {
		return this.dlgTagObject;
	}
/**
 * Set theme to this Dialog.
 * <p>
 * Must be set before {@link #build(DlgsMngr)}.
 *
 * @param theme The theme to set.
 * @return this {@link IDlg}
 */
	public final IDlg setTheme(DlgTheme theme) {
		this.theme = theme;
		return this;
	}
/**
 *
 * @return The theme of current IDlg
 */
	public final DlgTheme getTheme() {
		return theme;
	}

/**
 * Creates the dialog without border and with the default theme.
 *
 * @param dlgId the Dialog identifier
 */
    public IDlg(int dlgId) {
		this.dlgId = dlgId;
	    borderDlg = null;
	    theme = DEFAULT_THEME;
    }

/**
 * Call main build of dialog
 * @param owner The owner of current dialog
 * @return this {@link IDlg}
 */
	public final IDlg build(DlgsMngr owner) {
		// Rejects a null owner before any field is changed.
		if(owner == null)
			throw new GameLibExc(15, 7);
		this.owner = owner;
		boolean useBorder = borderDlg != null;

		float dlgBorderW = useBorder ? borderDlg.getWidth() : DlgBorderW_Of_ScrW * GLView.scrW;
		// 1) THE HEADER (SCR&TITLE) [TOP]
		float dlgBorderTopH = useBorder ? borderDlg.getHeightTop() : DlgBorderTopH_Of_ScrH * GLView.scrH;
		float dlgBorderBotH = useBorder ? borderDlg.getHeightBot() : DlgBorderBotH_Of_ScrH * GLView.scrH;

		// Shifts the content by half the difference between the top and bottom border heights.
		// With equal heights, as in the defaults, it is 0.
		contentOffestY = (dlgBorderTopH - dlgBorderBotH) * 0.5f;

		// 3) THE CONTENT
		float contentW = GLView.scrW - 2 * dlgBorderW;
		float contentBorderW = ContentBorderW_Of_ScrW * GLView.scrW;
		float contentBorderH = ContentBorderH_Of_ScrH * GLView.scrH;

		// With scrW 1000 and default fractions, contentW = 980 and contentWInside = 960.
		float contentWInside = contentW - 2 * contentBorderW;

		float contentH = self_build(contentW, contentWInside, contentBorderW, contentBorderH);

		float dialogW = contentW;
		float dialogH = contentH;
		float dialogX = (GLView.scrW - dialogW) * 0.5f;
		// Centres the dialog vertically using the content height returned by self_build(). Border
		// heights are not included.
		float dialogY = (GLView.scrH - contentH) * 0.5f;
		dialogRect = new RectF(dialogX, dialogY, dialogX + dialogW, dialogY + dialogH);

		//4) BACKGROUND FRAME SPR
		float frameH;
		// A border that does not overlay the back frame gets a frame only as tall as the content.
		// Otherwise the frame also spans both border heights.
		if(useBorder && !borderDlg.isOverlayBackFrame()){
			frameH = contentH;
		} else {
			frameH = dlgBorderTopH + dialogH + dlgBorderBotH;
		}
		sprFrame = Sprite2D.GetNew(0.5f, 0.5f).setColorOne(GLView.scrW, frameH, theme.colorFrame);

		if(useBorder)
			borderDlg.setColor(theme.colorBorder);

		if (backgndAnimated != null)
			backgndAnimated.build();

		// build() always leaves the dialog hidden, so setStateAppear() can follow it.
		state = HIDED;
		return this;
	}

	/**
	 * Set state to {@link #APPEARANCING}. Must be called when is pressed button what shows this dialog.
	 */
	public final void setStateAppear() {
		// Reads state, not nexState, so a change still pending is not seen until update() applies
		// it. Calls in any other state are ignored.
		if (state != HIDED)
			return;

		int animTime = 400;
		// The offset is added to dialogRect.top, so the dialog starts with its top at scrH (just
		// below the screen) and slides to its resting place. With scrH 1000 and top 300, the
		// offset runs from 700 to 0.
		animDialogY = new Anim1(GLView.scrH - dialogRect.top, 0, animTime, Anim1.QUAD_OUT);

		if (backgndAnimated != null)
			backgndAnimated.setStateAppear();
		selfSetStateAppear();

		nexState = APPEARANCING;
	}
	/**
	 * Set state to {@link #DISAPPEARANCING}. Must be called when is pressed button what closes this dialog.
	 */
	public final void setStateDisappear() {
		if (state != SHOW)
			return;

		int animTime = 400;
		// Ends with the bottom edge at y = 0, just above the screen. With top 300 and bottom 700,
		// the offset reaches -700.
		animDialogY = new Anim1(0, -dialogRect.bottom, animTime, Anim1.QUAD_IN);

		if (backgndAnimated != null)
			backgndAnimated.setStateDisAppear();
		selfSetStateDisappear();

		nexState = DISAPPEARANCING;
	};

	/**
	 * Common update method
	 * @param dt the elapsed time
	*/
	public final void update(int dt) {
		// State changes are deferred to the start of the next update(), so a change requested
		// during a frame or touch takes effect one frame later.
		if (nexState != -1) {
			state = nexState;
			nexState = -1;
		}
		if (isInvisible())
			return;

		switch (state) {
		case APPEARANCING:
			animDialogY.update(dt);
			if (animDialogY.isEnded()) {
				nexState = SHOW;
			}
			break;
		case SHOW:
			// Returning true only requests the disappear animation. It starts on the next
			// update().
			if (selfUpdateStateView(dt))
				setStateDisappear();
			break;
		case DISAPPEARANCING:
			animDialogY.update(dt);
			if (animDialogY.isEnded())
				nexState = HIDED;
			break;
		}

		if (borderDlg != null)
			borderDlg.update(dt);
		if (backgndAnimated != null)
			backgndAnimated.update(dt);
		selfUpdatePost(dt);
	}

	public final void draw() {
		if (isInvisible())
			return;

		float posX = dialogRect.left;
		float posY = dialogRect.top;

		// animDialogY exists only after the first setStateAppear(), and the dialog is invisible
		// until then.
		if (state == APPEARANCING || state == DISAPPEARANCING)
			posY += animDialogY.get();

        float centerDlgX = dialogRect.centerX();
        float centerDlgY = posY + dialogRect.height() / 2;

		// Drawn back to front: animated background, subclass background, frame, border, then
		// content.
		if (backgndAnimated != null)
			backgndAnimated.draw();
		selfDrawBackGndLayer();
		// DLG BACKGROUND
		if (backgndAnimated == null || backgndAnimated.isVisible()) {
			sprFrame.draw(centerDlgX, centerDlgY);
		}

		if(borderDlg != null)
			borderDlg.draw(dialogRect, 0, animDialogY.get());

		// Content is placed relative to the animated top plus the border offset from build().
		selfDrawContentLayer(posY + contentOffestY);
	}

	/**
	 * 
	 * @return true if current Dialog is not built by {@link #build(DlgsMngr)}.
	 */
	public final boolean isNotBuilded() {
		return state == NOT_BUILDED;
	}
	public final boolean isInvisible(){
		return state == NOT_BUILDED || state == HIDED;
	}
	public final boolean isInterative(){
		return state == SHOW;
	}

	public final boolean checkTouch(int actionType, float evX, float evY) {
		if(isInvisible())
			return false;

		if(isInterative()){
			if(selfCheckTouch(actionType, evX, evY))
				return true;
			else
				return false;
		}
		// While appearing or disappearing, every touch is consumed without reaching the subclass.
		return true;//default
	}

	public abstract float self_build(final float contentW, final float contentWInside, final float contentBorderW, final float contentBorderH);
	public abstract void selfSetStateAppear();
	public abstract void selfSetStateDisappear();

	/**
	 * Update this dialog when it state is equal to {@link #SHOW}
	 * @return true is Dialog must disappearance
	 */
	public abstract boolean selfUpdateStateView(final int dt);
	public abstract void selfUpdatePost(int dt);
	public abstract void selfDrawBackGndLayer();
	/**
	 * 
	 * @param startY
	 *            the Y of begining of MainBorder
	 */
	public abstract void selfDrawContentLayer(final float startY);
	public abstract void keyDownBack();
	/**
	 * Release all textures of current {@link IDlg}.
	 */
	public abstract void releaseTextures();
	public abstract boolean selfCheckTouch(int actionType, float touchX, float touchY);


}
