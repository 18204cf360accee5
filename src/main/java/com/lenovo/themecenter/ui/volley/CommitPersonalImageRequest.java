/*
 * Builds a Volley POST request that uploads a session id and a local image file as a
 * multipart/form-data body, then turns the JSON reply into an object of the caller's class. When
 * Volley asks for the body, getBody joins four pieces in a fixed order: the session text part, the
 * file part header, the raw file bytes and the closing boundary. getBodyContentType announces the
 * same boundary, so the server can split the parts. parseNetworkResponse decodes the reply with
 * Gson, and deliverResponse passes the result to the listener.
 */
package com.lenovo.themecenter.ui.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;

public class CommitPersonalImageRequest<T> extends Request<T> {
    
    /**
     * Appears in the Content-Type header and in every delimiter line of the body, so the server
     * splits the parts on exactly this string.
     */
    private static final String BOUNDARY = "----WebKitFormBoundaryooknsNVGAEqLssSh"; // 边界标识
    private static final String KEY_SESSION = "sessionId";
    private static final String KEY_FILE = "headImage";
    private static final String NEW_LINE = "\r\n";
    private static final String TAG = "PostFileRequest";

    private final Gson gson = new Gson();
    /**
     * The class Gson fills from the reply JSON in parseNetworkResponse.
     */
    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    private final String filePath;
    private final String sessionId;

    /**
     * The method is always POST, and the file at filePath is not read here; it is read again on
     * every getBody call.
     */
    public CommitPersonalImageRequest(String url, String sessionId, String filePath,
            Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        this.filePath = filePath;
        this.sessionId = sessionId;
    }

    /**
     * The write order is the multipart layout itself: the file bytes must come right after the
     * file header and before the closing delimiter. With sessionId "abc", the body begins "--" +
     * BOUNDARY + CRLF, then the sessionId disposition line, a blank line, "abc" and CRLF. If any
     * step throws, the stack trace is printed and null is returned.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] data = null;
        byte[] text = getTextData().getBytes();
        byte[] fileData = getFileData().getBytes();
        byte[] fileByte = fileToBytes();
        byte[] end = getEnd().getBytes();

        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            baos.write(text);
            baos.write(fileData);
            baos.write(fileByte);
            baos.write(end);
            data = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }
        return data;
    }

    
    /**
     * A form field part is the delimiter line, a Content-Disposition header, an empty line, the
     * value and a CRLF.
     */
    private String getTextData() {
        StringBuffer textData = new StringBuffer();
        textData.append("--").append(BOUNDARY).append(NEW_LINE);
        textData.append("Content-Disposition: form-data; name=\"").append(KEY_SESSION).append("\"")
                .append(NEW_LINE);
        textData.append(NEW_LINE).append(sessionId).append(NEW_LINE);
        return textData.toString();
    }

    /**
     * The header ends with an empty line, so the raw bytes appended next in getBody are read as
     * the file content.
     */
    private String getFileData() {
        StringBuffer fileData = new StringBuffer();
        fileData.append("--").append(BOUNDARY).append(NEW_LINE);
        fileData.append("Content-Disposition: form-data; name=\"").append(KEY_FILE)
                .append("\"; filename=\"").append(getFileName()).append("\"").append(NEW_LINE);
        fileData.append("Content-Type: application/octet-stream").append(NEW_LINE);
        fileData.append(NEW_LINE);
        return fileData.toString();
    }

    /**
     * The leading CRLF ends the file content, and the trailing "--" after the boundary marks this
     * as the last part.
     */
    private String getEnd() {
        StringBuffer end = new StringBuffer();
        end.append(NEW_LINE).append("--").append(BOUNDARY).append("--").append(NEW_LINE);
        end.append(NEW_LINE);
        return end.toString();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. On any exception it prints the trace
     * and returns null.
     */
    private byte[] fileToBytes() {
        FileInputStream inputStream = null;
        ByteArrayOutputStream byteOut = null;
        byte[] fileBytes = null;
        try {
            inputStream = new FileInputStream(new File(filePath));
            byteOut = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                byteOut.write(buffer, 0, length);
            }
            fileBytes = byteOut.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (byteOut != null) {
                    byteOut.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }
        return fileBytes;
    }

    /**
     * Fixed name sent as the filename attribute, whatever filePath points to.
     */
    private String getFileName() {
        return "head.png";
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.d(TAG, "response = " + jsonStr);
            return Response.success(gson.fromJson(jsonStr, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (UnsupportedEncodingException e) {
            Log.e(TAG, "response error UnsupportedEncodingException:  " + e);
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException je) {
            Log.e(TAG, "response error JsonSyntaxException:  " + je);
            return Response.error(new ParseError(je));
        }
    }
}
