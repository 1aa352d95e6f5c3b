package mobi.teldebex.gamelib.GLCore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;

import mobi.teldebex.gamelib.GLView;

/**
 * Java handle for a native sprite. It owns ptrNatObj and frees it in finalize.
 */
public class Sprite2D
{
    /**
     * Pointer to native object
     */
    public final long ptrNatObj;

    /**
     * ID of atlas which contain this sprite in AtlasManager
     */
    public int atlasId = -1;

    /**
     * Allocate memory for new sprite/shard
     *
     * @param alignOffsetX Horizontal align offset (0.0-1.0) 0.0 - align to left,0.5 - align to center,1.0 - align to right
     * @param alignOffsetY Vertical align offset (0.0-1.0) 0.0 - align to top,0.5 - align to center,1.0 -align to bottom
     */
    public Sprite2D(float alignOffsetX, float alignOffsetY)
    {
        // The allocator is chosen here because ptrNatObj is final and Shard2D's constructor only
        // calls super.
        if (this instanceof Shard2D) {
            ptrNatObj = GLView.Shard2DNew(alignOffsetX, alignOffsetY);
        }
        else {
            ptrNatObj = GLView.Sprite2DNew(alignOffsetX, alignOffsetY);
        }
    }

    /**
     * Allocate memory for sprite 2D object
     *
     * @return new Sprite2D object
     */
    public static Sprite2D GetNew()
    {
        return new Sprite2D(0.5f, 0.5f);
    }

    /**
     * Allocate memory for sprite 2D object
     *
     * @param alignOffsetX Horizontal align offset (0.0-1.0) 0.0 - align to left,0.5 - align to center,1.0 - align to right
     * @param alignOffsetY Vertical align offset (0.0-1.0) 0.0 - align to top,0.5 - align to center,1.0 -align to bottom
     * @return new Sprite2D object
     */
    public static Sprite2D GetNew(float alignOffsetX, float alignOffsetY)
    {
        return new Sprite2D(alignOffsetX, alignOffsetY);
    }

    /**
     * Get pointer of native object in memory
     *
     * @return java long type of ptr to control native memory
     */
    public long getNativeObjPnt()
    {
        return ptrNatObj;
    }

    /**
     * Draw current Sprite2D object to 2D screen
     *
     * @param x   x-coordinate in pixels
     * @param y   y-coordinate in pixels
     * @param rad rotation angle
     */
    public void draw(float x, float y, float rad)
    {
        GLView.Sprite2DDrawRot(ptrNatObj, x, y, rad);
    }

    /**
     * Draw current Sprite2D object to 2D screen unrotated
     *
     * @param x x-coordinate in pixels
     * @param y y-coordinate in pixels
     */
    public void draw(float x, float y)
    {
        GLView.Sprite2DDraw(ptrNatObj, x, y);
    }

    /**
     * Get sprite's current scale
     *
     * @return sprite's current scale. 1.0f - source scale, >1.0f - bigger, <1.0f - smaller
     */
    public float getScale()
    {
        return GLView.Sprite2DGetScale(ptrNatObj);
    }

    /**
     * Set sprite's current scale
     *
     * @param scale new scale value. 1.0f - source scale, >1.0f - bigger, <1.0f - smaller
     */
    public void setScale(float scale)
    {
        GLView.Sprite2DSetScale(ptrNatObj, scale);
    }

    /**
     * Set sprite's width scale. Horizontal width object in pixels
     *
     * @param width new object width
     */
    public void setScaleToW(float width)
    {
        float currentW = width();
        // Example: a width of 200 with a target of 50 gives a scale of 0.25. A zero width yields
        // Infinity or NaN.
        float scale = width / currentW;
        GLView.Sprite2DSetScale(ptrNatObj, scale);
    }

    /**
     * Set sprite's height scale. Vertical height object in pixels
     *
     * @param height new object height
     */
    public void setScaleToH(float height)
    {
        float currentH = height();
        float scale = height / currentH;
        GLView.Sprite2DSetScale(ptrNatObj, scale);
    }

    /**
     * Set scale to fit into given width and height keeping proportions
     *
     * @param width  new object width
     * @param height new object height
     */
    @SuppressWarnings("unused")
    public void setScaleToWH(float width, float height)
    {
        float scaleW = width / width();
        float scaleH = height / height();
        // The smaller ratio keeps proportions. For example, 100x50 into 200x200 gives scaleW 2 and
        // scaleH 4, so the scale is 2 and the result is 200x100.
        float realScale = Math.min(scaleW, scaleH);
        GLView.Sprite2DSetScale(ptrNatObj, realScale);
    }

    /**
     * Get sprite's width in pixels
     *
     * @return sprite's width in pixels
     */
    public float width()
    {
        return GLView.Sprite2DWidth(ptrNatObj);
    }

    /**
     * Get sprite's height in pixels
     *
     * @return sprite's height in pixels
     */
    public float height()
    {
        return GLView.Sprite2DHeight(ptrNatObj);
    }

    /**
     * Get sprite's current scaled width in pixels
     *
     * @return sprite's scaled width in pixels
     */
    public float widthScaled()
    {
        return GLView.Sprite2DGetWidthScaled(ptrNatObj);
    }

    /**
     * Get sprite's current scaled height in pixels
     *
     * @return sprite's scaled height in pixels
     */
    public float heightScaled()
    {
        return GLView.Sprite2DGetHeightScaled(ptrNatObj);
    }

    /**
     * Convert NinePatch resource to sprite/shard
     *
     * @param nineRes         Nine Patch resource
     * @param realSpriteSizeX Target shard/sprite width in pixels
     * @param realSpriteSizeY Target shard/sprite height in pixels
     * @return padding params (int [left]int [top]int [right]int [bottom]) in target size or null
     */
    public Rect setNinePatchResource(int nineRes, int realSpriteSizeX, int realSpriteSizeY)
    {
        // The key includes both the resource and the target size, so each size gets its own atlas.
        String name = "NinePatch_" + nineRes + "_" + realSpriteSizeX + "x" + realSpriteSizeY;
        //Если уже существует
        int atlasIdExist = AtlasManager.isAtlasLoaded(name);
        // A reused atlas still returns the drawable's padding.
        if (atlasIdExist != -1) {
            atlasId = atlasIdExist;
            setTextureAtlas(atlasIdExist, 0);
            Rect rectPads = new Rect();
            return ((NinePatchDrawable) GLView.activity.getResources().getDrawable(nineRes)).getPadding(rectPads) ? rectPads : null;
        }

        //создаём битмап и отрисовываем на него мультирезный объект
        Bitmap bitmap = Bitmap.createBitmap(realSpriteSizeX, realSpriteSizeY, Bitmap.Config.ARGB_8888);
        NinePatchDrawable npd = (NinePatchDrawable) GLView.activity.getResources().getDrawable(nineRes);
        npd.setBounds(0, 0, realSpriteSizeX, realSpriteSizeY);
        npd.draw(new Canvas(bitmap));

        atlasId = AtlasManager.createAtlasAndTextureFromBitmap(name, bitmap, false, true);
        setTextureAtlas(atlasId, 0);

        Rect rectPads = new Rect();
        // The bitmap is recycled only after the atlas and texture have been created from it.
        if (!bitmap.isRecycled()) bitmap.recycle();
        if (npd.getPadding(rectPads)) {
            return rectPads;
        }
        return null;
    }

    /**
     * Set sprite's texture and texture coords
     *
     * @param atlasId      atlas id for current shard/sprite in AtlasManager
     * @param spriteId     sprite/shard id in atlas. start from 0
     * @param isFlipHor    horizontal flip state (true = use flip)
     * @param isFlipVer    vertical flip state (true = use flip)
     * @return Sprite2D object for chaining
     */
    public Sprite2D setTextureAtlas(int atlasId, int spriteId, boolean isFlipHor, boolean isFlipVer)
    {
        this.atlasId = atlasId;
        MyAtlas atlas = AtlasManager.getAtlasData(atlasId);
        RectF vertexes = atlas.getRectSprite(spriteId);
        // A sprite is a rectangle, so coords are left, top, right, bottom, not per-vertex pairs as
        // in Shard2D.
        float[] coords = {vertexes.left, vertexes.top, vertexes.right, vertexes.bottom};
        int texWidth = atlas.getTextureWidth();
        int texHeight = atlas.getTextureHeight();
        int textureId = AtlasManager.getTextureGLIdByAtlasID(atlasId);
        GLView.Sprite2DSetTextureAtlasFlip(ptrNatObj, textureId, spriteId, isFlipHor, isFlipVer, coords, texWidth, texHeight);
        return this;
    }

    /**
     * Set sprite's texture and texture coords
     *
     * @param atlasId  atlas id for current shard/sprite in AtlasManager
     * @param spriteId sprite/shard id in atlas. start from 0
     * @return Sprite2D object for chaining
     */
    public Sprite2D setTextureAtlas(int atlasId, int spriteId)
    {
        this.atlasId = atlasId;
        MyAtlas atlas = AtlasManager.getAtlasData(atlasId);
        RectF vertexes = atlas.getRectSprite(spriteId);
        float[] coords = {vertexes.left, vertexes.top, vertexes.right, vertexes.bottom};
        int texWidth = atlas.getTextureWidth();
        int texHeight = atlas.getTextureHeight();
        int textureId = AtlasManager.getTextureGLIdByAtlasID(atlasId);
        GLView.Sprite2DSetTextureAtlas(ptrNatObj, textureId, spriteId, coords, texWidth, texHeight);
        return this;
    }

    /**
     * Set color for one vertex
     *
     * @param argb color in ARGB format
     * @return Sprite2D object for chaining
     */
    public Sprite2D setColorOne(int argb)
    {
        GLView.Sprite2DSetColorOne(ptrNatObj, argb);
        return this;
    }

    /**
     * Set color for custom size
     *
     * @param width  width for current color
     * @param height height for current color
     * @param argb   color in ARGB format
     * @return Sprite2D object for chaining
     */
    public Sprite2D setColorOne(float width, float height, int argb)
    {
        // The area runs from the origin (0, 0) to (width, height).
        float[] coords = {0.0f, 0.0f, width, height};
        GLView.Sprite2DSetColorOneVerts(ptrNatObj, coords, argb);
        return this;
    }

    /**
     * Set different colors for custom size
     *
     * @param width      object width
     * @param height     object height
     * @param arrOfColor array with colors
     * @return Sprite2D object for chaining
     */
    @SuppressWarnings("UnusedReturnValue")
    public Sprite2D setColors(float width, float height, int[] arrOfColor)
    {
        float[] coords = {0.0f, 0.0f, width, height};
        GLView.Sprite2DSetColors(ptrNatObj, coords, arrOfColor, 1.0f);
        return this;
    }

    /**
     * Set different color for all 4 vertexes
     *
     * @param arrOfColors array of colors (int[4])
     * @return Sprite2D object for chaining
     */
    @SuppressWarnings("UnusedReturnValue")
    public Sprite2D setColors(int[] arrOfColors)
    {
        // Null coords means no custom area. arrOfColors holds one color per vertex, four in all.
        GLView.Sprite2DSetColors(ptrNatObj, null, arrOfColors, 1.0f);
        return this;
    }

    @Override
    public void finalize() throws Throwable
    {
        // The same free call serves sprites and shards, and a 0 pointer is skipped. This runs on
        // the finalizer thread at a time the garbage collector chooses.
        if (ptrNatObj != 0) GLView.Sprite2DFree(ptrNatObj);
        super.finalize();
    }
}
