/*
 * Integer rectangle given by its top-left corner and size, with overlap and point-hit tests; the
 * float overloads truncate toward zero.
 */
package mobi.teldebex.gamelib;

public final class MyRect {
	public int x;
	public int y;
	public int w;
	public int h;

	public MyRect(){
		set(0,0,0,0);
	}
	public MyRect(int x,int y,int w,int h){
		set(x,y,w,h);
	}
	public MyRect(float x,float y,float w,float h){
		set((int)x,(int)y,(int)w,(int)h);
	}
	public MyRect(MyRect oldRect){
		set(oldRect.x, oldRect.y, oldRect.w, oldRect.h);
	}
	public void set(float x,float y,float w,float h){
		this.x=(int)x;
		this.y=(int)y;
		this.w=(int)w;
		this.h=(int)h;
	}
	public void set(int x,int y,int w,int h){
		this.x=x;
		this.y=y;
		this.w=w;
		this.h=h;
	}
	public MyRect setCoords(int x,int y){
		this.x=x;
		this.y=y;
		return this;
	}

	public boolean intersects(MyRect r2) {
		// The overlap width is the smaller right edge minus the larger left edge: x 0 w 10 against
		// x 5 w 10 gives 10-5=5, while 0..10 against 10..20 gives 0, so rectangles that only touch
		// edges do not intersect.
		int xdiff = ((x + w < r2.x + r2.w) ? (x + w) : (r2.x + r2.w)) - ((x < r2.x) ? r2.x : x);
		if (xdiff <= 0) return false;
		int ydiff = ((y + h < r2.y + r2.h) ? (y + h) : (r2.y + r2.h)) - ((y < r2.y) ? r2.y : y);
		if (ydiff <= 0) return false;
		return true;
	}

	/**
	 * A point hits when x < pX <= x+w and y < pY <= y+h, so the left and top edges are outside and
	 * the right and bottom edges are inside.
	 */
	public boolean contains(float pX, float pY) {
		if (
			(x >= pX)
	     || (x + w < pX)
	     || (y >= pY)
		 || (y + h < pY)
		)return false;
		return true;
	}
}
