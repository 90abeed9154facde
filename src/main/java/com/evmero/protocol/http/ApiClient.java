/*
 * Sends form-encoded GET and POST requests to one of two base addresses, and copies a remote file
 * to disk with progress updates. The constructor flag decides whether get and post use the
 * plain-HTTP base or the HTTPS base. Each base is read from a system property, with a built-in
 * default, when the instance is created. Both request methods encode a string map through
 * buildQuery and urlEncode, attach it to the URL or write it as the body, and join the response
 * lines into one string. post also hands the status code and body to a ResponseCallback, while
 * downloadFile reports to an OnDownLoadListener.
 */
package com.evmero.protocol.http;

import com.evmero.protocol.listener.oad.OnDownLoadListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Description: Json网络请求
 */

public class ApiClient {
    /**
     * 用于判断访问http或https地址
     */
    Boolean useHttpHost = false;
    /**
     * https请求地址前半部分; the system property evmero.api.httpsBaseUrl points it elsewhere
     */
    public final String httpsBaseUrl = System.getProperty("evmero.api.httpsBaseUrl", "https://api.vendor.example:505/api/");
    /**
     * http 请求地址前半部分; the system property evmero.api.httpBaseUrl points it elsewhere
     */
    public final String httpBaseUrl = System.getProperty("evmero.api.httpBaseUrl", "http://203.0.113.10:88/api/");


    /**
     * With the flag left false, get and post build their URLs from httpsBaseUrl.
     */
    public ApiClient() {
    }

    /**
     * True makes get and post use httpBaseUrl; downloadFile takes a full URL and ignores the flag.
     */
    public ApiClient(boolean useHttpHost) {
        this.useHttpHost = useHttpHost;
    }

    /**
     * Joins every entry as key=value with & between pairs, percent-encoding both sides, in the
     * map's own iteration order. Example: the map {a=1, b=x y} gives "a=1&b=x+y". An empty map
     * gives an empty string, and a null key or value throws NullPointerException from toString.
     */
    private String buildQuery(Map<?, ?> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append("&");
            }
            query.append(String.format("%s=%s",
                    urlEncode(entry.getKey().toString()),
                    urlEncode(entry.getValue().toString())));
        }
        return query.toString();
    }

    /**
     * URLEncoder turns spaces into + and other unsafe bytes into %XX. Every JVM supports UTF-8, so
     * the catch only wraps the checked exception.
     */
    private String urlEncode(String source) {
        try {
            return URLEncoder.encode(source, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * Appends "?" plus the query to base + path, so an empty map still leaves a trailing "?".
     * Returns the body, or null when the URL is malformed or any I/O step fails, including an HTTP
     * error status that makes getInputStream throw.
     */
    public String get(String path, Map<String, String> map) {
        BufferedReader in = null;
        StringBuffer out = new StringBuffer();
        String param = "?" + buildQuery(map);
        try {
            URL realUrl;
            if (useHttpHost == true) {
                realUrl = new URL(httpBaseUrl + path + param);
            } else {
                realUrl = new URL(httpsBaseUrl + path + param);
            }

            URLConnection urlc = realUrl.openConnection();
            urlc.setRequestProperty("accept", "*/*");
            urlc.setRequestProperty("connection", "Keep-Alive");
            // 建立实际的连接
            urlc.connect();
            // 读取响应内容
            in = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
            String line;
            // readLine strips line terminators, so a body of two lines, a and b, comes back as
            // "ab".
            while ((line = in.readLine()) != null) {
                out.append(line);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing in finally releases the reader on success and on failure; a close error is
            // only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return out.toString();
    }

    /**
     * Called on the thread that runs post, before post returns.
     */
    public interface ResponseCallback {
        void onResponse(int responseCode, String responseJson);
    }

    /**
     * Writes the encoded map as the request body; on HttpURLConnection, asking for the output
     * stream turns the request into a POST. The cast needs an http or https base URL. Returns the
     * joined body lines, or null after any exception.
     */
    public String post(String path, Map<String, String> map, ResponseCallback
            callback) {
        String result = "";
        String param = buildQuery(map);
        PrintWriter out = null;
        BufferedReader in = null;
        HttpURLConnection urlc = null;
        try {
            URL realUrl;
            if (useHttpHost == true) {
                realUrl = new URL(httpBaseUrl + path);
            } else {
                realUrl = new URL(httpsBaseUrl + path);
            }
            urlc = (HttpURLConnection) realUrl.openConnection();
            urlc.setRequestProperty("accept", "*/*");
            urlc.setRequestProperty("connection", "Keep-Alive");
            urlc.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // Output must be enabled before getOutputStream is called, or that call throws.
            urlc.setDoOutput(true);
            urlc.setDoInput(true);

            // Percent-encoding leaves only ASCII characters, so PrintWriter's platform default
            // charset writes them unchanged.
            out = new PrintWriter(urlc.getOutputStream());
            out.print(param);
            out.flush();
            in = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
            callback.onResponse(urlc.getResponseCode(),
                    result);
        } catch (Exception e) {
            // 请求失败时: the callback gets the HTTP status (-1 without an answer) and no body, and
            // post returns null.
            int responseCode = -1;
            try {
                // After an error status getResponseCode still returns it, for example 404; if no
                // answer arrived it throws, and responseCode stays -1.
                if (urlc != null) responseCode = urlc.getResponseCode();
            } catch (IOException ignored) {
            }
            callback.onResponse(responseCode, null);
            // null rather than "" lets callers tell a failed request from an empty response body.
            result = null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 网络下载
     * @param urlString 地址
     * @param filename 下载路径
     * @param downLoadListener  下载监听
     * @throws IOException  网络异常
     */
    public void downloadFile(String urlString, String filename, OnDownLoadListener downLoadListener) throws IOException {
        // 构造URL
        URL url = new URL(urlString);
        // 打开连接
        URLConnection con = url.openConnection();
        // con serves only to read this length, the divisor for progress; the bytes come from
        // url.openStream(), which opens its own connection.
        int contentLength = con.getContentLength();
        // 输入流
        BufferedInputStream is = new BufferedInputStream(url.openStream());
        // 1K的数据缓冲
        byte[] bs = new byte[1024];
        // 读取到的数据长度
        int len;
        // 输出的文件流
        FileOutputStream os = null;
        int readedLength = 0;
        try {

             // false truncates any existing file at that path instead of appending.
             os = new FileOutputStream(filename, false);
             // 开始读取
            while ((len = is.read(bs, 0, bs.length)) != -1) {
                os.write(bs, 0, len);
                readedLength += len;
                // Progress is the fraction of bytes written so far: 512 of 2048 bytes reports
                // 0.25, and the whole file reports 1.0.
                downLoadListener.onProgress((float) readedLength / contentLength);//下载监听
            }
        } catch (Throwable e) {
            // is was set before the try, so this branch always runs. The listener gets onFinish on
            // failure too, both streams are closed, and the Throwable is rethrown; that compiles
            // because only IOException or unchecked throwables can reach it.
            if (is != null) {
                downLoadListener.onFinish();//下载结束监听
                is.close();
            }
            if (os != null) {
                os.close();
            }
            throw e;
        }
        // On success onFinish likewise comes before the streams are closed.
        downLoadListener.onFinish();//下载结束监听
        // 完毕，关闭所有链接
        is.close();
        os.close();
    }
}
