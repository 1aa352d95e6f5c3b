/*
 * Keeps a process-wide table of up to 512 texture atlases, each a MyAtlas that owns one GL
 * texture. It creates them from PNG files, decoded bitmaps, empty off-screen textures or the
 * packed AJP format. Every creation path first calls isAtlasLoaded, which reuses an atlas with the
 * same name and also allocates the table on first use. It then uploads the texture and hands the
 * atlas to storeAtlas, which picks a slot index. The engine refers to atlases by these indices,
 * and they can be freed one at a time or all together. All methods issue GL calls and so need a
 * current GL context.
 */
package mobi.teldebex.gamelib.GLCore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.GLUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import mobi.teldebex.gamelib.Elems.GameLibExc;
import mobi.teldebex.gamelib.IO.MyLog;
import mobi.teldebex.gamelib.MyTools;

import static android.opengl.GLES20.*;

public class AtlasManager {

  /**
   * Slot table indexed by atlas id; isAtlasLoaded creates it lazily with 512 cells, and
   * freeAtlasesAndTextures sets it back to null.
   */
  public static MyAtlas[]  arrAtlases;
  /**
   * One past the highest slot handed out, used as the bound for lookups; it only shrinks when the
   * top slot itself is freed. Example: with slots 0 to 2 filled it is 3; freeing slot 1 keeps it
   * at 3, and a later storeAtlas reuses slot 1 without raising it.
   */
  public static int        curMaxUsedAtlases;
  /**
   * Count of filled slots; each store adds one and each single free subtracts one.
   */
  public static int        curRealUsedAtlases;

  /**
   * Removes each atlas's FBO and deletes their textures in one glDeleteTextures call. It then
   * drops the table, so the next isAtlasLoaded allocates a fresh one.
   */
  public static void freeAtlasesAndTextures() {
    if (arrAtlases == null) return;
    final int cnt = curMaxUsedAtlases;
    int[] arrToFree = new int[cnt];
    for (int i=0; i<curMaxUsedAtlases; i++) {
      if (arrAtlases[i] == null) continue;
      arrAtlases[i].removeFBO();
      arrToFree[i] = arrAtlases[i].getGLTextureID();
    }
    glDeleteTextures(cnt, arrToFree, 0);
    arrAtlases = null;
    curMaxUsedAtlases = curRealUsedAtlases = 0;
    Program.resetLastBindedAtlasID();
  }


  /**
   * Frees one slot in order: its FBO, then its GL texture, then the table cell. An id of -1 or an
   * empty slot is ignored, so freeing the same slot twice does nothing more.
   */
  public static void freeAtlasAndTextureOne( int iAtlas) {
    if (iAtlas == -1) return;
    MyLog.w("AM:freeAtl&Tex", "iAtlas= " + iAtlas);
    if (arrAtlases[iAtlas] == null) return;

    arrAtlases[iAtlas].removeFBO();

    final int glTexID = arrAtlases[iAtlas].getGLTextureID();
    Program.resetLastBindedAtlasID();
    freeTextureByGLID(glTexID);
    arrAtlases[iAtlas] = null;
    if (iAtlas == curMaxUsedAtlases - 1) curMaxUsedAtlases--;
    curRealUsedAtlases--;
    MyLog.w("AM:freeAtl&Tex", "glTexID= " + glTexID + "; numAtls= " + curMaxUsedAtlases);
  }

  public static void freeTextureByGLID(int glTexureID) {
    glDeleteTextures(1, new int[] {glTexureID}, 0);
  }

  public static int storeAtlas(MyAtlas _theAtlas) {
    int iAtlas = generateFreeAtlasID();
    if (iAtlas == curMaxUsedAtlases) curMaxUsedAtlases++;
    curRealUsedAtlases++;
    MyLog.i("AM:storeAtl", "atlId= " + iAtlas);
    arrAtlases[iAtlas] = _theAtlas;
    _theAtlas.setAtlasId(iAtlas);
    return iAtlas;
  }

  /**
   * Scans the whole table rather than stopping at curMaxUsedAtlases, so gaps left by freed atlases
   * are refilled first. Returns -1 when every cell is filled, and needs arrAtlases to exist
   * already.
   */
  public static int generateFreeAtlasID() {
    int iFirstNullCell = -1;
    int cntNullCells = 0;

    for (int i=0; i < arrAtlases.length; i++) {
      if (arrAtlases[i] != null) continue;
      cntNullCells++;
      if (iFirstNullCell == -1) iFirstNullCell = i;
    }
    MyLog.v("AM:GetFreeAtlID", "Free slots: " + cntNullCells + "/" + arrAtlases.length);
    return iFirstNullCell;
  }


  /**
   * Linear search by name. On the very first call it only allocates the table and reports not
   * loaded, which is why every create path calls it before storeAtlas.
   */
  public static int isAtlasLoaded(String strTextureAndAtlasName) {
    if (arrAtlases == null) {
      arrAtlases = new MyAtlas[512];
      return -1;
    }
    int i;
    for (i=0; i < arrAtlases.length; i++) {
      if ((arrAtlases[i] != null) && (arrAtlases[i].getTextureAndAtlasName().equals(strTextureAndAtlasName))) {
        MyLog.v("AM:isLdTex", "Atlas '" + strTextureAndAtlasName + "' already is " + i);
        return i;
      }
    }
    return -1;
  }


  
  /**
   * Bounds-checks against curMaxUsedAtlases, so a freed slot below that bound still returns null.
   */
  public static MyAtlas getAtlasData(int _iAtlas) {
    if ((_iAtlas < 0) || (_iAtlas >= curMaxUsedAtlases)) return null;
    return arrAtlases[_iAtlas];
  }


  
  public static int getTextureGLIdByAtlasID(int _iAtlas) {
    if ((_iAtlas < 0) || (_iAtlas >= curMaxUsedAtlases)) return -1;
    return arrAtlases[_iAtlas].getGLTextureID();
  }


  /**
   * Leaves the new texture bound to GL_TEXTURE_2D, and the following setTextureParameters and
   * texImage2D calls depend on that binding. A zero id is logged but is still bound and returned.
   */
  public static int genAndActivateNewTexture() {

    int[] tmp = new int[1];
    glGenTextures (1, tmp, 0);
    int debugError = glGetError();
    if (debugError != GL_NO_ERROR) MyLog.d("AM:Gen&BindNewTex", "Debug Error id = " + debugError);
    final int glTexID = tmp[0];
    if (glTexID == 0) MyLog.e("AM:Gen&BindNewTex", "GenTextures return 0. Error id = " + debugError + "(" + GLU.gluErrorString(debugError) + ")");
    glBindTexture(GL_TEXTURE_2D, glTexID);
    return glTexID;
  }

  /**
   * Applies to whichever texture is bound: filtering comes from Program, and edge clamping stops
   * sampling at atlas borders from wrapping to the opposite side.
   */
  public static void setTextureParameters() {
    Program.ActivateTextureFilter();
    glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
    glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
  }

  public static void setBlendWithAlfa() {
    glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
  }

  /**
   * Result is destination times (1 minus source alpha): the source color is dropped and the
   * background is darkened where the source is opaque.
   */
  public static void setBlendForParticlesPre() {
    glBlendFunc(GL_ZERO, GL_ONE_MINUS_SRC_ALPHA);
  }

  /**
   * Additive blend: source and destination colors are summed.
   */
  public static void setBlendForParticles() {
    glBlendFunc(GL_ONE, GL_ONE);
  }

  /**
   * When the name is already loaded, returns the existing index without touching the bitmap. Width
   * and height are read first because a file-backed bitmap is recycled right after texImage2D. In
   * that case the sprite layout comes from loadAtlas; otherwise one sprite covers the whole
   * bitmap. On failure the texture is deleted and -1 is returned.
   */
  public static int createAtlasAndTextureFromBitmap(String strNewTextureAndAtlasName, Bitmap bitmap, boolean needAtlasFromFile, boolean isRectSprites) {
    MyLog.i("AM:TexFrBmp", "nm = '" + strNewTextureAndAtlasName + "'; Bmp WH= " + bitmap.getWidth() + "x" + bitmap.getHeight() + "; AtlFrFile= " + needAtlasFromFile);
    int iAtlas;
    iAtlas = isAtlasLoaded(strNewTextureAndAtlasName);
    if (iAtlas != -1) return iAtlas;
    final int glTexID = AtlasManager.genAndActivateNewTexture();
    MyLog.i("AM:TexFrBmp", "glTexID= " + glTexID);
    int bitmapWidth = bitmap.getWidth();
    int bitmapHeight = bitmap.getHeight();
    setTextureParameters();
    GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
    if (needAtlasFromFile) {
      bitmap.recycle();
    }
    setBlendWithAlfa();
    MyAtlas theAtlas = new MyAtlas(glTexID);
    boolean success;
    if (needAtlasFromFile)
      success = theAtlas.loadAtlas(strNewTextureAndAtlasName, isRectSprites, bitmapWidth, bitmapHeight);
    else
      success = theAtlas.createAtlas_OneSprite(strNewTextureAndAtlasName, bitmapWidth, bitmapHeight);
    if (!success) {
      MyLog.i("AM:TexFrBmp", "Can't load Atlas '" + strNewTextureAndAtlasName + "'");
      freeTextureByGLID(glTexID);
      return -1;
    }
    return storeAtlas(theAtlas);
  }


  /**
   * Binds the new framebuffer and leaves it bound, so callers must unbind it, as
   * initActiveTextureWithRBO and loadAJPTexture do. An incomplete framebuffer raises GameLibExc
   * with the status in hex. Returns the framebuffer id followed by the renderbuffer id.
   */
  public static int[] createFrameBuffer(int width, int height, int atlasIndex) {
    int[] tmp = new int[1];
    glGenFramebuffers(1, tmp, 0 );
    final int frameBufferId = tmp[0];

    glBindFramebuffer(GL_FRAMEBUFFER, frameBufferId);

    int[] tmpR = new int[1];
    glGenRenderbuffers(1, tmpR, 0 );
    final int renderBufferId = tmpR[0];

    glBindRenderbuffer(GL_RENDERBUFFER, renderBufferId);

    glRenderbufferStorage(GL_RENDERBUFFER, GL_RGBA4, width, height);
    glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_RENDERBUFFER, renderBufferId);

    // the atlas texture replaces the renderbuffer as the color attachment
    final int glTexID = getTextureGLIdByAtlasID(atlasIndex);
    glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, glTexID, 0);

    final int ret = glCheckFramebufferStatus(GL_FRAMEBUFFER);
    if (ret != GL_FRAMEBUFFER_COMPLETE)
      throw new GameLibExc(16, 1, "FB is not complete: 0x" + Integer.toHexString(ret));

    return new int[]{frameBufferId, renderBufferId};
  }


  /**
   * Returns the atlas id, or -1 when the off-screen atlas could not be made. The FBO ids are
   * stored on the atlas for later render-to-texture.
   */
  public static int initActiveTextureWithRBO(String strTextureAndAtlasName, int bitmapWidth, int bitmapHeight) {
    int[] initData = createActiveTextureWithRBO(strTextureAndAtlasName, bitmapWidth, bitmapHeight);
    if (initData == null) return -1;
    int atlId = initData[0];
    MyAtlas myAtlas = arrAtlases[atlId];
    myAtlas.setFBO(initData[1], initData[2]);
    glBindFramebuffer(GL_FRAMEBUFFER, 0);

    return atlId;
  }

  /**
   * Rejects null or blank names with GameLibExc. The result is the atlas id, framebuffer id and
   * renderbuffer id, or null when no atlas id was obtained.
   */
  public static int[] createActiveTextureWithRBO(String strTextureAndAtlasName, int bitmapWidth, int bitmapHeight) {
    if ((strTextureAndAtlasName == null) || (strTextureAndAtlasName.trim().equals("")))
      throw new GameLibExc(16, 0);

    int atlId = createAtlasAndTextureOffScreen(strTextureAndAtlasName, bitmapWidth, bitmapHeight);
    MyLog.i("AM:crTexWithRBO", "iAtlas= " + atlId);
    if (atlId == -1) return null;

    int[] arrFBO = createFrameBuffer(bitmapWidth, bitmapHeight, atlId);
    MyLog.i("AM:crTexWithRBO", "FBO= " + arrFBO[0] + "; RBO= " + arrFBO[1]);
    return new int[]{atlId, arrFBO[0], arrFBO[1]};
  }

  /**
   * Allocates an uninitialised RGBA texture of the given size (null pixel data) and wraps it as a
   * single-sprite atlas. An existing atlas with that name is returned as is.
   */
  public static int createAtlasAndTextureOffScreen(String strTextureAndAtlasName, int bitmapWidth, int bitmapHeight) {
    int iAtlas;
    iAtlas = isAtlasLoaded(strTextureAndAtlasName);
    if (iAtlas != -1) return iAtlas;

    final int glTexID = AtlasManager.genAndActivateNewTexture();

    MyLog.d("AM:CrOffScr", "glTexID= " + glTexID);
    setTextureParameters();
    glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, bitmapWidth, bitmapHeight, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);
    setBlendWithAlfa();


    MyAtlas theAtlas = new MyAtlas(glTexID);
    boolean success = theAtlas.createAtlas_OneSprite(strTextureAndAtlasName, bitmapWidth, bitmapHeight);
    if (success)
      MyLog.d("AM:CrOffScr", "'" + strTextureAndAtlasName + "': glTexID= " + glTexID + "; WxH= " + bitmapWidth + "x" + bitmapHeight);
    return storeAtlas(theAtlas);
  }

  public static int loadAtlasAndTexture(String strTextureAndAtlasName) {
    return loadAtlasAndTexture(strTextureAndAtlasName, true);
  }

  /**
   * Reads the name plus .png and builds the atlas from it; a missing file gives -1.
   * createAtlasAndTextureFromBitmap recycles the bitmap on its normal path, hence the isRecycled
   * check before recycling here.
   */
  public static int loadAtlasAndTexture(String strTextureAndAtlasName, boolean isRectSprites) {
    int i = isAtlasLoaded(strTextureAndAtlasName);
    if (i != -1) return i;
    byte b[] = MyTools.loadByteArray(strTextureAndAtlasName + ".png", 0);
    if (b == null) return -1;

    Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);

    int iAtlas = AtlasManager.createAtlasAndTextureFromBitmap(strTextureAndAtlasName, bitmap, true, isRectSprites);

    if (!bitmap.isRecycled()) bitmap.recycle();
    MyLog.v("AM:loadA&T", "iAtlas= " + iAtlas);
    return iAtlas;
  }


  public static int loadAJPTexture(String strTextureAndAtlasName) {
    return loadAJPTexture(strTextureAndAtlasName, ".ajp");
  }

  /**
   * Builds an alpha-carrying atlas from a color image and a separate mask image packed in one
   * file, together with the atlas description bytes. DataInputStream reads the header fields
   * big-endian. The two images must be the same size, or GameLibExc is thrown.
   */
  public static int loadAJPTexture(String strTextureAndAtlasName, String sExt) {

    int i = isAtlasLoaded(strTextureAndAtlasName);
    if (i != -1) return i;
    byte[] baAtlas = null,
            baJPG = null, baMask = null;

    // layout: one header byte, atlas/mask/image sizes, then the three data blocks
    final byte[] b = MyTools.loadByteArray(strTextureAndAtlasName + sExt, 0);
    if (b == null) return -1;
    final ByteArrayInputStream bais = new ByteArrayInputStream(b);
    final DataInputStream dis = new DataInputStream(bais);
    try {
      dis.readByte();
      final short _atlSize = dis.readShort();
      final int imaskSz = dis.readInt();
      final int imgSz = dis.readInt();


      baAtlas = new byte[_atlSize];
      baMask = null;
      baJPG = null;

      dis.read(baAtlas, 0, _atlSize);
      baMask = new byte[imaskSz];
      dis.read(baMask, 0, imaskSz);

      baJPG = new byte[imgSz];
      dis.read(baJPG, 0, imgSz);

    } catch (IOException e) {
      MyLog.e("AM:loadAJP", "ERROR parsing", e);
      return -1;
    }

    Bitmap bitmapJPG = BitmapFactory.decodeByteArray(baJPG, 0, baJPG.length);
    Bitmap bitmapMask = BitmapFactory.decodeByteArray(baMask, 0, baMask.length);

    if ((bitmapJPG.getWidth() != bitmapMask.getWidth()) || (bitmapJPG.getHeight() != bitmapMask.getHeight()))
      throw new GameLibExc(3, 0);

    int bitmapWidth = bitmapJPG.getWidth();
    int bitmapHeight = bitmapJPG.getHeight();

    MyLog.i("AM:loadAJP", "WxH= " + bitmapWidth + "x" + bitmapHeight);
    MyLog.i("AM:loadAJP", "GPU= " + GLES20.glGetString(GL_RENDERER));

    // The target texture and its framebuffer are made first. The two images are then uploaded as
    // temporary atlases whose names carry _mask and _jpg suffixes.
    final int iAJPTex = createAtlasAndTextureOffScreen(strTextureAndAtlasName, bitmapWidth, bitmapHeight);
    int[] arrFBO = createFrameBuffer(bitmapWidth, bitmapHeight, iAJPTex);
    final int frameBufferId = arrFBO[0];
    final int renderBufferId = arrFBO[1];

    MyLog.i("AM:loadAJP", "FBO= " + frameBufferId + "; RBO= " + renderBufferId);
    MyAtlas theAJPAtlas = getAtlasData(iAJPTex);
    theAJPAtlas.setFBO(frameBufferId, renderBufferId);
    glBindFramebuffer(GL_FRAMEBUFFER, 0);


    final int iMaskTex = createAtlasAndTextureFromBitmap(strTextureAndAtlasName + "_mask", bitmapMask, false, true);
    bitmapMask.recycle();
    final Sprite2D spriteMask = Sprite2D.GetNew(0, 0);
    spriteMask.setTextureAtlas(iMaskTex, 0, false, true);
    final int jpgTex = createAtlasAndTextureFromBitmap(strTextureAndAtlasName + "_jpg", bitmapJPG, false, true);
    bitmapJPG.recycle();
    final Sprite2D spriteJPG = Sprite2D.GetNew(0, 0);
    spriteJPG.setTextureAtlas(jpgTex, 0, false, true);

    // compose the JPG colors with the alpha mask into the off-screen texture
    theAJPAtlas.beginRTT();

    glEnable(GL_BLEND);
    glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
    spriteJPG.draw(0, 0);
    // The second pass adds the mask color unscaled on top of destination times (1 minus mask
    // alpha).
    glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
    spriteMask.draw(0, 0);
    // Restores the same blend that setBlendWithAlfa sets.
    glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

    theAJPAtlas.endRTT();

    // Once the image is composed, the FBO and both temporary atlases are released, leaving only
    // the off-screen texture. Its sprite layout is then parsed from the atlas bytes, and a parse
    // failure frees that atlas too.
    theAJPAtlas.removeFBO();
    freeAtlasAndTextureOne(iMaskTex);
    freeAtlasAndTextureOne(jpgTex);

    final boolean success = theAJPAtlas.initFromArray(strTextureAndAtlasName, true, bitmapWidth, bitmapHeight, baAtlas);
    if (!success) {
      MyLog.i("AM:loadAJP", "Can't init Atlas '" + strTextureAndAtlasName + "'");
      freeAtlasAndTextureOne(iAJPTex);
      return -1;
    }
    return iAJPTex;
  }

  /**
   * Reads from whichever framebuffer is bound at call time; myAtlas is only checked for having FBO
   * ids set. The buffer holds 4 bytes per pixel, so 256x128 gives 131072 bytes, and glReadPixels
   * delivers rows starting from the bottom.
   */
  public static Bitmap CreateBitmapFromActiveFBO(MyAtlas myAtlas, int x, int y, int width, int height) {
    if (myAtlas == null)
      throw new GameLibExc(16, 2);
    if ((myAtlas.frameBufferId == -1) || (myAtlas.renderBufferId == -1))
      throw new GameLibExc(16, 3);
    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
    glReadPixels(x, y, width, height, GL_RGBA, GL_UNSIGNED_BYTE, byteBuffer);

    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bmp.copyPixelsFromBuffer(byteBuffer);
    return bmp;
  }
}
