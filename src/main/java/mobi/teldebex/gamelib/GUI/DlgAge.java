/*
 * Shows a modal dialog for entering an age of up to two digits on an on-screen keypad of twelve
 * buttons: backspace, digits 1 to 9, 0 and OK. self_build sizes the title, the message, the edit
 * box and the button grid from the screen and border heights. It places the buttons from the
 * vertical or the horizontal position tables. Taps reach onWidgetTap, which edits only strAgeNew.
 * selfUpdateStateView later copies that into strAge and rebuilds the shown text, so the display
 * changes on the next update rather than on the tap. OK parses the digits, starts the disappear
 * state and passes the number to the listener.
 */
package mobi.teldebex.gamelib.GUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.IO.MyLog;
import mobi.teldebex.gamelib.MyTools;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.teldebex.gamelib.Text.TextsCmn;

/**
 * диалог ввода возраста (не более двух цифр) с экранной цифровой клавиатурой
 */
public class DlgAge extends IDlg{

    /**
     * The button index is also its widget id and indexes every table below: 0 is backspace (an
     * icon, no label), 1 to 9 are the digits, 10 is zero and 11 is OK.
     */
    public static int NUM_BTNS = 12;
    public static final String[] BTNS_LABELS = {"", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "OK"};

    /**
     * In the vertical tables, X is the left edge in column units of wBtn+margin, measured from the
     * screen centre; Y is the row and W is the span in columns. For example, OK sits at column
     * -1.5 on row 4 and spans 3 columns. The horizontal tables use four columns, from -2 to 1, and
     * OK spans all four on row 3.
     */
    public static final float[] BNTS_VRT_XS = {-0.5F, -1.5F, -0.5F, 0.5F, -1.5F, -0.5F, 0.5F, -1.5F, -0.5F, 0.5F, -1.5F, -1.5F};
    public static final int[] BNTS_VRT_YS = {3, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 4};
    public static final int[] BNTS_VRT_WS = {2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3};
    public static final float[] BNTS_HRZ_XS = {0F, -2F, -1F, 0F, 1F, -2F, -1F, 0F, 1F, -2F, -1F, -2F};
    public static final int[] BNTS_HRZ_YS = {2, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3};
    public static final int[] BNTS_HRZ_WS = {2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4};

    public float mStrTitleY0, mStrMsgY0, sprEditY;
    public MyString mStrTitle, mStrAge, mStrMsg;
    public String strAge;
    public String strAgeNew;

    public final String sTextureBackSpace;
    public final int sprBackSpace;
    public final String sTitle;
    public final String sMsg;
    public final int btnFrameId;
    public final Sprite2D sprEdit;

    public final MyBtn[] btns;
    public final boolean isVert;
    public final int iFont;

    public final int NUM_ROWS;
    public final IDlgAgeListener dlgAgeListener;


    public interface IDlgAgeListener{
        void setAge(int age);
    }

    public DlgAge(int id, IDlgAgeListener listener, int fontId, int frameIdDefault) {
        super(id);
        dlgAgeListener = listener;
        // This is fixed at construction and is final, so self_build always uses the layout chosen
        // here.
        isVert = GLView.scrH > GLView.scrW;
        btns = new MyBtn[NUM_BTNS];
        btnFrameId = frameIdDefault;

        sTextureBackSpace = "Gui/agebs";
        sprBackSpace = 0;
        sTitle = TextsCmn.AGE_TITLE;
        sMsg = TextsCmn.AGE_MSG;
        iFont = fontId;

        List<Integer> list = new ArrayList<>();
        if(isVert)
            for (int i : BNTS_VRT_YS)
                list.add(i);
        else
            for (int i : BNTS_HRZ_YS)
                list.add(i);
        // The row count is the largest row index plus one: 5 in the vertical layout and 4 in the
        // horizontal one. self_build uses it to find the height below the grid.
        NUM_ROWS = Collections.max(list) + 1;

        sprEdit = Sprite2D.GetNew();
    }

    @Override
    public float self_build(float widthFull, float width, float margin, float padding) {
        // Vertical screens get four times the spacing between rows.
        if(isVert) padding *= 4;
        /*==============================================================================================
         * получаем высоты фона диалога
         *============================================================================================*/
        float topBorderHeight, botBorderHeight;
        // The heights come from the border when one is set, and otherwise from fixed fractions of
        // the screen height.
        boolean hasAsBorder = borderDlg != null;
        if(hasAsBorder){
            topBorderHeight = borderDlg.getHeightTop();
            botBorderHeight = borderDlg.getHeightBot();
        }else{
            topBorderHeight = DlgBorderTopH_Of_ScrH *GLView.scrH;
            botBorderHeight = DlgBorderBotH_Of_ScrH *GLView.scrH;
        }

        /*==============================================================================================
         * размеры объектов диалога
         *============================================================================================*/
        float h = (0.95F* GLView.scrH -topBorderHeight -botBorderHeight) / (isVert?12:8) -padding;
        /*==============================================================================================
         * СОЗДАЕМ объекты диалога
         *============================================================================================*/

        mStrTitleY0 = 0F;
        // h is one row unit: 95% of the screen height minus both border heights, divided into 12
        // rows (vertical) or 8 rows (horizontal), minus padding. For example, with scrH 1000,
        // borders of 75 each, a horizontal layout and padding 10: (950-150)/8-10 = 90. The title
        // is fitted into width by 2*h.
        mStrTitle = MyString.createAutoScaled(sTitle, iFont, width, 2*h, 2).setColor(0xFFF0F000);
        // Y offsets are relative to the top of the dialog content; the draw methods add marginTop.
        mStrMsgY0 = mStrTitle.getHeightAll() +(isVert?1:2)*padding +0;
        mStrMsg = MyString.createAutoScaled(sMsg, iFont, width, (isVert?2*0.8F:1)*h, isVert?2:1).setColor(0xFF40FF40);

        float marginTopEdit = mStrMsgY0 +mStrMsg.getHeightAll() +padding;
        /**********************************************************************************************
         * РАССЧИТЫВАЕМ СЕТКУ КНОПОК
         *********************************************************************************************/

        final float wCube = Math.min(width /3, h);
        // A key is square at wCube, which is capped by both a third of the width and the row unit
        // h. The vertical layout makes keys half as wide again.
        final float wBtn = wCube *(isVert?1.5F:1F);
        final float btnPaddingMM = MyTools.pixs2mm(0.025F *Math.min(wCube, wBtn));

        { // настраиваем Edit-Box
            // The edit box spans three keys plus two margins, enlarged by 20%. sprEditY is the
            // middle of a wCube-high band below the message, because sprites are drawn by their
            // centre.
            float wScr = (2 *margin +3 *wBtn) *1.2F;
            float hScr = wCube *1.2F;
            sprEdit.setNinePatchResource(btnFrameId, (int) wScr, (int) hScr);
            sprEdit.setColorOne(0xFF102020);
            sprEditY = marginTopEdit +wCube/2;
        }
        // The grid starts one key height plus one padding below the top of the edit band.
        float yTmp = marginTopEdit +wCube +padding;
        // Both strings are reset, so every rebuild starts with empty input. reinitTextAge has to
        // come after the nine-patch setup because it sizes the text to sprEdit.
        strAgeNew = "";
        strAge = "";
        reinitTextAge();

        /************************************************************************************
         * инициализируем кнопки диалога (на основе шаблона и ее id-номера)
         * кнопкам присваиваем id-шники: 0,1...
         ***********************************************************************************/
        for (int i = 0; i< NUM_BTNS; i++){
            // The button width in pixels is span*(wBtn+margin)-margin, so a two-column key covers
            // two keys and the gap between them.
            final int w = (isVert? BNTS_VRT_WS[i] : BNTS_HRZ_WS[i]);
            MyBtn btn;
            // Backspace gets an icon and ten times the inner padding; every other key gets its
            // label text.
            if(i==0) btn = MyBtn.Btn_Icon(this, w*(wBtn+margin) -margin, wCube, 10*btnPaddingMM)
                    .initIcon(sTextureBackSpace, sprBackSpace, 0xF0F0F0);
            else btn = MyBtn.Btn_Label(this, w*(wBtn +margin) -margin, wCube, btnPaddingMM)
                    .initLabel(BTNS_LABELS[i], iFont, 1, 0xFFFFFFFF, 0xFF808080 );
            // OK gets a frame colour pair of its own, different from the other keys.
            if(i==11)
                btn.initFrameImage(btnFrameId, 0x40F040, 0x208020);
            else
                btn.initFrameImage(btnFrameId, 0x408080, 0x204040);
            // For example, key 5 in the vertical layout is at column -0.5, which gives x =
            // -0.5*(wBtn+margin)+margin/2, the middle column. Its y is row 1 times (wCube+padding)
            // below the start of the grid.
            float x = (isVert? BNTS_VRT_XS[i] : BNTS_HRZ_XS[i])*(wBtn+margin) +margin/2;
            float y = (isVert? BNTS_VRT_YS[i] : BNTS_HRZ_YS[i])*(wCube+padding) +yTmp;
            btn.setPosition(x, y).setWidgetID(i);
            btns[i] = btn;
        }
        // The returned height ends one padding below the last row.
        yTmp += NUM_ROWS*(wCube+padding);

        /**********************************************************************************************
         *ОПРЕДЕЛЯЕМ РАЗМЕРЫ ОКНА ДИАЛОГА
         *************************** ****************************************************************/
        return yTmp;
    }

    /**
     * реинициализирует текст возраста в поле ввода
     * @return всегда true
     */
    public final boolean reinitTextAge(){
        float w = sprEdit.widthScaled();
        float h = sprEdit.heightScaled();
        String stmp;
        // The text is padded to two characters with underscores: "" shows "__", "7" shows "_7" and
        // "42" shows as is.
        if(strAge.length() == 1)stmp = "_" +strAge;
        else if(strAge.length() == 2)stmp = strAge;
        else stmp = "__";
        // The text is refitted to the scaled size of the edit sprite, so sprEdit has to be sized
        // first.
        mStrAge = MyString.createAutoScaled(stmp, iFont, w, h, 1);
        mStrAge.setColor(0xFFFFFFFF);
        return true;
    }

    @Override
    public void selfSetStateAppear() {
        for(int i=0; i<NUM_BTNS; i++)
            btns[i].setStateAppear();
    }

    @Override
    public void selfSetStateDisappear() {
        for(int i=0; i<NUM_BTNS; i++)
            btns[i].setStateDisappear();
    }


    @Override
    public boolean selfUpdateStateView(int timeMs) {
        // The text is rebuilt only when a tap has changed strAgeNew, and at most once per update.
        if(!strAge.equals(strAgeNew)){
            strAge = strAgeNew;
            reinitTextAge();
        }
        return false;
    }

    @Override
    public void selfUpdatePost(int timeMs) {
        for(int i=0; i<NUM_BTNS; i++)
            btns[i].update(timeMs);
    }

    @Override
    public void selfDrawBackGndLayer() {}

    @Override
    public void selfDrawContentLayer(float marginTop) {
        // The x positions of the buttons and sprites are relative to the screen centre.
        float x0 = GLView.scrW /2;

        mStrTitle.drawLinesAll(x0, mStrTitleY0+marginTop, 17);

        mStrMsg.drawLinesAll(x0, mStrMsgY0+marginTop, 17);

        sprEdit.draw(x0, sprEditY+marginTop);
        mStrAge.drawLinesAll(x0, sprEditY+marginTop, 3);

        for (int i = 0; i< NUM_BTNS; i++)
            btns[i].draw(x0, marginTop);
    }

    @Override
    public void keyDownBack() {}

    @Override
    public void releaseTextures() {}

    //касание всегда поглощается диалогом
    @Override
    public boolean selfCheckTouch(int actionCode, float x, float y){
        //все координаты в оконной системе координат, поэтому учитываем возможное смещение окна вниз
        y -= dialogRect.top;
            // This moves x into the centre-relative frame that the button positions use. The first
            // button that handles the touch ends the scan.
            x -= GLView.scrW /2;
        //оповещаем кнопки
        for(MyBtn btn : btns)
            if(btn.checkTouch(actionCode, x, y))
                return true;
        return true;
    }

    //событие активной кнопки
    @Override
    public void onWidgetTap(MyWidget widget, int id) {
        MyLog.d("DlgAge", "Tap Btn Id = "+id);
        switch (id){
            case 0: //Back Space
                if(!strAgeNew.isEmpty()) strAgeNew = strAgeNew.substring(0, strAgeNew.length()-1);
                MyLog.d("DlgAge", "Delete: Age = "+strAgeNew);
                break;
            // Zero has widget id 10, so id is set to 0 and falls through to the digit case, which
            // then appends the digit 0.
            case 10: id = 0; //цифра
            case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9:
                int size = strAgeNew.length();
                // A digit is appended only while there are fewer than two digits, and never as a
                // leading 0. Tapping 0 on empty input does nothing, while 3 then 0 gives "30".
                if(size<2)
                    if((!strAgeNew.isEmpty()) || ((id!=0)&&strAgeNew.isEmpty()))
                        strAgeNew += id;
                MyLog.d("DlgAge", "Number: Age = "+strAgeNew);
                break;
            case 11: //OK
                // Empty input is ignored. Otherwise the input holds one or two digits with no
                // leading zero, so it is a value from 1 to 99 and parseInt cannot fail. The dialog
                // starts disappearing before the listener receives the age.
                if(!strAgeNew.isEmpty()){
                    int age = Integer.parseInt(strAgeNew);
                    MyLog.i("DlgAge", "Age = "+ age);
                    setStateDisappear();
                    dlgAgeListener.setAge(age);
                }
                else MyLog.d("DlgAge", "No age");
                break;
        }
    }

}
