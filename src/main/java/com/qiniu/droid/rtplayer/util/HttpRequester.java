/*
 * Sends one HTTP or HTTPS request built from the method, URL and body given at construction, and
 * returns the response text. On an HTTP 200 reply the body is treated as JSON with an "sdp" field,
 * and each host ICE candidate address in that SDP is passed through NetworkUtil.resolve and
 * swapped into the returned text. Failures do not throw: send returns null and records the outcome
 * in responseCode and errorMessage, which callers read afterwards. contentType and contentEncoding
 * are plain fields that must be set before send to affect the request headers.
 */
package com.qiniu.droid.rtplayer.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Scanner;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import unnamed.NetworkUtil;

/**
 * http 请求类
 */
public class HttpRequester {
    public final String method;
    public final String url;
    public final String body;
    public String contentType;
    public String contentEncoding;
    /**
     * 0 after an HTTP 200, the HTTP status after any other reply, and -1 after a timeout or I/O
     * error; TLS setup errors leave it unchanged.
     */
    public int responseCode;
    public String errorMessage;

    public HttpRequester(String method, String url, String body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    /**
     * Rewrites host candidate addresses in the raw response text, returning it unchanged when
     * nothing matches or any step fails.
     */
    private String transSdp(String result) {
        String sdp = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            sdp = jsonObject.getString("sdp");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            String[] sdpArr = sdp.split("\r\n");
            for (String sdpItem : sdpArr) {
                // Only host-type ICE candidates are considered; srflx or relay candidates are left
                // alone.
                if (sdpItem.startsWith("a=candidate:") && sdpItem.indexOf("typ host") > -1) {
                    String candidateLine = sdpItem.substring("a=candidate:".length());
                    String[] candidate = candidateLine.split(" ");
                    // Fields after the prefix are foundation, component, transport, priority,
                    // address and port, so index 4 is the connection address and at least six
                    // fields are required.
                    if (candidate != null && candidate.length > 5) {
                        String ip = candidate[4];
                        String[] ipItem = NetworkUtil.resolve(ip);
                        // A null or empty result keeps the original address; only the first
                        // resolved entry is used.
                        if (ipItem != null && ipItem.length > 0) {
                            // Only field 4 of this candidate line is swapped, and the whole line
                            // is replaced as literal text.
                            String prefix = "a=candidate:" + candidate[0] + " " + candidate[1] + " "
                                    + candidate[2] + " " + candidate[3] + " ";
                            // The tail after the old address is kept, e.g. "… 2122260223 h.local
                            // 54400 typ host" becomes "… 2122260223 <resolved> 54400 typ host".
                            String newItem = prefix + ipItem[0] + sdpItem.substring(prefix.length() + ip.length());
                            // String.replace swaps every identical occurrence of this line in the
                            // response text, not only the first.
                            result = result.replace(sdpItem, newItem);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * With isGzip, a POST body is gzip-compressed in memory before being sent; the return value is
     * the possibly rewritten body on HTTP 200, otherwise null.
     */
    public String send(boolean isGzip) {
        String response = null;
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            if (conn instanceof HttpsURLConnection) {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");

                // Null key and trust managers make the context use the platform defaults, so only
                // the protocol is pinned to TLS 1.2.
                sslContext.init(null, null, new SecureRandom());

                ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
            }
            conn.setRequestProperty("Connection", "keep-alive");
            byte[] bytes = new byte[0];
            if (body != null) {
                bytes = body.getBytes("UTF-8");
            }
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            // Both connecting and each read fail after 3000 ms, ending up in the
            // SocketTimeoutException branch.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            boolean doOut = false;
            if (method.equals("POST")) {
                doOut = true;
                conn.setDoOutput(true);
                // Fixed-length mode uses the uncompressed size, which would not match the gzipped
                // payload, so it is only set when sending plain bytes.
                if (!isGzip) {
                    conn.setFixedLengthStreamingMode(bytes.length);
                }
            }
            // Without an explicit content type the body is labelled UTF-8 plain text, matching how
            // it was encoded above.
            if (contentType == null) {
                conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            } else {
                conn.setRequestProperty("Content-Type", contentType);
            }
            if (contentEncoding != null) {
                conn.setRequestProperty("Content-Encoding", contentEncoding);
            }
            // write the request body, gzipped if requested
            if (doOut && bytes.length > 0) {
                // Nothing is written for non-POST methods or for a null or empty body.
                OutputStream out = conn.getOutputStream();
                if (isGzip) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    GZIPOutputStream gzip = new GZIPOutputStream(bos);
                    gzip.write(bytes);
                    gzip.close();
                    out.write(bos.toByteArray());
                } else {
                    out.write(bytes);
                }
                out.flush();
                out.close();
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                responseCode = 0;
                InputStream inputStream = conn.getInputStream();
                String result = readStream(inputStream);
                inputStream.close();
                response = result;
                DebugLogger.d("sendHttpMessage: response code = " + code + ", response = " + result);
                // response briefly holds the raw text so the unmodified reply is logged first,
                // then it is replaced by the rewritten SDP text.
                result = transSdp(result);
                DebugLogger.d("sendHttpMessage: replaced = " + result);
                response = result;
            } else {
                // getErrorStream may return null when the server sent no error body, so a
                // placeholder message naming the URL is stored instead.
                InputStream inputStream = conn.getErrorStream();
                String result = null;
                if (inputStream != null) {
                    result = readStream(inputStream);
                    inputStream.close();
                } else {
                    result = "NO ERROR RESPONSE FOR " + url;
                }
                responseCode = code;
                errorMessage = result;
                response = null;
                DebugLogger.d("sendHttpMessage: response code = " + code + ", response = " + result);
            }
            conn.disconnect();
        } catch (SocketTimeoutException e) {
            responseCode = -1;
            errorMessage = e.getMessage();
            response = null;
            DebugLogger.d("SocketTimeoutException: " + e.getMessage());
        } catch (IOException e) {
            responseCode = -1;
            errorMessage = e.getMessage();
            response = null;
            DebugLogger.d("IOException: " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            response = null;
            DebugLogger.d("NoSuchAlgorithmException: " + e.getMessage());
        } catch (KeyManagementException e) {
            response = null;
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    private String readStream(InputStream inputStream) {
        // The "\A" delimiter matches only at input start, so the single token is the whole stream;
        // an empty stream has no token and yields "".
        java.util.Scanner scanner = new java.util.Scanner(inputStream).useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}
