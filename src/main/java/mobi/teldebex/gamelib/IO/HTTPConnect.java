/*
 * Sends one HTTP GET or POST built from the public fields, reads the whole response body into
 * memory, and records the outcome in the result fields. A caller fills strURL, isGetRequest and
 * strReqParams through the constructor, calls doRequest, then uses the returned bytes or reads
 * bOperationIsSuccessCompleted, lastHTTPResponseData and lastHTTPResponseCode. Each call resets
 * those result fields first. On any exception it logs through MyLog and returns null.
 */
package mobi.teldebex.gamelib.IO;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPConnect
{
    /*---------------------- Поля -------------------------*/
    public String strURL;
    public boolean isGetRequest;
    public String strReqParams;
    // + список параметров
    
    // Итоги операции
    public boolean bOperationIsSuccessCompleted;
    public byte[] lastHTTPResponseData;
    public int lastHTTPResponseCode;
    
    /*---------------------- Конструктор -------------------------*/
    
    public HTTPConnect (String _strURL, boolean _isGetRequest, String _strReqParams)
    {
        strURL = _strURL;
        isGetRequest = _isGetRequest;
        strReqParams = _strReqParams;
    }

    /*---------------------- Выполнить HTTP-запрос -------------------------*/
    
    public byte[] doRequest ()
    {
        byte[] resultBuffer = null;

        DataInputStream dis = null;
        InputStream is = null;

        // The results are reset before any work, so a failed call never leaves data from an
        // earlier success, and a code of -1 means no status was received.
        lastHTTPResponseData = null;
        bOperationIsSuccessCompleted = false; 
        lastHTTPResponseCode = -1;
        
        // Only spaces are encoded, for example "a b" becomes "a%20b", and other characters pass as
        // they are. The rewritten URL, with any GET query added below, is stored back into strURL
        // and carries over to later calls.
        strURL = strURL.replaceAll(" ", "%20");
                
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            
            if (isGetRequest)
                if (strReqParams != null && strReqParams.equals("") == false)
                    this.strURL += "?" + strReqParams;
            
            URL url = new URL(strURL);
            // The setting gamelib.server (host:port) sends the request there, path and query kept.
            if (System.getProperty("gamelib.server") != null)
                url = new URL("http://" + System.getProperty("gamelib.server") + url.getFile());
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            
            // This setting is static, so it disables redirect following for every
            // HttpURLConnection in the process from here on.
            HttpURLConnection.setFollowRedirects(false);

            if (!isGetRequest)
            {
                httpConnection.setRequestMethod("POST");
                httpConnection.setDoOutput(true);
                httpConnection.setDoInput(true); 
                
                // The body is written before connect(), and getOutputStream opens the connection
                // itself.
                if (strReqParams != null && strReqParams.equals("") == false)
                {
                    httpConnection.setRequestProperty("Content-Length", 
                                                        "" + Integer.toString(strReqParams.getBytes().length));
                    httpConnection.getOutputStream().write(strReqParams.getBytes("UTF-8"));
                }
            }
            
            // Both timeouts are in milliseconds, so each is ten seconds.
            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(10000);
            
            httpConnection.connect();
            
            // The status is read before getInputStream. For an error status getInputStream throws,
            // so the call returns null while lastHTTPResponseCode keeps that status.
            lastHTTPResponseCode = httpConnection.getResponseCode();
            is = httpConnection.getInputStream();
            dis = new DataInputStream(is);
            
            // getContentLength gives -1 when the server sends no length.
            int lenght = httpConnection.getContentLength();
            
            // Читаем ответ в baos
            byte buffer[] = new byte [8192];
                            
            while (true) 
            {
                int bytesRead = is.read(buffer);
                if (bytesRead == -1)
                    break;
                baos.write(buffer, 0, bytesRead);
            }
            
            // A declared length of 500 with 300 bytes read fails the call. With -1 the check never
            // fires.
            if (baos.size() < lenght)
            {
                MyLog.e("HTTPC", "* Exc: " + "baos.size= " + baos.size() + "; lenght = " + lenght);
                throw new Exception();
            }
            resultBuffer = baos.toByteArray();
            bOperationIsSuccessCompleted = true;
            
            lastHTTPResponseData = resultBuffer;
            
        }
        catch(Exception e)
        {
            MyLog.e("HTTPC", "* Exc: " + e.toString());
            try
            {
                if (dis != null)
                {
                    dis.close();
                }
                if (is != null)
                {
                    is.close();
                }
            }
            catch(Exception ie)
            {
            }
            bOperationIsSuccessCompleted = false;
            return null;
        }
        finally
        {        	
            // This runs after both success and failure, and any error while closing is ignored.
            try
            {
                if (dis != null)
                {
                    dis.close();
                }
                if (is != null)
                {
                    is.close();
                }
            }
            catch(Exception ie)
            {
            }
        }
        return resultBuffer;
    }
}
