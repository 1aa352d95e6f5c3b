package mobi.teldebex.gamelib.GUI;

/**
 * This class declares no members, so subclasses inherit nothing from it.
 */
public abstract class DlgBackgndAnimated {

}
