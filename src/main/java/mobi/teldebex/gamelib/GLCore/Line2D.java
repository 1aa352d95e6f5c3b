/*
 * Wraps a native line object: the constructor obtains its handle from GLView, and every later call
 * passes that handle back to GLView. Setters return this, so calls can be chained before draw.
 */
package mobi.teldebex.gamelib.GLCore;

import mobi.teldebex.gamelib.GLView;

public class Line2D {

  public final long ptrNatObj;


  public static Line2D GetNew(float lineWidth) {
    return new Line2D(lineWidth);
  }

  public Line2D(float lineWidth) {
    ptrNatObj = GLView.Line2DNew(lineWidth);
  }

  public Line2D setLine(float x1, float y1, float x2, float y2) {
    GLView.Line2DSetLine(ptrNatObj, x1, y1, x2, y2);
    return this;
  }



  public Line2D setColorOne(int argb) {
    GLView.Line2DSetColorOne(ptrNatObj, argb);
    return this;
  }

  public Line2D setLineWidth(float lineW) {
    GLView.Line2DSetLineWidth(ptrNatObj, lineW);
    return this;
  }

  public void draw(float dx, float dy) {
    GLView.Line2DDraw(ptrNatObj, dx, dy);
  }
}
