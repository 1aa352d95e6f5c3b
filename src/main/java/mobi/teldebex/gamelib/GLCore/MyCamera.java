/*
 * Builds a 2D view-projection matrix for GLES20 drawing. reinit sets an orthographic projection
 * whose y axis points down, resets scale and rotation, and shifts by half the view so that point
 * (0,0) maps to the top-left corner. scale and rotateZ change only their own matrices, so calcVP
 * must be called afterwards to combine projection, scale, rotation and translation into mxVP. The
 * copy constructor duplicates every matrix and state field, so a pushed copy can be changed
 * without affecting the original.
 */
package mobi.teldebex.gamelib.GLCore;

import android.opengl.GLES20;
import android.opengl.Matrix;

import mobi.teldebex.gamelib.MyRect;

public class MyCamera {
    public final float[] mxVP = new float[16];
    public final float[] mxProj = new float[16];

    /**
     * Shared by every instance as scratch space; calcVP uses it to hold projection times scale
     * between its first two multiplications.
     */
    public static float[] mxTemp = new float[16];
    public final float[] mxScale = new float[16];
    public final float[] mxRotate = new float[16];
    public final float[] mxTranslate = new float[16];
    public final float[] mxView = new float[16];

    /**
     * Starts at (0,0) with the view size; translateViewPort moves it and activateViewPort passes
     * it to glViewport.
     */
    public final MyRect rectViewPort;

    public float viewW;
    public float viewH;

    public float curX, curY, curZ;
    public float curScale;
    public float curAngleX, curAngleY, curAngleZ;

    /**
     * Applied in reinit only when isPerspective is true.
     */
    public final float DEFAULT_ANGLE_Y;
    public final boolean isPerspective;
    public float initX, initY, initZ;

    public MyCamera(int w, int h) {
        isPerspective = false;
        DEFAULT_ANGLE_Y = 0.0f;

        rectViewPort = new MyRect(0, 0, w, h);
        reinit(w, h);

    }

    public MyCamera(MyCamera cam) {
        System.arraycopy(cam.mxVP, 0, this.mxVP, 0, mxVP.length);
        System.arraycopy(cam.mxProj, 0, this.mxProj, 0, mxProj.length);

        System.arraycopy(cam.mxScale, 0, this.mxScale, 0, mxScale.length);
        System.arraycopy(cam.mxRotate, 0, this.mxRotate, 0, mxRotate.length);
        System.arraycopy(cam.mxTranslate, 0, this.mxTranslate, 0, mxTranslate.length);
        System.arraycopy(cam.mxView, 0, this.mxView, 0, mxView.length);

        this.rectViewPort = new MyRect(cam.rectViewPort);
        this.viewW = cam.viewW;
        this.viewH = cam.viewH;

        this.isPerspective = cam.isPerspective;

        this.curScale = cam.curScale;

        this.initX = cam.initX;
        this.initY = cam.initY;
        this.initZ = cam.initZ;

        this.curX = cam.curX;
        this.curY = cam.curY;
        this.curZ = cam.curZ;

        this.curAngleX = cam.curAngleX;
        this.curAngleY = cam.curAngleY;
        this.curAngleZ = cam.curAngleZ;

        this.DEFAULT_ANGLE_Y = cam.DEFAULT_ANGLE_Y;

    }

    /**
     * Example for 800x480: x spans -400..400, y runs from -240 (top) to 240 (bottom), depth spans
     * ±800, and the translation is (-400,-240,0). World point (0,0) lands at the top-left of clip
     * space and (800,480) at the bottom-right.
     */
    public final float[] reinit(int w, int h) {
        viewW = w;
        viewH = h;

        Matrix.setIdentityM(mxProj, 0);
        if (isPerspective)
            perspectiveM(mxProj, 0, -30, -viewW / viewH, 0f, 2000f);
        else {
            float fDeep = Math.max(viewH, viewW);
            Matrix.orthoM(mxProj, 0, -viewW / 2, viewW / 2, viewH / 2, -viewH / 2, -fDeep, fDeep);
        }

        Matrix.setIdentityM(mxScale, 0);
        curScale = 1.f;

        Matrix.setIdentityM(mxRotate, 0);
        if (isPerspective) Matrix.setRotateM(mxRotate, 0, DEFAULT_ANGLE_Y, 0, 1, 0);
        curAngleX = curAngleY = curAngleZ = 0f;

        Matrix.setIdentityM(mxTranslate, 0);
        Matrix.translateM(mxTranslate, 0, initX = -viewW/2, initY = -viewH/2, initZ = 0);

        curX = curY = curZ = 0f;

        calcVP();
        return mxVP;
    }

    /**
     * Vertices are translated first, which moves the view centre to the origin; rotation and scale
     * then pivot around that centre before projection.
     */
    public MyCamera calcVP() {
        Matrix.multiplyMM(mxTemp, 0, mxProj, 0, mxScale, 0);
        Matrix.multiplyMM(mxView, 0, mxTemp, 0, mxRotate, 0);
        Matrix.multiplyMM(mxVP, 0, mxView, 0, mxTranslate, 0);
        return this;
    }

    /**
     * Sets an absolute angle in degrees about the z axis and discards any earlier rotation. Call
     * calcVP afterwards for the change to reach mxVP.
     */
    public MyCamera rotateZ(float fAngle) {

        if (fAngle != curAngleZ) {
            curAngleZ = fAngle;
            Matrix.setRotateM(mxRotate, 0, fAngle, 0, 0, 1);

        }
        return this;
    }

    /**
     * Scales x and y uniformly and leaves z at 1; the result is absolute, not cumulative.
     */
    public MyCamera scale(float scale) {
        if (scale != curScale) {
            curScale = scale;
            Matrix.setIdentityM(mxScale, 0);
            Matrix.scaleM(mxScale, 0, scale, scale, 1);
        }
        return this;
    }

    public float[] getMxVP() {
        return mxVP;
    }

    public MyCamera translateViewPort(int x, int y) {
        rectViewPort.setCoords(x, y);
        return this;
    }

    public MyCamera activateViewPort() {
        GLES20.glViewport(rectViewPort.x, rectViewPort.y, rectViewPort.w, rectViewPort.h);
        return this;
    }

    /**
     * Fills a column-major perspective matrix where f = 1/tan(fov/2), with fov in degrees. Element
     * 11 = -1 copies -z into w for the perspective divide.
     */
    public final void perspectiveM(
            float[] m, int offset,
            float fov_from_y, float aspect,
            float zNear, float zFar) {

        float f = 1.0f / (float) Math.tan(Math.toRadians(fov_from_y / 2.0f));

        m[offset + 0] = f / aspect;
        m[offset + 1] = 0f;
        m[offset + 2] = 0f;
        m[offset + 3] = 0f;

        m[offset + 4] = 0f;
        m[offset + 5] = f;
        m[offset + 6] = 0f;
        m[offset + 7] = 0f;

        m[offset + 8] = 0f;
        m[offset + 9] = 0f;
        m[offset + 10] = (zFar + zNear) / (zNear - zFar);
        m[offset + 11] = -1f;

        m[offset + 12] = 0f;
        m[offset + 13] = 0f;
        m[offset + 14] = (zFar * zNear * 2f) / (zNear - zFar);
        m[offset + 15] = 0f;

    }
}
