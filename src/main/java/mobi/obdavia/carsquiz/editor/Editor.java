/*
 * Lets a user drag the shadow, base, wheel and headlight anchor points of one car at a time and
 * writes each change straight into that car's CarInfo. update() loads a car whenever needChangeCar
 * is set and rebuilds editPnts from its data. Each frame, updatePnts converts the dragged curPnt
 * back into the stored form of the selected point, and updateInfo rebuilds only the text lines
 * whose flags were raised. Buttons step through the points or the cars; before switching cars, a
 * tap calls storeShadowData and storeHeadlightsData on the current car. draw() depends on carWgt,
 * curPnt and the MyString fields, which are first created inside update(), so at least one update
 * must run before any draw.
 */
package mobi.obdavia.carsquiz.editor;

import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.GUI.DlgsMngr;
import mobi.teldebex.gamelib.GUI.IDlg;
import mobi.teldebex.gamelib.GUI.MyBtn;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.Game;
import mobi.teldebex.gamelib.MyTools;
import mobi.teldebex.gamelib.Sound.SoundsShort;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.GameData;
import mobi.obdavia.carsquiz.MyGame;
import mobi.obdavia.carsquiz.R;
import mobi.obdavia.carsquiz.elems.ConstCommon;
import mobi.obdavia.gui.CarPanel;

public class Editor implements MyWidget.WidgetTouchListener, DlgsMngr.DialogTouchListener
{
	/**
	 * Display names indexed by iCurPnt, in the same order as editPnts; "Cnt" sits at index 0,
	 * which changeEditPnt never selects.
	 */
	public final static String[] SHADOW_PNTS_NAMES = {"Cnt", "P1", "P2", "P3", "P4", "Base1", "Base2", "Wheel1", "Wheel2", "HL1", "HL2"};

	public CarPanel carWgt;
	public int curCarId = 0;
	public boolean needChangeCar = true;
	
	public final DlgsMngr dialogsMngr = new DlgsMngr(this, null, ConstCommon.DLG_THEME_DEFAULT, GLView.scrW, GLView.scrH);
	
	/**
	 * Button i gets widget id 100+i and onWidgetTap switches on id-100, so this order fixes which
	 * action each label triggers.
	 */
	public final static String[] BTNS_LABELS = {"SHADOW", "PREV PNT", "NEXT PNT", "NEXT CAR", "PREV CAR", "HL2_SUB"};

	public final float btnW = (GLView.scrW/3) - MyTools.mm2Pixs(5);
	public final float btnH = GLView.scrH / 16;
	public final MyBtn btns[] = new MyBtn[BTNS_LABELS.length];

	public final Sprite2D sprCurPnt;
	/**
	 * Position of the selected point relative to the screen centre; for points 2, 3 and 4 it
	 * differs from the stored editPnts value, which is relative to other points.
	 */
	public PointF curPnt;
	/**
	 * Finger and point positions at ACTION_DOWN; moves are measured from these, so a drag shifts
	 * the point instead of jumping it to the finger.
	 */
	public static final PointF pntTouchStart = new PointF();
	public static final PointF pntStart = new PointF();

	/**
	 * Index 0 is the origin, 1 is the absolute shadow centre, 2 an offset from 1, 3 and 4 are in
	 * the shadow's rotated frame, and 5 to 10 are absolute.
	 */
	public final PointF[] editPnts = new PointF[11];
	public int iCurPnt;
	
	public MyString mStrCurPnt;
	public MyString mStrPnt1;
	public MyString mStrScaleAndAngle;
	public MyString mStrPnt3;
	public MyString mStrPnt4;
	public MyString mStrBase;
	public MyString mStrWheel;
	public MyString mStrHeadLight;

	public final Sprite2D sprBase;
	public final Sprite2D sprWheel;
	
	/**
	 * Raised by changeEditPnt and updatePnts and cleared by updateInfo once the matching text has
	 * been rebuilt.
	 */
	public boolean needChangeCurPnt;
	public boolean wasChangedPntPos;
	
	public boolean viewModeTransparent = true;
	
	public Editor(MyGame game)
	{
		for (int i = 0; i < btns.length; i++)
		{
			btns[i] = MyBtn.Btn_Label(this, btnW, btnH, 1f)
			.initFrameImage(R.drawable.btn17)
			.initLabel(BTNS_LABELS[i], 0, -1, 1, Color.BLACK, Color.BLACK);
			btns[i].setWidgetID(100+i)
			.setStateAppear();		
		}
		iCurPnt = 0;
		btns[1].setPosition(0, 0);
		btns[0].setPosition(GLView.scrW/2 - btnW/2, 0);
		btns[2].setPosition(GLView.scrW - btnW, 0);
		btns[4].setPosition(0, GLView.scrH - btnH);
		btns[3].setPosition(GLView.scrW - btnW, GLView.scrH - btnH);
		// Sits just below the info column: drawInfo starts at btnH and steps 4.5 mm per line over
		// seven lines.
		btns[5].setPosition(GLView.scrW - btnW, btnH + MyTools.mm2Pixs(4.5f)*7);
		
		btns[1].setBtnStatesColors(0x80FF00, 0x408000);
		btns[2].setBtnStatesColors(0x80FF00, 0x408000);
		
		sprCurPnt = Sprite2D.GetNew()
		.setColorOne(20, 20, 0xFFFF0000);
		
		sprBase = Sprite2D.GetNew(1, 1)
		.setColorOne(20, 20, 0xFF00FF00);
		sprWheel = Sprite2D.GetNew(1, 1)
		.setColorOne(20, 20, 0xFF0000FF);
	}
	
	public final void initPnts() //init edit points from the car's shadow data
	{
		GameData.CarInfo info = carWgt.shadow.info;
		float radAngle = (float) Math.toRadians( info.shAngle );
		// P2 lies textureWidth*scale away from the centre, opposite the shAngle direction; with
		// width 100, scale 0.5 and angle 0 it becomes (-50, 0).
		double shadowW = carWgt.shadow.getShadowTexW() * info.shScale;
		float p2x = -(float) (shadowW * Math.cos(radAngle));
		float p2y = -(float) (shadowW * Math.sin(radAngle));
		
		for (int i = 0; i < editPnts.length; i++)
		{
			PointF pnt = new PointF();
			switch (i)
			{
				case 0: pnt.set(0, 0);
				break;
			
				case 1: pnt.set(info.shP1);
				break;
			
				case 2: pnt.set(p2x, p2y);
				break;
			
				case 3: pnt.set(info.shP3);
				break;
			
				case 4: pnt.set(info.shP4);
				break;
			
				case 5: pnt.set(info.baseP1);
				break;
			
				case 6:
					radAngle = (float) Math.toRadians(info.baseAngle);
					// Same convention for the second base point: with baseP1 (10,5), baseDist 30
					// and baseAngle 0 it becomes (-20,5).
					pnt.set((float) (info.baseP1.x - info.baseDist*Math.cos(radAngle)), (float) (info.baseP1.y - info.baseDist*Math.sin(radAngle)));
				break;

				case 7: pnt.set(info.wheelP1);
				break;
			
				case 8:
					radAngle = (float) Math.toRadians(info.wheelAngle);
					pnt.set((float) (info.wheelP1.x - info.wheelDist*Math.cos(radAngle)), (float) (info.wheelP1.y - info.wheelDist*Math.sin(radAngle)));
				break;

				case 9: pnt.set(info.hlP1);
				break;
			
				case 10: pnt.set(info.hlP2);
				break;
			}				
			editPnts[i] = pnt;
		}
		
		// Builds every text line at once; points 6, 8 and 10 share lines with 5, 7 and 9, so those
		// calls are not needed.
		updateText(1);
		updateText(2);
		updateText(3);
		updateText(4);
		updateText(5);
		updateText(7);
		updateText(9);
	}
	
	public final void changeEditPnt(boolean isNext)
	{
		if (isNext)
		{
			// Wraps in both directions and skips index 0: next from 10 gives (10+11+1)%11=0, so it
			// becomes 1; previous from 1 gives 0, so it becomes 10.
			iCurPnt = (iCurPnt + editPnts.length + 1) % editPnts.length;
			if (iCurPnt == 0)
				iCurPnt = 1;
		}
		else
		{
			iCurPnt = (iCurPnt + editPnts.length - 1) % editPnts.length;

			if (iCurPnt == 0)
				iCurPnt = 10;
		}

		float shCenterX = editPnts[1].x, shCenterY = editPnts[1].y;
		// The car is drawn opaque for every point except P4, and the HL2_SUB button is enabled
		// only for point 10.
		viewModeTransparent = false;
		btns[5].setStateDisabled();
		
		switch (iCurPnt)
		{
		case 1:
			curPnt = new PointF(editPnts[1].x, editPnts[1].y);
			sprCurPnt.setColorOne(0xFFFF0000);
		break;
	
		case 2: //nearest point to shadow center
			// P2 is stored as an offset from P1, so its screen position is P1 plus that offset.
			curPnt = new PointF(shCenterX + editPnts[2].x, shCenterY + editPnts[2].y);
			sprCurPnt.setColorOne(0xFFFF0000);
		break;
	
		case 3:
		case 4:
			float pntX = editPnts[iCurPnt].x, pntY = editPnts[iCurPnt].y;

			double dist1 = carWgt.shadow.getShadowTexW() * carWgt.shadow.info.shScale;
			float angle1 = (float) Math.toRadians( carWgt.shadow.info.shAngle );

			// Maps a shadow-local point to the screen: it adds an offset of length dist1 at angle1
			// minus 90 degrees, then the point rotated by angle1. P4 is also shifted by P2's
			// offset, and updatePnts reverses all of this.
			float dRadX = (float) (dist1 * Math.cos(angle1 - Math.PI/2));
			float dRadY = (float) (dist1 * Math.sin(angle1 - Math.PI/2));

			float dist11 = (float) Math.sqrt(pntX*pntX + pntY*pntY);
			float angle11 = (float) Math.atan2(pntY, pntX);
			dRadX = (float) (dRadX + dist11 * Math.cos(angle11 + angle1));
			dRadY = (float) (dRadY + dist11 * Math.sin(angle11 + angle1));

			if (iCurPnt == 4)
			{
				dRadX += editPnts[2].x;
				dRadY += editPnts[2].y;
				viewModeTransparent = true;
			}

			curPnt = new PointF(shCenterX + dRadX, shCenterY + dRadY);
			sprCurPnt.setColorOne(0xFFFF0000);
		break;
	
		case 5:;
		case 6:
			curPnt = new PointF(editPnts[iCurPnt].x, editPnts[iCurPnt].y);
			sprCurPnt.setColorOne(0x8000FF00);
		break;
	
		case 7:;
		case 8:
			curPnt = new PointF(editPnts[iCurPnt].x, editPnts[iCurPnt].y);
			sprCurPnt.setColorOne(0x800000FF);
		break;
	
		case 9:;
		case 10:
			curPnt = new PointF(editPnts[iCurPnt].x, editPnts[iCurPnt].y);
			sprCurPnt.setColorOne(0x80FFFF00);
			
			if(iCurPnt == 10)
				btns[5].setStateEnabled();
		break;
		}

		// Both flags are raised so the next updateInfo refreshes the name and the coordinates of
		// the newly selected point.
		needChangeCurPnt = true;
		wasChangedPntPos = true;
	}

	public void update(int timeDelta)
	{
		for (int i = 0; i < btns.length; i++)
			btns[i].update(timeDelta);

		if (needChangeCar)
		{
			// Car ids passed to GetCarById start at 1, while curCarId starts at 0.
			GameData.CarInfo info = GameData.GetCarById(curCarId + 1);
			carWgt = new CarPanel(info, Game.viewCenterY, true);
			needChangeCar = false;
			initPnts();
			// Setting 8 and then stepping forward leaves HL1 (index 9) selected after every car
			// load.
			iCurPnt = 8;
			changeEditPnt(true);
		}
		// Runs after any car load so curPnt is applied against the freshly rebuilt editPnts, and
		// before updateInfo so this frame's text sees the change.
		updatePnts();

		dialogsMngr.update(timeDelta);

		updateInfo();
	}

	public final void updatePnts()
	{
		float shCenterX = editPnts[1].x, shCenterY = editPnts[1].y;
		float x, y;
		float dist;
		float angle;

		switch (iCurPnt)
		{
		case 1: // shadow center
			if ((x = editPnts[1].x) != curPnt.x || (y = editPnts[1].y) != curPnt.y)
			{
				wasChangedPntPos = true;
				editPnts[1].set(curPnt);
				carWgt.shadow.info.shP1.set(curPnt);

			}
		break;
	
		case 2: //nearest point to shadow center
			// Turns the screen position into an offset from P1. Scale is length divided by texture
			// width and angle is atan2(-y,-x), because P2 lies opposite shAngle. An offset of
			// (-50,0) with width 100 gives scale 0.5 and angle 0.
			if ((x = editPnts[2].x) != curPnt.x - shCenterX || (y = editPnts[2].y) != curPnt.y - shCenterY)
			{
				wasChangedPntPos = true;
				x = curPnt.x - shCenterX;
				y = curPnt.y - shCenterY;

				dist = (float) Math.sqrt(x*x + y*y);
				angle = (float) Math.atan2(-y, -x);

				float shScale = dist / carWgt.shadow.getShadowTexW();

				if (carWgt.shadow.info.shScale != shScale)
					carWgt.shadow.updateScale(shScale);
	
				carWgt.shadow.info.shAngle = (float) Math.toDegrees(angle);
			}
			
			// x and y now hold either the new offset or the unchanged one, so this write keeps
			// editPnts[2] consistent in both cases.
			editPnts[2].set(x, y);
		break;
	
		case 3:
		case 4:
			//rotate back
			float baseX = shCenterX, baseY = shCenterY;

			// P4 is measured from the P2 end rather than from the centre, mirroring changeEditPnt.
			if (iCurPnt == 4)
			{
				baseX += editPnts[2].x;
				baseY += editPnts[2].y;
			}
				
			float dist1 = carWgt.shadow.getShadowTexW() * carWgt.shadow.info.shScale;
			float angle1 = (float) Math.toRadians( carWgt.shadow.info.shAngle );

			float dRadX =  (float) (dist1 * Math.cos(angle1 - Math.PI/2));
			float dRadY =  (float) (dist1 * Math.sin(angle1 - Math.PI/2));

			float pntX = curPnt.x - baseX - dRadX;
			float pntY = curPnt.y - baseY - dRadY;

			// Rotating by -angle1 undoes the forward rotation and yields the point in the shadow's
			// own frame.
			float cosAngle = (float) Math.cos(-angle1);
			float sinAngle = (float) Math.sin(-angle1);

			x = pntX * cosAngle - pntY * sinAngle;
			y = (pntX * sinAngle + pntY * cosAngle);
				
			// Returning here is safe only because this case is the last work the method does.
			if (x == editPnts[iCurPnt].x && y == editPnts[iCurPnt].y) return;
			wasChangedPntPos = true;
			editPnts[iCurPnt].x = x;
			editPnts[iCurPnt].y = y;
			carWgt.shadow.updateVertsTrans(iCurPnt - 1, x, y);
				
			if (iCurPnt == 3)
				carWgt.shadow.info.shP3.set(x, y);
			else //4
				carWgt.shadow.info.shP4.set(x, y);

		break;
	
		case 5:
			if ((x = editPnts[5].x) != curPnt.x || (y = editPnts[5].y) != curPnt.y)
			{
				wasChangedPntPos = true;
				editPnts[5].set(curPnt);
				carWgt.shadow.info.baseP1.set(curPnt);
			}
		break;

		case 6:
			if ((x = editPnts[6].x) != curPnt.x || (y = editPnts[6].y) != curPnt.y)
			{
				wasChangedPntPos = true;
				editPnts[6].set(curPnt);
				x = curPnt.x - editPnts[5].x;
				y = curPnt.y - editPnts[5].y;

				// Stores the second base point as a distance and angle from baseP1, using the same
				// atan2(-y,-x) convention that initPnts inverts.
				carWgt.shadow.info.baseDist = (float) Math.sqrt(x*x + y*y);
				carWgt.shadow.info.baseAngle = (float) Math.toDegrees(Math.atan2(-y, -x));
			}
		break;
	
		case 7:
			if ((x = editPnts[7].x) != curPnt.x || (y = editPnts[7].y) != curPnt.y)
			{
				wasChangedPntPos = true;
				editPnts[7].set(curPnt);
				carWgt.shadow.info.wheelP1.set(curPnt);
			}
		break;

		case 8:
			if ((x = editPnts[8].x) != curPnt.x || (y = editPnts[8].y) != curPnt.y)
			{
				wasChangedPntPos = true;
				editPnts[8].set(curPnt);
				x = curPnt.x - editPnts[7].x;
				y = curPnt.y - editPnts[7].y;

				carWgt.shadow.info.wheelDist = (float) Math.sqrt(x*x + y*y);
				carWgt.shadow.info.wheelAngle = (float) Math.toDegrees(Math.atan2(-y, -x));
			}
		break;
	
		case 9:;
		case 10:
			if ((x = editPnts[iCurPnt].x) != curPnt.x || (y = editPnts[iCurPnt].y) != curPnt.y)
			{
				wasChangedPntPos = true;
				editPnts[iCurPnt].set(curPnt);

				if(iCurPnt == 9)
					carWgt.shadow.info.hlP1.set(curPnt);
				else
					carWgt.shadow.info.hlP2.set(curPnt);
			}
		break;
		}
	}
	
	public final void updateInfo()
	{
		if (needChangeCurPnt)
		{
			mStrCurPnt = new MyString(SHADOW_PNTS_NAMES[iCurPnt], 0, GLView.scrW, 0, 12);
			int clr = 0xFFFFFFFF;

			// The label colour matches the markers: green for base points, blue for wheel points,
			// white otherwise.
			if (iCurPnt == 5 || iCurPnt == 6)
				clr = 0xFF00FF00;
			else if (iCurPnt == 7 || iCurPnt == 8)
				clr = 0xFF0000FF;

			mStrCurPnt.setColor(clr);
			needChangeCurPnt = false;
		}

		if (wasChangedPntPos)
		{
			// Only the text of the selected point is rebuilt; the other lines keep their last
			// strings.
			updateText(iCurPnt);
			wasChangedPntPos = false;
		}
	}

	public final void updateText(int iCurPnt)
	{
		switch (iCurPnt)
		{
			case 1:
				mStrPnt1 = new MyString("P1: " + FloatToString(editPnts[1].x, 0) + ", " + FloatToString(editPnts[1].y, 0), 0, GLView.scrW, 0, 6);
			break;
	
			case 2: mStrScaleAndAngle = new MyString("Ang: " + FloatToString(carWgt.shadow.info.shAngle, 2) + "| Scl: " + FloatToString(carWgt.shadow.info.shScale, 2), 0, GLView.scrW, 0, 6);
			break;
	
			case 3: mStrPnt3 = new MyString("P3: " + FloatToString(editPnts[3].x, 0) + ", " + FloatToString(editPnts[3].y, 0), 0, GLView.scrW, 0, 6);
			break;
	
			case 4: mStrPnt4 = new MyString("P4: " + FloatToString(editPnts[4].x, 0) + ", " + FloatToString(editPnts[4].y, 0), 0, GLView.scrW, 0, 6);
			break;
	
			case 5:;
			case 6: (mStrBase = new MyString("Base: " + FloatToString(carWgt.shadow.info.baseP1.x, 0) + ", " + FloatToString(carWgt.shadow.info.baseP1.y, 0) + " to D: " + FloatToString(carWgt.shadow.info.baseDist, 2) + ", A: " + FloatToString(carWgt.shadow.info.baseAngle, 2), 0, GLView.scrW, 0, 5))
			.setColor(0xFF00FF00); sprBase.setColorOne(carWgt.shadow.info.baseDist, 2, 0xFF00FF00);
			break;
	
			case 7:;
			case 8: (mStrWheel = new MyString("Wheel: " + FloatToString(carWgt.shadow.info.wheelP1.x, 0) + ", " + FloatToString(carWgt.shadow.info.wheelP1.y, 0) + " to D: " + FloatToString(carWgt.shadow.info.wheelDist, 2) + ", A: " + FloatToString(carWgt.shadow.info.wheelAngle, 2), 0, GLView.scrW, 0, 5))
			.setColor(0xFF0000FF); sprWheel.setColorOne(carWgt.shadow.info.wheelDist, 2, 0xFF0000FF);
			break;
	
			case 9:;
			case 10: (mStrHeadLight = new MyString("HeadL: 1)" + FloatToString(carWgt.shadow.info.hlP1.x, 0) + ", " + FloatToString(carWgt.shadow.info.hlP1.y, 0) + "; 2)" + FloatToString(carWgt.shadow.info.hlP2.x, 0) + ", " + FloatToString(carWgt.shadow.info.hlP2.y, 0), 0, GLView.scrW, 0, 5))
			.setColor(0xFF0000FF);
			break;
		}		
	}

	public void draw()
	{
		// Screen centre is the origin that every stored point and curPnt is offset from.
		float x = GLView.scrW / 2;
		float y = GLView.scrH / 2;

		for (int i = 0; i < btns.length; i++)
			btns[i].draw();

		//draw car
		carWgt.drawForEditor(x, y, viewModeTransparent);

		//draw title
		carWgt.drawTitle(GLView.scrH - btnH - MyTools.mm2Pixs(10));

		//draw info
		sprBase.draw(x + carWgt.shadow.info.baseP1.x, y + carWgt.shadow.info.baseP1.y, carWgt.shadow.info.baseAngle);
		sprWheel.draw(x + carWgt.shadow.info.wheelP1.x, y + carWgt.shadow.info.wheelP1.y, carWgt.shadow.info.wheelAngle);

		sprCurPnt.draw(x + curPnt.x, y + curPnt.y);

		drawInfo();
		dialogsMngr.draw();
	}
	
	
	public final void drawInfo()
	{
		int anchorHor = 4;
		float y = btnH;
		float lineStep = MyTools.mm2Pixs(4.5f);

		// The point name is drawn at the right edge, level with the first info line.
		mStrCurPnt.drawLine(GLView.scrW, y, 0, 8);

		mStrPnt1.drawLine(0, y, 0, anchorHor);

		y += lineStep;
		mStrScaleAndAngle.drawLine(0, y, 0, anchorHor);

		y += lineStep;
		mStrPnt3.drawLine(0, y, 0, anchorHor);

		y += lineStep;
		mStrPnt4.drawLine(0, y, 0, anchorHor);

		y += lineStep;

		mStrBase.drawLine(0, y, 0, anchorHor);

		y += lineStep;
		mStrWheel.drawLine(0, y, 0, anchorHor);

		y += lineStep;
		mStrHeadLight.drawLine(0, y, 0, anchorHor);
	}

	
		
	//MyWidget.WidgetTouchListener---------------------------------------
	@Override
	public void onWidgetTap(MyWidget clickerWgt, int wgtId)
	{
		if (clickerWgt instanceof MyBtn)
		{
			SoundsShort.play(3);
			
			int numCars;
	
			// Subtracting 100 recovers the button index assigned in the constructor.
			switch (wgtId - 100)
			{
			case 0:
				carWgt.shadow.viewModeShadowTextured = !carWgt.shadow.viewModeShadowTextured;
				
			break;
	
			case 1:
				changeEditPnt(false);
			break;
	
			case 2:
				changeEditPnt(true);
			break;
	
			case 3:
				numCars = GameData.GetNumCarsTotal();
				// Wraps both ways: with 5 cars, next from 4 gives 0 and previous from 0 gives 4.
				curCarId = (curCarId + numCars + 1) % numCars;
				// Data is stored from the current carWgt before the flag is set, since update()
				// replaces carWgt on the next frame.
				carWgt.shadow.storeShadowData();
				
				carWgt.headLights.storeHeadlightsData();
				needChangeCar = true;
			break;
			case 4:
				numCars = GameData.GetNumCarsTotal();
				curCarId = (curCarId + numCars - 1) % numCars;
				carWgt.shadow.storeShadowData();
				
				carWgt.headLights.storeHeadlightsData();
				needChangeCar = true;
			break;
	
			case 5:
				carWgt.carInfo.hl2Sub = !carWgt.carInfo.hl2Sub;
				
			break;
			}
		}
	}
	
	public boolean checkTouch(int actionCode, float x, float y)
	{
		// While any dialog is open, it receives every touch and nothing else does.
		if (dialogsMngr.hasDialogs())
			return dialogsMngr.checkTouch(actionCode, x, y);

		int i;

		for (i = 0; i < btns.length; i++)
			if (btns[i].checkTouch(actionCode, x, y)) return true;

		// A touch already owned by another widget is not taken for dragging.
		if (MyWidget.GetTouchOwner() != null)  return false;

		// Touches within two button heights of the top or bottom edge are ignored, so taps near
		// the buttons do not move points.
		if (y > GLView.scrH - btnH * 2 || y < btnH * 2) return false;

		switch (actionCode)
		{
		case MotionEvent.ACTION_DOWN: // touch start
				pntTouchStart.set(x, y);
				pntStart.set(curPnt);
		break;

		case MotionEvent.ACTION_MOVE: // touch move, point follows at a quarter of the finger's offset
			// A finger moving 40 px right moves the point 10 px, which allows fine placement.
			curPnt.set(pntStart.x + (x - pntTouchStart.x)/4, pntStart.y + (y - pntTouchStart.y)/4);
		break;
		}

		// Any touch that reaches here is consumed.
		return true;
	}
	
	public static String FloatToString(float f, int decimals) {
		// Builds a pattern such as "%.2f", so 3.14159 becomes "3.14"; String.format uses the
		// default locale, so the decimal separator can vary.
		String formatString = "%." + decimals + "f";
		return String.format(formatString,f);
	}

	//DialogTouchListener
	@Override
	public boolean onDialogTap(IDlg dlg, int wgtId)
	{
		// Dialog taps are not handled and are reported as unconsumed.
		return false;
	}
}
