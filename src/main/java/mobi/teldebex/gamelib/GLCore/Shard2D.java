package mobi.teldebex.gamelib.GLCore;

import android.graphics.PointF;
import android.graphics.Rect;

import mobi.teldebex.gamelib.Elems.GameLibExc;
import mobi.teldebex.gamelib.GLView;

/**
 * Shard whose texture area is an arbitrary polygon from getNotRectSprite rather than a rectangle.
 * The superclass constructor allocates it via Shard2DNew.
 */
public class Shard2D extends Sprite2D
{
    static public Shard2D GetNew()
    {
        return new Shard2D(0.5f, 0.5f);
    }

    /**
     * Allocate memory for new sprite/shard
     *
     * @param alignOffsetX Horizontal align offset (0.0-1.0) 0.0 - align to left,0.5 - align to center,1.0 - align to right
     * @param alignOffsetY Vertical align offset (0.0-1.0) 0.0 - align to top,0.5 - align to center,1.0 -align to bottom
     */
    public Shard2D(float alignOffsetX, float alignOffsetY)
    {
        super(alignOffsetX, alignOffsetY);
    }

    /**
     * Set shard's current scale
     *
     * @param scale new scale value. 1.0f - source scale, >1.0f - bigger, <1.0f - smaller
     */
    public void setScale(float scale)
    {
        GLView.Shard2DSetScale(ptrNatObj, scale);
    }

    /**
     * Set shard's width scale. Horizontal width object in pixels
     *
     * @param width new object width
     */
    public void setScaleToW(float width)
    {
        float currentW = GLView.Shard2DWidth(ptrNatObj);
        // Example: a current width of 64 and a target of 128 give a scale of 2. A zero current
        // width yields Infinity or NaN, which is passed on unchecked.
        float scale = width / currentW;
        GLView.Shard2DSetScale(ptrNatObj, scale);
    }

    /**
     * Set shard's height scale. Vertical height object in pixels
     *
     * @param height new object height
     */
    public void setScaleToH(float height)
    {
        float currentH = GLView.Shard2DHeight(ptrNatObj);
        // Same rule as setScaleToW, with height as the ratio.
        float scale = height / currentH;
        GLView.Shard2DSetScale(ptrNatObj, scale);
    }

    /**
     * Get shard's width in pixels
     *
     * @return shard's width in pixels
     */
    public float width()
    {
        return GLView.Shard2DWidth(ptrNatObj);
    }

    /**
     * Get shard's height in pixels
     *
     * @return shard's height in pixels
     */
    public float height()
    {
        return GLView.Shard2DHeight(ptrNatObj);
    }

    /**
     * Get shard's current scaled width in pixels
     *
     * @return shard's scaled width in pixels
     */
    public float widthScaled()
    {
        return GLView.Shard2DGetWidthScaled(ptrNatObj);
    }

    /**
     * Get shard's current scaled height in pixels
     *
     * @return shard's scaled height in pixels
     */
    public float heightScaled()
    {
        return GLView.Shard2DGetHeightScaled(ptrNatObj);
    }

    /**
     * Not supported for shards, always throws
     *
     * @param nineRes        Nine Patch resource
     * @param realSpriteSizeX Target shard/sprite width in pixels
     * @param realSpriteSizeY Target shard/sprite height in pixels
     * @return never returns
     */
    @Deprecated
    public Rect setNinePatchResource(int nineRes, int realSpriteSizeX, int realSpriteSizeY)
    {
        throw new GameLibExc(6, 0);
    }

    /**
     * Set shard's texture and texture coords
     *
     * @param atlasId      atlas id for current shard/sprite in AtlasManager
     * @param spriteId     sprite/shard id in atlas. start from 0
     * @param isFlipHor    horizontal flip state (true = use flip)
     * @param isFlipVer    vertical flip state (true = use flip)
     * @return Shard2D object for chaining
     */
    public Shard2D setTextureAtlas(int atlasId, int spriteId, boolean isFlipHor, boolean isFlipVer)
    {
        this.atlasId = atlasId;
        MyAtlas atlas = AtlasManager.getAtlasData(atlasId);
        // Reads exactly the first four vertices. A sprite with fewer than four throws
        // ArrayIndexOutOfBoundsException, and extra vertices are ignored.
        PointF[] vertexes = atlas.getNotRectSprite(spriteId);
        float[] coords = new float[8];
        coords[0] = vertexes[0].x;
        coords[1] = vertexes[0].y;
        coords[2] = vertexes[1].x;
        coords[3] = vertexes[1].y;
        coords[4] = vertexes[2].x;
        coords[5] = vertexes[2].y;
        coords[6] = vertexes[3].x;
        coords[7] = vertexes[3].y;
        int texWidth = atlas.getTextureWidth();
        int texHeight = atlas.getTextureHeight();
        int textureId = AtlasManager.getTextureGLIdByAtlasID(atlasId);

        GLView.Shard2DSetTextureAtlasFlip(ptrNatObj, textureId, spriteId, isFlipHor, isFlipVer, coords, texWidth, texHeight);
        return this;
    }

    /**
     * Set shard's texture and texture coords
     *
     * @param atlasId  atlas id for current shard/sprite in AtlasManager
     * @param spriteId sprite/shard id in atlas. start from 0
     * @return Shard2D object for chaining
     */
    public Shard2D setTextureAtlas(int atlasId, int spriteId)
    {
        this.atlasId = atlasId;
        MyAtlas atlas = AtlasManager.getAtlasData(atlasId);
        PointF[] vertexes = atlas.getNotRectSprite(spriteId);
        int lengthVert = vertexes.length;
        // An empty vertex list is rejected here, before any native call.
        if (lengthVert == 0) throw new GameLibExc(6, 1);
        // Interleaved x, y pairs. For example, 3 vertices give 6 floats {x0, y0, x1, y1, x2, y2}.
        float[] coords = new float[lengthVert * 2];
        for (int i = 0; i < lengthVert; ++i) {
            coords[(i * 2) + 0] = vertexes[i].x;
            coords[(i * 2) + 1] = vertexes[i].y;
        }
        int texWidth = atlas.getTextureWidth();
        int texHeight = atlas.getTextureHeight();
        int textureId = AtlasManager.getTextureGLIdByAtlasID(atlasId);

        // Exactly four vertices go through the quad call. Any other count goes through the
        // N-vertex call, with the count passed explicitly.
        if (lengthVert == 4)
            GLView.Shard2DSetTextureAtlas(ptrNatObj, textureId, spriteId, coords, texWidth, texHeight);
        else
            GLView.Shard2DSetTextureAtlasNVerts(ptrNatObj, textureId, spriteId, lengthVert, coords, texWidth, texHeight);
        return this;
    }

    /**
     * Set color for one vertex
     *
     * @param argb color in ARGB format
     * @return Shard2D object for chaining
     */
    public Shard2D setColorOne(int argb)
    {
        GLView.Shard2DSetColorOne(ptrNatObj, argb);
        return this;
    }

    /**
     * Set color for custom size
     *
     * @param vertexes array of vertexes (PointF)
     * @param argb     color in ARGB format
     */
    public void setColorOne(PointF[] vertexes, int argb)
    {
        // There is no empty check here, so a zero-length array reaches the N-vertex call with a
        // count of 0.
        int lengthVert = vertexes.length;
        float[] coords = new float[lengthVert * 2];
        for (int i = 0; i < lengthVert; ++i) {
            coords[(i * 2) + 0] = vertexes[i].x;
            coords[(i * 2) + 1] = vertexes[i].y;
        }
        if (lengthVert == 4)
            GLView.Shard2DSetColorOneVerts(ptrNatObj, coords, argb);
        else
            GLView.Shard2DSetColorOneNVerts(ptrNatObj, lengthVert, coords, argb);
    }

    /**
     * Set different color for all 4 vertexes
     *
     * @param arrOfColors array of colors (int[4])
     * @return Shard2D object for chaining
     */
    @Override
    public Sprite2D setColors(int[] arrOfColors)
    {
        // Routed to the Shard2D native call, which matches the pointer allocated by Shard2DNew.
        // Null coords means no custom area is given.
        GLView.Shard2DSetColors(ptrNatObj, null, arrOfColors, 1.0f);
        return this;
    }
}
