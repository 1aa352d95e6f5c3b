/*
 * Loads, compiles and links OpenGL ES 2.0 shader programs from asset files, keeps them in a static
 * table by program index, and passes the active program's attribute and uniform handles to native
 * code through GLView. InitGameShaders must run first. It builds the default program and throws if
 * that fails, then builds every other vertex/fragment pair, putting the default in place of any
 * pair that fails. GetShaderId caches compiled shader ids by file name, so a shared source is
 * compiled only once. InitShader rewrites @{...} size expressions into pixel values from the
 * screen size before compiling. The static fields hold state shared by all callers: the current
 * program index, a copy of the view-projection matrix, the texture filter flag and direct float
 * buffers.
 */
package mobi.teldebex.gamelib.GLCore;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

import mobi.teldebex.gamelib.Elems.GameLibExc;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.IO.MyLog;
import mobi.teldebex.gamelib.MyTools;

/**
 * Основной класс для работы с шейдерами.
 */
public class Program
{
    /**
     * Index into SHADER_PROGS that ResetShaderProg returns to; InitGameShaders sets it.
     */
    public static int DEFAULT_INDEX_SHADER_PROG = 0;//дефолтный шейдерный програм
    public static Program[] SHADER_PROGS = null;
    /**
     * -1 means nothing is selected yet, so the first SetShadersProg call always switches programs.
     */
    public static int CURRENT_INDEX_SHADER_PROG = -1;

    /**
     * Both caches map a full file name, extension included, to a compiled shader id; only
     * GetShaderId adds entries, and this class never removes any.
     */
    public static final HashMap<String, Integer> mapShadersVert = new HashMap<>();
    public static final HashMap<String, Integer> mapShadersFrag = new HashMap<>();

    public static final float[] g_mxVP_GL20 = new float[16];

    public static boolean isTextureFilterLinear = false;

    //region Работа с шейдерами
    //------------------
    public static void SetMainMatrixVP(float[] matrix)
    {
        // Copies matrix.length floats, so the argument must hold at most 16 values or arraycopy
        // throws.
        System.arraycopy(matrix, 0, g_mxVP_GL20, 0, matrix.length);
        GLView.ProgramInitMatrixVP(matrix);
    }

    public static void SetTime(float time)
    {
        GLView.ProgramSetTime(time);
    }

    @SuppressWarnings("unused")
    public static void SetVertexesTrans(float[] arrOfVerts)
    {
        GLView.ProgramSetVertexesTrans(arrOfVerts);
    }

    public static void SetActiveProgram(Program prog)
    {
        // All ten handles are passed in a fixed order; the optional ones may be -1 when the shader
        // lacks that input.
        GLView.ProgramInitShadersProgram(prog.hAttrPosition, prog.hAttrTexture, prog.hAttrColor, prog.hUnifUseTexture,
                prog.hUnifMxVP, prog.hUnifTime, prog.hUnifParam1, prog.hUnifParam2, prog.hAttrVertexId, prog.hAttrVec2XY);
    }

    public static void resetLastBindedAtlasID()
    {
        GLView.ProgramResetLastBindedTextureID();
    }

    public static final void SetTextureFilterLinear(boolean textureFilterLinear)
    {
        isTextureFilterLinear = textureFilterLinear;
        // glTexParameterf only changes the texture currently bound to GL_TEXTURE_2D, so this
        // stored flag has to be applied again after each new bind.
        ActivateTextureFilter();
    }

    public static final void ActivateTextureFilter()
    {
        if (isTextureFilterLinear) {
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        }
        else {
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        }
    }

    /**
     * Each row of arrProgs is {vertex base name, fragment base name}. The directory is prepended
     * as given, so it must end with any separator it needs. NormGLEsShader must be a valid row
     * index.
     */
    public static final void InitGameShaders(String directory, String[][] arrProgs, int NormGLEsShader)
    {
        final int nProgs = arrProgs.length;
        SHADER_PROGS = new Program[nProgs];
        Program defProg = null;
        DEFAULT_INDEX_SHADER_PROG = NormGLEsShader;

        // The default is built before the loop so that failed rows have a program to fall back on;
        // if the default itself fails there is none, so this throws.
        defProg = Program.CreateNewProgram(directory + arrProgs[NormGLEsShader][0], directory + arrProgs[NormGLEsShader][1]);
        if (defProg == null) throw new GameLibExc(4, 0);

        for (int i = 0; i < nProgs; ++i) {
            Program tmpProg;
            // The row at the default index reuses defProg instead of linking a second copy.
            tmpProg = (i == NormGLEsShader) ? defProg : Program.CreateNewProgram(directory + arrProgs[i][0], directory + arrProgs[i][1]);

            // Example: if row 2 fails to compile, SHADER_PROGS[2] is the default program, so
            // SetShadersProg(2) still works and draws with the default shader.
            if (tmpProg == null) SHADER_PROGS[i] = defProg;
            else SHADER_PROGS[i] = tmpProg;
        }//for

        SetShadersProg(DEFAULT_INDEX_SHADER_PROG);
    }

    public static final void SetShadersProg(int idShader)
    {
        // The check compares indices, so two indices that share one fallback program still trigger
        // glUseProgram and push the handles again.
        if (CURRENT_INDEX_SHADER_PROG != idShader) {
            Program program = SHADER_PROGS[idShader];
            GLES20.glUseProgram(program.progGLId);
            CURRENT_INDEX_SHADER_PROG = idShader;
            SetActiveProgram(program);
        }
    }

    public static final void ResetShaderProg()
    {
        SetShadersProg(DEFAULT_INDEX_SHADER_PROG);
    }

    /**
     * Takes base names without extension. Returns null if either shader fails to load or compile,
     * or if linking fails.
     */
    public static Program CreateNewProgram(String nameProgVert, String nameProgFrag)
    {
        int iProgGL = -1;
        int shaderVert, shaderFrag;

        shaderVert = Program.GetShaderId(true, nameProgVert);
        // GetShaderId signals failure with values below 1, so only a positive id lets construction
        // continue.
        if (shaderVert > 0)
            shaderFrag = Program.GetShaderId(false, nameProgFrag);
        else return null;

        if (shaderFrag > 0)
            iProgGL = GLES20.glCreateProgram();
        else return null;

        // If creating the program object was successful, attach the shaders to it.
        if (iProgGL != 0) {
            GLES20.glAttachShader(iProgGL, shaderVert);
            GLES20.glAttachShader(iProgGL, shaderFrag);

            // Link the program object and store the status in the linked array
            GLES20.glLinkProgram(iProgGL);
            //Проверить ошибки
            int linked[] = new int[1];
            GLES20.glGetProgramiv(iProgGL, GLES20.GL_LINK_STATUS, linked, 0);
            if (linked[0] != GLES20.GL_TRUE) {
                MyLog.e("ProgramGL", "Could not link program: ");
                MyLog.e("ProgramGL", GLES20.glGetProgramInfoLog(iProgGL));
                GLES20.glDeleteProgram(iProgGL);
                // Setting -1 makes the check below return null.
                iProgGL = -1;
            }
        }//if progGLID!=0
        // The constructor can still throw after a successful link if aPos, aColor or uMxVP cannot
        // be found.
        if (iProgGL > 0) return new Program(iProgGL);
        return null;//null If progID<=0
    }

    //дополнительные параметры вершин. атрибуты вершин
    public static final FloatBuffer s_VertexIdBuffer;

    static {
        // A direct buffer of four floats in native order holding 0, 1, 2 and 3. Its position is
        // reset so that readers start at the first value.
        s_VertexIdBuffer = ByteBuffer.allocateDirect(4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (int i = 0; i < 4; ++i)
            s_VertexIdBuffer.put(i);
        s_VertexIdBuffer.position(0);
    }

    public static final float[] s_mxTransformFull = new float[16];
    public static final float[] s_mxTranslate = new float[16];
    public static float s_time = 0.0f;
    public static float s_Param1 = 0.0f;
    public static float s_Param2 = 0.0f;
    public static final FloatBuffer s_VertexTransBuffer;

    static {
        // Room for eight floats; a direct buffer starts out zero-filled.
        s_VertexTransBuffer = ByteBuffer.allocateDirect(4 * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public static int g_lastBindAtlasID = -1;
    //endregion

    //-------------------
    public final int progGLId;//идентификатор шейдерной программы
    public final int hAttrPosition;//дескриптор атрибута координаты вершин
    public final int hAttrTexture;
    public final int hUnifUseTexture;
    public final int hAttrColor;//дескриптор атрибута цвета вершин
    public final int hUnifMxVP;
    public final int hUnifTime;
    public final int hUnifParam1;
    public final int hUnifParam2;
    public final int hAttrVertexId;//смещение вершины для изменения значения вершин на шейдере
    public final int hAttrVec2XY;//смещение вершины для изменения значения вершин на шейдере (координаты X,Y)

    /**
     * aPos, aColor and uMxVP are required, and a missing one throws. The other handles keep -1
     * when absent. GL also reports -1 for an input that is declared but unused, because the linker
     * drops it.
     */
    public Program(int iProgGL)
    {
        progGLId = iProgGL;

        hAttrPosition = GLES20.glGetAttribLocation(progGLId, "aPos");
        if (hAttrPosition == -1) {
            throw new RuntimeException("Could not get attrib location for aPos");
        }
        hAttrTexture = GLES20.glGetAttribLocation(progGLId, "aTexCoord");
        hUnifUseTexture = GLES20.glGetUniformLocation(progGLId, "useTex");

        hAttrColor = GLES20.glGetAttribLocation(progGLId, "aColor");
        if (hAttrColor == -1) {
            throw new RuntimeException("Could not get attrib location for aColor");
        }

        hUnifMxVP = GLES20.glGetUniformLocation(progGLId, "uMxVP");
        if (hUnifMxVP == -1) {
            throw new RuntimeException("Could not get attrib location for uMxVP");
        }

        hUnifTime = GLES20.glGetUniformLocation(progGLId, "uTime");
        hUnifParam1 = GLES20.glGetUniformLocation(progGLId, "ufParam1");
        hUnifParam2 = GLES20.glGetUniformLocation(progGLId, "ufParam2");
        hAttrVertexId = GLES20.glGetAttribLocation(progGLId, "aVertId");
        hAttrVec2XY = GLES20.glGetAttribLocation(progGLId, "aVec2XY");
    }

    //Загрузить и инициализировать шейдерные програмы
    public static int GetShaderId(boolean isVertex, String fileName)
    {
        // The extension is chosen by shader kind: "shaders/base" with isVertex true reads
        // "shaders/base.vert".
        String strFull;
        strFull = fileName;
        if (isVertex) {
            strFull += ".vert";
        }
        else {
            strFull += ".frag";
        }

        //с кешированием если нужно
        HashMap<String, Integer> mapTmp = isVertex ? mapShadersVert : mapShadersFrag;
        if (mapTmp.containsKey(strFull)) {
            return mapTmp.get(strFull);
        }
        else {
            //Читаем ассет
            int res;
            // Failure codes are -2 for an unreadable asset, -3 for a failed string conversion and
            // -4 for a failed compile. Failures are not cached, so a later call reads and compiles
            // the file again.
            byte[] bufRead = MyTools.loadByteArray(strFull, 0);
            if (bufRead == null) {
                return -2;
            }
            String strShad;
            int shaderType;
            try {
                // Decodes with the platform default charset.
                strShad = new String(bufRead);
                shaderType = isVertex ? GLES20.GL_VERTEX_SHADER : GLES20.GL_FRAGMENT_SHADER;
            }
            catch (Exception e) {
                return -3;
            }
            //Компилируем и создаём шейдер.
            res = InitShader(shaderType, strShad, strFull);
            if (res == 0) {
                return -4;
            }
            mapTmp.put(strFull, res);
            return res;
        }
    }

    /**
     * Returns the GL shader id, or 0 when creation or compiling fails. GLView.scrW and scrH must
     * already be set, because the substituted pixel values are compiled in and the result is
     * cached by GetShaderId.
     */
    public static int InitShader(int shaderType, String source, String strFile)
    {
        float sideMax, sideMin;
        // sideMin is the shorter screen side and sideMax the longer one, used by %MIN and %MAX.
        if (GLView.scrW > GLView.scrH) {
            sideMin = GLView.scrH;
            sideMax = GLView.scrW;
        }
        else {
            sideMin = GLView.scrW;
            sideMax = GLView.scrH;
        }

        //замена выражений вида @{<число><MM|PX|%MAX|%MIN|%W|%H>} на значение в пикселях
        String strPattern = "@{";
        // Starting at -2 makes the first search begin at 0; each later search starts two
        // characters past the previous match.
        int index = -2;
        while (true) {
            index = source.indexOf(strPattern, index + 2);
            if (index == -1) {//if Not found more
                break;
            }
            int lastPtr = source.indexOf("}", index + 2);
            if (lastPtr == -1) {
                // An "@{" without a closing brace throws.
                throw new GameLibExc(4, 1);
            }
            String strAll = source.substring(index, lastPtr + 1);
            // The text is uppercased, so suffixes match in any case; for example "@{2mm}" gives
            // "2MM".
            String strNum = source.substring(index + 2, lastPtr).toUpperCase().trim();
            float k = 1.0f;
            // Sets the factor k. MM uses mm2Pixs(1), PX uses 1, and the percent suffixes use one
            // hundredth of the chosen side. Any other suffix throws, and the message includes the
            // whole source.
            if (strNum.endsWith("MM")) {
                k = MyTools.mm2Pixs(1.0f);
                strNum = strNum.substring(0, strNum.length() - 2);
            }
            else if (strNum.endsWith("PX")) {
                strNum = strNum.substring(0, strNum.length() - 2);
            }
            else if (strNum.endsWith("%MAX")) {
                // Example: on a 1280x720 screen, "@{50%MIN}" gives k = 720/100 = 7.2, so the value
                // is 50 * 7.2 = 360 before roundFloat.
                k = sideMax;
                k /= 100.0f;
                strNum = strNum.substring(0, strNum.length() - 4);
            }
            else if (strNum.endsWith("%MIN")) {
                k = sideMin;
                k /= 100.0f;
                strNum = strNum.substring(0, strNum.length() - 4);
            }
            else if (strNum.endsWith("%W")) {
                k = GLView.scrW;
                k /= 100.0f;
                strNum = strNum.substring(0, strNum.length() - 2);
            }
            else if (strNum.endsWith("%H")) {
                k = GLView.scrH;
                k /= 100.0f;
                strNum = strNum.substring(0, strNum.length() - 2);
            }
            else {
                throw new GameLibExc(4, 2, "InShad vrt= " + shaderType + ": val='" + strNum + "' || " + "par='" + strAll + "'" + " || " + "all='" + source + "'");
            }
            // Float.valueOf throws NumberFormatException when the text before the suffix is not a
            // number, as in "@{PX}".
            strNum = String.valueOf(MyTools.roundFloat(Float.valueOf(strNum.trim()) * k, 2));
            // replace swaps every identical expression at once, and the search then resumes in the
            // edited source.
            source = source.replace(strAll, strNum);
        }

        // glCreateShader returns 0 on failure, and that 0 reaches the caller unchanged.
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // A failed compile logs the file name and info log, then deletes the shader and
            // returns 0.
            if (compiled[0] == 0) {
                MyLog.e("ProgramGL", "N'Comp Shader type: " + shaderType + ": '" + strFile + "'");
                MyLog.e("ProgramGL", GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }
}
