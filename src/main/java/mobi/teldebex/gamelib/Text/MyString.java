/*
 * Lays out text for a native renderer. A source string is split on newlines, and each piece is
 * wrapped or shortened by measured glyph widths into rows of font symbol indices. Those rows go to
 * GLView to create a native string object, and the drawing, measuring and scaling calls use its
 * handle. Fonts are loaded lazily into a static cache shared by all instances, so initFontsNames
 * must run before any font is requested. createAutoScaled rebuilds an instance repeatedly until it
 * finds a font size that fits a box.
 */
package mobi.teldebex.gamelib.Text;

import java.util.ArrayList;

import android.graphics.Color;

import mobi.teldebex.gamelib.ConstsLib;
import mobi.teldebex.gamelib.Elems.GameLibExc;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.IO.MyLog;
import mobi.teldebex.gamelib.MyTools;

public class MyString {

	public static String STR_ALL_SYMBOLS_4_TRUETYPE_ALPHABET;
	public static int NUM_FONTS;
	/**
	 * One array per laid-out row, holding indices into the font's charset; characters not found in
	 * the charset become index 0.
	 */
	public int[][] arrSyms;
	/**
	 * Stays 1 while the constructor lays out text, so widths are measured in unscaled font units;
	 * afterwards it holds the scale derived from the size.
	 */
	public float scale;
	public int color=0;
	public int parseType = 0;
	public float[] linesW;
	public float addedLineSpace;
	public int curWidth=0;
	public int numLines=0;
	public int totalSyms;
	public int fontID=0;
	public MyFont myFont;
	/**
	 * Cache indexed by font id; on first use it is filled with nulls up to NUM_FONTS, and initFont
	 * loads entries on demand.
	 */
	public static ArrayList<MyFont> allFonts;
	/**
	 * Handle to the native string created in the constructor; every measuring and drawing call
	 * passes it, and finalize frees it.
	 */
	public final long ptrNatObj;
	

	public MyString(String sourceStr, int _fontID, int _maxWPix, int _parseType, float _sizeFontMM){
		fontID = _fontID;
		try {
			myFont = MyString.initFont(fontID);
		} catch (GameLibExc e) {
			MyLog.e("fnt", "iFont[0]: id= "+fontID+"; Ex: '" + e.getMessage()+"'");
		}
		float _scale = calcScaleForSizeMM(_sizeFontMM);
		// Converts the pixel limit into the unscaled units used while scale is 1; for example, 300
		// px at scale 1.5 becomes 200.
		_maxWPix/=_scale;
		scale = 1;
		curWidth = _maxWPix;
		parseType = _parseType;
		// Explicit line breaks always start a new row; each piece may add further rows through
		// createLine.
		String[] linesText = sourceStr.split("\n");
		ArrayList<int[]> list = new ArrayList<int[]>();
		for(int i=0;i<linesText.length;i++){
			int[][] _indxsSyms = createLine(linesText[i], _maxWPix, _parseType);
			for(int k=0;k<_indxsSyms.length;k++){
				list.add(_indxsSyms[k]);
			}
		}
		totalSyms = 0;
		arrSyms = new int[list.size()][];
		for(int i=0;i<list.size();i++){
			arrSyms[i] = list.get(i);
			totalSyms+=arrSyms[i].length;
		}
		numLines = arrSyms.length;
		addedLineSpace = 0;
		scale = _scale;
		color = Color.WHITE;
		ptrNatObj = GLView.MyStringNew(arrSyms, myFont.getNativePointer(),color, scale, addedLineSpace, parseType);
	}
	
	public static void initFontsNames(String _strSymbols, Object[][] arrFontsNames, boolean useAJP_Raster){
		STR_ALL_SYMBOLS_4_TRUETYPE_ALPHABET = _strSymbols;
		NUM_FONTS = arrFontsNames.length;
		MyFont.initFontsNames(arrFontsNames, useAJP_Raster);
	}
	
	/**
	 * Turns one line without newlines into rows by parse type: 0 wraps, 1 keeps one row, and 2
	 * keeps the first wrapped row. Types 3 and 4 keep one row, with three dots at the end or in
	 * the middle when the line would wrap. Any other type returns null.
	 */
	public final int[][] createLine(String strLine, int width, int myParseType){
		int[][] res=null;

		switch(myParseType){
		case 0: // wrap to width
			res = parseText(strLine, width);
			break;
		case 1: // everything on one line
			res = parseText(strLine, Integer.MAX_VALUE);
			break;
		case 2: // first wrapped line only
			res = new int[][]{parseText(strLine, width)[0]};
			break;
		case 4: // one line, "..." in the middle if too wide
			res = new int[1][];
			int[][] test = parseText(strLine,width);
			// A single wrapped row means the line already fits, so it is kept without dots.
			if(test.length<2){
				res[0] = test[0];
				break;
			}
			float pntWidth = 3*getCharWidth('.',myFont,scale);
			int pnt = getIndexLetter('.',myFont);
			int[][] mass = parseText(strLine, Integer.MAX_VALUE);
			// Half the width left after the dots goes to the tail first, and the head gets
			// whatever the tail did not use. With symbols and dots all 10 wide and width 100:
			// mWAll is 70 and mW is 35. The tail keeps 3 symbols (30), so the head gets 40 and
			// keeps 4, giving 4 + 3 + 3 = 10 symbols, 100 wide.
			float mWAll = width - pntWidth;
			float mW = mWAll/2.0f;
			int iAfter=-1;
			float curW=0;
			// tail of the line, collected from the end
			for(int i=mass[0].length-1;i>=0;i--){
				curW+=getSymbolWidth(mass[0][i],myFont,scale);
				if(curW>mW){
					// the head gets the width the tail left over
					mW = mWAll - (curW - getSymbolWidth(mass[0][i],myFont,scale));
					// First index of the tail; the symbol that overflowed is left out.
					iAfter=i+1;
					break;
				}
			}
			int iBefore=mass[0].length;
			curW=0;
			for(int i=0;i<mass[0].length;i++){
				curW+=getSymbolWidth(mass[0][i],myFont,scale);
				if(curW>mW){
					// Last head index that still fits; the overflowing symbol is dropped.
					iBefore = i-1;
					break;
				}
			}
			int newLen = iBefore+1+3 + mass[0].length-iAfter;
			res[0] = new int[newLen];
			int iNew=0, iOld=0;
			while(iOld<=iBefore){
				res[0][iNew++] = mass[0][iOld++];
			}
			res[0][iNew++] = pnt;
			res[0][iNew++] = pnt;
			res[0][iNew++] = pnt;
			while(iAfter< mass[0].length){
				res[0][iNew++] = mass[0][iAfter++];
			}
			
			
			break;
		case 3: // one line, "..." at the end if too wide
			res = new int[1][];
			int[][] test0 = parseText(strLine,width);
			if(test0.length<2){
				res[0] = test0[0];
				break;
			}
			pntWidth = 3*getCharWidth('.',myFont,scale);
			pnt = getIndexLetter('.',myFont);
			// Wraps again with room reserved for the dots and keeps only the first row.
			test0 = parseText(strLine,width-pntWidth);
			res[0] = new int[test0[0].length+3];
			System.arraycopy(test0[0], 0, res[0], 0, test0[0].length);
			res[0][test0[0].length] = pnt;
			res[0][test0[0].length+1] = pnt;
			res[0][test0[0].length+2] = pnt;
			
			break;
		}

		return res; 
	}
	
	/**
	 * Returns the cached font for an id and loads it on first request. Out-of-range ids log a
	 * warning and return null; this includes every id before initFontsNames sets NUM_FONTS.
	 */
	public static MyFont initFont(int iFont) throws GameLibExc {
		if(iFont<0 || iFont >= NUM_FONTS) {
			MyLog.w("fnt", "iFont[1]: id= "+iFont+"; all= "+NUM_FONTS);
			return null;
		}

		if(allFonts==null){
			allFonts = new ArrayList<MyFont>(NUM_FONTS);
			for(int i=0;i<NUM_FONTS;i++){
				allFonts.add(null);
			}
		}else if(allFonts.get(iFont)!=null){
			return allFonts.get(iFont);
		}
		MyFont myFont = MyFont.initFont(iFont, STR_ALL_SYMBOLS_4_TRUETYPE_ALPHABET);
		allFonts.set(iFont, myFont);
		return myFont;
	}

	public float getHeightLine() {
		return GLView.MyStringGetHeightLine(ptrNatObj);
	}

	public float getHeightAll() {
		return GLView.MyStringGetHeightAll(ptrNatObj);
	}

	/**
	 * Finds the charset position of a character. If it is absent, it retries with the character at
	 * the same position in the other string of STR_ALPHABETES_2UPPER_CASE, and returns -1 when
	 * neither is found.
	 */
	public static int getIndexLetter(char cLetter, MyFont font){
		int bufLetterIndx;
		char bufLetter;
		bufLetterIndx = font.strCharset.indexOf(cLetter);
		if (bufLetterIndx!=(-1)){
			return bufLetterIndx;
		}else{
			bufLetterIndx = ConstsLib.STR_ALPHABETES_2UPPER_CASE[0].indexOf(cLetter);
			if(bufLetterIndx != (-1)){
				bufLetter = ConstsLib.STR_ALPHABETES_2UPPER_CASE[1].charAt(bufLetterIndx);
				return font.strCharset.indexOf(bufLetter);
			}else{
				bufLetterIndx = ConstsLib.STR_ALPHABETES_2UPPER_CASE[1].indexOf(cLetter);
				if(bufLetterIndx != (-1)){
					bufLetter = ConstsLib.STR_ALPHABETES_2UPPER_CASE[0].charAt(bufLetterIndx);
					return font.strCharset.indexOf(bufLetter);
				}
			}
		}

		return -1;
	}
	
	public static float getSymbolWidth(int indexChar, MyFont font, float scale) {
		return font.getSymbolWidth(indexChar,scale);
	}

	public static float getCharWidth(char cLetter, MyFont font, float scale){
		return getSymbolWidth(getIndexLetter(cLetter, font), font, scale);
	}

	public float getWidthMax(){
		return GLView.MyStringGetWidthMax(ptrNatObj);
	}

	/**
	 * Greedy word wrap by accumulated glyph width. bufI marks the start of the current row, and
	 * bufINew marks the last space or punctuation seen in it. A row breaks as soon as its width
	 * reaches width: after that mark if it lies inside the row, otherwise right before the current
	 * character. Null input gives no rows, an empty string gives one empty row, and a string
	 * containing a newline gives no rows.
	 */
	public final int[][] parseText(String strLine, float width) {
		if(strLine==null){
			return new int [0][];
		}
		if(strLine.equals(""))
			return new int[1][strLine.length()];
		if(strLine.indexOf('\n')!= -1){
			return new int[0][];
		}
		ArrayList<String> arSubStr = new ArrayList<String>();

		int bufI = 0;
		float bufW = 0, curW;
		int bufINew = bufI;
		for(int i=0; i<strLine.length(); i++){
			curW = getCharWidth(strLine.charAt(i), myFont, scale);
			bufW += curW;
			if(width<=bufW){
				if(bufINew<=bufI){
					String substr = strLine.substring(bufI, i);
					if(!substr.equals(""))
						arSubStr.add(substr);
					bufI = i;
					bufINew = bufI;
					// The current character opens the new row, so its width is carried over.
					bufW = curW;
				}else{
					// Example with 10-wide symbols and width 45: in "ab cd" the width reaches 50
					// at 'd', so the row "ab " ends at the space. Setting i to 2 makes the loop
					// resume at 'c', giving the rows "ab" and "cd" after trimming.
					String substr = strLine.substring(bufI, bufINew+1);
					if(!substr.equals(""))
						arSubStr.add(substr);
					bufI = bufINew+1;
					bufW = 0;
					i=bufINew;
				}
			}else
				switch(strLine.charAt(i)){
				case ' ':
				case '.':
				case '?':
				case '!':
				case '+':
				case '-':
				case ',':
				case ':':
				case ';':
					bufINew = i;
				}
		}
		String substr = strLine.substring(bufI);
		if(!substr.equals("")){
			arSubStr.add(substr);
		}
		
		int[][] res = new int[arSubStr.size()][];

		for(int i=0;i<arSubStr.size();i++){
			// Trimming drops leading and trailing spaces, so a row made only of spaces becomes an
			// empty array.
			String subStr = endSpacesCutoff(arSubStr.get(i));
			res[i] = new int[subStr.length()];
			for(int k=0;k<subStr.length();k++){
				int index = MyString.getIndexLetter(subStr.charAt(k), myFont);
				if(index==-1){
					index = 0;
				}
				res[i][k] = index;
			}
		}
		return res;
	}

	public float getWidthLine(int indxLine){
		return GLView.MyStringGetWidthLine(ptrNatObj,indxLine);
	}

	public final String endSpacesCutoff(String str) {
		return str.trim();
	}

	public void drawLinesAll(float x, float y, int anchor){
		GLView.MyStringDrawLinesAll(ptrNatObj,x,y,anchor);
	}
	
	public void drawLine(float x, float y, int iLine, int anchorHor){
		GLView.MyStringDrawLine(ptrNatObj,x,y,iLine,anchorHor);
	}
	
	public int getNumLines() {
		return numLines;
	}

	public void setScale(float _scale){
		GLView.MyStringSetScale(ptrNatObj, _scale);
		scale = _scale;
	}
	
	public void setSizeMM(float _sizeMM){
		setScale(calcScaleForSizeMM(_sizeMM));
	}
	
	public float getScale() {
		return scale;
	}
	
	public float getSizeFont(){
		return myFont.getHeight(scale);
	}

	public final float calcScaleForSizeMM(float _sizeFontMM) {
		float _sizeFontPix = MyTools.mm2Pixs(_sizeFontMM);
		return _sizeFontPix/myFont.getHeight(1);
	}
	
	/**
	 * Finds a font size that lets the text fit in f_MaxWidth by MaxH_Pix pixels within MaxNumLines
	 * rows. It starts from the row height allotted per line and shrinks it if the unwrapped text
	 * is wider than all rows together. When only one row is allowed, it returns at once.
	 */
	public static MyString createAutoScaled(String StrOrig, int FontID, float f_MaxWidth, float MaxH_Pix, int MaxNumLines){
		int _maxWPix = (int)f_MaxWidth;
		float _sizeFontMM = MyTools.pixs2mm(MaxH_Pix/MaxNumLines);
		MyString res = new MyString(StrOrig,FontID,Integer.MAX_VALUE,1, _sizeFontMM);
		float totalWStrsMax = _maxWPix*MaxNumLines;
		float w0 = res.getWidthLine(0);
		
		if (w0>totalWStrsMax){
			float rat = totalWStrsMax/w0;
			_sizeFontMM*=rat;
			if(MaxNumLines==1){
				res.setScale(rat*res.getScale());
				return res;
			}
		}
		float wSpace = res.myFont.getSpaceWidth();
		// Rebuilds with wrapping until the row count fits. getWidthLine(MaxNumLines) is only
		// reached when there are more than MaxNumLines rows, so that row exists.
		while(true){
			res = new MyString(StrOrig,FontID,_maxWPix,0, _sizeFontMM);
			if(res.getNumLines()<= MaxNumLines) {
				break;
			}
			float curM = res.getWidthLine(MaxNumLines);
			float prevM = res.getWidthLine(MaxNumLines-1);
			float w1 = prevM + curM + res.getScale()*wSpace*2;
			float rat = _maxWPix/w1;
			// A ratio within 2% of one is replaced by 0.98, so each pass still shrinks the size by
			// a clear step.
			if(rat>0.98f && rat<1.02f){
				rat = 0.98f;
			}
			_sizeFontMM*=rat;
		}
		// The smaller of the width and height ratios scales the string so its widest row and its
		// total height both stay in the box.
		float ratX = _maxWPix/res.getWidthMax();
		float ratY = MaxH_Pix/res.getHeightAll();
		float rat = Math.min(ratX, ratY);
		res.setScale(res.getScale()*rat);
		return res;
	}

	@Deprecated
	public static Object[] clearArray(Object[] arr){
		if(arr!=null){
			for(int i=0;i<arr.length;i++){
				arr[i] = null;
			}
		}
		return null;
	}
	
	public MyString setColor(int _color){
		GLView.MyStringSetColor(ptrNatObj, _color);
		return this;
	}

	@Override
	public void finalize() throws Throwable {
		GLView.MyStringFree(ptrNatObj);
		arrSyms = (int[][]) MyString.clearArray(arrSyms);
		arrSyms = null;
		linesW = null;
		numLines = 0;
		totalSyms = 0;
		super.finalize();
	}

}
