/*
 * Static helpers for the game: asset loading, XOR decoding of int words, rounding, conversions
 * between millimetres and pixels from the display density, safe parsing, and lookup of the app's
 * package name and version code. Values that depend on the device or the package are computed on
 * first call, cached in static fields, and reached through the static GLView.activity, which must
 * be set before any of these calls.
 */
package mobi.teldebex.gamelib;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Set;

import mobi.teldebex.gamelib.IO.MyLog;

public class MyTools {
	public static final byte[] ARRAY_IV = "fedcba9876543210".getBytes();

	public static byte[] loadByteArray(String filename){return loadByteArray(filename, 0);}
	/**
	 * Reads an asset after skipping skipBytes; any exception is logged and null is returned, so
	 * callers must check for null.
	 */
	public static byte[] loadByteArray(String filename, int skipBytes) {
		try{
			InputStream InputStr = GLView.activity.getAssets().open(filename);
			InputStr.skip(skipBytes);
			int size = InputStr.available();
			byte[] buffer = new byte[size];
			int pos = 0, read = 0;
			// читаем до заполнения буфера или конца потока
			while (pos < size && (read = InputStr.read(buffer, pos, size - pos)) >= 0) {
				pos += read;
			}
			InputStr.close();
			return buffer;
		}catch(Exception e){
			MyLog.e("loadByteArray","Can't to load file: '" + filename + "'");
		}
		return null;
	}

	/**
	 * Each big-endian 32-bit word is XORed with key, since (a|k)&~(a&k) equals a^k; the same call
	 * reverses itself, and trailing bytes past a multiple of four are left out of the result.
	 */
	public static byte[] decrypt(byte[] data, int key) {
        ByteBuffer bytebuff = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        IntBuffer intbuff = bytebuff.asIntBuffer();

        int[] arint = new int[intbuff.remaining()];

        intbuff.get(arint);

        for (int i = 0; i < arint.length; i++) {
            arint[i] = (arint[i] | key) & ~(arint[i] & key);
        }

        ByteBuffer resultBuff = ByteBuffer.allocate(4 * arint.length);
        resultBuff.asIntBuffer().put(arint);
        return resultBuff.array();
    }

	public static float roundFloat(float fNum, int valAfterComma){
		// Going through Float.toString rounds the decimal text the float prints as, with halves
		// rounded up: 2.345 to 2 places gives 2.35.
		return new BigDecimal(Float.toString(fNum)).setScale(valAfterComma, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public static int mathDiv_IntCeil(double dividend,double divisor){
		// Rounds the quotient up, e.g. 7 / 2 = 3.5 gives 4.
		return Double.valueOf(Math.ceil(dividend/divisor)).intValue();
	}

	@Deprecated
	public static int hsvToRgb(float h, float s, float v){
		return GLView.HSV2RGB(h, s, v);
	}

	public static DisplayMetrics dMetrics;
	public static float mm2Pixs(float tmpMms) {
		if(dMetrics==null)dMetrics = GLView.activity.getResources().getDisplayMetrics();
		// 25.4 mm per inch: at 320 dpi, 10 mm gives 10*320/25.4 ≈ 126 px.
		return tmpMms * dMetrics.densityDpi / 25.4f;
	}
	public static float pixs2mm(float tmpPixs) {
		if(dMetrics==null)dMetrics =GLView.activity.getResources().getDisplayMetrics();
		return tmpPixs * 25.4f / dMetrics.densityDpi;
	}

	public static String stringRemoveDuplicateChars(String strCharset) {
		Set<Character> s = new HashSet<Character>();
		for (final char c : strCharset.toCharArray()) s.add(c);
		String tmpstr = "";
		// HashSet iteration order is unspecified, so the characters need not keep their input
		// order.
		for (Character ss : s) tmpstr += ss.charValue();
		return tmpstr;
	}

	public static float mmScaleH=-1;
	public static float mmScaled2PixsForHeight(final float tmpMms) {
		if(mmScaleH==-1){//масштаб вычисляется один раз и дальше не пересчитывается
			int orient=GLView.activity.getResources().getConfiguration().orientation;
			// The scale is the millimetre length of scrH in landscape or square orientation,
			// otherwise of scrW, divided by 50: a 75 mm side gives 1.5. It is computed only once,
			// so later orientation changes do not alter it.
			mmScaleH = pixs2mm((orient==Configuration.ORIENTATION_LANDSCAPE||orient==Configuration.ORIENTATION_SQUARE)?GLView.scrH:GLView.scrW) / 50f;
		}
		return mmScaleH*mm2Pixs(tmpMms);
	}

	//Парсим
	public static int ParseInt(final String tmpValStr, final int valDefault){
		if(tmpValStr==null)return valDefault;
		// Null or unparsable text returns valDefault instead of throwing.
		try{	return Integer.parseInt(tmpValStr);	}catch(Exception e){	return valDefault;	}
	}
	public static long ParseLong(final String tmpValStr, final long valDefault){
		if(tmpValStr==null)return valDefault;
		try{	return Long.parseLong(tmpValStr);	}catch(Exception e){	return valDefault;	}
	}

	public static String ThisAppPackageName = null;
	public static String GetThisAppPackageName(){
		if(ThisAppPackageName==null){
			String str = GLView.activity.getApplicationContext().getPackageName();
			if(str!=null)ThisAppPackageName=str;
		}
		return ThisAppPackageName;
	}

	public static long ThisAppVersionCode = -1;
	public static long GetThisAppVersionCode(){
		if(ThisAppVersionCode == -1){
			String AppPackageName = GetThisAppPackageName();
			long VCode = -1;
			try {
				PackageInfo pInfo = GLView.activity.getPackageManager().getPackageInfo(AppPackageName, 0);
				// Android 9 and later provide the long version code; older releases use the int
				// field.
				VCode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ? pInfo.getLongVersionCode() : pInfo.versionCode;
			}catch(PackageManager.NameNotFoundException e){}
			// A failed lookup leaves the cache at -1, so the next call tries again and meanwhile
			// -1 is returned.
			if(VCode!=-1)ThisAppVersionCode=VCode;
		}
		return ThisAppVersionCode;
	}

	public static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
}
