/*
 * Describes where sprites lie inside one OpenGL texture and, optionally, an offscreen render
 * target for drawing into that texture. Sprite geometry comes from createAtlas_OneSprite, which
 * makes the whole texture one sprite, or from a binary buffer that initFromArray or loadAtlas
 * parses as either x,y,w,h rectangles or four corner points per sprite; the index-based getters
 * then read arrParams. beginRTT and endRTT work in pairs after setFBO: the first binds the
 * framebuffer and pushes a camera sized to the texture, the second unbinds it and pops that
 * camera. removeFBO deletes both GL objects and resets their ids.
 */
package mobi.teldebex.gamelib.GLCore;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import mobi.teldebex.gamelib.Elems.GameLibExc;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.IO.MyLog;
import mobi.teldebex.gamelib.MyTools;

public class MyAtlas {
    public final int GLTextureId;
    public int atlasId;

    /**
     * -1 means nothing is attached; beginRTT and endRTT throw while either id is -1, and removeFBO
     * then does nothing.
     */
    public int frameBufferId = -1;
    public int renderBufferId = -1;

    public boolean hasRectSprites = true;
    public SpriteParams[] arrParams = new SpriteParams[0];
    /**
     * Number of sprites; every method here that replaces arrParams also sets size to its new
     * length.
     */
    public int size;

    public int textureW;
    public int textureH;
    public String strTextureAndAtlasName;

    /**
     * Vertex coordinates of one sprite in texture pixels; a rectangle stores its corners in the
     * order (x,y), (x,y+h), (x+w,y), (x+w,y+h).
     */
    public static class SpriteParams {

        public final int numVerts;
        public final float[] arrX, arrY;
        public float w, h;
        public boolean isRectSprite;

        public SpriteParams(float _x, float _y, float _w, float _h) {
            isRectSprite = true;
            numVerts = 4;
            arrX = new float[numVerts];
            arrY = new float[numVerts];


            setParams(_x, _y, _w, _h);
        }

        /**
         * Example: setParams(10, 20, 30, 40) gives arrX {10,10,40,40}, arrY {20,60,20,60}, w = 30
         * and h = 40.
         */
        public final void setParams(float _x, float _y, float _w, float _h) {
            arrX[0] = _x;
            arrY[0] = _y;
            arrX[1] = _x;
            arrY[1] = _y + _h;
            arrX[2] = _x + _w;
            arrY[2] = _y;
            arrX[3] = _x + _w;
            arrY[3] = _y + _h;
            w = _w;
            h = _h;
        }

        /**
         * Copies an arbitrary polygon; isRectSprite stays false and w and h stay 0, so
         * getSpriteWidth and getSpriteHeight return 0 for such sprites. Throws GameLibExc when the
         * two arrays differ in length.
         */
        @Deprecated
        public SpriteParams(int[] _arrX, int[] _arrY) {
            numVerts = _arrX.length;
            if (numVerts != _arrY.length) throw new GameLibExc(18, 1);

            arrX = new float[numVerts];
            arrY = new float[numVerts];
            for (int i = 0; i < numVerts; i++) {

                arrX[i] = _arrX[i];
                arrY[i] = _arrY[i];

            }
        }
    }

    public MyAtlas(int _GLTextureID) {
        GLTextureId = _GLTextureID;
    }

    public void setFBO(int iFrameBuffer, int iRenderBuffer) {

        frameBufferId = iFrameBuffer;
        renderBufferId = iRenderBuffer;

    }

    /**
     * The camera is sized to the texture so that drawing coordinates map to texture pixels, and
     * the scissor test is turned off so a screen clip rectangle cannot cut the drawing. Call
     * endRTT afterwards to restore the default framebuffer, the previous camera and the scissor
     * test.
     */
    public void beginRTT() {
        if (frameBufferId == -1 || renderBufferId == -1) throw new RuntimeException("Atl.begin: FBO|RBO !def");
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderBufferId);
        GLView.pushCamera(new MyCamera(textureW, textureH));
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    public void endRTT() {
        if (frameBufferId == -1 || renderBufferId == -1) throw new RuntimeException("Atl.end: FBO|RBO !def");
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLView.popCamera();
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);

    }

    /**
     * Both ids are reset only when both were set; if just one is -1, nothing is deleted and the
     * other id is kept.
     */
    public void removeFBO() {

        if (frameBufferId != -1 && renderBufferId != -1) {
            MyLog.i("Atl:rmvFBOnRBO", "FBO= " + frameBufferId + "; RBO= " + renderBufferId);
            int[] args = new int[1];
            args[0] = renderBufferId;
            GLES20.glDeleteRenderbuffers(1, args, 0);
            args[0] = frameBufferId;
            GLES20.glDeleteFramebuffers(1, args, 0);
        } else return;

        frameBufferId = renderBufferId = -1;
    }

    public void setAtlasId(int id) {
        atlasId = id;
    }

    /**
     * Replaces any earlier sprites. For example, a 256x128 texture gives sprite 0 the rectangle
     * (0,0)-(256,128). Always returns true.
     */
    public boolean createAtlas_OneSprite(String _strTextureAndAtlasName, int _textureW, int _textureH) {
        size = 1;
        arrParams = new SpriteParams[1];
        arrParams[0] = new SpriteParams(0, 0, _textureW, _textureH);
        textureW = _textureW;
        textureH = _textureH;
        strTextureAndAtlasName = _strTextureAndAtlasName;
        return true;
    }


    @Deprecated
    public int addSprite2Atlas(Rect rectSprite) {
        if (rectSprite == null) return -1;

        // The array grows by exactly one element per call by copying every existing entry.
        SpriteParams[] arrTemp = new SpriteParams[size + 1];
        System.arraycopy(arrParams, 0, arrTemp, 0, size);
        arrTemp[size] = new SpriteParams(rectSprite.left, rectSprite.top, rectSprite.width(), rectSprite.height());

        arrParams = arrTemp;
        // Returns the old size as the new sprite's index: with size 3 it returns 3 and size
        // becomes 4.
        return ++size - 1;
    }

    /**
     * Returns false for an index out of range; later sprites shift down by one, so their indices
     * change.
     */
    public boolean delSpriteFromAtlas(int iSpr) {
        if (iSpr < 0 || iSpr >= arrParams.length) return false;

        ArrayList<SpriteParams> arrLTemp = new ArrayList<>(size);
        arrLTemp.addAll(Arrays.asList(arrParams));
        arrLTemp.remove(iSpr);

        arrParams = new SpriteParams[--size];
        for (int i = 0; i < size; i++) arrParams[i] = arrLTemp.get(i);
        return true;
    }

    public boolean loadAtlas(String _strTextureAndAtlasName, boolean _rectSprites, int _textureW, int _textureH) {
        // The name gets ".atl" for the rectangle format or ".at4" for the four-corner format.
        byte[] arrBIn = MyTools.loadByteArray(_strTextureAndAtlasName + ((_rectSprites) ? ".atl" : ".at4"), 0);
        return initFromArray(_strTextureAndAtlasName, _rectSprites, _textureW, _textureH, arrBIn);
    }

    /**
     * On an IOException, for example data ending early, this returns false. The parser may already
     * have replaced size and arrParams, while the name, dimensions and hasRectSprites keep their
     * old values.
     */
    public boolean initFromArray(String _strTextureAndAtlasName, boolean _rectSprites, int _textureW,
                                 int _textureH, byte[] arrAtlasData) {

        InputStream isAtlasData = new ByteArrayInputStream(arrAtlasData, 0, arrAtlasData.length);
        DataInputStream dataIn = new DataInputStream(isAtlasData);
        try {
            if (_rectSprites) parseAtlasDataRects(dataIn);
            else parseAtlasData4Angles(dataIn);
        } catch (IOException e) {
            return false;
        }

        hasRectSprites = _rectSprites;
        textureW = _textureW;
        textureH = _textureH;
        strTextureAndAtlasName = _strTextureAndAtlasName;
        return true;
    }

    /**
     * Reads an unsigned 16-bit count, then four big-endian signed shorts per sprite in the order
     * x, y, w, h, which is 8 bytes per sprite.
     */
    public final void parseAtlasDataRects(DataInputStream dataIn) throws IOException {
        size = dataIn.readShort();
        // readShort is signed, so adding 65536 restores the unsigned count: 0xFFFF reads as -1 and
        // becomes 65535.
        if (size < 0) size += 65536;
        arrParams = new SpriteParams[size];
        for (int i = 0; i < size; i++) {
            arrParams[i] = new SpriteParams(dataIn.readShort(), dataIn.readShort(),
                    dataIn.readShort(), dataIn.readShort());
        }
    }

    /**
     * Reads an unsigned 16-bit count, then four (x,y) pairs per sprite, which is 16 bytes per
     * sprite. Unlike the rectangle format, each coordinate is made unsigned (0..65535).
     */
    public final void parseAtlasData4Angles(DataInputStream dataIn) throws IOException {
        size = dataIn.readShort();
        if (size < 0) size += 65536;
        arrParams = new SpriteParams[size];
        for (int i = 0; i < size; i++) {
            final int numVert = 4;
            int[] arrX = new int[numVert], arrY = new int[numVert];
            for (int j = 0; j < numVert; j++) {
                arrX[j] = dataIn.readShort();
                if (arrX[j] < 0) arrX[j] += 65536;
                arrY[j] = dataIn.readShort();
                if (arrY[j] < 0) arrY[j] += 65536;
            }
            arrParams[i] = new SpriteParams(arrX, arrY);
        }
    }

    /**
     * An index at or past size gives an empty rectangle, and a negative index throws from the
     * array access. A non-rectangular sprite gives null; otherwise the result is left, top, right,
     * bottom.
     */
    public RectF getRectSprite(int iSpr) {
        if (iSpr >= size) return new RectF(0, 0, 0, 0);
        SpriteParams sp = arrParams[iSpr];
        if (!sp.isRectSprite) return null;
        else return new RectF(sp.arrX[0], sp.arrY[0], sp.arrX[0] + sp.w, sp.arrY[0] + sp.h);
    }

    /**
     * Mirrors getRectSprite: an index out of range gives an empty array, and a rectangular sprite
     * gives null.
     */
    public PointF[] getNotRectSprite(int iSpr) {
        if (iSpr >= size) return new PointF[0];
        SpriteParams sp = arrParams[iSpr];
        if (sp.isRectSprite) return null;
        else {
            PointF[] arrPt = new PointF[sp.numVerts];
            for (int i = 0; i < sp.numVerts; i++) {
                arrPt[i] = new PointF(sp.arrX[i], sp.arrY[i]);
            }
            return arrPt;
        }
    }

    /**
     * No bounds check; a bad index throws ArrayIndexOutOfBoundsException.
     */
    public float getSpriteWidth(int iSpr) {
        return arrParams[iSpr].w;
    }

    public float getSpriteHeight(int iSpr) {
        return arrParams[iSpr].h;
    }

    public String getTextureAndAtlasName() {
        return strTextureAndAtlasName;
    }

    public int getTextureWidth() {
        return textureW;
    }

    public int getTextureHeight() {
        return textureH;
    }

    public int getGLTextureID() {
        return GLTextureId;
    }

}
