/*
 * Sends HTTP GET and POST requests through HttpURLConnection, either synchronously, returning the
 * response body, or asynchronously through an AsyncTask that hands the body to a callback on the
 * main thread. Each call picks form or JSON mode, which getConnection turns into request headers;
 * request then writes the body for POST and reads the whole response. Any exception becomes a
 * fixed JSON error body whose re is -7 instead of being thrown. The asynchronous calls share one
 * queue of callbacks: each call appends its callback, and each finished task serves the oldest
 * waiting one.
 */
package com.sydefen.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

public class HttpUtil {
    /**
     * Mode tags passed down to getConnection; only the JSON tag adds the JSON Accept and
     * Content-Type headers.
     */
    private final String FORM = "form";
    private final String JSON = "json";
    private final String POST = "POST";
    private final String GET = "GET";
    /**
     * Used for both the connect and the read timeout, in milliseconds, so 25000 allows 25 seconds
     * for each.
     */
    public static final int SERVER_TIMEOUT_DEFAULT = 25000;

    private static HttpUtil httpUtil;
    String token;
    int serverTimeout = SERVER_TIMEOUT_DEFAULT;
    /**
     * Callbacks waiting for asynchronous results, in call order; appended by the callback forms of
     * post, funcPost and get, and consumed in onPostExecute.
     */
    private LinkedList<IGetHttpResult> getResultList = new LinkedList<IGetHttpResult>();


    private HttpUtil() {
    }

    /**
     * Lazily creates the instance on the first call; later calls return the same object, so the
     * timeout and the callback queue are shared by all callers.
     */
    public static HttpUtil getInstance() {
        if (httpUtil == null) {
            httpUtil = new HttpUtil();
        }

        return httpUtil;
    }
    /**
     * getConnection reads this when a connection is opened, so a change affects only connections
     * opened afterwards.
     */
    public void setServerTimeout(int serverTimeout) {
        this.serverTimeout = serverTimeout;
    }
    public void post(String urlStr, byte[] data,
                     IGetHttpResult mGetHttpResult) {
        Log.v("postData", urlStr+ "  "+data);
        // The callback is queued before the task starts, so it is already waiting when the task's
        // result is delivered.
        getResultList.addLast(mGetHttpResult);
        new HttpTask().execute(POST, urlStr, data, FORM);
    }
    public void post(String urlStr, String data,
                     IGetHttpResult mGetHttpResult) {
        Log.v("postData", urlStr+ "  "+data);
        getResultList.addLast(mGetHttpResult);
        new HttpTask().execute(POST, urlStr, new String(data), FORM);
    }
    /**
     * Same as the string post, but in JSON mode, so the request declares JSON content.
     */
    public void funcPost(String urlStr, String data,
                         IGetHttpResult mGetHttpResult) {
        Log.v("postData", urlStr+ "  "+ data);
        getResultList.addLast(mGetHttpResult);
        new HttpTask().execute(POST, urlStr, new String(data), JSON);
    }

    /**
     * Blocks the calling thread until the whole response is read or a timeout expires.
     */
    public byte[] post(String urlStr, byte[] data) {
        return request(POST, urlStr, data, FORM);
    }

    public String post(String urlStr, String data) {
        return request(POST, urlStr, data, FORM);
    }
    public String funcPost(String urlStr, String data) {
        return request(POST, urlStr, data, JSON);
    }
    /**
     * Opens the connection with a UTF-8 Accept-Charset, the configured timeouts and redirects
     * followed; output is enabled only for POST, so that a body can be written after connecting.
     */
    private HttpURLConnection getConnection(String type, String urlStr, String isFunc) throws Exception {
        URL url = new URL(urlStr);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);

        if (type.equalsIgnoreCase(POST)) {
            connection.setDoOutput(true);
        }
        connection.setRequestMethod(type);

        connection.setRequestProperty("Accept-Charset", "utf-8");
        if (isFunc.equalsIgnoreCase(JSON)) {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
        }


        connection.setConnectTimeout(serverTimeout);
        connection.setReadTimeout(serverTimeout);
        connection.setInstanceFollowRedirects(true);
        // Headers and timeouts must be set before this call, since HttpURLConnection rejects them
        // once connected.
        connection.connect();
        return connection;
    }

    //用String来传递数据
    private String request(String type, String urlStr, String data,
                           String isFunc) {
        // Returns the response body decoded as UTF-8, or the re -7 error JSON if connecting,
        // writing or reading throws, which includes error statuses, where getInputStream throws.
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        StringBuffer result=null;
        try {
            connection = getConnection(type, urlStr, isFunc);

            if (type.equalsIgnoreCase(POST)) {
                writeData(connection, data);
            }
            InputStream is = connection.getInputStream();
            // Decoded as one stream, so a character split between two reads stays whole.
            reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            char[] chars = new char[4096];
            int n = 0;
            result = new StringBuffer();
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 4096
            // chars is appended in order.
            while ((n = reader.read(chars)) > 0) {
                result.append(chars, 0, n);
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "{\"re\":\"-7\",\"msg\":\"请求超时,请检查网络\"}";
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }

            } catch (IOException e) {

            }
        }


        return result ==null ? "": result.toString();
    }

    //用byte[]来传递数据
    private byte[] request(String type, String urlStr, byte[] data,
                           String isFunc) {

        // Byte variant: collects the raw response bytes unchanged; on failure it returns the same
        // error JSON, encoded in the platform default charset.
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        HttpURLConnection connection = null;
        BufferedReader reader = null;

        try {
            connection = getConnection(type, urlStr, isFunc);

            if (type.equalsIgnoreCase(POST)) {
                writeData(connection, data);
            }
            InputStream  is = connection.getInputStream();
            byte[] bytes = new byte[4096];
            int n = 0;
            // Copies the stream in chunks of up to 4096 bytes until read reports end of stream.
            while ((n = is.read(bytes)) > 0) {
                swapStream.write(bytes, 0, n);
            }

            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "{\"re\":\"-7\",\"msg\":\"请求超时,请检查网络\"}".getBytes();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }

            } catch (IOException e) {

            }
        }

        return swapStream == null ? "".getBytes() : swapStream == null ? "".getBytes()
                : swapStream.toByteArray();
    }

    /**
     * Writes the bytes as given, then flushes and closes the stream, completing the request body
     * before the response is read.
     */
    private void writeData(HttpURLConnection connection, byte[] data)
            throws IOException {
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        out.write(data);
        out.flush();
        out.close();
    }

    private void writeData(HttpURLConnection connection, String data)
            throws IOException {
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        // The string is sent as UTF-8, the same charset the response is read with.
        out.write(data.getBytes("utf-8"));

        out.flush();
        out.close();
    }

    /**
     * GET sends no body: the empty data string is never written, since writeData runs only for
     * POST.
     */
    public void get(String urlStr, IGetHttpResult mGetHttpResult) {
        getResultList.addLast(mGetHttpResult);
        new HttpTask().execute(GET, urlStr, "", FORM);
    }

    public String get(String urlStr) {
        return request(GET, urlStr, "", FORM);
    }

    enum RequestType {
        GET, POST
    }

    /**
     * Receives the response body or the error JSON on the main thread; never null, because
     * onPostExecute substitutes an empty string.
     */
    public interface IGetHttpResult {
        public void onGetHttpResult(String resultData);
    }


    /**
     * Parameters arrive in order as method, URL, body (a String or a byte[]) and mode tag.
     */
    private class HttpTask extends AsyncTask<Object, Integer, String> {

        @Override
        protected String doInBackground(Object... params) {
            // A byte array is sent as it is; the answer is read as UTF-8 like a string post's.
            if (params[2] instanceof byte[])
                return new String(request((String) params[0], (String) params[1], (byte[]) params[2], (String) params[3]), StandardCharsets.UTF_8);
            return request((String) params[0], (String) params[1], (String) params[2], (String) params[3]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Results are matched to callbacks by position: whichever task finishes hands its
            // result to the oldest waiting callback, which is then removed.
            if (getResultList != null && getResultList.size() > 0) {
                getResultList
                        .getFirst()
                        .onGetHttpResult(
                                result == null ? "" : result);
                getResultList.removeFirst();
            }
            super.onPostExecute(result);
        }

    }
}
