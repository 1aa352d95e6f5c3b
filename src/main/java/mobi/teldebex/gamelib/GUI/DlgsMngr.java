/*
 * Queues dialogs and runs only the one at the head of the queue. pushDialog skips any id that is
 * already queued and fills in the default border and theme. update builds the head dialog when it
 * is first needed, shows it and advances it. Once it turns invisible, update drops it and promotes
 * the next dialog. Drawing, touches and back presses go only to that head dialog.
 */
package mobi.teldebex.gamelib.GUI;

import java.util.ArrayList;

import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;

public class DlgsMngr {

    public interface DialogTouchListener{
        boolean onDialogTap(IDlg dialog, int id);
    }

    public final DialogTouchListener owner;
    public final IDlg.DlgTheme dlgThemeDefault;
    public final DlgBorderInterface dlgBorderDefault;
    public boolean isEmpty;
    public final Sprite2D sprForeGnd;
    public IDlg actDialog;
    /**
     * dialogs and dialogsIds are parallel lists kept in the same order. Index 0 is the active
     * dialog, and the rest wait in the order they were pushed.
     */
    public final ArrayList<IDlg> dialogs;
    public final ArrayList<Integer> dialogsIds;

    public DlgsMngr(DialogTouchListener owner, DlgBorderInterface dlgBorderDefault, IDlg.DlgTheme dlgThemeDefault,
                    float width, float height) {
        this.sprForeGnd = Sprite2D.GetNew(0,0).setColorOne(width, height, 0x80000000);
        this.owner = owner;
        this.dlgThemeDefault = dlgThemeDefault;
        this.dlgBorderDefault = dlgBorderDefault;
        dialogs = new ArrayList<>();
        dialogsIds = new ArrayList<>();
        isEmpty = true;
        actDialog = null;
    }
    public DlgsMngr(DialogTouchListener owner, DlgBorderInterface dlgBorderDefault, IDlg.DlgTheme dlgThemeDefault) {
        this.sprForeGnd = Sprite2D.GetNew(0,0).setColorOne(GLView.scrW, GLView.scrH, 0x80000000);
        this.owner = owner;
        this.dlgThemeDefault = dlgThemeDefault;
        this.dlgBorderDefault = dlgBorderDefault;
        dialogs = new ArrayList<>();
        dialogsIds = new ArrayList<>();
        isEmpty = true;
        actDialog = null;
    }

    /**
     * Keeps isEmpty and actDialog in step with the list; call it after every add or remove.
     */
    public final void defineActiveDialog(){
        isEmpty = dialogs.isEmpty();
        actDialog = isEmpty?null: dialogs.get(0);
    }

    public void pushDialog(IDlg dialog){
        int id = dialog.getId();
        // A dialog whose id is already queued is ignored.
        if( dialogsIds.indexOf(id) !=-1)
            return;
        if(dlgBorderDefault !=null && dialog.getBorder() == null)
            dialog.setBorder(dlgBorderDefault);
        if(dialog.getTheme().equals(IDlg.DEFAULT_THEME))
            dialog.setTheme(dlgThemeDefault);
        dialogs.add(dialog);
        dialogsIds.add(id);
        defineActiveDialog();
    }

    public boolean update(int timeMs){
        if(isEmpty || actDialog==null) return false;
        // Builds the head dialog if needed, shows it and updates it. If it reports invisible after
        // the update, its textures are released, it is removed and the next queued dialog becomes
        // active.
        if(actDialog.isNotBuilded())
            actDialog.build(this);
        if(actDialog.isInvisible())
            actDialog.setStateAppear();
        actDialog.update(timeMs);
        if(actDialog.isInvisible()){
            dialogs.get(0).releaseTextures();
            dialogs.remove(0);
            dialogsIds.remove(0);
            defineActiveDialog();
        }
        return true;
    }

    public boolean hasDialogs(){
        return !isEmpty;
    }

    public int getActiveDialogId(){
        return isEmpty?-1: actDialog.getId();
    }

    public void draw(){
        if(isEmpty) return;
        // The overlay sprite is drawn first, so it sits under the active dialog.
        if(sprForeGnd!=null)
            sprForeGnd.draw(0, 0);
        actDialog.draw();
    }

    public boolean checkTouch(int action, float x, float y){
        // With no dialog queued, touches are reported as unhandled. Otherwise the active dialog
        // decides, and a back press is always reported as handled.
        if(isEmpty) return false;
        return actDialog.checkTouch(action, x, y);
    }

    public boolean keyDownBack(){
        if(isEmpty) return false;
        actDialog.keyDownBack();
        return true;
    }


    public boolean setDialogTap(IDlg dialog, int id) {
        return owner.onDialogTap(dialog, id);
    }
}
