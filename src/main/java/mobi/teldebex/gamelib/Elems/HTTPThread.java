package mobi.teldebex.gamelib.Elems;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import mobi.teldebex.gamelib.IO.HTTPConnect;

/** Класс потока выполнения HTTP-запросов. <br>
 * Для выполнения запроса создаётся задача с указанием слушателя, кода операции, адреса и параметров запроса <br>
 * (для GET-запроса - true и null), после чего она добавляется в список задач. <br> <br>
 * <b>Последовательно сменяются состояния потока:</b> <br>
 *  - Создание объекта (с указанием адреса, данных запроса и слушателя окончания работы) <br>
 *  - Добавление созданного объекта в список задач. <br>
 *  - При вызове {@link #Update()} первая задача списка запускается в отдельном потоке <br>
 *  - После выполнения запроса (или ошибки) сохраняются код ответа и полученные данные <br>
 *  - При следующем вызове {@link #Update()} задача удаляется из списка, слушателю передаётся ответ и запускается следующая задача.
 */
public class HTTPThread implements Runnable{
  final public IHTTPListener httpListener;  // кому посылать сообщение об окончании работы
  final public int operId;    // код запроса
  final public String url;  // Адрес запроса
  final public boolean isGetReq;  // Признак GET-запроса
  final public String reqBody;  // HTTP-запрос в теле POST запроса.
  public int respCode;   // Код возврата
  public byte[] respData;  // Полученные данные
  public volatile boolean isEnded;  // Запрос выполнен и ошибка (или данные от сервера) получены
  public Object userObject;  // Пользовательский объект, доп. параметры запроса.
  
  /** Присоединить к потоку пользовательский объект (например, имя загружаемого файла),
   *  который затем можно получить в обработчике HTTP-ответа. */
  public HTTPThread setUserObject(Object nUserObject){
    // Returns this so the call can be chained straight onto AddTask.
    userObject = nUserObject;
    return this;
  }
  
  /** Получить присоединенный к потоку объект. */
  public Object getUserObject(){ return userObject; }
  
  /** Создание с настройкой параметров сервера и обработчика ответа */
  public HTTPThread(IHTTPListener nHTTPListener, int nOperId, String nUrl, boolean nIsGetReq, String nReqBody){
    httpListener = nHTTPListener;
    operId = nOperId;
    url = nUrl;
    isGetReq = nIsGetReq;
    reqBody = nReqBody;
    // A new task and a re-queued task both start with no response data and isEnded false.
    reset(); 
  }

  /** Сброс параметров перед созданием или повторным использованием потока */
  public final void reset(){
    respData = null;  // Данные ответа ещё не получены
    isEnded = false;  // Запрос не выполнен
  }

  /** Run from thread start */
  public void run(){
    // Runs on its own thread, started by TryGoToNextTask. Update reads the results from the
    // game-loop thread.
    HTTPConnect httpConnect = new HTTPConnect(url, isGetReq, reqBody);
    respData = httpConnect.doRequest();
    respCode = httpConnect.lastHTTPResponseCode;
    // Set only after respData and respCode are stored, because Update reads them as soon as it
    // sees isEnded.
    isEnded = true;
  }

  /** Список задач на выполнение запросов к серверу в порядке добавления их в список. */
  static final public ArrayList<HTTPThread> listTasks = new ArrayList<HTTPThread>();

  /** Задача в настоящий момент выполняющаяся, или только что завершённая, результаты и методы клиента HTTP для которой можно ещё получить. */  
  public static HTTPThread curHTTPThread;
  
  /** В начале очередного цикла игры проверить - завершение выполнения предыдущей задачи и запуск нового, если такая была. */
  static public void Update(){
    // Если потока не было - пытаемся запустить выполнение.
    if(curHTTPThread == null){
      // While idle, every Update call checks the queue, so a task added with AddTask starts on the
      // next Update, not when it is added.
      TryGoToNextTask();
    // иначе текущий поток существует
    }else{
      // Если поток завершил работу 
      if(curHTTPThread.isEnded){
        // Удалить его из списка потоков (это 100% он - первый, соотв. и reference не нужен (curHTTPThread уже содержит)
        listTasks.remove(0);
        // Вызвать интерфейс ответа, если он есть
        if(curHTTPThread.httpListener != null)
          curHTTPThread.httpListener.onHttpResponse(curHTTPThread, curHTTPThread.operId, curHTTPThread.respCode, curHTTPThread.respData);
        // Сразу запустить выполнение каких-нибудь задач, которые ждут выполнения. 
        TryGoToNextTask();
      }
    }
  }
  
  
  /** Проверить совпадение кода операции текущей задачи (или отсутствие задачи) с заданным кодом. */
  static public boolean IsActiveOperation(int nOperId){
    // With no current task, only operation code 0 counts as active, so 0 stands for "nothing
    // running".
    return curHTTPThread == null ? nOperId == 0 : curHTTPThread.operId == nOperId;
  }
  
  /** Проверить состояние списка потоков, подключить следующий если можно */
  static public void TryGoToNextTask(){
    // Если еще остались потоки, подключаем и стартуем его
    if(listTasks.isEmpty())
      curHTTPThread = null;
    else{
      // The task stays at the head of listTasks while it runs. Update removes index 0 only after
      // isEnded, so the head is always curHTTPThread.
      curHTTPThread = listTasks.get(0);
      // Cleared before the thread starts, so a reused task is never seen as finished from its
      // earlier run.
      curHTTPThread.isEnded = false;
      Thread thread = new Thread(curHTTPThread);
      thread.start();
    }
  }
  
  /** Добавить задачу на выполнение запроса. */
  static public HTTPThread AddTask(IHTTPListener nHTTPListener, int nOperId, String nUrl, boolean nIsGetReq, String nReqBody){
    HTTPThread task = new HTTPThread(nHTTPListener, nOperId, nUrl, nIsGetReq, nReqBody);
    listTasks.add(task);
    return task;
  }
  
  /** Добавить существующую задачу (со сбросом результатов) в список на выполнение. */
  static public HTTPThread AddTask(HTTPThread nHTTPThread){
    // Clears the old response data and isEnded. respCode keeps its previous value until run
    // overwrites it.
    nHTTPThread.reset();
    listTasks.add(nHTTPThread);
    return nHTTPThread;
  }
  
  /** Преобразовать ответ сервера в UTF-8 строку. */
  public static String ResponseToUTF(byte[] resp){
    // A missing response gives an empty string, as does a failed decode.
    if(resp == null) return "";
    String s = "";
    try{ s = new String(resp,"UTF-8"); }catch(UnsupportedEncodingException ex){}
    return s;
  }
  
  /** Кажется запрос был выполнен нормально и сервер ответил. */
  static public boolean IsResponseGood(int respCode){
    // Проверка кода ответа сервера (коды 2xx и 3xx считаются успешными)
    if((respCode == -1) || (respCode / 100 != 2 && respCode / 100 != 3))
      return false;
    // Reached for codes 200..399, e.g. 204/100 = 2 and 302/100 = 3. Codes like 404 (404/100 = 4)
    // and -1 (no response) return false above.
    return true;
  }
  
  /** Слушатель окончания выполнения запроса.
   */
  public interface IHTTPListener{
    /** Слушатель событий объекта {@link HTTPThread}. Получение ответа на HTTP-запрос.
     * @param thread - поток
     * @param operId - код операции (для которой был указан при создании {@link HTTPThread}
     * @param respCode - код ответа сервера (-1 - нет ответа)
     * @param respData - полученные данные */
    void onHttpResponse(HTTPThread thread, int operId, int respCode, byte[] respData);
  }
}
