/*
 * Runs one timed quiz round over a pack of cars, asking for each car's mark or model through six
 * answer buttons while a timer runs. The constructor picks which cars ask for the model, builds
 * the first car panel and queues the first state. Each frame, update first applies any pending
 * nextState through goNextState and then steps the current state. A correct answer moves the round
 * from STATE_GAME to STATE_CAR_DISAPPEAR and back to STATE_GAME_INIT_QUIZ for the next car. On the
 * last car it saves the time and shows a result dialog that can send a request to the server.
 * Layout sizes and sprites are static, built once by InitStaticElems and shared by every instance.
 */
package mobi.obdavia.carsquiz;

import java.util.ArrayList;

import android.view.MotionEvent;

import mobi.teldebex.gamelib.Anim.Anim;
import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.Elems.HTTPThread;
import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.Program;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.GUI.Dlg;
import mobi.teldebex.gamelib.GUI.DlgsMngr;
import mobi.teldebex.gamelib.GUI.IDlg;
import mobi.teldebex.gamelib.GUI.MyBtn;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.Game;
import mobi.teldebex.gamelib.MyRect;
import mobi.teldebex.gamelib.MyTools;
import mobi.teldebex.gamelib.Sound.SoundsShort;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.elems.ConstCommon;
import mobi.obdavia.carsquiz.elems.MainActElems;
import mobi.obdavia.carsquiz.elems.ServerWorker;
import mobi.obdavia.carsquiz.elems.Texts;
import mobi.obdavia.gui.CarPanel;
import mobi.obdavia.gui.PanelTimer;

/**
 * Receives its own button taps through onWidgetTap and dialog button taps through onDialogTap;
 * checkTouch and keyDownBack handle raw input from outside.
 */
public class GamePlayTime implements MyWidget.WidgetTouchListener, DlgsMngr.DialogTouchListener{
	/**
	 * The left and right arrays hold the same four colors in swapped order, so the two half panels
	 * drawn from the screen center mirror each other.
	 */
	public final static int[] COLORS_PANEL_HIGH_VIEW_L 	  = new int[]{ 0xFF_404040, 0xFF_000000, 0xFF_404040, 0xFF_000000 };
	public final static int[] COLORS_PANEL_HIGH_VIEW_R 	  = new int[]{ 0xFF_000000, 0xFF_404040, 0xFF_000000, 0xFF_404040 };

	public final static int[] COLORS_PANEL_NORM_VIEW_L 	  = new int[]{ 0xFF_FF0000, 0xFF_660000, 0xFF_FF0000, 0xFF_660000 };
	public final static int[] COLORS_PANEL_NORM_VIEW_R 	  = new int[]{ 0xFF_660000, 0xFF_FF0000, 0xFF_660000, 0xFF_FF0000 };

	/**
	 * Index 0 colors mark rounds (curGuessType 0) and index 1 colors model rounds, in both the
	 * sprites and the titles.
	 */
	public final static int[] COLORS_ROUND_TYPE     = new int[]{ 0xFF_0099FF, 0xFF_FF6600 };

	public final static float COMMON_BORDER = MyTools.mm2Pixs(1.0f);

	/**
	 * Height of the three answer rows as a share of screen width, before borders; with scrW 1080
	 * it gives 405 pixels, 135 per row.
	 */
	private final static float QUIZ_BUTTONS_SECTION_PERCENT = 0.375f;

	/**
	 * Stays -1 until InitStaticElems has run; any other value makes that method return at once.
	 */
	public static int iAtlasGameTitle 	= -1;

	public static Sprite2D SprGameTitle;
	public static Sprite2D SprGameTitleBackL;
	public static Sprite2D SprGameTitleBackR;
	public static float GameTitleH;

	public static Sprite2D SprQuizBtnsBackL;
	public static Sprite2D SprQuizBtnsBackR;
	public static float QuizBtnsSectionFullH;

	public static float QuizBtnsSectionOutBorderH;
	public static float QuizOneBtnSectionH;	
	public static float QuizBtnH;
	public static float QuizBtnW;

	/**
	 * Six shared buttons in three rows of two, replaced for every car by initQuizButtonsIfNeed.
	 */
	public static MyBtn[] ArrBtnsQuiz;
	public static float PanelRoundTypeH;
	public static float PanelRoundTypeFullH;
	public static Sprite2D SprPanelRoundTypeBorder;
	public static Sprite2D SprPanelRoundTypeBackL;
	public static Sprite2D SprPanelRoundTypeBackR;

	public static float RoundTypeSprSectionW;
	public static float RoundTypeTextSectionW;
    public static Sprite2D[] ArrSprsRoundTypes;
    public static MyString[] ArrTextRoundTypes;  	

    public static float ProgressPanelH;
	public static Sprite2D SprProgress;
	public static Sprite2D SprProgressMask;
	public static Sprite2D SprProgressBackL;
	public static Sprite2D SprProgressBackR;
	

    /**
     * Static show-once flags, so each tip dialog appears only on the first round that reaches it.
     */
    public static boolean ViewPlayIntroInfo    = true; 
    public static boolean ViewPlayTryCheckTutor= true; 
    
    /**
     * Set again in each constructor to a value in [0.95, 1.05).
     */
    public static float BotTimeStepFactor = 1.0f; // 0.95 ... 1.05
    
	public final int iPack;
	public final GameData.CarInfo[] arrCars;
	public final int numCars;
	/**
	 * True where the car at that index asks for its model (curGuessType 1); false asks for its
	 * mark.
	 */
	public final boolean[] arrQuessModel;
	
	public final DlgsMngr dialogsMngr;
	public final PanelTimer timer;
	public final float panelTimerH, panelTimerYC;


	public final float carPanelYC; 
	public final MyRect clipRectCarPanel;

	public final Anim animGUIChangeCar;
	/**
	 * Starts at -1, outside the animation's 0 to 1 range, so the first updateTransStateAnims call
	 * always sets the colors.
	 */
	public float curAnimGUIChangeCarValue;

	public CarPanel carWgt;
	/**
	 * Starts at -1 so the increment in initNextCar yields index 0 for the first car.
	 */
	public int curIndexCar;
	public int curGuessType;
	public GameData.CarInfo curCarInfo;
	public final MyGame game;
	
	public final MyBtn btnSoundOnOff;

	public float progressXR;
	/**
	 * Seconds wrapped to [0, 1), passed to the title shader as its time.
	 */
	public float shaderBrightTimer = 0.0f;
	
	public GamePlayTime(MyGame g, int iPack) {
		game = g;
		// Must run before the reads of GameTitleH and the other static sizes below.
		InitStaticElems();

		GLView.rnd.setSeed(System.currentTimeMillis());
		this.iPack = iPack;

		arrCars = GameData.GetTimePackCars(iPack);
		numCars = arrCars.length;		
		arrQuessModel = new boolean[numCars];
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		for (int i = 0; i < numCars ; i++) {
			indexes.add(i);
		}
		// Between 10% and 100% of the cars ask for the model; with 20 cars and nextFloat 0.5 it
		// gives (int)(20 * 0.55) = 11. The cast truncates, so a small pack can get 0.
		final int quessModelCount = (int)(numCars * (0.1f + GLView.rnd.nextFloat() * 0.9f) );
		int index;
		for(int i= 0;i < quessModelCount; i++){
			// Removing the drawn position keeps any car from being picked twice.
			index = indexes.remove( GLView.rnd.nextInt(indexes.size()) );
			arrQuessModel[index] = true;
		}
		
		timer = new PanelTimer(COLORS_PANEL_NORM_VIEW_L, COLORS_PANEL_NORM_VIEW_R);
		panelTimerH = timer.getPanelHeightFull();
		// The timer panel sits right below the title band.
		panelTimerYC = GameTitleH + panelTimerH/2;
		
		float btnSize = timer.getPanelHeightInside();
		
		// The sound button is a square as tall as the inside of the timer panel.
		this.btnSoundOnOff = MyBtn.Btn_Icon(this, btnSize, btnSize, MyTools.pixs2mm(btnSize*0.1f))
	    		.initFrameSimpleRect( 0, 0 , 0, 0 )
	    		.initIcon("Gui/gui_elems", 15)
	    		.initSwitcherIconOff(14);
	    
	    float posX = 0;
	    float posY = GameTitleH + (panelTimerH - btnSize)/2;
	    // The appear and disappear animations slide the button between -btnSize and posX over 400
	    // ms.
	    float posHidden = -btnSize;
	    int iRectIcon = 2;
		this.btnSoundOnOff.setWidgetID(1006).setPosition( posX, posY )
	    		.setAnimAppear(new AnimSet()
		    		.setAnim(iRectIcon, new Anim1(posHidden, posX, 400, Anim1.QUAD_OUT)))
	   			.setAnimDisappear(new AnimSet()
	    			.setAnim(iRectIcon, new Anim1(posX, posHidden, 400, Anim1.QUAD_IN)));
	    
	    // The switcher is on while sound is not muted.
	    this.btnSoundOnOff.setSwitcherMode(SoundsShort.isMuted() == false);
		this.btnSoundOnOff.setStateAppear();
		
		// Height left for the car panel between the progress panel and the round-type panel above
		// the answer buttons.
		float fullH = Game.viewHeight - QuizBtnsSectionFullH - PanelRoundTypeFullH - (GameTitleH + panelTimerH + ProgressPanelH);		
		carPanelYC = GameTitleH + panelTimerH + ProgressPanelH + (fullH*0.6101377f);		
		// The clip area covers that height plus one pixel above and one below.
		clipRectCarPanel = new MyRect(0, GameTitleH + panelTimerH + ProgressPanelH - 1, GLView.scrW, fullH + 2); 
		
		
		
		curAnimGUIChangeCarValue = -1.0f;
		animGUIChangeCar = new Anim1(0, 1, 400, Anim1.COS_OUT);
		
		curIndexCar = -1;
		
		// Loads car 0 and creates carWgt, which the first goNextState call reads.
		initNextCar();
		
		timer.reinitValue();
		state = STATE_NULL;
		// Applied by goNextState at the start of the first update.
		nextState = STATE_GAME_INIT_QUIZ;
		
		dialogsMngr = new DlgsMngr(this, null, ConstCommon.DLG_THEME_DEFAULT);
		if(ViewPlayIntroInfo == true){
			ViewPlayIntroInfo = false;
			dialogsMngr.pushDialog(
					new Dlg(700)
						.addText1LineWLine(Texts.DLG_TIME_PLAY_INFO1, 0xff_ff4040, 4, 0xff_808080)
						.addImage("Gui/gui_elems", 19, 0xff_ffc800, 0.3f, 0.075f, false)					
						.addText(Texts.DLG_TIME_PLAY_INFO2 + " 5 " + Texts.DLG_TIME_PLAY_INFO3, 4.0f, 0xff_808080)
						.addText(Texts.DLG_TIME_PLAY_INFO4, 4.5f, 0xff_c0c040)
						.setBtnPosit(Texts.DLG_BTN_OK));
		}
		// Random factor in [0.95, 1.05): 0.95 plus up to 0.1.
		BotTimeStepFactor = 0.95f + GLView.rnd.nextFloat()*(0.1f);
	}

	
	
	/**
	 * Rebuilds all six buttons for the current round type: mark rounds ask GameData for six marks,
	 * model rounds for as many model names as there are buttons. Each button takes a random entry
	 * that is then removed, so no text repeats and the list needs at least six entries.
	 * curGuessType comes from initNextCar, which only sets 0 or 1.
	 */
	public final void initQuizButtonsIfNeed(GameData.CarInfo carInfo){

		ArrayList<String> btnsText = null;

		if(curGuessType == 0){
			btnsText = GameData.GetMarksForMarkQuiz(carInfo.mark, 6, carInfo.carId);
		}else if(curGuessType == 1){
			btnsText = GameData.GetModelsNameForModelQuiz(carInfo.carId, ArrBtnsQuiz.length);
		}

		GLView.rnd.setSeed(System.currentTimeMillis());

	    float textBorderMM    = MyTools.pixs2mm(QuizBtnH*0.1f);
		// X of the right column: half the screen plus one border; the left column is at 0.
		float rightBtnX       = GLView.scrW/2 + COMMON_BORDER;
		float topBtnY         = Game.viewHeight - QuizBtnsSectionFullH + QuizBtnsSectionOutBorderH;

		for(int r = 0;  r < 3; r++){
			for(int c = 0; c < 2; c++){
				// r*2+c fills the array row by row: left then right in each of three rows.
				ArrBtnsQuiz[r*2+c] = MyBtn.Btn_Label(this, QuizBtnW, QuizBtnH, textBorderMM)
						.initFrameImage(R.drawable.btn17);
				final int idx = GLView.rnd.nextInt(btnsText.size());

				final String text = btnsText.get(idx);

				// Left buttons slide in from beyond the left edge, right buttons from beyond the
				// right edge.
				final float startX = (c==0) ? -QuizBtnW : GLView.scrW + QuizBtnW;

				// The text stored as user object is what checkAnswer and afterIncorrectAnswer
				// compare; ID 1002 routes taps to checkAnswer.
				ArrBtnsQuiz[r*2+c].setUserObject(text)
						.initLabel(text, 0, -1, 1,
								0xff_000000, 0xff_800000)
						.setWidgetID(1002)
						.setPosition(c * (rightBtnX), r * QuizOneBtnSectionH + topBtnY)
						.setAnimAppear(new AnimSet().setAnim(2, new Anim1(startX, 0, 400, Anim1.QUAD_OUT)))
						.setAnimDisappear(new AnimSet().setAnim(2, new Anim1(0, startX, 400, Anim1.QUAD_IN)));

				btnsText.remove(idx);

			}
		}
		Game.setNeedSkipNextFrameTime();		
	} 
	
	
	/**
	 * Returns false once every car has been used, leaving curIndexCar at numCars. Otherwise it
	 * loads the next car and its round type and moves the progress bar. For car 3 of 10,
	 * progressPercent is 0.3, giving hue 36 and an x of 0.3 * scrW. The hue climbs from near 0 to
	 * 120 at the last car.
	 */
	public final boolean initNextCar(){
		curIndexCar++;
		if(curIndexCar == numCars) {
			//Игра завершена
			return false;
		}
		curCarInfo = arrCars[curIndexCar];
		
		this.curGuessType = arrQuessModel[curIndexCar]? 1 : 0;
		
		carWgt = new CarPanel(curCarInfo, carPanelYC, false);
		float progressPercent = (curIndexCar+1)/(float)numCars; 
		
		// The alpha byte is ORed in to make the color opaque.
		int iColor = MyTools.hsvToRgb( (int)(120*progressPercent), 100.0f, 100.0f) | 0xff_000000;
		SprProgress.setColorOne(iColor);
		progressXR = GLView.scrW*progressPercent;
		return true;
	}
	
	/**
	 * Recolors the answer-section backgrounds only when the change animation's value moves. Mark
	 * rounds use blue, model rounds orange. Alpha is 255 * (1 - value): value 0 is opaque, 1 is
	 * transparent, and 0.5 gives 127.
	 */
	public final void updateTransStateAnims(int dtMS){
		float value = animGUIChangeCar.update(dtMS);
		if(curAnimGUIChangeCarValue != value){
			curAnimGUIChangeCarValue = value;

		    // Orange pair for model rounds, replaced by blue for mark rounds.
		    int iColorA = 0x662900;
		    int iColorB = 0xff6600;

		    if(curGuessType == 0){
		    	iColorA = 0x003D66;
		    	iColorB = 0x0099FF;
		    }
			
			int iAlpha = ((int)(255*(1.0f-value)) << 24);
			iColorA = iColorA | iAlpha;
			iColorB = iColorB | iAlpha;
			
			int[] colorsL = new int[]{
					iColorB,
					iColorA,
					iColorB,
					iColorA
			};
			int[] colorsR = new int[]{
					iColorA,
					iColorB,
					iColorA,
					iColorB
			};				
			SprQuizBtnsBackL.setColors(colorsL);
			SprQuizBtnsBackR.setColors(colorsR);
		}
	}
	
	
	// --constants for state
	public final static int STATE_NULL 						= 0x0000;
	public final static int STATE_GAME_INIT_QUIZ 			= 0x0002;
	public final static int STATE_GAME 						= 0x0006;
	public final static int STATE_CAR_DISAPPEAR 			= 0x0007;
	/**
	 * nextState holds a pending transition and STATE_NULL means none. The cycle is INIT_QUIZ, then
	 * GAME once the car panel is shown, then CAR_DISAPPEAR after a correct answer, then INIT_QUIZ
	 * again.
	 */
	public int state, nextState;
	
	/**
	 * Builds the shared sprites and layout once per process from screen size; later calls return
	 * at once.
	 */
	public static void InitStaticElems() {
		if(iAtlasGameTitle != -1 ){
			return;
		}
		iAtlasGameTitle = AtlasManager.loadAJPTexture("Gui/gametitle");

		SprGameTitle = Sprite2D.GetNew()
			.setTextureAtlas(iAtlasGameTitle, 0);
		SprGameTitle.setScaleToW(GLView.scrW);
		// The title band is 1.235849 times the scaled title image height, leaving margin around
		// it.
		GameTitleH = SprGameTitle.heightScaled() * 1.235849f;   

		SprGameTitleBackL = Sprite2D.GetNew(1.0f, 0.5f)
			.setColors(GLView.scrW, GameTitleH, COLORS_PANEL_HIGH_VIEW_L);	    

		SprGameTitleBackR = Sprite2D.GetNew(0, 0.5f)
			.setColors(GLView.scrW, GameTitleH, COLORS_PANEL_HIGH_VIEW_R);	    


			int iProgressAtlas  = AtlasManager.loadAtlasAndTexture("Gui/progress_panel");
			SprProgressMask     = Sprite2D.GetNew()
				.setTextureAtlas(iProgressAtlas, 0)
				.setColorOne(0xff_404040);
			SprProgressMask.setScaleToW(GLView.scrW);
			float h          = SprProgressMask.heightScaled(); 
			SprProgress       = Sprite2D.GetNew(1.0f, 0.5f)
				.setColorOne( GLView.scrW, h, 0xff_808080);	    
			// The progress panel is 1.4 times the bar height.
			ProgressPanelH    =  h*1.4f;

			SprProgressBackL  = Sprite2D.GetNew(1.0f, 0.5f)
					.setColors(GLView.scrW, ProgressPanelH, COLORS_PANEL_HIGH_VIEW_L);	    
			SprProgressBackR  = Sprite2D.GetNew(0.0f, 0.5f)
					.setColors(GLView.scrW, ProgressPanelH, COLORS_PANEL_HIGH_VIEW_R);	    

			// The round-type panel is 10% of the view height, plus one border above and below.
			PanelRoundTypeH= Game.viewHeight * 0.1f;
			PanelRoundTypeFullH  = PanelRoundTypeH + COMMON_BORDER*2.0f; 
			SprPanelRoundTypeBorder = Sprite2D.GetNew(0.5f, 0.0f)
					.setColorOne(GLView.scrW, COMMON_BORDER, 0xff_000000);	    
			SprPanelRoundTypeBackL = Sprite2D.GetNew(1.0f, 0.5f)
					.setColors(GLView.scrW, PanelRoundTypeH, COLORS_PANEL_HIGH_VIEW_L);	    
			SprPanelRoundTypeBackR = Sprite2D.GetNew(0, 0.5f)
					.setColors(GLView.scrW, PanelRoundTypeH, COLORS_PANEL_HIGH_VIEW_R);	    

			
			RoundTypeTextSectionW = GLView.scrW * 0.75f;
			// Text takes 75% of the width; the icon gets the rest minus one border.
			RoundTypeSprSectionW  = GLView.scrW - RoundTypeTextSectionW - COMMON_BORDER*1.0f;

			
			ArrTextRoundTypes = new MyString[2];
			ArrSprsRoundTypes = new Sprite2D[2];
			// Tracks the smallest auto-fit scale across both titles.
			float minMyStrScale = Float.MAX_VALUE;
			
			int iAtlas = AtlasManager.loadAJPTexture("Gui/gui_elems");		
			for(int i = 0; i < 2; i++){
				// Atlas entry 8 is the mark icon, 9 the model icon.
				int iSprite = (i==1) ? 9 : 8;

				ArrSprsRoundTypes[i] = Sprite2D.GetNew()
					.setTextureAtlas(iAtlas, iSprite)
					.setColorOne( COLORS_ROUND_TYPE[i] );
				ArrSprsRoundTypes[i].setScaleToW(RoundTypeSprSectionW);
				ArrTextRoundTypes[i] = MyString.createAutoScaled(Texts.LEVELS_TITLES[i], 0, RoundTypeTextSectionW, PanelRoundTypeH, 1)
					.setColor(COLORS_ROUND_TYPE[i]);
				
				if(minMyStrScale > ArrTextRoundTypes[i].getScale()){
					minMyStrScale = ArrTextRoundTypes[i].getScale();
				}
			}
			// both round type titles share the smallest scale
			for(int i = 0; i < 2; i++){
				ArrTextRoundTypes[i].setScale(minMyStrScale);
			}

			
			
			QuizBtnsSectionFullH   = GLView.scrW*QUIZ_BUTTONS_SECTION_PERCENT;
			// Before borders are added: with scrW 1080, 405 / 3 = 135 per row.
			QuizOneBtnSectionH    = QuizBtnsSectionFullH/3.0f;
			QuizBtnsSectionOutBorderH = COMMON_BORDER;
			// One border above and one below the three rows.
			QuizBtnsSectionFullH += (2*QuizBtnsSectionOutBorderH);

			// A button takes about 84.5% of its row: 135 * 0.8450704 is about 114 pixels.
			QuizBtnH    = QuizOneBtnSectionH * 0.8450704f;
			QuizBtnW    = GLView.scrW/2 - COMMON_BORDER;

			ArrBtnsQuiz = new MyBtn[6];

			
			// Starts black; updateTransStateAnims sets the gradient colors later.
			SprQuizBtnsBackL = Sprite2D.GetNew(1.0f, 0.0f)
				.setColorOne( Game.viewCenterX, QuizBtnsSectionFullH, 0xff_000000 );	    
			SprQuizBtnsBackR = Sprite2D.GetNew(0, 0.0f)
				.setColorOne( Game.viewCenterX, QuizBtnsSectionFullH, 0xff_000000 );	    
	}
	

	
	/**
	 * Applies any pending transition first, so a state chosen in the last frame or by a tap takes
	 * effect before this step.
	 */
	public void update(int dtMS) {
        goNextState();
		shaderBrightTimer	+= (float)dtMS/1000.0f;
		if(shaderBrightTimer > 1.0f){
			// Keeps only the fraction: 0.98 plus 0.05 gives 1.03, which becomes 0.03.
			shaderBrightTimer -= (int)shaderBrightTimer;
		}
		switch(state){
		case STATE_GAME_INIT_QUIZ:
			for(int i = 0; i < 6; i++){
				ArrBtnsQuiz[i].update(dtMS);
			}
			carWgt.update(dtMS);
			if(carWgt.getState() == CarPanel.STATE_SHOW){
				nextState = STATE_GAME;
			}
			break;
		case STATE_GAME:
			for(int i = 0; i < 6; i++){
				ArrBtnsQuiz[i].update(dtMS);
			}
			carWgt.update(dtMS);
			break;
		case STATE_CAR_DISAPPEAR:
			carWgt.update(dtMS);
			for(int i = 0; i < 6; i++){
				ArrBtnsQuiz[i].update(dtMS);
			}
			// Every button must report state 0 before the next car is loaded.
			boolean result = true;
	    	for(MyBtn btn : ArrBtnsQuiz) {
	    		result &= (btn.getState() == 0);
	    	}
			if(result){
                carWgt.release();
                carWgt = null;

                // The return value is not checked; onCarComplete only sends the last car to the
                // result dialog, not to CAR_DISAPPEAR.
                initNextCar();
                nextState = STATE_GAME_INIT_QUIZ;
			}
			break;
		}
		btnSoundOnOff.update(dtMS);
		updateTransStateAnims(dtMS);
		// The timer pauses through setPause2 while any dialog is open, apart from the setPause1
		// pause used by state changes.
		boolean hasDialogs = dialogsMngr.update(dtMS);
		timer.setPause2(hasDialogs);
		timer.update(dtMS);
	}
	
	
	/**
	 * bDrawCarPanel only decides whether the car is clipped to its area; the car is drawn first so
	 * every panel lies over it.
	 */
	public void draw(boolean bDrawCarPanel) {
		if(carWgt != null) {
			if(bDrawCarPanel){
				GLView.ClipRect_Push(clipRectCarPanel);
			}

			carWgt.drawForGame(Game.viewCenterX, carPanelYC);

			if(bDrawCarPanel) {
				GLView.ClipRect_Pop();
			}
		}
		float X = GLView.scrW/2;
		float Y = GameTitleH/2;
		SprGameTitleBackL.draw(X, Y);
		SprGameTitleBackR.draw(X, Y);
        // The title is drawn with shader program 2 at shaderBrightTimer and the default program is
        // restored after.
        Program.SetShadersProg(2);
        Program.SetTime(shaderBrightTimer);
		SprGameTitle.draw(X, Y);
        Program.ResetShaderProg();
        
        timer.draw(panelTimerYC);
        this.btnSoundOnOff.draw();
        
        
        // Progress layers: the two backgrounds, the colored bar at progressXR, then the mask over
        // it.
        Y = GameTitleH + panelTimerH + ProgressPanelH/2;
		SprProgressBackL.draw(X, Y);
		SprProgressBackR.draw(X, Y);
		SprProgress.draw(progressXR, Y);
		SprProgressMask.draw(X, Y);

		// Top of the answer section; the round-type panel lies one full panel height above it.
		Y = Game.viewHeight - QuizBtnsSectionFullH;
		SprQuizBtnsBackL.draw(X, Y);
		SprQuizBtnsBackR.draw(X, Y);
		for(int i = 0; i < 6; i++){
			ArrBtnsQuiz[i].draw();
		}		
		SprPanelRoundTypeBorder.draw(X, Y, 180);
		Y = Y - PanelRoundTypeFullH;
		SprPanelRoundTypeBorder.draw(X, Y);

		Y = Y + PanelRoundTypeFullH/2;
		SprPanelRoundTypeBackL.draw(X, Y);
		SprPanelRoundTypeBackR.draw(X, Y);
		
		// At animation value 0, model rounds put the title centered in the left text section and
		// the icon in the right section, and mark rounds do the reverse. As the value reaches 1,
		// both slide half a section out past the screen edges.
		if(curGuessType == 1){
			MyGame.DrawShadowedTextAll(ArrTextRoundTypes[curGuessType], RoundTypeTextSectionW*(0.5f- curAnimGUIChangeCarValue), Y, 3);
			ArrSprsRoundTypes[curGuessType].draw(GLView.scrW + RoundTypeSprSectionW*(curAnimGUIChangeCarValue-0.5f), Y);
		}else{
			MyGame.DrawShadowedTextAll(ArrTextRoundTypes[curGuessType], GLView.scrW + RoundTypeTextSectionW*(curAnimGUIChangeCarValue-0.5f), Y, 3);
			ArrSprsRoundTypes[curGuessType].draw(RoundTypeSprSectionW*(0.5f - curAnimGUIChangeCarValue), Y);
		}
		
		this.timer.drawChangeValue();
		dialogsMngr.draw();
	}

	

	/**
	 * Plays a sound, highlights the chosen button and disables the rest. Before the last car it
	 * starts CAR_DISAPPEAR. On the last car it stops the timer, saves the time, compares it with
	 * the online record and shows result dialog 702 or 703.
	 */
	public final void onCarComplete(MyBtn btn) {
		SoundsShort.play(0);
		for(int i = 0; i < 6; i++){
			if(ArrBtnsQuiz[i] == btn) {
				ArrBtnsQuiz[i].setHighlight(true);
			}else{
				ArrBtnsQuiz[i].setEnable(false);
			}
		}
		
		if(curIndexCar < numCars - 1) {
			MainActElems.mainElements.addLevelWinForRateItDlg();
			nextState = STATE_CAR_DISAPPEAR;
		}else {
			timer.setPause1(true);
			float completeTime = timer.getTimeSec();
			GameData.SetTimePackCompleted(iPack, completeTime);
			
			Dlg dlg = null;
			
			float bestTimeMilSec = GameData.GetOnlineRecordTimePackDurationMilSec(iPack);
			float bestTimeSec    = bestTimeMilSec/1000.0f;

			// A negative record counts as no record, so any finish wins; with a 42.5 s record,
			// 40.1 s is a new record.
			boolean newRecord = (bestTimeSec < 0 || bestTimeSec > completeTime);
			if(newRecord) {	
				 dlg = new Dlg(702)
					.addText(Texts.DLG_TIME_PLAY_TITLE_RESULT + ": " + Texts.PACK + " "  + (iPack+1), 5.5f, 0xff_0099ff)
					.addLine(4, 0xff_808080)
					.addText(Texts.DLG_TIME_PLAY_END_RECORD1, 6.5f, 0xff_ffff00)
					.addText(Texts.DLG_TIME_PLAY_END_RECORD2 + " " + completeTime + " " + Texts.DLG_SEC, 5.0f, 0xff_ffffff)
					.activateParticles(game.particlesDlg, 0.05f);
				dlg.setTheme(ConstCommon.DLG_THEME_AWARDS);
			}else{
				// With 45.25 s against 42.5 s this gives "2.750"; the replace turns a decimal
				// comma from the locale into a point.
				String strTimeDiff = String.format("%.3f", completeTime - bestTimeSec).replaceAll(",", ".");
				dlg = new Dlg(703)
					.addText(Texts.DLG_TIME_PLAY_TITLE_RESULT + ": " + Texts.PACK + " "  + (iPack+1), 4.5f, 0xff_0099ff)
					.addLine(4, 0xff_808080)
					.addText(Texts.DLG_TIME_PLAY_END_BAD1 + " " + strTimeDiff + " " + Texts.DLG_SEC, 5.0f, 0xff_ffff00)
					.addText(Texts.DLG_TIME_PLAY_END_BAD2, 5.0f, 0xff_ffffff);
				dlg.setTheme(ConstCommon.DLG_THEME_DEFAULT);
				
			}
			
			// The positive button sends to the server and the negative one returns to the menu;
			// onDialogTap handles both.
			dlg.addLine(4, 0xff_808080)
			.addText("\n" + Texts.DLG_TIME_PLAY_END, 4.0f, 0xff_80ff80)
			.setBtnPosit(Texts.DLG_BTN_SEND_TO_SERVER)
			.setBtnNegat(Texts.DLG_BTN_IN_MENU);
			
			dialogsMngr.pushDialog(dlg);
			SoundsShort.play(4);
		}
	}	
	
	/**
	 * Compares without hyphens, spaces or case, so "Land-Rover" matches "land rover". Model rounds
	 * check the model name, mark rounds the mark name.
	 */
	public final void checkAnswer(MyBtn btnTouched){
		
		String strUserAnswer = (String)btnTouched.getUserObject();
		GameData.CarInfo info = carWgt.carInfo;
		String strAnswer = info.mark.name; 
		if(curGuessType == 1) {
			strAnswer = info.modelName;
		}
		strAnswer = strAnswer.replaceAll("[- ]", "");
		if(strUserAnswer.replaceAll("[- ]", "").equalsIgnoreCase(strAnswer)){
			onCarComplete(btnTouched);
		}else{
			SoundsShort.play(1);
			// The first wrong answer shows tip dialog 701 holding the answer as its tag, and the
			// penalty waits until it is tapped; later wrong answers get it at once.
			if(ViewPlayTryCheckTutor){
				ViewPlayTryCheckTutor = false;
				IDlg dlg = new Dlg(701)
					.addText1LineWLine(Texts.DLG_TIME_PLAY_TRY_CHECK_TUTOR1, 0xff_ff8000, 4, 0xff_808080)
					.addText(Texts.DLG_TIME_PLAY_TRY_CHECK_TUTOR2, 5.0f, 0xff_ffffff)
					.addText("5" + " " + Texts.DLG_SEC, 5.0f, 0xff_800000, 0)
					.setBtnPosit(Texts.DLG_BTN_OK);
				dlg.setDialogTagObject(strUserAnswer);
				dialogsMngr.pushDialog(dlg);
			}else{
				afterIncorrectAnswer(strUserAnswer);
			}
		}
	}

	/**
	 * Disables every button whose text equals the wrong answer, ignoring case. It then starts the
	 * timer's change animation with 5, the figure the dialogs show in seconds.
	 */
	public final void afterIncorrectAnswer(String strUserAnswer){

		for(int i = 0; i < 6; i++){
			MyBtn btn = ArrBtnsQuiz[i]; 
			if(((String)btn.getUserObject()).equalsIgnoreCase(strUserAnswer)){
				btn.setStateDisabled();
			}
		}

		this.timer.activateAnimsChangeValue(5,	panelTimerYC, GLView.scrW/2, Game.viewHeight/2);
	}	
	
	/**
	 * Applies the pending transition once and clears it. INIT_QUIZ pauses the timer, rebuilds and
	 * shows the buttons and car, and runs the change animation reversed. CAR_DISAPPEAR pauses the
	 * timer and hides them, running it forward. GAME restarts the timer.
	 */
	public final void goNextState() {
		if(nextState == STATE_NULL) {
			return;
		}

		switch(nextState) {
		case STATE_GAME_INIT_QUIZ:
			timer.setPause1(true);
			initQuizButtonsIfNeed(carWgt.carInfo);
			for(MyBtn btn : ArrBtnsQuiz){
				btn.setStateAppear();
			}
			animGUIChangeCar.setReverse(true).restart();
			this.carWgt.setStateAppear();
			break;
		case STATE_CAR_DISAPPEAR:
			timer.setPause1(true);
			carWgt.setStateDisappear();
			for(MyBtn btn : ArrBtnsQuiz){
				btn.setStateDisappear();
			}
			animGUIChangeCar.setReverse(false).restart();
			break;
		case STATE_GAME:
			timer.setPause1(false);
			break;
		}
		state = nextState;
		nextState = STATE_NULL;
	}	

	@Override
	public void onWidgetTap(MyWidget wgt, int iWgtID) {
		if(wgt instanceof MyBtn){
			MyBtn btn = (MyBtn)wgt;
			if(btn.isEnabled() == false){
				return;
			}
			switch(iWgtID){			
			case 1002:
				checkAnswer((MyBtn)wgt);
				break;
			case 1006:
				boolean mute = SoundsShort.isMuted();
				mute = !mute;
				SoundsShort.setMute(mute);
				// The switcher shows on when sound is unmuted, and the click is played after the
				// new mute setting takes effect.
				btnSoundOnOff.setSwitcherMode(!mute);
				SoundsShort.play(3);
				break;				
			}
		}
	}

	/**
	 * An open dialog takes every touch. After it come the sound button and the answer buttons. A
	 * press on the shown car zooms in to maxCameraScale until release, which zooms back to 1.
	 */
	public boolean checkTouch(int iActionUpDown, float touchX, float touchY) {
		if(dialogsMngr.hasDialogs()){
			return dialogsMngr.checkTouch(iActionUpDown, touchX, touchY);
		}
		if(btnSoundOnOff.checkTouch(iActionUpDown, touchX, touchY)){
			return true;
		}
		for(int i = 0; i < 6; i++){
			if( ArrBtnsQuiz[i].checkTouch(iActionUpDown, touchX, touchY) == true){
				return true;
			}				
		}
		if(this.clipRectCarPanel.contains(touchX, touchY) == true && carWgt != null && carWgt.getState() == CarPanel.STATE_SHOW){
			if(iActionUpDown == MotionEvent.ACTION_DOWN){
				carWgt.reinitCamScaleAnim(CarPanel.maxCameraScale);
			}else if(iActionUpDown == MotionEvent.ACTION_UP){
				carWgt.reinitCamScaleAnim( 1.0f);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onDialogTap(IDlg idlg, int btnCode) {
		SoundsShort.play(3);
		switch(idlg.getId()){
			case 701:
				afterIncorrectAnswer(  (String)idlg.getDialogTagObject() );
				break;
				
			case 703:	
			case 702:
				if(btnCode == 1){
					boolean cantUpdateRecord = idlg.getId() == 702;
					String strPOST = (cantUpdateRecord)? ServerWorker.createBody_SetTimeGameResult(iPack, timer.getTimeMilliSec())
														: ServerWorker.createBody_GetTimeGameResult(iPack);
					if(strPOST != null) {
						// the handler path is built from fragments and then reversed
						StringBuilder sb = new StringBuilder();
						sb.append("/qc");
						for(int i = 0; i < 8; i++){
							switch(i){
								case 0: sb.append("/lat"); break;
								case 1: sb.append("/ur"); break;
								case 2: sb.append(".mk"); break;
								case 3: sb.append("-lo"); break;
								case 4: sb.append("n/"); break;
								case 5: sb.append("/:"); break;
								case 6: sb.append("spt"); break;
								case 7: sb.append("th"); break;
								// i only runs 0 to 7, so each pass hits one of the eight cases.
								default: return false;
							}
						}
						
						// Only the fragments are reversed; the handler name and extension are
						// added after.
						sb = sb.reverse();
						
						sb.append((cantUpdateRecord)?"stgr" : "gtgr");
						sb.append(ServerWorker.GetServerPHPHandlerExt());
						String path = sb.toString();
						// The waiting overlay is shown before the request is queued as task 8 or
						// 9.
						game.waitingForegnd.setWaitingText(game.resrc.getString(R.string.waiting), 0xff_ffffff);
						game.waitingForegnd.setVisible();
						HTTPThread.AddTask(game, (cantUpdateRecord)? 8 : 9,
								path, false, strPOST);
					}
				}
				game.fromGameTime(false, timer.getTimeSec());
				break;
		}
		return true;
	}

	/**
	 * An open dialog takes the back key; otherwise the round ends through fromGameTime with true
	 * and -1.
	 */
	public boolean keyDownBack() {
		if(dialogsMngr.hasDialogs()){
			return dialogsMngr.keyDownBack();
		}		
		game.fromGameTime(true, -1);
		return true;
	}
}
