/*
 * Builds and runs a modal game dialog from an ordered list of content blocks (text, separator
 * lines, images and extra buttons) plus up to two standard answer buttons. Callers chain the add
 * and set methods, then self_build checks the setup, gives labelled buttons one shared font size,
 * asks each block for its height from top to bottom and places the answer buttons below the
 * blocks. Each frame selfUpdatePost updates every block and lets the answer buttons appear only
 * after all blocks report ready; the auto-close timer also waits for that point. Taps, Back and
 * the timer all report an answer code to the owner through setDialogTap.
 */
package mobi.teldebex.gamelib.GUI;

import android.graphics.Color;
import android.view.MotionEvent;

import java.util.ArrayList;

import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.Elems.GameLibExc;
import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.Line2D;
import mobi.teldebex.gamelib.GLCore.Program;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.MyTools;
import mobi.teldebex.gamelib.Parts.ParticlesNew;
import mobi.teldebex.gamelib.Text.MyString;

public final class Dlg extends IDlg
{
	/**
	 * Read in ContentImage.init: true loads the picture with loadAJPTexture, false with
	 * loadAtlasAndTexture. Being static, it affects every dialog's images built after it changes.
	 */
	public static boolean UseAJPForImages = true;	//используем ли AJP для картинок в диалогах
	
	/**
	 * Contract for one block of dialog content. self_build calls init once per block in list
	 * order, passing the block's top y measured from the dialog top, and adds up the returned
	 * heights. update runs every frame, and returning false holds back the answer buttons. draw
	 * gets the dialog's horizontal center and top y. checkTouch gets the unshifted screen x and a
	 * y relative to the dialog top.
	 */
	public interface IContent
	{
		/**инициализируем содержимое контента. вычисляем и возвращаем занимаемую контентом высоту
		 * - высота контента могла измениться в связи с переносами слов и тп*/
		public float init(float yTop, float maxContentW);
		public boolean update(int gameTimeDelta);
		public void draw(float xCenter, float yTop0);
		/**обработчик тача. используем и заглатываем события тача, если ткнули в контент. 
		false = тач не задет*/
		public boolean checkTouch(int maskedAction, float touchX, float touchY);
		/**освобождаем ресурсы*/
		public void release();
	}
	/**
	 * Blocks are drawn, updated and touch-tested in insertion order, and this order also sets
	 * their vertical stacking in self_build.
	 */
	public final ArrayList<IContent> listContents = new ArrayList<>();//список контентов для диалога

	/**
	 * Set by setBtnPosit and setBtnNegat; self_build turns them into btnPosit and btnNegat, which
	 * stay null in an auto-closed dialog.
	 */
	public DlgBtnParams btnParamPosit, btnParamNegat;
	public MyBtn btnPosit, btnNegat;

	public ParticlesNew particles;
	public float baseParticleSize;

	/**
	 * Measured in the same units as gameTimeDelta. The timer is reset to 0 by selfSetStateAppear
	 * and grows only after readyForAppearBtns becomes true.
	 */
	public int autoClosedDelayTimeMax;
	public int autoClosedDelayTimer;

	public boolean useParticles = false;
	public boolean readyForAppearBtns = false;//флаг для разового по времени включения кнопок в состояние плавного открытия
	
	public boolean useKeyBackAsUniqueBtn = false;
	public boolean useAutoClosedDialog = false;//dlg auto
	public boolean hasAnyBtns = false;//у диалога есть ХОТЬ ОДНА кнопка
	/**
	 * Counts calls, not distinct buttons: calling setBtnPosit twice adds 2.
	 */
	public int numBtns = 0;
	//параметры отступов внутри диалога при построении
	public static float Line_Separator_H_Of_Scr_W = 1f/100;//высота линии-разделителя как доля ширины экрана
	/**
	 * Example: on a 1920 px tall screen the answer buttons are 153.6 px high.
	 */
	public static float BtnStandartH_Of_ScrH = 8f/100;//высота кнопок диалога (она пока одинаковая)
	/**
	 * Used by _CalcBtnContentBorderMM: a 160 px high button gets an 8 px inner border before
	 * conversion to millimetres.
	 */
	public static float Btns_Content_Border_WH_Of_Btn_H = 5f/100;//отступ внутри кнопок между фреймом и декором-текстом

	/**
	 * Describes one standard answer button, which createBtn turns into a MyBtn during self_build.
	 */
	public static class DlgBtnParams
	{
		public DlgTheme theme;
		public String sLabel;//надпись на кнопке
		public String sIconTexture;//атлас для иконки кнопки
		public int iIconSpr = -1;//иконка на кнопке
		public boolean iconAlignLeft;
		public boolean useFrame;
		
		public DlgBtnParams()
		{
			sLabel = null;
			sIconTexture = null;
			iIconSpr = -1;
			useFrame = true;
		}
		/**
		 * Must be called before createBtn, which reads theme.R_drawable_btn and theme.fontId.
		 */
		public final DlgBtnParams setTheme(DlgTheme _theme)
		{
			theme = _theme;
			return(this);
		}
		/**установить надпись на кнопке. если она нам не нужна - не вызывать
		 * если вызвать, перезатрет заданную картинку*/
		public DlgBtnParams setLabel(String _strLabel)
		{
			sLabel = _strLabel;
			// Clearing the icon makes createBtn pick type 0 (label only) unless the icon fields
			// are set again afterwards.
			sIconTexture = null;
			iIconSpr = -1;
			return(this);
		}
		public final MyBtn createBtn(MyWidget.WidgetTouchListener owner, float width, float height, int borderRGB, int rgbBorderPressed)
		{
			//0 - только надпись, 1 - только иконка, 2 - иконка и надпись
			final int BtnType;
			// Type 1 needs an icon with no label; a label without an icon gives type 0.
			if(sIconTexture != null)	BtnType = (sLabel == null) ? 1 : 2;
			else						BtnType = 0;
			// The inner border is 5% of the button height, converted to millimetres.
			final float borderInnerWH_MM = _CalcBtnContentBorderMM(height);
			
			MyBtn btn = null;
			switch(BtnType)
			{
				case 0:
					btn = MyBtn.Btn_Label(owner, width, height, borderInnerWH_MM);
					break;
				case 1:
					btn = MyBtn.Btn_Icon(owner, width, height, borderInnerWH_MM);
					break;
				case 2:
					btn = MyBtn.Btn_LabelIcon(owner, width, height, borderInnerWH_MM, iconAlignLeft);
					break;
			}
			
			// The theme's frame image is used only when the theme has one (not -1) and useFrame is
			// on. Otherwise a plain rectangle outline is drawn in the same two colors.
			if(theme.R_drawable_btn != -1 && useFrame)
			{
				btn.initFrameImage(theme.R_drawable_btn,//нужно обернуть фреймом в рамку
								   borderRGB, rgbBorderPressed);
			}
			else	//рисуем простой контур кнопки
			{
				btn.initFrameSimpleRect(borderRGB, rgbBorderPressed, 0, 0);
			}

			switch(BtnType)
			{
				case 0:
					// Font size -1 and alignment 1 are passed through unchanged; the label colors
					// are fixed to black, with gray as the second color.
					btn.initLabel(this.sLabel, theme.fontId,
								  -1f,
								  1,
								  Color.BLACK, 0xFF808080);
					break;
				case 1:
					btn.initIcon(this.sIconTexture, this.iIconSpr,
								 Color.WHITE);
					break;
				case 2:
					btn.initLabel(this.sLabel, theme.fontId,
								  -1f,
								  1,
								  Color.BLACK, 0xFF808080);
					btn.initIcon(this.sIconTexture, this.iIconSpr, Color.WHITE);
					break;
			}
			return(btn);
		}
	}
	
	public Dlg(int id)
	{
		super(id);
	}
	/**
	 * Each add and set method returns this for chaining. Nothing is built until self_build runs.
	 */
	public Dlg addLine(final int shaderProgIdLine, int lineColor)
	{
		IContent linecont = new ContentLine(Dlg.this, shaderProgIdLine, lineColor);
		listContents.add(linecont);
		return(this);
	}
	public Dlg addText1Line(final String str, int fontColor)
	{
		IContent content = new ContentText(Dlg.this, str, fontColor);
		listContents.add(content);
		return(this);
	}
	/**
	 * Adds two blocks, the text and then a separator line under it; self_build puts a borderY gap
	 * before each of them.
	 */
	public Dlg addText1LineWLine(final String str, int fontColor, final int shaderProgIdLine, int lineColor)
	{
		{//текст
			IContent content = new ContentText(Dlg.this, str, fontColor);
			listContents.add(content);
		}
		{//линия
			IContent linecont = new ContentLine(Dlg.this, shaderProgIdLine, lineColor);
			listContents.add(linecont);
		}
		return(this);
	}
	public Dlg addText(String strMsg)
	{
		// Uses the dialog's standard font height FontStandartH_Perc_ScrW and white text.
		IContent content = new ContentText(this, strMsg, FontStandartH_Perc_ScrW, Color.WHITE);
		listContents.add(content);
		return(this);
	}
	/**
	 * @param fontHeight - высота шрифта как % от ширины экрана
	 * @param fontColor - цвет шрифта
	 */
	public Dlg addText(String strMsg, float fontHeight, int fontColor)
	{
		IContent content = new ContentText(this, strMsg, fontHeight, fontColor);
		listContents.add(content);
		return(this);
	}
	/**
	 * @param fontHeight - высота шрифта как % от ширины экрана
	 * @param fontColor - цвет шрифта
	 * @param fontId - id шрифта
	 */
	public Dlg addText(String strMsg, float fontHeight, int fontColor, int fontId)
	{
		IContent content = new ContentText(this, strMsg, fontHeight, fontColor, fontId);
		listContents.add(content);
		return(this);
	}
	/**
	 * @param textureName - текстура атласа картинки
	 * @param iSpr - id спрайта в атласе
	 * @param colorSpr - цвет картинки
	 * @param maxWOfScrW - макс ширина картинки как доля ширины экрана
	 * @param maxHOfScrH - макс высота картинки как доля высоты экрана
	 */
	public Dlg addImage(final String textureName, int iSpr, int colorSpr, final float maxWOfScrW, final float maxHOfScrH,
						boolean needReleaseTextureAfterDissappear)
	{
		// The texture is not loaded here; ContentImage.init loads it during self_build.
		IContent image = new ContentImage(textureName, iSpr, colorSpr, maxWOfScrW, maxHOfScrH, needReleaseTextureAfterDissappear);
		listContents.add(image);
		return(this);
	}
	/**
	 * Passes 0 for both frame colors, which selects the theme frame image's own colors when the
	 * theme has one.
	 */
	public Dlg addBtn(int btnId,
					  float btnW_ScrW0, float btnH_ScrH0)
	{
		return(addBtn(btnId,
					  0, 0,
					  btnW_ScrW0, btnH_ScrH0));
	}
	/**
	 * @param rgbFrameNormal - цвет границ кнопки или 0, если придерживаемся ресурсов темы
	 */
	public Dlg addBtn(int btnId,
					  int rgbFrameNormal, int rgbFramePressed,
					  float btnW_ScrW0, float btnH_ScrH0)
	{
		ContentButton btn = new ContentButton(this, btnId,
											  btnW_ScrW0, btnH_ScrH0);
		btn.setBtnFrameColor(rgbFrameNormal, rgbFramePressed);
		listContents.add(btn);
		
		// Content buttons also meet the rule that a dialog which is not auto-closed needs at least
		// one button, so such a dialog may have no positive or negative button at all.
		hasAnyBtns = true;
		++numBtns;
		return(this);
	}
	/**
	 * Linear search that returns the first block with that id, or null. The returned block's btn
	 * stays null until self_build has run its init.
	 */
	public ContentButton searchContentBtnById(int btnId)
	{
		for(IContent content: listContents)
		{
			if(content instanceof ContentButton)
			{
				ContentButton contentBtn = (ContentButton)content;
				if(contentBtn.btnId == btnId)
				{
					return(contentBtn);
				}
			}
		}
		return(null);
	}
	public Dlg setBtnPosit(final String strBtnPosit)
	{
		this.btnParamPosit = new DlgBtnParams().setLabel(strBtnPosit);
		
		hasAnyBtns = true;
		++numBtns;
		return(this);
	}
	public Dlg setBtnNegat(final String strBtnNegat)
	{
		this.btnParamNegat = new DlgBtnParams().setLabel(strBtnNegat);
		
		hasAnyBtns = true;
		++numBtns;
		return(this);
	}
	/**
	 * With this flag, Back reports code 0 instead of 2 (see keyDownBack).
	 */
	public Dlg useKeyBackAsUniqueBtn()
	{
		useKeyBackAsUniqueBtn = true;
		return(this);
	}
	/**
	 * @param particles - партиклы, которые надо прицепить к диалогу
	 * @param baseParticleSize_PartScrW - базовый размер каждого партикла (как доля от ширины экрана)
	 */
	public Dlg activateParticles(final ParticlesNew particles, final float baseParticleSize_PartScrW)
	{
		this.particles = particles;
		// Converted to pixels now, using the current screen width, rather than at build time.
		baseParticleSize = GLView.scrW*baseParticleSize_PartScrW;
		this.useParticles = true;
		return(this);
	}
	
	/**
	 * Turns 5% of a button height in pixels into millimetres. Standard buttons, content buttons
	 * and the font-equalizing probe all use it.
	 */
	public static float _CalcBtnContentBorderMM(final float btnH)
	{
		return(MyTools.pixs2mm(Btns_Content_Border_WH_Of_Btn_H * btnH));
	}
	
	@Override
	public float self_build(final float maxDialogW, final float maxContentW, final float borderX, final float borderY)
	{
		// The rules are checked before anything is created. Auto-closed dialogs may not have
		// standard buttons, other dialogs need at least one button of any kind, and every dialog
		// needs at least one block.
		if(useAutoClosedDialog)
		{
			if(btnParamPosit != null)
			{
				throw(new GameLibExc(15, 3));
			}
			if(btnParamNegat != null)
			{
				throw(new GameLibExc(15, 4));
			}
		}
		else//!auto-closed
		{
			if(!hasAnyBtns)
			{
				throw(new GameLibExc(15, 5));
			}
		}
		if(listContents.isEmpty())
		{
			throw(new GameLibExc(15, 6));
		}
		
		float btnW = 0;
		float btnH = 0;
		float btnsBlockH = 0;//высота блока кнопок вместе с отступом
		
		if(!useAutoClosedDialog)
		{
			if(btnParamPosit != null)
			{
				// Button sizes are set only when a positive button exists. Example: with
				// maxContentW 600 and borderX 20, a pair gets 290 px each, while a single button
				// spans all 600.
				btnH = BtnStandartH_Of_ScrH*GLView.scrH;//высота кнопок во всяких диалогах
				if(btnParamNegat != null)	btnW = (maxContentW-borderX)/2f;
				else						btnW = maxContentW;
	
				// btnsBlockH stays 0 without a positive button, so the dialog then gets no button
				// row.
				btnsBlockH = borderY + btnH;//добавляем высоту существующих кнопок
				
				// A pair uses the theme's positive and negative frame colors; a single button uses
				// the "Once" colors.
				final boolean DualBtns = (btnParamPosit != null && btnParamNegat != null);
				if(DualBtns)
				{
					btnPosit = btnParamPosit.setTheme(theme)
											.createBtn(Dlg.this, btnW, btnH,
													   theme.btnFrameRGBPosit, theme.btnFrameRGBPressPosit);
					btnNegat = btnParamNegat.setTheme(theme)
											.createBtn(Dlg.this, btnW, btnH,
													   theme.btnFrameRGBNegat, theme.btnFrameRGBPressNegat);
				}
				else
				{
					if(btnParamPosit != null)	btnPosit = btnParamPosit.setTheme(theme)
																		.createBtn(this, btnW, btnH,
																				   theme.btnFrameRGBOnce, theme.btnFrameRGBPressOnce);
					if(btnParamNegat != null)	btnNegat = btnParamNegat.setTheme(theme)
																		.createBtn(this, btnW, btnH,
																				   theme.btnFrameRGBOnce, theme.btnFrameRGBPressOnce);
				}
			}
		}
		
		//выравниваем шрифты по всем кнопкам в диалоге
		equalizeContentBtnsLabelsFontSize();
		//////////////////////////////////////
		
		float totalContentH = 0;//общая высота всего содержимого диалога
		//делаем все контенты
		for(IContent content: listContents)
		{
			// This runs after the font equalizing because ContentButton.init reads labelFontSize.
			// Each block's top is the running total plus one borderY gap. Example with borderY 10,
			// a 50 px text and then a 6 px line: the tops are 10 and 70, the total goes 60 then
			// 76, and it reaches 86 with the closing gap below.
			totalContentH += borderY + content.init(totalContentH + borderY, maxContentW);
		}
		totalContentH += borderY;
		
		float totalDialogH;
		if(!useAutoClosedDialog)
		{
			// Continuing the example with 80 px buttons: the buttons sit at y 96, and the dialog
			// is (10+80)+86+10 = 186 px tall, leaving borderY under the buttons.
			totalDialogH = btnsBlockH + totalContentH + borderY;
			
			float btnsY = totalContentH + borderY;
			if(btnPosit != null)
			{
				if(btnNegat != null)
				{
					// Negative goes left and positive right. With 290 px buttons and borderX 20
					// they start at x 20 and 330, so the right edge at 620 equals borderX plus
					// maxContentW. Their widget ids are set to 2 and 1.
					btnNegat.setPosition(borderX, btnsY)
							.setWidgetID(2);
					btnPosit.setPosition(borderX+btnW+borderX, btnsY)
							.setWidgetID(1);
				}
				else	btnPosit.setPosition(borderX, btnsY)
								.setWidgetID(1);
			}
		}
		else//auto
		{
			// Auto-closed dialogs have no button row, so the height is just the blocks plus their
			// gaps.
			totalDialogH = totalContentH;
		}
		
		if(useParticles)
		{
			// The emitter is centered horizontally on the screen and offset by totalDialogH from
			// the screen's vertical middle. It spreads over the full dialog width with zero
			// height.
			particles
			.setBasePaticleSizeWH(baseParticleSize)
			.setEmitCoords(GLView.scrW/2, GLView.scrH/2+totalDialogH)
			.setEmitRect(maxDialogW, 0)
			.activateSystem();
		}
		
		return(totalDialogH);
	}
	
	/**
	 * Gives every labelled content button one common font size. MyBtn.CalcGroupBtnsFontSize
	 * measures all labels on a probe button sized to the smallest width and height among them, so
	 * each label is sized for the tightest button.
	 */
	public final void equalizeContentBtnsLabelsFontSize()
	{
		//выравниваем шрифты
		ArrayList<ContentButton> arraycont = new ArrayList<>();
		ArrayList<String> arraystr = new ArrayList<>();
		float minbtnw = Float.MAX_VALUE, minbtnh = Float.MAX_VALUE;
		int biggestBtnContent = 0;
		//собираем лейблы кнопок, минимумы их размеров и найбольший контент
		for(IContent content: listContents)
		{
			if(content instanceof ContentButton)
			{
				ContentButton contentBtn = (ContentButton)content;
				// Icon-only buttons are skipped, so every collected button has getType 0 or 2.
				if(contentBtn.btnLabel != null)
				{
					arraycont.add(contentBtn);
					arraystr.add(contentBtn.btnLabel);
					
					if(minbtnw > contentBtn.btnW) minbtnw = contentBtn.btnW;
					if(minbtnh > contentBtn.btnH) minbtnh = contentBtn.btnH;
					
					if(biggestBtnContent < contentBtn.getType())	biggestBtnContent = contentBtn.getType();
				}
			}
		}
		//в зависимости от контента кнопки создаем по-умному
		if(arraycont.isEmpty()) return;//надписей нема, выравнивать шрифты нечего
		
		final String labels[] = arraystr.toArray(new String[arraystr.size()]);
		final DlgTheme TH = this.theme;
		
		// The probe's inner border comes from the smallest height, the same way a real button
		// derives its border.
		final float borderForInfoBtn_mm = Dlg._CalcBtnContentBorderMM(minbtnh);
		MyBtn btnInfo = null;
		switch(biggestBtnContent)
		{
			case 0://только надпись
				btnInfo = MyBtn.Btn_Label(Dlg.this, minbtnw, minbtnh, borderForInfoBtn_mm);
				break;
			case 1://только иконка
				return;//кнопки с иконками не стоит вообще трогать. у них нет лейблов
			case 2://иконка и надпись
				btnInfo = MyBtn.Btn_LabelIcon(Dlg.this, minbtnw, minbtnh, borderForInfoBtn_mm, false);
				break;
		}
		
		final int addTextHGapForBorder = 0;//без доп. отступа для текста
		// The probe button is only used for this measurement and is not kept.
		final float fontHeight = MyBtn.CalcGroupBtnsFontSize(btnInfo, labels, TH.fontId, addTextHGapForBorder);
		for(ContentButton contentBtn: arraycont)
		{
			contentBtn.labelFontSize = fontHeight;
		}
	}
	@Override
	public void releaseTextures()
	{
		// Only ContentImage frees anything here, and only when it was built with
		// needReleaseTextureAfterDissappear.
		for(IContent content: listContents)
		{
			content.release();
		}
	}
	@Override
	public void selfSetStateAppear()
	{
		// Clearing readyForAppearBtns restarts both the wait for content readiness and the
		// auto-close delay each time the dialog appears.
		autoClosedDelayTimer = 0;
		readyForAppearBtns = false;
	}
	@Override
	public void selfSetStateDisappear()
	{
		// Auto-closed dialogs have no answer buttons to animate.
		if(useAutoClosedDialog) return;
		
		if(btnPosit != null)
		{
			btnPosit.setStateDisappear();
			if(btnNegat != null)
			{
				btnNegat.setStateDisappear();
			}
		}
	}
	
	@Override
	public boolean selfUpdateStateView(int gameTimeDelta)
	{
		// The delay counts only after all blocks first report ready. Example: with a max of 2000
		// and a delta of 16 per frame, the 125th frame reaches 2000 and the dialog answers with
		// code 1.
		if(useAutoClosedDialog && readyForAppearBtns)
		{
			autoClosedDelayTimer += gameTimeDelta;
			if(autoClosedDelayTimer >= autoClosedDelayTimeMax)
			{//автозакрываемся в СтатеВью
				// Returns true once the answer has been sent.
				owner.setDialogTap(this, 1);
				
				return(true);
			}
		}
		return(false);
	}
	@Override
	public void selfUpdatePost(int gameTimeDelta)
	{
		boolean readyForContent = true;
		for(IContent content: listContents)
		{
			// &= always evaluates the call, so every block is updated each frame even after one of
			// them has returned false.
			readyForContent &= content.update(gameTimeDelta);
		}
		// Runs once per appearance, because the flag stays set until selfSetStateAppear clears it.
		if(!readyForAppearBtns && readyForContent)
		{
			readyForAppearBtns = true;
			if(!useAutoClosedDialog)
			{
				if(btnPosit != null)
				{
					btnPosit.setStateAppear();
					if(btnNegat != null)
					{
						btnNegat.setStateAppear();
					}
				}
			}
		}
		
		if(!useAutoClosedDialog)
		{
			if(btnPosit != null)
			{
				btnPosit.update(gameTimeDelta);
				if(btnNegat != null)
				{
					btnNegat.update(gameTimeDelta);
				}
			}
		}
		
		if(useParticles)
		{
			particles.update(gameTimeDelta);
		}
	}

	@Override
	public void selfDrawContentLayer(float dialogY0)
	{
		// Blocks get the dialog's horizontal center. The answer buttons get its left edge because
		// self_build placed them relative to it.
		final float dialogX0 = dialogRect.left;
		final float xCenter = dialogRect.centerX();
		for(IContent content: listContents)
		{
			content.draw(xCenter, dialogY0);
		}

		if(!useAutoClosedDialog)
		{
			if(btnPosit != null)
			{
				btnPosit.draw(dialogX0, dialogY0);
				if(btnNegat != null)
				{
					btnNegat.draw(dialogX0, dialogY0);
				}
			}
		}
	}
	@Override
	public void selfDrawBackGndLayer()
	{
		if(useParticles)
		{
			// Particles are drawn in the background layer, behind the dialog's content.
			particles.draw();
		}
	}
	@Override
	public boolean selfCheckTouch(int maskedAction, float touchX, float touchY)
	{
		//ТУТ проверяем ОТНОСИТЕЛЬНО ПОЗИЦИИ диалога
		if(useAutoClosedDialog)
		{
			// In an auto-closed dialog any touch counts as answer 1, once, on its release, and
			// the dialog starts to close, as with Back.
			if(maskedAction == MotionEvent.ACTION_UP)
			{
				owner.setDialogTap(this, 1);
				setStateDisappear();
			}
			return(true);
		}
		
		// The answer buttons were placed relative to the dialog's top-left corner, so both
		// coordinates are shifted here.
		final float dialogX = dialogRect.left;
		final float dialogY = dialogRect.top;
		final float relativeTouchX = touchX - dialogX;
		final float relativeTouchY = touchY - dialogY;

		for(IContent content: listContents)
		{
			// Blocks get y relative to the dialog top but x unshifted, because ContentButton
			// places its button at a screen-centered x and draws it with an x offset of 0.
			if(content.checkTouch(maskedAction, touchX, relativeTouchY))	return(true);
		}
		
		if(btnPosit != null && btnPosit.checkTouch(maskedAction, relativeTouchX, relativeTouchY))
		{
			//адекватно вызовутся события от кнопки
			return(true);
		}
		// The negative button's result is not used, since the touch is swallowed either way.
		if(btnNegat != null)
		{
			//адекватно вызовутся события от кнопки
			btnNegat.checkTouch(maskedAction, relativeTouchX, relativeTouchY);
		}
		return(true);//проглатываем тач мимо кнопок
	}
	@Override
	public void onWidgetTap(MyWidget wgt, int wgtId)
	{
		if(wgt instanceof MyBtn)
		{
			//ТУТ вызываем методы родителя - самого диалога с соответствующим кодом
			MyBtn btn = (MyBtn)wgt;
			final boolean tapOK;
			// Code 1 means positive, 2 means negative, and anything else is the widget id, which
			// for content buttons is btnId. A content button with btnId 1 or 2 therefore reports
			// the same code as a standard button. The dialog starts closing only when the owner
			// accepts the tap.
			if(btn == btnPosit)			tapOK = owner.setDialogTap(this, 1);
			else if(btn == btnNegat)	tapOK = owner.setDialogTap(this, 2);
			else						tapOK = owner.setDialogTap(this, btn.getWidgetID());
			
			if(tapOK)	setStateDisappear();
		}
	}
	@Override
	public void keyDownBack()
	{
		// In an auto-closed dialog, Back acts like a tap and reports code 1.
		if(useAutoClosedDialog)
		{
			owner.setDialogTap(this, 1);
			setStateDisappear();
			return;
		}
		
		if(isInterative())
		{
			// Reports code 0 when useKeyBackAsUniqueBtn is set, otherwise 2, the same as the
			// negative button.
			owner.setDialogTap(this, useKeyBackAsUniqueBtn?0:2);
			setStateDisappear();
		}
	}
	///////////////////////////////////////////////////////////////////////////////
	public static class ContentLine implements IContent
	{
		/**
		 * Separator block: a horizontal line across the full content width, exactly one thickness
		 * tall, drawn with its own shader program.
		 */
		public final int shaderProgIdLine;
		public final int lineColor;
		
		/**
		 * Static, so all lines share it; each constructor recomputes it from the current screen
		 * width.
		 */
		public static float LinesHalfH;//половина толщины линии
		
		public Line2D line2D;
		public float yTop;

		public ContentLine(IDlg owner, int shaderProgIdLine, int lineColor)
		{
			LinesHalfH = Line_Separator_H_Of_Scr_W*GLView.scrW/2f;
			this.shaderProgIdLine = shaderProgIdLine;
			this.lineColor = lineColor;
		}
		
		@Override
		public float init(float yTop, float maxContentW)
		{
			this.yTop = yTop;
			// Spans x 0 to maxContentW and is drawn around the dialog's horizontal center.
			line2D = Line2D.GetNew(0.5f).setLine(0, 0, maxContentW, 0)
					.setColorOne(lineColor)
					.setLineWidth(LinesHalfH*2f);
			
			return(LinesHalfH*2f);
		}
		
		@Override
		public boolean update(int gameTimeDelta)
		{
			return(true);
		}
		
		@Override
		public void draw(float xCenter, float dlgY0)
		{
			// The line's shader program is switched in only for this draw and reset right after.
			Program.SetShadersProg(shaderProgIdLine);
			// Drawing at yTop plus half the thickness keeps the line inside its slot, which is
			// LinesHalfH*2 tall.
			line2D.draw(xCenter, dlgY0+yTop+LinesHalfH);
			Program.ResetShaderProg();
		}
			
		@Override
		public boolean checkTouch(int maskedAction, float touchX, float touchY)
		{
			return(false);
		}
		@Override
		public void release()
		{
		}
	}
	///////////////////////////////////////////////////////////////////////////////
	public static class ContentText implements IContent
	{
		/**
		 * Text block. The font id and size are resolved in init, so the dialog's theme must be set
		 * by then.
		 */
		public final IDlg dlg;
		public final String text;
		public final float fontSizeMM;
		public final int fontId;
		public final int fontColor;
		
		public MyString mStrMsg;
		public float yTop;
		
		public ContentText(IDlg owner, String strMsg, int fontColor)
		{
			this.dlg = owner;
			this.text = strMsg;
			// fontSizeMM -1 makes init auto-scale the text to the content width.
			this.fontSizeMM = -1;
			this.fontColor = fontColor;
			// -1 means the dialog theme's font, looked up in init.
			this.fontId = -1;//для индикации "штатный шрифт диалога"
		}
		/**
		 * @param fontHeight_ScrPercW - высота шрифта как % от ШИРИНЫ экрана*/
		public ContentText(IDlg owner, String strMsg,
						   float fontHeight_ScrPercW, int fontColor)
		{
			this.dlg = owner;
			this.text = strMsg;
			// Converts a percentage of screen width to millimetres: 5 on a 1080 px screen is 54 px
			// before pixs2mm.
			this.fontSizeMM = MyTools.pixs2mm(fontHeight_ScrPercW*GLView.scrW/100f);
			this.fontColor = fontColor;
			this.fontId = -1;//для индикации "штатный шрифт диалога"
		}
		/**
		 * @param fontHeight_ScrPercW - высота шрифта как % от ШИРИНЫ экрана*/
		public ContentText(IDlg owner, String strMsg,
						   float fontHeight_ScrPercW, int fontColor, int customFontId)
		{
			this.dlg = owner;
			this.text = strMsg;
			this.fontSizeMM = MyTools.pixs2mm(fontHeight_ScrPercW*GLView.scrW/100f);
			this.fontColor = fontColor;
			this.fontId = customFontId;
		}
		
		@Override
		public float init(float yTop, float maxContentW)
		{
			this.yTop = yTop;
			
			final int fontId = this.fontId==-1?dlg.theme.fontId:this.fontId;
			// Auto-scaled text gets the content width and the screen height as bounds. Fixed-size
			// text wraps at the content width, truncated to an int.
			if(this.fontSizeMM==-1)	mStrMsg = MyString.createAutoScaled(this.text, fontId, (int)maxContentW, GLView.scrH, 1);
			else					mStrMsg = new MyString(this.text, fontId, (int)maxContentW, 0, this.fontSizeMM);
			
			mStrMsg.setColor(this.fontColor);
			// Height of all wrapped lines together, so long text pushes the later blocks down.
			return(mStrMsg.getHeightAll());
		}
		
		@Override
		public boolean update(int gameTimeDelta)
		{
			return(true);
		}
		
		@Override
		public void draw(float xCenter, float dlgY0)
		{
			mStrMsg.drawLinesAll(xCenter, dlgY0+yTop, 1);
		}
			
		@Override
		public boolean checkTouch(int maskedAction, float touchX, float touchY)
		{
			return(false);
		}
		@Override
		public void release()
		{
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	public static class ContentButton implements IContent
	{
		/**
		 * Extra button block built by Dlg.addBtn. Its MyBtn exists only after init, so setters
		 * called earlier only store data for it.
		 */
		public final IDlg dlg;
		public MyBtn btn;//собственно кнопка
		public String btnLabel;//текстовая надпись на кнопке
		public float labelFontSize;//размер шрифта текстовой надписи (если задавать не хотим, то -1)
		
		public boolean initSwitchOn;
		public boolean initEnabled;
		public String btnImgTexture;//атлас картинки на кнопке
		public int btnImgSprId;//спрайт (иконка) кнопки
		public final float btnW, btnH;
		public int rgbFrameNormal, rgbFramePressed;
		public final int btnId;//код кнопки-ответа. должен быть УНИКАЛЬНЫМ
		public int colorFontEnable, colorFontDisable, btnImgColorRGB, btnImg_OffColorRGB;
		public float borderInnerWH_MM;//отступы контента кнопки от фрейма (высота строки для текста/высота иконки)
		public boolean iconAlignLeft;
		public int btnImg_OffSprId;
		///////////////////////////
		public int textAlignHor, iconAlignHor;
		
		public ContentButton(IDlg owner, final int btnId, final float btnW_ScrW0, final float btnH_ScrH0)
		{
			this.initSwitchOn = true;//по-умолчанию
			this.initEnabled = true;
			this.labelFontSize = -1;
			this.dlg = owner;
			this.btnId = btnId;
			// Example: 0.5 and 0.08 on a 1080x1920 screen give a 540 by 153.6 px button.
			this.btnW = btnW_ScrW0*GLView.scrW;
			this.btnH = btnH_ScrH0*GLView.scrH;
			
			//значения по-умолчанию
			iconAlignLeft = true;
			textAlignHor = 1;
			iconAlignHor = 1;
			// 0 means init derives the border from btnH.
			borderInnerWH_MM = 0;
			this.rgbFrameNormal = 0;
			btnImg_OffSprId = -1;
		}
		/**задает цвет контура кнопки (если кнопка по-умолчанию, надо только это задавать)
		 * если =0, используем дефолтную диалоговую рамку для кнопки*/
		public ContentButton setBtnFrameColor(int rgbFrameNormal, int rgbFramePressed)
		{
			this.rgbFrameNormal = rgbFrameNormal;
			this.rgbFramePressed = rgbFramePressed;
			
			return(this);
		}
		public ContentButton setBtnLabel(String strBtnLabel, int colorFontEnable, int colorFontDisable)
		{
			this.btnLabel = strBtnLabel;
			this.colorFontEnable = colorFontEnable;
			this.colorFontDisable = colorFontDisable;
			return(this);
		}
		public ContentButton setBtnIcon(String btnImgTexture, int iSpr, int colorFaceRGB)
		{
			this.btnImgTexture = btnImgTexture;
			this.btnImgSprId = iSpr;
			this.btnImgColorRGB = colorFaceRGB;
			return(this);
		}
		public ContentButton setBtnContentAligns(boolean iconAlignLeft, int labelAlignHor, int iconAlignHor)
		{
			this.iconAlignLeft = iconAlignLeft;
			this.textAlignHor = labelAlignHor;
			this.iconAlignHor = iconAlignHor;
			return(this);
		}
		public ContentButton setBtnContentBordersPx(float borderInnerWH_Normal)
		{
			// Takes pixels and stores millimetres; any nonzero value stops init from deriving the
			// border.
			this.borderInnerWH_MM = MyTools.pixs2mm(borderInnerWH_Normal);
			return(this);
		}
		/**если на кнопке на картинке хотим ПЕРЕКЛЮЧАТЕЛЬ кнопку, то все его данные укажем тут
		 * - иконка на кнопке и цвет иконки для состояния OFF*/
		public ContentButton setBtnSwitcherOff(int btnImg_OffSprId, int btnImg_OffColorRGB)
		{
			this.btnImg_OffSprId = btnImg_OffSprId;
			this.btnImg_OffColorRGB = btnImg_OffColorRGB;
			return(this);
		}
		/**задаваем состояние переключателя.
		 * если кнопка создана, сразу переключаем её
		 * иначе задаем только данные для её создания*/
		public ContentButton setBtnSwitcherState(boolean switching_on)
		{
			// Before init, only the starting state is stored; after init, the built button
			// switches at once.
			if(btn!=null)	btn.setSwitcherMode(switching_on);
			else			initSwitchOn = switching_on;
			
			return(this);
		}
		public boolean isBtnSwitcherStateOn()
		{
			return(btn!=null?btn.getSwitchMode():initSwitchOn);
		}

		@Override
		public float init(float yTop, float maxContentW)
		{
			final int type = getType();
			
			// Only when no explicit border was set: 5% of btnH, converted to millimetres.
			if(borderInnerWH_MM==0)	borderInnerWH_MM = _CalcBtnContentBorderMM(btnH);
			
			switch(type)
			{
				case 0:
					btn = MyBtn.Btn_Label(this.dlg, btnW, btnH, borderInnerWH_MM);
					break;
				case 1:
					btn = MyBtn.Btn_Icon(this.dlg, btnW, btnH, borderInnerWH_MM);
					break;
				case 2:
					btn = MyBtn.Btn_LabelIcon(this.dlg, btnW, btnH, borderInnerWH_MM, iconAlignLeft);
					break;
			}
			
			// Without a theme frame image, the rectangle uses rgbFrameNormal and rgbFramePressed
			// as given, even when they are 0. With a frame image, 0 selects the image's own
			// colors.
			if(this.dlg.theme.R_drawable_btn == -1)	//рисуем простой контур кнопки
			{
				btn.initFrameSimpleRect(rgbFrameNormal, rgbFramePressed, 0, 0);
			}
			else											//штатно рисуем оболочку кнопки
			{
				if(this.rgbFrameNormal == 0)
				{
					btn.initFrameImage(this.dlg.theme.R_drawable_btn);//стандартный цвет границ контура
				}
				else
				{
					btn.initFrameImage(this.dlg.theme.R_drawable_btn, this.rgbFrameNormal, this.rgbFramePressed);
				}
			}

			switch(type)
			{
				case 0:
					btn.initLabel(this.btnLabel, this.dlg.theme.fontId, this.labelFontSize,
								  this.textAlignHor, this.colorFontEnable, this.colorFontDisable);
					break;
				case 1:
					btn.initIcon(this.btnImgTexture, this.btnImgSprId, this.btnImgColorRGB);
					break;
				case 2:
					btn.initLabel(this.btnLabel, this.dlg.theme.fontId, this.labelFontSize,
								  this.textAlignHor, this.colorFontEnable, this.colorFontDisable);
					btn.initIcon(this.btnImgTexture, this.btnImgSprId, this.btnImgColorRGB);
					break;
			}
			// Switcher behaviour is set up only when an OFF icon was given, and initSwitchOn takes
			// effect only then.
			if(this.btnImg_OffSprId != -1)
			{
				btn.initSwitcherIconOff(this.btnImg_OffSprId, this.btnImg_OffColorRGB);
				btn.setSwitcherMode(this.initSwitchOn);
			}
			
			// Content buttons start appearing right away in init, unlike the standard buttons,
			// which wait until all blocks are ready.
			btn.setAnimAppear(new AnimSet().setDefault(0, 1f));
			btn.setAnimDisappear(new AnimSet().setDefault(0, 1f));
			btn.setEnable(this.initEnabled);
			btn.setWidgetID(this.btnId);
			btn.setStateAppear();
			
			// x is centered on the whole screen, not on the dialog, which is why draw passes an x
			// offset of 0 and selfCheckTouch passes the unshifted x. y stays relative to the
			// dialog top.
			float btn_x = (GLView.scrW - btnW)/2f;
			float btn_y = yTop;
			btn.setPosition(btn_x, btn_y);
			
			return(btnH);
		}
		@Override
		public boolean update(int gameTimeDelta)
		{
			btn.update(gameTimeDelta);
			// Always reports ready, so content buttons never hold back the standard buttons.
			return(true);
		}
		@Override
		public void draw(float xCenter, float dlgY0)
		{
			btn.draw(0, dlgY0);
		}
		@Override
		public boolean checkTouch(int maskedAction,
								  float touchX, float relativeTouchY)
		{
			return(btn.checkTouch(maskedAction, touchX, relativeTouchY));
		}
		
		@Override
		public void release()
		{
			//своих ресурсов нет
		}

		/**0 - только надпись, 1 - только иконка, 2 - иконка и надпись*/
		public final int getType()
		{
			if(btnImgTexture != null)//картинка есть 
			{
				if(btnLabel==null)	return(1);
				else				return(2);
			}
			else return(0);
		}
	}
	/////////////////////////////////////////
	public static class ContentImage implements IContent
	{
		/**
		 * Image block scaled to fit within maxW by maxH; its texture is loaded in init.
		 */
		public final String textureName;
		public final int iSpr;
		public final float maxW, maxH;
		public final int colorSpr;

		public int iAtlas;
		public float yTop;
		public Sprite2D spr;
		public final boolean needReleaseTextureAfterDissappear;
		
		public ContentImage(final String textureName, int iSpr, int colorSpr, final float maxWOfScrW, final float maxHOfScrH,
							boolean needReleaseTextureAfterDissappear)
		{
			this.iAtlas = -1;
			this.textureName = textureName;
			this.iSpr = iSpr;
			this.colorSpr = colorSpr;

			// The limits are turned into pixels at construction, using the current screen size.
			this.maxW = GLView.scrW*maxWOfScrW;
			this.maxH = GLView.scrH*maxHOfScrH;
			this.needReleaseTextureAfterDissappear = needReleaseTextureAfterDissappear;
		}

		@Override
		public float init(float yTop, float maxContentW)
		{
			this.yTop = yTop;
			if(Dlg.UseAJPForImages)	iAtlas = AtlasManager.loadAJPTexture(textureName);
			else					iAtlas = AtlasManager.loadAtlasAndTexture(textureName);
			
			spr = Sprite2D.GetNew(0.5f, 0f).setTextureAtlas(iAtlas, iSpr);
			spr.setColorOne(this.colorSpr);
			
			// One uniform scale from the tighter limit, which can enlarge as well as shrink. A
			// 400x200 sprite with limits 540x150 gets min(1.35, 0.75) = 0.75 and takes 150 px of
			// height.
			float scale = Math.min(maxW/spr.width(), maxH/spr.height());
			spr.setScale(scale);
			return(spr.heightScaled());
		}

		@Override
		public boolean update(int gameTimeDelta)
		{
			return(true);
		}

		@Override
		public void draw(float xCenter, float dlgY0)
		{
			spr.draw(xCenter, dlgY0+yTop);
		}

		@Override
		public boolean checkTouch(int maskedAction, float touchX, float RelativeTouchY)
		{
			return(false);
		}

		@Override
		public void release()
		{
			// Textures are kept loaded unless the flag was set; iAtlas -1 then marks the texture
			// as freed.
			if(!needReleaseTextureAfterDissappear)	return;

			AtlasManager.freeAtlasAndTextureOne(iAtlas);
			iAtlas = -1;
		}
	}
}
