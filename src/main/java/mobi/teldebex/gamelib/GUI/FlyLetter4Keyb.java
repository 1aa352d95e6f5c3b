package mobi.teldebex.gamelib.GUI;

import android.graphics.PointF;

import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.Anim.AnimX;
import mobi.teldebex.gamelib.Elems.GameLibExc;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.Text.MyString;

/**
 * по таймеру вызываем update() - он позаботится о состояниях (актив/неактив) клавиатур в процессе анимации
 */

public class FlyLetter4Keyb {

    public interface KeyboardsChangeListener{
        void onKeyboardStateChange(FlyLetter4Keyb fly, boolean dir2Answer);
    }

    /**
     * Init must run before any instance is created. While FontId is still -1, the constructor
     * throws.
     */
    public static int FontId = -1;
    public  static boolean DisappearBtnAfterFlyOut = true;
    public static int MAX_TIME_LETTER_FLY;

    public final MyKeyboard keyboardAnswer;
    public final MyKeyboard keyboardQuestion;

    public final MyBtn btnAnswer;
    public final int iBtnAnswer;

    public MyBtn btnQuestion;
    public final AnimSet anim;
    public MyString mStrLetter;
    public boolean  isActive, dir2Answer;
    public KeyboardsChangeListener keyboardsChangeListener = null;

    /**
     * конструктор ОДИН РАЗ только для пары двух взаимодополняющих полей-клавиатур
     * из конструктора ссылки на поля надо использовать только для получения аргументов на вход других методов
     */
    public FlyLetter4Keyb(MyKeyboard kbAnswer, MyKeyboard kbQuestion, MyBtn btnAnswer)
    {
        if(FontId == -1) throw new GameLibExc(13, 0);
        this.keyboardAnswer = kbAnswer;
        this.btnAnswer = btnAnswer;
        this.iBtnAnswer = kbAnswer.getBtnIndex(btnAnswer);
        // btnAnswer must belong to kbAnswer, otherwise the constructor throws.
        if(this.iBtnAnswer == -1) throw new GameLibExc(13, 1);
        this.keyboardQuestion = kbQuestion;
        this.anim = new AnimSet();
        this.isActive = false;
    }
    public static void Init(int fontId, boolean disappersAfterFlyout, int maxTimeLetterFly)
    {
        FontId = fontId;
        DisappearBtnAfterFlyOut = disappersAfterFlyout;
        MAX_TIME_LETTER_FLY = maxTimeLetterFly;
    }

    public FlyLetter4Keyb setKeyboardsChangeListener(KeyboardsChangeListener keyboardsChangeListener) {
        this.keyboardsChangeListener = keyboardsChangeListener;
        return this;
    }


    /**
     * возврат буквы из поля ответа на клавиатуру-вопрос (все параметры перелета)
     * @return true - перелет запущен, false - перелет уже идет или в поле ответа нет буквы
     */
    public boolean init2Question()
    {
        if(isActive) return false;
        // An answer button's user object is the question button whose letter it holds, or null
        // when empty. A question button's user object is its letter String.
        MyBtn btnQuest = (MyBtn)btnAnswer.getUserObject();
        if(btnQuest == null) return false;
        int iKbPos = keyboardQuestion.getBtnIndex(btnQuest);
        if(iKbPos == -1) throw new GameLibExc(13, 2);
        btnQuestion = btnQuest;
        dir2Answer = false;

        // возвращаем кнопку-вопрос, на которую прилетит буква, в видимое/активное состояние
        if(keyboardQuestion.kbType == 1){
            if(DisappearBtnAfterFlyOut) btnQuestion.setStateAppear();
            else btnQuestion.setStateEnabled();
        }
        //Переключаем кнопку-ответ в неактивное состояние
        //(состояние пустоты, отсутствия события нажатия, и пока отсутствия фрейма т.к. не определена будет ли установлена буква-вопрос)
        btnAnswer.setLabelPreInited(" ");
        btnAnswer.setUserObject(null);
        btnAnswer.setStateDisabled();
        //определяем анимированный label
        String strLetter = (String)btnQuestion.getUserObject();
        float labelSize = btnAnswer.getLabelFontBaseSizeMM();
        mStrLetter = new MyString(strLetter, FontId, GLView.scrW, 1, labelSize);
        //инициализируем анимации перелета
        initAnimators(keyboardAnswer.getBtnCoordCenterByIndex(iBtnAnswer), keyboardQuestion.getBtnCoordCenterByIndex(iKbPos));
        isActive = true;
        return true;
    }

    /**
     * перенос буквы с клавиатуры-вопроса в поле ответа
     */
    public boolean init2Answer(MyBtn btnQuest)
    {
        if(isActive) return false;
        btnQuestion = btnQuest;
        int iKbPos = keyboardQuestion.getBtnIndex(btnQuest);

        // ставим эту букву в поле-ответ
        dir2Answer = true;
        if(keyboardQuestion.kbType == 1){
            if(DisappearBtnAfterFlyOut) btnQuestion.setStateDisappear();
            else btnQuestion.setStateDisabled();
            btnQuestion.setLabelPreInited(" ");       //на пустоту
        }
        //Переключаем кнопку-ответ в активное состояние
        btnAnswer.setUserObject(btnQuestion);
        btnAnswer.setStateEnabled();
        //определяем анимированный label
        String strLetter = (String)(btnQuestion.getUserObject());
        float labelSize = btnAnswer.getLabelFontBaseSizeMM();
        mStrLetter = new MyString(strLetter, FontId, GLView.scrW, 1, labelSize);
        //инициализируем анимации перелета
        initAnimators(keyboardQuestion.getBtnCoordCenterByIndex(iKbPos), keyboardAnswer.getBtnCoordCenterByIndex(iBtnAnswer));
        isActive = true;
        return true;
    }


    public final void initAnimators(PointF start, PointF finish){
        float startScale = mStrLetter.getScale();
        // Channels 2 and 3 carry x and y, and channel 0 carries scale. Over MAX_TIME_LETTER_FLY
        // the scale goes from start to double and back, for example 0.5 to 1.0 to 0.5.
        anim.setAnim(2, new Anim1(start.x, finish.x, MAX_TIME_LETTER_FLY, Anim1.FREE))
                .setAnim(3, new Anim1(start.y, finish.y, MAX_TIME_LETTER_FLY, Anim1.FREE))
                .setAnim(0, new AnimX(new float[]{startScale, 2*startScale, startScale}, MAX_TIME_LETTER_FLY, false));
    }

    public boolean isActive(){
        return isActive;
    }


    public void update(int timeMs){
        if(!isActive) return;
        boolean finished =  anim.update(timeMs);
        if(mStrLetter != null) mStrLetter.setScale(anim.get(0));
        // Both buttons get their final labels and states only here, so the letter seems to arrive
        // at its target.
        if(finished) {
            //по завершению перелета устанавливаем кнопки в то состояние, которое они должны иметь
            if(dir2Answer) {
                //back-keyboard => answer-keyboard
                String text = (String)btnQuestion.getUserObject();
                btnAnswer.setLabelPreInited(text);
                btnAnswer.setStateEnabled();
            }else{
                //answer-keyboard => back-keyboard
                btnAnswer.setStateDisabled();
                String text = (String)btnQuestion.getUserObject();
                btnQuestion.setLabelPreInited(text);
            }
            //сигнал на переключение фреймов клавиатур
            if(keyboardsChangeListener != null)
                keyboardsChangeListener.onKeyboardStateChange(this, dir2Answer);
            isActive = false;
            mStrLetter = null;
        }
    }

    public void draw(){
        if(!isActive) return;
        // The letter is drawn at the animated x and y.
        if(mStrLetter != null) mStrLetter.drawLinesAll(anim.get(2), anim.get(3), 3);
    }

}
