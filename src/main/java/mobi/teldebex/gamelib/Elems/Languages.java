package mobi.teldebex.gamelib.Elems;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import mobi.teldebex.gamelib.ActivityTemplate;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.R;

/**
 * Keeps the UI language in preferences file "langs": "lngSel" holds the locale code and "numLngs"
 * the size of the language list at the last save.
 */
final public class Languages {
  /** Текущий язык интерфейса и текущей локали. */
  public Language langActive;
  
  /** Настройки приложения. */
  public final SharedPreferences spSets;
  /** Редактор настроек приложения. */
  public final SharedPreferences.Editor spSetsEdit;
  
  /**  Количество доступных языков при прошлом извлечении из настроек (изначально 0). 
   *    Если при очередном запуске приложения оно окажется больше, значит добавились новые языки интерфейса. */
  public int numLangsAll;
  
  /** Список доступных языков (код локали и название языка). */
  public ArrayList<Language> listLangsAll;
  
  
  /** Язык по умолчанию. */
  public final Language langDefaultEn;
  
  public Languages(ActivityTemplate activity){
    spSets = activity.getSharedPreferences("langs", Context.MODE_PRIVATE);
    spSetsEdit = spSets.edit();
    
    // Created before initListAvailableLanguages, which puts it first in the list.
    langDefaultEn = new Language("en", "English");
    
    // Извлечь значения настроек приложения
    loadSettings(activity);
    
    // Составить список доступных локалей
    initListAvailableLanguages(activity);
    // Проверить, нужно ли сменить текущую локаль.
    checkNeedToChangeLanguage(activity);
  }
  
  
  /** Сохранить настройки языка. */
  public final void saveSettings(){
    // With no active language, "lngSel" is not written and any earlier saved value stays.
    if(langActive != null)
      spSetsEdit.putString("lngSel", langActive.strLocale);
    
    // Используется лишь для определения (произошла ли смена локали), =размеру списка локалей.
    spSetsEdit.putInt("numLngs", numLangsAll);
    // commit writes synchronously, so the values are stored before the app can be closed by
    // GLView.exit.
    spSetsEdit.commit();
  }  
  
  /** Загрузить настройки языка. */
  public final void loadSettings(Activity activity){
    // Выбранный язык или null если приложение запущено впервые.      
    numLangsAll = spSets.getInt("numLngs", 0);
    // null means no language was ever saved. langActive then stays null, and
    // checkNeedToChangeLanguage falls back to English.
    String lngCode = spSets.getString("lngSel", null);
    // Не было ещё установки языка? =null
    if(lngCode == null)
      return;
    // Сразу для гарантии уcтановить заданную локаль приложения
    Locale lngLocale = new Locale(lngCode);
    Configuration config = activity.getResources().getConfiguration();
    Set1stLocale(config, lngLocale);
    // The name is shown in the language itself, e.g. "de" is displayed in German rather than in
    // English.
    langActive = new Language(lngCode, lngLocale.getDisplayLanguage(lngLocale));
  }
  
  /** Получить код текущей локали приложения. */
  public String getActiveLocaleLanguage(){
    return langActive == null ? null : langActive.strLocale;
  }
  
  /** Получить код текущего системного языка. */
  public static String GetSystemLanguage(){
    // Uses system resources, so the app's own locale override does not change the result.
    return Get1stLocale(Resources.getSystem().getConfiguration()).getLanguage();
  }
  
  /** Заполнить список доступных интерфейсов. */
  public final void initListAvailableLanguages(Activity activity){
    listLangsAll = new ArrayList<Language>();
    // English is always present, since it is the reference that other locales are compared
    // against.
    listLangsAll.add(langDefaultEn);
    
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    Resources resources = activity.getResources();
    resources.getConfiguration();
    // Region-specific entries such as "pt_BR" are skipped below; only bare language codes are
    // listed.
    String[] allLocales = resources.getAssets().getLocales();
    
    // Строка в английской локали - для отсева языков, у которых нет своего перевода
    String loadingStr = GetLocaleStringResource(Locale.ENGLISH, R.string.loading, activity);
    
    for(int i = 0; i < allLocales.length; i++){
      if(allLocales[i].contains("_"))
        continue;
      
      Locale locale = new Locale(allLocales[i]);
      // A locale whose "loading" text equals the English one is treated as having no translation
      // and is left out.
      if(loadingStr.equals(GetLocaleStringResource(locale, R.string.loading, activity)))
        continue;
      
      Language lang = new Language(allLocales[i], locale.getDisplayLanguage(locale));
      // contains compares by locale code only, so a code already listed, such as "en", is not
      // added twice.
      if(!listLangsAll.contains(lang))
        listLangsAll.add(lang);
    }
  }
  
  /** Проверить надо ли сменить текущую локаль. */
  public final void checkNeedToChangeLanguage(ActivityTemplate activity){
    // Equality uses only the locale code, so the display name here does not affect the lookup.
    Language lang = new Language(Locale.getDefault().getLanguage(), Locale.getDefault().getDisplayLanguage());
    // Добавились новые языки интерфейса (или приложение запущено впервые).
    if(numLangsAll < listLangsAll.size()){
      // При добавлении нового языка, проверить есть ли такая локаль
      if(listLangsAll.contains(lang)){
        langActive = lang;
        acceptLanguage_New(activity, lang);
      // Нет - поставить язык по умолчанию-English. 
      }else{
        langActive = langDefaultEn;
        acceptLanguage_New(activity, langActive);
        // Задать настройки языка интерфейса.
        initDialogSelectLanguage(activity);
      }
    }else{
      // Было сохранённое значение предпочтительного языка - значит установить локаль
      if(langActive != null)
        acceptLanguage_New(activity, langActive);
      // Не было сохранённого значения языка - установить язык по умолчанию.
      else{
        langActive = langDefaultEn;
        acceptLanguage_New(activity, langActive);
        // Задать настройки языка интерфейса.
        initDialogSelectLanguage(activity);
      }
    }
    
    // Сохранить настройки (количество языков, для будущих проверок).
    numLangsAll = listLangsAll.size();
    saveSettings();
  }
  
  /** Принять вновь выбранную локаль. */
  public final Context acceptLanguage_New(Activity activity, Language language){
    // Установить как дефолтную локаль
    Locale locale = new Locale(language.strLocale);
    // Changes the process-wide default locale, which initDialogSelectLanguage later reads as the
    // current language.
    Locale.setDefault(locale);
    // Новая конфигурация с этой локалью
    Configuration config = new Configuration();
    Set1stLocale(config, locale);
    // On API 17+ a new context is returned and the activity is left unchanged; callers must use
    // the returned context.
    return AcceptConfiguration_New(activity, config);
  }
  
  
  
  /** Извлечение ресурса-строки в переданной локали. */
  public static String GetLocaleStringResource(Locale requestedLocale, int resourceId, Context context){
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
      // Для ревизий >= 17 использую только Context
      Configuration orig = context.getResources().getConfiguration();
      // Copied so that the activity's own configuration keeps its locale.
      Configuration config = new Configuration(orig);
      config.setLocale(requestedLocale);
      context = context.createConfigurationContext(config);
      return context.getText(resourceId).toString();
    }
    
    // для версий < 17 извлекать ресурс с временно изменённой конфигурацией ресурсов
    Resources resources = context.getResources();
    Configuration conf = resources.getConfiguration();
    Locale tempLocale = conf.locale;
    // Before API 17 the shared resources are switched to the requested locale and switched back
    // after reading the string.
    conf.locale = requestedLocale;
    resources.updateConfiguration(conf, null);
    String result = resources.getString(resourceId);
    conf.locale = tempLocale;
    resources.updateConfiguration(conf, null);
    return result;
  }
  
  /** Извлечь первую локаль конфигурации. */
  public static Locale Get1stLocale(Configuration config){
    // From API 24 a configuration holds a locale list, and index 0 is the primary locale.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      return config.getLocales().get(0);
    return config.locale;
  }
  
  /** Задать первую локаль конфигурации. */
  public static void Set1stLocale(Configuration config, Locale lngLocale){
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      config.setLocale(lngLocale);
    else
      config.locale = lngLocale;
  }
  
  /** Принимать новую конфигурацию. */
  public static Context AcceptConfiguration_New(Context context, Configuration config){
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
      return context.createConfigurationContext(config);
    
    Resources resources = context.getResources();
    DisplayMetrics dm = resources.getDisplayMetrics();
    resources.updateConfiguration(config, dm);
    return context;
  }
  
  
  /** Установить текущий язык интерфейса {@link #langActive}.
   * @param activity - активити (используется как контекст)
   * @return объект контекста с установленной локалью */
  public Context acceptLanguage_New(Activity activity){
    return acceptLanguage_New(activity, langActive);
  }
  
  
  /** Диалог с предложением смены языка интерфейса. */
  public void initDialogSelectLanguage(final ActivityTemplate activity){
    activity.runOnUiThread(new Runnable(){
      public void run(){
        // Язык, установленный в приложении
        final Language languageCurrent = new Language(Locale.getDefault().getLanguage(), Locale.getDefault().getDisplayLanguage());
        // Sorts the shared list in place by display name, so the positions below refer to sorted
        // order and English is no longer first.
        Collections.sort(listLangsAll, new LanguagesComparator());
        
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        int posSelected = listLangsAll.indexOf(languageCurrent);
        if(posSelected == -1)
          posSelected = listLangsAll.indexOf(langDefaultEn);
        builder.setAdapter(
            new ListAdapterSelectLanguages(activity, listLangsAll, posSelected), 
            new DialogInterface.OnClickListener(){
              public void onClick(DialogInterface dialogMenu, int pos){
                final Language languageSelected = listLangsAll.get(pos);
                dialogMenu.dismiss();
                activity.resumeFullScreen();
                // Choosing the language already in use closes the list without a confirmation. The
                // comparison ignores case.
                if(!languageCurrent.strLocale.equalsIgnoreCase(languageSelected.strLocale)){
                  final AlertDialog.Builder builderConf = new AlertDialog.Builder(activity);
                  DisplayMetrics dm = new DisplayMetrics();
                  activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
  
                  Configuration config = activity.getResources().getConfiguration();
                  final Locale localeReq = new Locale(languageSelected.strLocale);
                  Set1stLocale(config, localeReq);
                  // Принять выбранную локаль?
                  String acceptStrHeader = GetLocaleStringResource(localeReq, R.string.dialog_confirm_lang_title, activity);
                  String acceptStrDescr = GetLocaleStringResource(localeReq, R.string.dialog_confirm_lang_msg, activity);
                  
                  TextView text = new TextView(activity);
                  text.setGravity(Gravity.CENTER);
                  text.setTextSize(23);
                  text.setTextColor(Color.YELLOW);
                  text.setTypeface(null, Typeface.BOLD);
                  text.setPadding(10,10,10,10);
                  text.setText(acceptStrHeader);
                  builderConf.setCustomTitle(text);
                  text = new TextView(activity);
                  text.setGravity(Gravity.CENTER);
                  text.setTextColor(Color.WHITE);
                  text.setTextSize(18);
                  text.setPadding(10,10,10,10);
                  text.setText(acceptStrDescr);
                  builderConf.setView(text);
                  
                  builderConf.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialogMenu, int pos){
                      dialogMenu.dismiss();
                      activity.resumeFullScreen();
                      // The choice is saved before GLView.exit. loadSettings applies it on the
                      // next start.
                      langActive = languageSelected;
                      saveSettings();
                      GLView.exit(true);
                    }
                  });
                  
                  final AlertDialog msgbox = builderConf.create();
                  msgbox.show();
                  msgbox.getWindow().setBackgroundDrawableResource(android.R.color.background_dark);
                }
              }
            }
        );
        
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
          public void onDismiss(DialogInterface dialog){
            activity.resumeFullScreen();
          }
        });
  
        Drawable background = dialog.getWindow().getDecorView().getBackground();
        // The multiply colour has zero RGB and the add is 0x40 per channel, so the background
        // becomes flat grey (64, 64, 64).
        background.setColorFilter(new LightingColorFilter(0xFF000000, 0x404040));
      }
    });
  }
  
  
  
  
  /** Класс языка (содержит понятную строку-название языка и значение кода локали). */
  static public class Language{
    public String strLanguage;
    public String strLocale;
    
    public Language(String strLocale, String strLanguage){
      this.strLocale = strLocale;
      this.strLanguage = strLanguage;
    }
    
    @Override
    public boolean equals(Object obj){
      if(obj == null)
          return false;
      // Requires the exact class, so a subclass instance is never equal.
      if(Language.class != obj.getClass())
          return false;
      final Language other = (Language)obj;
      if((strLocale == null) ? (other.strLocale != null) : !strLocale.equals(other.strLocale))
          return false;
      return true;
    }
    
    @Override
    public int hashCode(){
      // Язык определяется только кодом локали
      return strLocale.hashCode(); 
    }
  }
  
  
  
  
  /** Компаратор языков. */
  public static class LanguagesComparator implements Comparator<Language>{
    /**
     * Private, so instances are created only inside Languages.
     */
    private LanguagesComparator(){}
    
    public int compare(Language lang1, Language lang2){
      // Orders by display name using case-sensitive String.compareTo.
      return lang1.strLanguage.compareTo(lang2.strLanguage);
    }
  }
  
  
  
  /** Адаптер для списка доступных языков. */
  static public class ListAdapterSelectLanguages extends BaseAdapter{
    public final ArrayList<Language> listLanguages; 
    // Контекст для создания видов элементов списка
    public final Context context;
    /**
     * A value of -1 highlights no row.
     */
    public final int posSelected;
    
    /** Создание адаптера списка доступных языков.
     * @param nContext - контекст
     * @param nListLanguages - список языков в порядке отображения
     * @param nPosSelected - позиция выбранного языка-элемента 
     */
    public ListAdapterSelectLanguages(Context nContext, ArrayList<Language> nListLanguages, int nPosSelected){
      context = nContext;
      listLanguages = nListLanguages;
      posSelected = nPosSelected;
    }
    
    public int getCount(){ return listLanguages.size(); }
    public Object getItem(int position){ return listLanguages.get(position); }
    public long getItemId(int position){ return position; }
    
    /** Извлечь/создать вид элемента списка. */
    public View getView(int pos, View convertView, ViewGroup parent){
      View itemView = convertView;
      // A recycled view keeps the previous row's style, so the typeface and colour are set again
      // for every row.
      if(itemView == null){
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.list_item_languages, parent, false);
      }
      TextView textViewLanguage = (TextView)itemView.findViewById(R.id.tvLanguage);
      final Language language = listLanguages.get(pos);
      textViewLanguage.setText(language.strLanguage.toUpperCase());
      textViewLanguage.setTypeface(null, pos == posSelected ? Typeface.BOLD : Typeface.NORMAL);
      textViewLanguage.setTextColor(pos == posSelected ? Color.YELLOW : Color.WHITE);
      // The tag carries the locale code of the row.
      textViewLanguage.setTag(language.strLocale);

      return itemView;
    }
  }
}
