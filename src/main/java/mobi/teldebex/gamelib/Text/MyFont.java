/*
 * Builds a sprite-based font for text drawing, backed by a native font object. A raster font loads
 * a prebuilt texture atlas plus a charset file; a TrueType font renders the given characters into
 * a new bitmap atlas. Static tables filled by initFontsNames describe each font id and must be set
 * before either constructor runs. Both paths end in the instance initFont, which creates one
 * sprite per character and passes their native pointers to GLView.MyFontNew. finalize frees that
 * native object.
 */
package mobi.teldebex.gamelib.Text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

import mobi.teldebex.gamelib.Elems.GameLibExc;
import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.MyAtlas;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.IO.MyLog;
import mobi.teldebex.gamelib.MyTools;

public class MyFont {
	/**
	 * initFont(int, String) dispatches on these codes and returns null for any other value.
	 */
	public static final int FONT_TYPE_RASTER = 				0;
    public static final int FONT_TYPE_TRUETYPE_DIN = 		1;
    
    /**
     * Parallel tables indexed by font id; every constructor reads them.
     */
    public static String[] FONTS_NAMES;
    public static int[] FONTS_TYPES;
    public static boolean[] FONTS_ARE_BOLD;
    public static int[] FONTS_TEXTURE_W;
    public static int[] FONTS_TEXTURE_H;
    
    /**
     * Picks which AtlasManager loader the raster constructor uses.
     */
    public static boolean USE_AJP_FOR_RASTERS;
    
    
    /**
     * Handle from GLView.MyFontNew; every width and height query passes it to native code.
     */
    public long ptrNatObj;
    public int charsetSize;
    public final int iAtlas;
    public Sprite2D[] arrSprts;
    public MySymbol[] arrSyms;
    /**
     * Always starts with a space that has no sprite: character i+1 corresponds to sprite i and
     * atlas sprite i.
     */
    public String strCharset;
    public int fontId;
    public float fontH;
    public float letterSpacing;
    public int spaceW;
    
    /**
     * Each row is {name, type, bold?, textureW, textureH}; shorter rows get bold false and a
     * 512x512 texture for TrueType, or 0x0 otherwise. For example, a two-element TrueType row
     * yields not bold and 512x512.
     */
    public static void initFontsNames(final Object[][] _FONTS, final boolean _ajp_for_rasters){
    	USE_AJP_FOR_RASTERS = _ajp_for_rasters;
		final int arrLength = _FONTS.length;
		FONTS_NAMES = new String[arrLength];
	    FONTS_TYPES = new int[arrLength];
	    FONTS_ARE_BOLD = new boolean[arrLength];
	    FONTS_TEXTURE_W = new int[arrLength];
	    FONTS_TEXTURE_H = new int[arrLength];
	   
	    
        for (int i=0; i<arrLength; i++) {
        	final int arg_len = _FONTS[i].length;
        	FONTS_NAMES[i] = (String)_FONTS[i][0];
        	FONTS_TYPES[i] = (Integer)_FONTS[i][1];
        	if (arg_len >= 3) {
        		FONTS_ARE_BOLD[i] = (Boolean)_FONTS[i][2];
        	}
        	if (arg_len >= 5) {
        		FONTS_TEXTURE_W[i] = (Integer)_FONTS[i][3];
            	FONTS_TEXTURE_H[i] = (Integer)_FONTS[i][4];
        	}
        	else {
        		if (FONTS_TYPES[i] == FONT_TYPE_TRUETYPE_DIN) {
        			FONTS_TEXTURE_W[i] = 512;
                	FONTS_TEXTURE_H[i] = 512;
        		}
        		else {
        			FONTS_TEXTURE_W[i] = 0;
                	FONTS_TEXTURE_H[i] = 0;
        		}
        	}
        	
        	
        }
    }
    
    // entrance of loading and initializing MyFont with specifying specific symbols
  	public static MyFont initFont(final int _id, final String _sCharsetTrueType) throws GameLibExc{
  		// The charset string is used only by the TrueType branch; an unknown type is logged and
  		// yields null instead of an exception.
  		if (FONTS_NAMES == null){
  			MyLog.e("fnt", "iFont[2]: FONTS_NAMES is Null: id= " + _id);
  			throw new GameLibExc(10, 2);
  		}
  		
  		switch (FONTS_TYPES[_id]){
  			case FONT_TYPE_RASTER:	return new MyFont(_id);
  			case FONT_TYPE_TRUETYPE_DIN:	return new MyFont(_id, _sCharsetTrueType);
  			default: MyLog.e("fnt", "iFont[3]: Unknw type: id= " + _id + "; type= " + FONTS_TYPES[_id]); return null;
  		}
  	}
  		
  	public MyFont(final int _font_id){
		fontId = _font_id;
		if (USE_AJP_FOR_RASTERS){
			// The atlas must be loaded before initFont, which builds sprites from it.
			iAtlas = AtlasManager.loadAJPTexture(FONTS_NAMES[_font_id]);
		}else{
			iAtlas = AtlasManager.loadAtlasAndTexture(FONTS_NAMES[_font_id]);
		}
		// Must run before initFont, which reads strCharset, and passes letterSpacing and spaceW to
		// native code.
		loadCharSet(FONTS_NAMES[fontId]);
		initFont();
    }
    
  	public final void initFont(){
  		charsetSize = strCharset.length();
  		
  		// The leading space gets no sprite: for a charset of " ABC", length 4, three sprites are
  		// made with atlas indices 0 to 2.
  		int[] intOffsXArr = new int[charsetSize-1];
  		arrSprts = new Sprite2D[charsetSize-1];
  		long[] natObjArr = new long[charsetSize-1]; 
  		
  		for (int i=0; i<charsetSize-1; i++){
  			arrSprts[i] = Sprite2D.GetNew(0, 0).setTextureAtlas(iAtlas, i);
  			arrSprts[i].setColorOne(0xFFFFFFFF);
  			intOffsXArr[i] = (int)arrSprts[i].width();
  			natObjArr[i] = arrSprts[i].getNativeObjPnt();
  		}
  		// Taken from the first glyph sprite.
  		fontH = arrSprts[0].height();
  		
  		ptrNatObj = GLView.MyFontNew(charsetSize, natObjArr, letterSpacing, 0xFFFFFFFF, spaceW);
  	}
  	
    
    public long getNativePointer(){return ptrNatObj;}
    
    
    
    
    @Override 
   	public void finalize () throws Throwable {
   		arrSyms = null;
   		// Releases the native font that initFont created.
   		GLView.MyFontFree(ptrNatObj);
   		super.finalize();
   	}

    public float getSpaceWidth(){	return spaceW; }
	public float getSymbolWidth(int c, float scale){return GLView.MyFontGetSymbolWidth(ptrNatObj, c, scale); }
	
	public float getHeight(float scale){return GLView.MyFontGetHeight(ptrNatObj, scale); }
	
	///////////////////////////	truetype /////////////////////////////////////////////
	
	
	public class MySymbol{
    }
	
	
	public class MyChar implements Comparable{
        public char[] symb;
        public float w;
        
     
        public MyChar(final char _symb, final float _width){
        	symb = new char[1];
        	symb[0]=_symb;
            w=_width;
        }
        @Override
        public int compareTo(Object t) {
            int ret= 1;
            final MyChar secondElem = (MyChar)t;
            if (w>secondElem.w)
                ret=-1;
            else if(w<secondElem.w)
                ret = 1;
            else 
                ret = 0;
            return ret;
        }
    }
	
	/**
	 * Created once, on the first TrueType font, and shared by all later ones.
	 */
	public static Comparator<MyChar> comparMyChar;
    public MyFont(final int _fontID, final String _strCharsetTrueType) throws GameLibExc{
        if (comparMyChar == null) {
        	comparMyChar =	new Comparator<MyChar>(){
						 		@Override
						 		public int compare(MyChar t, MyChar t1) {
						 			return t.compareTo(t1);
						 		}
							};
        }
        
        fontId = _fontID;
        
		boolean ab = FONTS_ARE_BOLD[_fontID];
		int atlasW = FONTS_TEXTURE_W[_fontID];
		int atlasH = FONTS_TEXTURE_H[_fontID];
    	
       
        // check string of symbols
        if ( (_strCharsetTrueType == null) || _strCharsetTrueType.isEmpty() ){
        	throw new GameLibExc(10, 0);
        }
		
        // The asset name is the font name plus ".ttf".
        Typeface myTypeface = Typeface.createFromAsset(GLView.activity.getAssets(), FONTS_NAMES[fontId] + ".ttf");
        
        Typeface myTypefaceBold;
        if (ab){ 
        	myTypefaceBold = Typeface.create(myTypeface, Typeface.BOLD);
        }else{
        	myTypefaceBold = myTypeface;
        }
        
	    
        
        Paint pnt = new Paint();
        pnt.setAntiAlias(true);
        pnt.setColor(android.graphics.Color.WHITE);
        pnt.setTypeface(myTypefaceBold);
        
        // Binary search over font sizes: start at 32, then add or subtract 16, 8, 4, 2, 1
        // depending on whether the glyphs fit. The last pass, at factor -1, only tests. Trace: 32
        // fits giving 48, 48 fails giving 40, 40 fits giving 44, 44 fails giving 42, 42 fits
        // giving 43, 43 fails; best is 42. Sizes 1 to 63 are reachable.
        int iHalvingFactor = 4;
        int currentFontSize = (int)Math.pow(2, iHalvingFactor+1); //начальный размер шрифта
    
        
         int bestFoundFontSize = 0;
               ArrayList<MyChar> listAlphabet = null;
         
         boolean checkResult; 
         char[] strToConvertToCharArr = _strCharsetTrueType.toCharArray(); 
         
         int strLen= strToConvertToCharArr.length;
         MyChar myChar;
         Paint.FontMetrics fontMetrics = null;
         float fontHeightWithLeading = 0;
         while (iHalvingFactor>=-1){
            
        	 final int incrFontSize = (int)Math.pow(2, iHalvingFactor);
              pnt.setTextSize(currentFontSize);
              fontMetrics = pnt.getFontMetrics();
              // Row height in pixels: top is negative, so with top -30.2 and bottom 7.9 this is
              // ceil(38.1) = 39.
              fontHeightWithLeading = (float)Math.ceil(java.lang.Math.abs(fontMetrics.bottom) + java.lang.Math.abs(fontMetrics.top));

              float[] charWidths = new float[strLen];

              ArrayList<MyChar> tmpListAlphabet = new ArrayList<MyChar> (strLen);
              
              pnt.getTextWidths(strToConvertToCharArr, 0, strLen, charWidths);
              for (int i=0; i< strLen; i++){
            	  tmpListAlphabet.add(new MyChar(strToConvertToCharArr[i], charWidths[i]));
              }
              
              Collections.sort(tmpListAlphabet, comparMyChar);
              // Copied before the check because the check removes characters from tmpListAlphabet
              // until it is empty.
              ArrayList<MyChar> listAlphabetCopy = new ArrayList<MyChar>(tmpListAlphabet);
             
             checkResult  = checkFullPackingListCharsByFontSize(fontHeightWithLeading, 
            		 													atlasW, atlasH, tmpListAlphabet); 

              if (checkResult)
              {
               //remember best font size from setted space
               //the bigger font size from verticalHeightSpace that all symbols may place in it  
            	  bestFoundFontSize = currentFontSize;
            	  listAlphabet = listAlphabetCopy;
            	  
              }
              
              // At factor -1 the size is tested but no longer changed.
              if (iHalvingFactor>=0){
	              if (checkResult){ // try to increase font size
		              currentFontSize+=incrFontSize;
	              }
	              else{// decrease font size
		              currentFontSize-=incrFontSize;
	              }
          	}
              --iHalvingFactor;   

         } 
         
         
         
         // Null only when no tested size passed the packing check.
         if (listAlphabet == null){ // no searched size fits the atlas
        	 throw new GameLibExc(10, 3);
         }
         //read bestFoundFontSize
         //and initialize best founded font
         if (bestFoundFontSize != currentFontSize) {
        	 // currentFontSize may be a size that failed last, for example 43 after best 42;
        	 // metrics and later drawing must use the best size.
        	 pnt.setTextSize(bestFoundFontSize);
             fontMetrics = pnt.getFontMetrics();
             fontHeightWithLeading = (float)Math.ceil(java.lang.Math.abs(fontMetrics.bottom) + java.lang.Math.abs(fontMetrics.top));
         }

        // создание атласа
	        //creating final bitmap which can place to the space
			Bitmap bmpFinal = Bitmap.createBitmap(atlasW, atlasH, Bitmap.Config.ARGB_8888);
	 		
	 		Canvas canvasFinal = new Canvas(bmpFinal);
	 		Rect roiFull = new Rect(0, 0, canvasFinal.getWidth(), canvasFinal.getHeight());
	 		
	 		ArrayList<Rect> arraySpritesRects = new ArrayList<Rect>(strLen);
	 		ArrayList<Character> arrFinalStringOfTrueTypeFont = new ArrayList<Character>(strLen);
	 		// One-pixel gap between glyphs and between rows, matching the +1 in the packing check.
	 		int minDistBetweenSymbols = 1;
	 		
	 		int nextPosX=0;
	 		float nextPosY=0;
	 		int curIndexToListChars;
	 		// Each pass places one glyph, widest remaining first, falling back to the widest one
	 		// that still fits the row; the loop exits only by return or exception.
	 		while (true){		
	 			//try to take first symbol 
	 			myChar=listAlphabet.get(0);
	 			// check if its width is bigger than rest of width which can be placed
	 			if ( (nextPosX+myChar.w) > atlasW){
	 				//take to replace with max fitted symbol
	 				curIndexToListChars=getListSymbolIndexMaxWidth(listAlphabet, (float)(atlasW-nextPosX));
	 				
	 				if (curIndexToListChars!=-1){ //has fitted
	 					myChar=listAlphabet.get(curIndexToListChars);
	 				}else{ //has not - go to next line
	 					// Starts a new row when no remaining glyph fits into the rest of the
	 					// current row.
	 					nextPosY += minDistBetweenSymbols + fontHeightWithLeading;
	 					//check if remains place for the symbol
	 					if ((nextPosY+fontHeightWithLeading)>atlasH){ 
	 						// Thrown when the next row would extend past the atlas height.
	 						throw new GameLibExc(10, 1);    
	 					}
	 					nextPosX = 0;
	 					curIndexToListChars = 0;
	 				}
	 			}else{
	 				curIndexToListChars = 0;
	 			}
	 			
	 			
	 			//crop and write on the texture	
		 		final int symbolRight = (int)Math.ceil(nextPosX + myChar.w);
		 		final Rect roiSymbolOnTheCanvas= new Rect(nextPosX, (int)nextPosY, symbolRight, (int)(nextPosY + fontHeightWithLeading));
		 		
		 		
				// код совместим API >= 26		
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					canvasFinal.save();
				}
		 		canvasFinal.clipRect(roiSymbolOnTheCanvas);
		 		pnt.setColor(android.graphics.Color.WHITE);		
		 		// Draws at baseline nextPosY - top; with top negative, the baseline sits |top|
		 		// pixels below the row's upper edge, so ascenders stay inside the clip.
		 		canvasFinal.drawText(myChar.symb, 0, 1, nextPosX, nextPosY - fontMetrics.top, pnt);
		 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					canvasFinal.restore();
				}
	
				
			
		 		Rect sprRoi = new Rect(roiSymbolOnTheCanvas.left, roiSymbolOnTheCanvas.top, 
		 								roiSymbolOnTheCanvas.right, roiSymbolOnTheCanvas.bottom	);
		 		
		 		// Rectangles and characters are appended in placement order; later the same index
		 		// ties each rectangle to its character.
		 		arraySpritesRects.add(sprRoi); //остальное дополним после
		 		arrFinalStringOfTrueTypeFont.add(new Character(myChar.symb[0]));
		 		
	     		nextPosX = symbolRight + minDistBetweenSymbols; 			
	 			listAlphabet.remove(curIndexToListChars);
	 			
	 			
	 			
	 			
	 			if (listAlphabet.isEmpty()){ // last
	 				// Atlas creation only after every glyph is drawn; the bitmap is recycled right
	 				// after.
	 				iAtlas = AtlasManager.createAtlasAndTextureFromBitmap(FONTS_NAMES[_fontID] + ".ttf", bmpFinal, false, true);

	 				bmpFinal.recycle();
	 				
	 				MyAtlas myAtlas = AtlasManager.getAtlasData(iAtlas);
	 				
	 				// Sprite 0 is removed, then one sprite per glyph rectangle is added, so sprite
	 				// i matches character i+1 of strCharset.
	 				myAtlas.delSpriteFromAtlas(0);
	 				
	 				StringBuilder sb = new StringBuilder();
	 				
	 				for (int i=0; i<arraySpritesRects.size(); i++){
		 				myAtlas.addSprite2Atlas(arraySpritesRects.get(i));
		 				sb.append(arrFinalStringOfTrueTypeFont.get(i).charValue());
		 				
	 				}
	 				letterSpacing = 0;

	 				final float[] fla = new float[1];
	 				pnt.getTextWidths(" ", fla);
	 				// Width of a space at the chosen size, truncated to an int.
	 				spaceW = (int)fla[0];
	 				
	 				// The charset is stored in placement order, not in the caller's order, with
	 				// the unsprited space prepended.
	 				strCharset = " " + sb.toString();
	 				initFont();
	 				return;
	 			} // last


	 		
	 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				canvasFinal.save();
				canvasFinal.clipRect(roiFull);		
	 			canvasFinal.restore(); 
			}else {
				// On older versions REPLACE resets the clip to the whole bitmap, so the next
				// glyph's clip is not intersected with this one.
				canvasFinal.clipRect(roiFull, Region.Op.REPLACE);		
			}
	 			
	 		}// while	
    }//truetype
    
 // метод проверки возможности рисовки всех символов для данного размера шрифта
   public final boolean checkFullPackingListCharsByFontSize(
		    float _currentFontSize,
		    final int _sizeXpx,
		    final int _sizeYpx, 
		    final ArrayList<MyChar> _listMyChar) 
    {
        // Simulates the same greedy packing as the constructor on a consumed list; the first
        // parameter receives the row height, not a font size. Returns true when every character is
        // placed, false when a new row would pass _sizeYpx.
        int nextPosX=0;
        float nextPosY=0;
        
        
        MyChar myChar;
        int index;
        
        boolean testFull = false;
       
        testFull: while (true)
        {
            index=0;
            myChar = _listMyChar.get(index);
            if ((nextPosX + myChar.w)>_sizeXpx){//chose minimal width
                index=getListSymbolIndexMaxWidth(_listMyChar,(float)( _sizeXpx-nextPosX) );
                if (index==-1){
                    //move to nextline
                    index=0;
                    nextPosX = 0;
                    myChar = _listMyChar.get(index);  
                    // Row step is row height plus the one-pixel gap.
                    nextPosY += _currentFontSize + 1;
                    if (nextPosY+_currentFontSize>_sizeYpx){
						testFull=false;
						break testFull;
					}
                } else{
                    //remember founded minWidth char
                     myChar=_listMyChar.get(index);
                }
            }
            // Advances past the glyph plus one pixel, rounded up as in the real placement.
            nextPosX=(int)Math.ceil(nextPosX+myChar.w+1);
            _listMyChar.remove(index);
            if (_listMyChar.isEmpty()){
				testFull=true;
				break testFull;
			}
        }
    return testFull;   
    }
    
    //метод возвращает индекс в списке первого встретившегося символа не больше размера
    public final int getListSymbolIndexMaxWidth(ArrayList<MyChar> _listChars, final float _maxLength)
      {
        // The list is sorted widest first, so the first fitting index is the widest character that
        // fits; -1 when none does.
        MyChar c;
        for (int i=0; i<_listChars.size(); i++)
          {
            c= _listChars.get(i);
            if (c.w<=_maxLength) 
				return i;

          }
        return -1;
       
      }
    
	public final void loadCharSet(final String charSetsFileName){
		
		// Reads the font's charset file, named after the font with a ".cs" suffix.
		byte[] strMy = MyTools.loadByteArray(charSetsFileName + ".cs",0);
		
		String sHLP = new StringBuilder("FTU").reverse().toString() + "-8"; // magik :)
		
		String strMy2;
		try {
			// If decoding fails, it is logged and the text becomes empty.
			strMy2 = new String(strMy, sHLP);
		} catch (UnsupportedEncodingException e) {
			Logger.getLogger(MyFont.class.getName()).log(Level.SEVERE, null, e);
			strMy2 = "";
		}
		// Drops carriage returns so CRLF and LF files split into the same lines.
		strMy2 = strMy2.replaceAll("\r", "");
		
		String[] sLines = strMy2.split("\n");
			
		letterSpacing = Float.valueOf(sLines[0]);
		spaceW = Integer.valueOf(sLines[1]);
		strCharset = " " + sLines[2];
	}
}
