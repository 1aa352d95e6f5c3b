package mobi.teldebex.gamelib.GUI;

/**
 * An animated background behind a dialog. IDlg builds it, shows and hides it with the dialog,
 * updates and draws it, and draws its own frame only while it is visible.
 */
public abstract class DlgBackgndAnimated {
	public abstract void build();
	public abstract void setStateAppear();
	public abstract void setStateDisAppear();
	public abstract void update(int dt);
	public abstract void draw();
	public abstract boolean isVisible();
}
