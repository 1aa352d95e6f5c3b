package mobi.teldebex.gamelib.GUI;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import mobi.teldebex.gamelib.Elems.GameLibExc;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.MyTools;

public class MyKeyboard {
    public static String CheckBtnIconTextureName; public static int CheckBtnIconSpriteId = -1; public static int CheckBtnIconColorRGB = 0xFFFFFF;    // кнопка проверки ответа
    public static int COLOR_BTNS_ANSWER_NORMAL, COLOR_BTNS_ANSWER_PRESSED; // цвет всех надписей (нажатая и не нажатая) кнопок ответа (область ответа)
    public static int COLOR_BTN_CHECK_NORMAL, COLOR_BTN_CHECK_PRESSED;   // цвет нажатой и не нажатой кнопки проверки ответа
    public static int COLOR_LABEL_FONT_NORMAL, COLOR_LABEL_FONT_DISABLED, COLOR_LABEL_FONT_HIGHLIGHT;    // цвет надписи не нажатой и нажатой кнопки
    public interface KeyboardBtnAnimsSetter {
        MyBtn keyboardBtnAnimsSet(MyBtn btn, float posX, float posY); // колбэк для установки анимации кнопки
    }

    public final MyWidget.WidgetTouchListener touchListener;    // клавиатура предоставляет слушатель нажатий, передает его каждой своей кнопке
    public final PointF pntPos;
    public final int kbType;   // тип клавиатуры
    public MyBtn[] arrBnts;    //[!] первая кнопка - всегда кнопка проверки ответа, если это клавиатура ответа
    public final int fullW;
    public final float fullH, btnW, btnH;   // общие даные о клавиатуре
    public final int R_drawable_btn, btnFontId;
    public String strExtrasSet;    // подмешанные символы (symb.set)

    public int numBtns, numRows;   // кол-во кнопок в созданной клавиатуре и кол-во рядов
    public KeyboardBtnAnimsSetter btnAnimsSetter;  // интерфейс для установки анимации кнопки

    /** Инициализировать данные (иконка кнопки проверки и цвета), до создания клавиатур */
    public static void Init(String textureNameIconCheckBtn, int spriteIdIconCheckBtn, int colorIconCheckBtnRGB,
                                    int colorAnswerBtnsNormal, int colorAnswerBtnsPressed,
                                    int colorCheckBtnNormal, int colorCheckBtnPressed,
                                    int colorKbBtnsLabelNormal, int colorKbBtnsLabelDisabled, int colorKbBtnsLabelHighlight) {
        CheckBtnIconTextureName = textureNameIconCheckBtn;
        CheckBtnIconSpriteId = spriteIdIconCheckBtn;
        CheckBtnIconColorRGB = colorIconCheckBtnRGB;
        COLOR_BTNS_ANSWER_NORMAL = colorAnswerBtnsNormal; COLOR_BTNS_ANSWER_PRESSED = colorAnswerBtnsPressed;
        COLOR_BTN_CHECK_NORMAL = colorCheckBtnNormal; COLOR_BTN_CHECK_PRESSED = colorCheckBtnPressed;
        COLOR_LABEL_FONT_NORMAL = colorKbBtnsLabelNormal; COLOR_LABEL_FONT_DISABLED = colorKbBtnsLabelDisabled;
        COLOR_LABEL_FONT_HIGHLIGHT = colorKbBtnsLabelHighlight;
    }

    public final void initKeyboardQWERTY(boolean withNums) {
        if (kbType != TYPE_PRESET_QWERTY_NO_NUMS && kbType != TYPE_PRESET_QWERTY_WITH_NUMS)
            throw new GameLibExc(14, 1);
        String strQWERTY = "QWERTYUIOPASDFGHJKLZXCVBNM", strBottom;
        // The first 23 letters end at V, so the space goes between V and B. With the optional
        // digits this gives 37 or 27 buttons, in rows of 10, 10, 9 and 8.
        strBottom = strQWERTY.substring(0, 23); strQWERTY = strQWERTY.substring(23);       // разобьём строку на 2 части
        strBottom = (withNums ? "1234567890" : "") + strBottom;
        strQWERTY = strBottom + "_" + strQWERTY;
        numBtns = strQWERTY.length();
        numRows = calcNeedBntsRows(numBtns);
        arrBnts = new MyBtn[numBtns];
        for (int i = 0; i < numBtns; i++) {
            String addBtnLetter = ""+strQWERTY.charAt(i);
            int wScale = addBtnLetter.equalsIgnoreCase("_") ? 3 : 1;   // для пробела ширина кнопки в 3 раза больше
            arrBnts[i] = MyBtn.Btn_Label(touchListener, btnW*wScale, btnH, 0f)
                    .initFrameImage(R_drawable_btn)
                    .initLabel(addBtnLetter, btnFontId, -1f, 1, COLOR_LABEL_FONT_NORMAL, COLOR_LABEL_FONT_DISABLED, COLOR_LABEL_FONT_HIGHLIGHT)
                    .setUserObject(addBtnLetter);
        }

        int allBtnsCount = 0;   // позволяет упорядоченно расставлять кнопки
        final float xAddEvenRow = btnW/2, yAddFromBottom = -1;
        float xAddUnEvenWide = 0;
        float halfCnvWidth = fullW / 2;

        if (withNums)
            for (int i = 0 ; i < 10; i++) {  // 1 ряд - цифры
                setBtnPosAndAnims(allBtnsCount, i*btnW - halfCnvWidth, (yAddFromBottom-3)*btnH);
                allBtnsCount++;
            }
        for (int i = 0 ; i < 10; i++) {  // 2 ряд - первые 10 букв (Q to P)
            setBtnPosAndAnims(allBtnsCount, i*btnW - halfCnvWidth, (yAddFromBottom-2)*btnH);
            allBtnsCount++;
        }
        for (int i = 0 ; i < 9; i++) {  // 3 ряд - 9 букв
            setBtnPosAndAnims(allBtnsCount, i*btnW + xAddEvenRow - halfCnvWidth, (yAddFromBottom-1)*btnH);
            allBtnsCount++;
        }
        for (int i = 0 ; i < 8; i++) {  // последний ряд (7 букв и пробел)
            MyBtn placedBtn = setBtnPosAndAnims(allBtnsCount, xAddUnEvenWide - halfCnvWidth, (yAddFromBottom-0)*btnH);
            allBtnsCount++;
            // The button returned by btnAnimsSetter is read here, so the setter must return a
            // button that still carries the letter as its user object. The cursor moves three
            // widths after the space, so four letters, the space and three letters fill exactly 10
            // widths, the full width.
            xAddUnEvenWide += ((String) placedBtn.getUserObject()).equals("_") ? 3*btnW : btnW;
        }
    }

    /** Создать клавиатуру с ASCII буквами (с цифрами или без цифр) */
    public static MyKeyboard createQWERTY(MyWidget.WidgetTouchListener touchListener, boolean withNums, int R_drawable_btn, int btnFontId, KeyboardBtnAnimsSetter btnAnimsSetter) {
        int type = withNums ? MyKeyboard.TYPE_PRESET_QWERTY_WITH_NUMS : MyKeyboard.TYPE_PRESET_QWERTY_NO_NUMS;
        MyKeyboard keybQwerty = new MyKeyboard(touchListener, type, R_drawable_btn, btnFontId, btnAnimsSetter);
        keybQwerty.initKeyboardQWERTY(withNums);
        return keybQwerty;
    }

    /** Создать клавиатуру с символами слова и подмешанными случайными буквами и/или цифрами (цифры - если они есть в strWordToShuffle) */
    public static MyKeyboard createSymbolsSet(MyWidget.WidgetTouchListener touchListener, String strWordToShuffle, int maxNumUnknownSymbols, int R_drawable_btn, int btnFontId, KeyboardBtnAnimsSetter btnAnimsSetter) {
        MyKeyboard keybSymbolsSet = new MyKeyboard(touchListener, MyKeyboard.TYPE_PRESET_SYMBOLS_SET, R_drawable_btn, btnFontId, btnAnimsSetter);
        keybSymbolsSet.initKeyboardSymbolsSet(strWordToShuffle, maxNumUnknownSymbols);
        return keybSymbolsSet;
    }

    /** Создать клавиатуру пользователя, с которой можно составлять ответ. Кнопка проверки = 0 в arrBnts, isAnswerWordLenLimited - кол-во кнопок по длине ответа, иначе 2 ряда по 9 */
    public static MyKeyboard createAnswer(MyWidget.WidgetTouchListener touchListener, String answer, boolean isAnswerWordLenLimited, int R_drawable_btn, int btnFontId, KeyboardBtnAnimsSetter btnAnimsSetter) {
        MyKeyboard keybAnswer = new MyKeyboard(touchListener, MyKeyboard.TYPE_ANSWER, R_drawable_btn, btnFontId, btnAnimsSetter);
        keybAnswer.initKeyboardAnswer(answer, isAnswerWordLenLimited);
        return keybAnswer;
    }


    /** Используется фабричными методами для создания клавиатуры */
    public MyKeyboard(final MyWidget.WidgetTouchListener touchListener, final int setKbType, int R_drawable_btn, int btnFontId, KeyboardBtnAnimsSetter btnAnimsSetter) {
        // Init must run before any keyboard is built; the sprite id's default of -1 shows it has
        // not.
        if (CheckBtnIconSpriteId == -1)
            throw new GameLibExc(14, 0);
        this.touchListener = touchListener;
        kbType = setKbType;
        this.R_drawable_btn = R_drawable_btn;
        this.btnFontId = btnFontId;
        this.btnAnimsSetter = btnAnimsSetter;
        fullW = GLView.scrW;
        pntPos = new PointF(0, 0);   // начальное смещение общее
        // Ten buttons span the screen width and buttons are square, e.g. 108 by 108 on a 1080-wide
        // screen.
        btnW = fullW / 10f; btnH = btnW;
        final float yKB_indent = MyTools.mm2Pixs(0.5f);   // отступ от клавиатуры (и кнопки проверки) сверху и снизу
        fullH = getKeyboardHeight(setKbType);

        if (kbType == TYPE_PRESET_QWERTY_NO_NUMS || kbType == TYPE_PRESET_QWERTY_WITH_NUMS) {
            return;     // кнопки QWERTY создаются в initKeyboardQWERTY
        } else {
            // QWERTY types returned above, so only the symbol set (3 rows of 10 = 30) and the
            // answer keyboard (19) preallocate buttons. numBtns may end up smaller; the unused
            // buttons stay in the array but are not updated, drawn or touched.
            int maxBtns = getNumRows(setKbType)*10; if (kbType == TYPE_ANSWER) maxBtns = 19; // 19 = 1 кн.проверки + 2 ряда по 9
            arrBnts = new MyBtn[maxBtns];
            int startButton = 0;
            if (kbType == TYPE_ANSWER) {    // кнопка проверки ответа
                // The check button is one column wide and two rows tall, placed in the tenth
                // column so it spans both answer rows.
                final float checkBtnW = btnH, checkBtnH = 2*btnH;
                final float checkBtnBorderMM = MyTools.pixs2mm(0.1f * btnH);
                arrBnts[0] = MyBtn.Btn_Icon(touchListener, checkBtnW, checkBtnH, checkBtnBorderMM)
                        .initFrameImage(R_drawable_btn, COLOR_BTN_CHECK_NORMAL, COLOR_BTN_CHECK_PRESSED)
                        .initIcon(CheckBtnIconTextureName, CheckBtnIconSpriteId, CheckBtnIconColorRGB)
                        .setEnable(false);
                // справа от рядов ответа
                setBtnPosAndAnims(0, 9*btnH - fullW/2, -2.0f*btnH);
                startButton++;  // [0] зарезервирована для кнопки проверки
            }
            for (int i = startButton; i < maxBtns; i++) {
                arrBnts[i] = MyBtn.Btn_Label(touchListener, btnW, btnH, 0f)
                        .initFrameImage(R_drawable_btn)
                        .initLabel(" ", btnFontId, -1f, 1, COLOR_LABEL_FONT_NORMAL, COLOR_LABEL_FONT_DISABLED, COLOR_LABEL_FONT_HIGHLIGHT);
                // Buttons sit at the origin until the init method for the type positions them.
                setBtnPosAndAnims(i, 0, 0);
            }

        }

    }

    /** Задать общее положение клавиатуры */
    public MyKeyboard setPosition(float newCenterX, float newYbottom) {
        pntPos.set(newCenterX, newYbottom);
        return this;
    }

    // высота клавиатуры: ряды кнопок + отступы сверху и снизу
    public static float getKeyboardHeight(int typeKb) {
        float yKB_indent = MyTools.mm2Pixs(0.5f);
        // This uses the same button height as the constructor, screen width over 10. On a
        // 1080-wide screen, QWERTY with digits is 432 plus two indents.
        final float keyboardH = GLView.scrW / 10f * getNumRows(typeKb);   // высота фиксирована.
        return keyboardH + yKB_indent * 2;
    }

    public int getNumBtns() {   // может не всегда соответствовать размеру массива (при типе клавиатуры "SYMBOL_SET", она может включать неполное кол-во рядов кнопок)
        return numBtns;
    }
    public int getMaxNumBtnsForThisType() {
        return arrBnts.length;
    }
    public int getBtnIndex(MyBtn btn) {
        // On the answer keyboard the check button yields -1.
        int startBtn = (kbType == TYPE_ANSWER) ? 1 : 0;     // не учитывать кнопку проверки в списке кнопок, если это клавиатура ответа
        for (int i = startBtn; i < numBtns; i++) {
            if (arrBnts[i] == btn)
                return i;
        }
        return -1;
    }
    public MyBtn getBtnByIndex(int idxBnt) {
        // Indices from numBtns up belong to unused buttons, so null is returned for them.
        if (idxBnt >= numBtns) return null;
        return arrBnts[idxBnt];
    }
    public PointF getBtnCoordCenterByIndex(int idxBnt) {
        if (idxBnt >= numBtns) return null;
        PointF keybSpaceCoord = new PointF(arrBnts[idxBnt].getPositionX(), arrBnts[idxBnt].getPositionY());
        // Adding pntPos puts the result in screen space, and the half width and half height move
        // it from the corner to the centre.
        keybSpaceCoord.offset(pntPos.x + arrBnts[idxBnt].fullW /2.0f, pntPos.y + arrBnts[idxBnt].fullH /2.0f);    // прибавляем смещ. клав.
        return keybSpaceCoord;  // координаты центра кнопки с учетом смещения клавиатуры
    }

    public int getIndexFirstFreeAnswerBnt() {         // получить первую свободную кнопку для заполнения ответа
        if (kbType != TYPE_ANSWER) return -1;
        for (int i = 1; i < numBtns; i++) {
            if (arrBnts[i].getUserObject() == null) {
                return i;   // кнопка свободна (userObject == null)
            }
        }
        return -1;
    }
    public int getCountFreeAnswerBtns() {
        if (kbType != TYPE_ANSWER) return -1;
        int countFreeBtns = 0;
        for (int i = 1; i < numBtns; i++) {
            if (arrBnts[i].getUserObject() == null) {
                countFreeBtns++;
            }
        }
        return countFreeBtns;
    }
    public String getCurrentAnswer() {      // получить текущий набранный ответ (в области ответа)
        return getCurrentAnswer(true);
    }
    public String getCurrentAnswer(boolean trimEmptySpaces) {      // получить текущий набранный ответ (в области ответа)
        if (kbType != TYPE_ANSWER) return "";
        String ansAnswers = "";
        for (int i = 1; i < numBtns; i++) {   // проходим по всем кнопкам от 1 (0 - кнопка проверки)
            if (arrBnts[i].getUserObject() != null) {
                // A filled answer slot holds the source keyboard button as its user object, and
                // that button's user object is the letter string; a slot filled by setViewAnswer
                // holds the letter string itself. A null user object marks a free slot.
                final Object slotObject = arrBnts[i].getUserObject();
                String letter = (String) (slotObject instanceof MyBtn ? ((MyBtn) slotObject).getUserObject() : slotObject);
                if (letter != null)
                    ansAnswers += letter.trim();
            } else {
                // With trimEmptySpaces false, each free slot gives a space, so slots A, free, B
                // give "A B" instead of "AB".
                if (!trimEmptySpaces)
                    ansAnswers += " ";
            }
        }
        return ansAnswers;
    }

    public void initKeyboardSymbolsSet(String wordToShuffle, int maxNumUnknownSymbols) {
        if (kbType != TYPE_PRESET_SYMBOLS_SET)
            throw new GameLibExc(14, 2);
        final int colKB = 10;
        String[] arrAnswerWords = separateSymbolsForRows(wordToShuffle, colKB);
        String strNonShuffledSymbols = "";
        for (String eachWord: arrAnswerWords)
            strNonShuffledSymbols += eachWord;
        int wordToShuffleLen = strNonShuffledSymbols.length();    // кол-во символов слова
        // Extras fill at most the free places of 3 rows of 10. A 4-symbol word leaves 26, so a
        // larger maxNumUnknownSymbols is capped at 26.
        int restKbSpace = Math.min(maxNumUnknownSymbols, getNumRows(kbType) * colKB - wordToShuffleLen);
        final String QWERTY = "QWERTYUIOPASDFGHJKLZXCVBNM";
        // Any digit in the word makes half the extras digits, rounded down, and the rest letters.
        // "ABC1" with up to 10 extras gets 5 digits and 5 letters.
        int numns = wordToShuffle.matches(".*\\d+.*") ? restKbSpace/2 : 0, letrs = restKbSpace-numns;   // сколько букв, сколько цифр (кнопок)

        StringBuilder strMeshingWay = new StringBuilder(strNonShuffledSymbols);     // сам ответ
        StringBuilder strUnkwnws = new StringBuilder();     // неизвестные символы
        for (int i = 0 ; i < letrs; i++) {   // рандомность отсюда
            // Letters are drawn with repetition and may duplicate letters of the word.
            Character chr = QWERTY.charAt(GLView.rnd.nextInt(QWERTY.length()));
            strMeshingWay.append(chr);
            strUnkwnws.append(chr);
        }
        if (numns > 0) // если в слове были цифры
            for (int i = 0 ; i < numns; i++) {   // рандомность отсюда
                Character chr = "1234567890".charAt(GLView.rnd.nextInt("1234567890".length()));
                strMeshingWay.append(chr);
                strUnkwnws.append(chr);
            }
        // This holds only the added extras, in the order drawn, before shuffling.
        strExtrasSet = strUnkwnws.toString();

        // теперь перемешаем и отобразим на кнопках
        List<Character> meshingList = new ArrayList<Character>();
        for (int i = 0; i < strMeshingWay.length(); i++) { meshingList.add(strMeshingWay.charAt(i)); }
        strMeshingWay = new StringBuilder();
        // There is no increment: each pass removes one character, so the loop ends when the list
        // is empty. Picking without putting back gives a random order of all the characters.
        for (int i = 0; i < meshingList.size(); ) { // пока список не пуст
            int idxRndSymbolAdd = GLView.rnd.nextInt(meshingList.size());
            strMeshingWay.append(meshingList.get(idxRndSymbolAdd));
            meshingList.remove(idxRndSymbolAdd);
        }
        // восстановим из перемеш. массив для размеров, чтоб можно было отобразить

        arrAnswerWords = separateSymbolsForRows(strMeshingWay.toString(), colKB);

        int letersInRow[] = new int[numRows = arrAnswerWords.length];
        numBtns = 0;
        for (int iRow = 0; iRow < numRows; iRow++) {
            letersInRow[iRow] = arrAnswerWords[iRow].length();
            numBtns += letersInRow[iRow];
        }
        float xCenterShiftForNextRow[] = new float[numRows];   // значение со смещением для каждого ряда
        for (int iRow = 0; iRow < numRows; iRow++) {
            // Each row is centred. With fullW 1080 and btnW 108, a row of 7 starts 162 from the
            // left edge.
            xCenterShiftForNextRow[iRow] = (fullW - btnW * letersInRow[iRow]) / 2;
        }
        int allBtnsCount = 0;   // позволяет упорядоченно расставлять кнопки
        float halfCnvWidth = fullW / 2;
        for (int iRow = 0; iRow < numRows; iRow++) {
            for (int i = 1 ; i <= letersInRow[iRow]; i++) {  // iRow ряд - (char)i
                arrBnts[allBtnsCount].setLabelPreInited("" + arrAnswerWords[iRow].charAt(i - 1)).setUserObject(arrAnswerWords[iRow].charAt(i - 1) + "");
                // Row 0 sits highest, at -numRows*btnH, and the last row sits at -btnH.
                setBtnPosAndAnims(allBtnsCount, xCenterShiftForNextRow[iRow] + (i-1)*btnW - halfCnvWidth, -(numRows-iRow)*btnH);
                allBtnsCount++;
            }
        }
    }

    public void initKeyboardAnswer(String answer, boolean isAnswerWordLenLimited) {
        if (kbType != TYPE_ANSWER)
            throw new GameLibExc(14, 3);

        int letersInRow[];
        if (isAnswerWordLenLimited) {   // кол-во кнопок по длине ответа
            int maxWordLenInShuf = 9;
            String[] arrAnswerWords = separateSymbolsForRows(answer, maxWordLenInShuf);
            numRows = arrAnswerWords.length;
            numBtns = 0;
            for (String eachStr: arrAnswerWords)
                numBtns += eachStr.length();
            letersInRow = new int[numRows];
            for (int i = 0; i < numRows; i++) {
                letersInRow[i] = arrAnswerWords[i].length();
            }
        } else {
            numRows = getNumRows(kbType);
            numBtns = numRows * 9;
            // getNumRows returns 2 for the answer type, so both indices exist.
            letersInRow = new int[numRows]; letersInRow[1] = 9; letersInRow[0] = 9; // 2 ряда по 9 кнопок
        }

        // The count includes slot 0, so loops from 1 to numBtns-1 cover exactly the answer slots.
        numBtns++; // +1 кнопка проверки
        final int maxNumOfBtnsInRow = 9;                    // макс. кол-во кнопок в 1 ряду - 9 т.к. 10-е место занимает "кнопка проверки"
        // Rows are centred within the left nine tenths, since the tenth column is kept for the
        // check button. For fullW 1080 this width is 972.
        float allRowsWidth = fullW * maxNumOfBtnsInRow / 10; // место справа - под кнопку проверки
        float xCenterShiftForNextRow[] = new float[numRows];   // значение со смещением для каждого ряда
        for (int iRow = 0; iRow < numRows; iRow++) {
            xCenterShiftForNextRow[iRow] = (allRowsWidth - btnW * letersInRow[iRow]) / 2;
        }
        float halfRectWidth = fullW / 2;
        int curUsingBtnIdx = 1;
        // [0] - зарезервирована для кнопки проверки
        for (int iRow = 0; iRow < numRows; iRow++) {
            float yDisp = -(numRows-iRow)*btnH;
            // The check button spans -2*btnH to 0. A single row of height btnH placed at -1.5*btnH
            // has its centre at -btnH, level with the check button's centre.
            if (numRows == 1)
                yDisp = -1.5f * btnH;     // один ряд - по центру высоты кнопки проверки
            for (int i = 1 ; i <= letersInRow[iRow]; i++) {  // iRow ряд - (char)i
                // Resetting the user object to null marks the slot free for
                // getIndexFirstFreeAnswerBnt and getCurrentAnswer.
                arrBnts[curUsingBtnIdx]
                        .setLabelPreInited(" ")
                        .setUserObject(null)
                        .setBtnStatesColors(COLOR_BTNS_ANSWER_NORMAL, COLOR_BTNS_ANSWER_PRESSED)
                        .setEnable(false);
                setBtnPosAndAnims(curUsingBtnIdx, xCenterShiftForNextRow[iRow] + (i-1)*btnW - halfRectWidth, yDisp);
                curUsingBtnIdx++;
            }
        }
    }


    public final MyBtn setBtnPosAndAnims(int iBtn, float btnX, float btnY) {
        // назначаем анимацию кнопке через btnAnimsSetter
        MyBtn btn = arrBnts[iBtn];
        // The position is set before the callback, so the setter sees the final place.
        btn.setPosition(btnX, btnY);
        if (btnAnimsSetter != null)
            return btnAnimsSetter.keyboardBtnAnimsSet(btn, btnX, btnY);
        return btn;
    }

    ///// ВСПОМОГАТЕЛЬНЫЕ МЕТОДЫ /////
    public final int calcNeedBntsRows(int btnsCount) {
        double colKB = 10.0;
        // Rows of 10, rounded up: 27 buttons need 3 rows and 37 need 4, matching getNumRows for
        // the QWERTY types.
        return MyTools.mathDiv_IntCeil(btnsCount, colKB);
    }



    public MyKeyboard setAllButtonsEnable(boolean enabled) {
        // This goes over the whole array, including preallocated buttons beyond numBtns.
        for (MyBtn btn: arrBnts) {
            if (btn != null) {
                btn.setEnable(enabled);
            }
        }
        return this;
    }


    /** Разложить буквы ответа по кнопкам (пробелы и дефисы убираются), кнопка проверки не заполняется */
    public MyKeyboard setViewAnswer(String answer) {
        return setViewAnswer(answer, false);
    }
    // добавочный метод от предыдущего
    public MyKeyboard setViewAnswer(String answer, boolean setBtnsEnable) {
        if (kbType != TYPE_ANSWER)
            throw new GameLibExc(14, 4);

        answer = answer.replaceAll("[- ]", "");     // дефисы и пробелы убираются из ответа
        for (int i = 0; i < answer.length(); i++) {
            String eachSymb = answer.charAt(i) + "";
            // Slots start at 1 because 0 is the check button. The stripped answer must not exceed
            // the 18 slots after index 0.
            arrBnts[1+i].setLabelPreInited(eachSymb).setUserObject(eachSymb).setEnable(setBtnsEnable);
        }

        return this;
    }
    /** аналог метода setViewAnswer для клавиатуры с заданием */
    public MyKeyboard setViewAnswerByKeybQuest(MyKeyboard keybQuest, String answer, boolean setBtnsEnable) {
        if (kbType != TYPE_ANSWER)      // [!]
            throw new GameLibExc(14, 6);

        answer = answer.replaceAll("[- ]", "");     // дефисы и пробелы убираются из ответа
        for (int i = 0; i < answer.length(); i++) {     // заполняем ответ в большом поле
            String eachSymb = answer.charAt(i) + "";
            MyBtn correspKeyboardBtn = keybQuest.getQWERTYBtnByLetter(eachSymb);
            // keybQuest must be a QWERTY keyboard, or the lookup throws. A character with no
            // matching button, such as a lowercase letter, leaves the user object null, so that
            // slot still counts as free. As in setViewAnswer, spaces and dashes are removed, since
            // the answer slots were made without them.
            arrBnts[1+i].setLabelPreInited(eachSymb).setUserObject(correspKeyboardBtn).setEnable(setBtnsEnable);     // закрепим кнопку со словом
        }
        return this;
    }
    // по символу найти кнопку (может вернуть null)
    public final MyBtn getQWERTYBtnByLetter(String checkSymbol) {
        if (kbType != TYPE_PRESET_QWERTY_WITH_NUMS && kbType != TYPE_PRESET_QWERTY_NO_NUMS)
            throw new GameLibExc(14, 7);
        for (MyBtn btn: arrBnts) {
            // Matching is exact and case sensitive; the space key holds "_".
            if (btn != null && checkSymbol.equals((String) btn.getUserObject()))
                return btn;
        }
        return null;
    }


    public MyKeyboard setAllButtonsWgtId(int newValue){
        for (MyWidget btn: arrBnts) {
            if (btn != null)
                btn.setWidgetID(newValue);
        }
        return this;
    }
    public boolean isAnswerCheckButton(MyBtn btn) {
        if (kbType != TYPE_ANSWER) return false; // для других клавиатур нет кнопки проверки
        return btn == arrBnts[0];
    }





    /** Разбивает строку с готовыми символами на строки, возвр. массив строк */
    public final String[] separateSymbolsForRows(String sourceAnswer, int colKB) {
        int needNumRows = getNumRows(kbType);
        sourceAnswer = sourceAnswer.trim();
        String sourceAnswerWithoutBrcks = sourceAnswer.replaceAll("[- ]", "");
        // The limit counts symbols without spaces and dashes, so the 2-row answer keyboard with
        // rows of 9 accepts at most 18.
        if (sourceAnswerWithoutBrcks.length() > needNumRows*colKB)   // символов больше, чем помещается на клавиатуре
            throw new GameLibExc(14, 5);
        // Without the even split, the number of rows equals the number of words, which can be
        // fewer than needNumRows.
        String[] arrAnswerWords = sourceAnswer.split("[ \\-]+");   // разбиваем по пробелам и дефисам
        // проверка что каждое слово вместилось по длине
        boolean isAnyWordLonger = false;
        for (int i = 0; i < arrAnswerWords.length; i++) {
            // A word exactly colKB long still fits; only longer words force the even split.
            isAnyWordLonger |= arrAnswerWords[i].length() > colKB;
        }
        // проверка вместилось ли само кол-во слов ответа
        boolean isTooManyWordsForNeedNumRows = arrAnswerWords.length > needNumRows;
        // Word boundaries are kept only when every word fits in a row and there are no more words
        // than rows. Otherwise the symbols are split evenly, ignoring words. "NEW YORK CITY" on 2
        // rows of 9 has three words, so it becomes "NEWYOR" and "KCITY".
        if (isTooManyWordsForNeedNumRows || isAnyWordLonger) {
            // разобьем символы поровну по рядам
            int numbLettersInRow = MyTools.mathDiv_IntCeil(sourceAnswerWithoutBrcks.length(), needNumRows);        // ceil - чтобы все символы вместились
            arrAnswerWords = new String[needNumRows];    // обновляем строки
            int startPos = 0;
            for (int jRow = 0; jRow < needNumRows-1; jRow++) {   // все строки кроме последней
                arrAnswerWords[jRow] = sourceAnswerWithoutBrcks.substring(startPos, startPos+=numbLettersInRow);
            }
            arrAnswerWords[needNumRows-1] = sourceAnswerWithoutBrcks.substring(startPos);      // последняя строка
        }
        return arrAnswerWords;
    }


    // методы update и draw перерисовывают все кнопки клавиатуры (и кн.проверки ответа)
    public void update(int timePassed) {
        for (int i = 0; i < numBtns; i++) {
            arrBnts[i].update(timePassed);
        }
    }
    public void draw() {
        for (int i = 0; i < numBtns; i++) {
            arrBnts[i].draw(pntPos.x, pntPos.y);
        }
    }

    public void setStateDisappearAll(boolean withCheckBtn) {
        int startBtn = (kbType == TYPE_ANSWER) && !withCheckBtn ? 1 : 0;     // не учитывать кнопку проверки в списке кнопок, если это клавиатура ответа
        for (int i = startBtn; i < numBtns; i++) {
            arrBnts[i].setStateDisappear();
        }
    }
    public void setStateAppearAll(boolean withCheckBtn) {
        int startBtn = (kbType == TYPE_ANSWER) && !withCheckBtn ? 1 : 0;     // не учитывать кнопку проверки в списке кнопок, если это клавиатура ответа
        for (int i = startBtn; i < numBtns; i++) {
            arrBnts[i].setStateAppear();
        }
    }
    /** Проверка, что все кнопки в состоянии checkStateCode. withCheckBtn - учитывать кнопку проверки (для клавиатуры ответа) */
    public boolean checkAllButtonsState(int checkStateCode, boolean withCheckBtn) {
        int startBtn = (kbType == TYPE_ANSWER) && !withCheckBtn ? 1 : 0;     // не учитывать кнопку проверки в списке кнопок, если это клавиатура ответа
        boolean allBtnsCheckState = true;      // все ли кнопки в указанном статусе
        for (int i = startBtn; i < numBtns; i++) {
            allBtnsCheckState &= arrBnts[i].getState() == checkStateCode;
        }
        return allBtnsCheckState;
    }




    public final boolean onTouchDown(float xTouch, float yTouch) {
        // Touches with negative y are ignored.
        if (yTouch < 0) return false;

        for (int i = 0; i < numBtns; i++) {
            arrBnts[i].onTouchDown(pntPos.x, pntPos.y, xTouch, yTouch);     // кнопка под касанием становится MyWidget.touchOwner
            // The loop stops at the first button that took ownership, so only one button gets the
            // touch down.
            if (MyWidget.touchOwner == arrBnts[i]) {
                return true;
            }
        }
        return false;
    }

    /** Возвращает true, если событие обработано */
    public boolean checkTouch(int actionCode, float xTouch, float yTouch) {
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN: return onTouchDown(xTouch, yTouch);
            case MotionEvent.ACTION_UP: return onTouchUp(xTouch, yTouch);
            // Moves, cancels and other actions are not handled by the keyboard.
            default: return false;
        }
    }
    public final boolean onTouchUp(float xTouch, float yTouch) {
        boolean isOwnerFound = false;
        for (int i = 0; i < numBtns; i++) {
            if (MyWidget.touchOwner == arrBnts[i]) {
                isOwnerFound = true;
                // Only the button that took the touch down gets the release, and it notifies the
                // listener only if its onTouchUp returns true.
                if (arrBnts[i].onTouchUp(pntPos.x, pntPos.y, xTouch, yTouch)) {
                    touchListener.onWidgetTap(arrBnts[i], arrBnts[i].getWidgetID());
                    break;
                }
            }
        }
        if (!isOwnerFound)
            return false;   // не наша кнопка активна
        // The event counts as handled only if touch ownership has been released.
        return MyWidget.touchOwner == null;
    }






    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
    /** Получить кол-во строк кнопок для заданного типа клавиатуры */
    public static int getNumRows(int typeKeyboard) {
        switch (typeKeyboard) {
            case TYPE_ANSWER: return 2;
            case TYPE_PRESET_SYMBOLS_SET: case TYPE_PRESET_QWERTY_NO_NUMS: return 3;
            case TYPE_PRESET_QWERTY_WITH_NUMS: return 4;
            default: return 0;
        }
    }

    // тип кнопок в клавиатуре
    private static final int TYPE_PRESET_QWERTY_NO_NUMS = 2;
    private static final int TYPE_PRESET_QWERTY_WITH_NUMS = 3;
    private static final int TYPE_PRESET_SYMBOLS_SET = 1;
    private static final int TYPE_ANSWER = 0;
}
