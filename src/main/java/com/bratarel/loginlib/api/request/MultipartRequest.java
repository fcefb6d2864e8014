/*
 * Uploads files as a multipart/form-data POST, with each file sent as a part named UploadFile and
 * followed by a closing boundary. With no files it falls back to the parent's body, which
 * ApiRequest serializes as JSON. The boundary string has to agree between getBodyContentType and
 * getBody, so both read the same field.
 */
package com.bratarel.loginlib.api.request;

import com.android.volley.AuthFailureError;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * 上传多媒体文件请求
 */

public class MultipartRequest<T extends ResponseModel> extends SessionIdHeaderRequest {

    /**
     * Charset used for the part header text and line breaks; file contents are written as raw
     * bytes.
     */
    private static final String CHARSET = "utf-8";            //设置编码
    private final String MULTIPART_FORM_DATA = "multipart/form-data";
    /**
     * Separator between parts; each part starts with "--" plus this value and the body ends with
     * "--" plus this value plus "--".
     */
    private String BOUNDARY = "--------------";          //数据分隔线
    private List<File> mListItem;

    public MultipartRequest(String action, RequestModel model, Class clazz,
                            ApiCallback callback, boolean bPutSessionId, List<File> clsItem) {
        // bPutSessionId is passed unchanged to SessionIdHeaderRequest.
        super(Method.POST, action, model, clazz, callback, bPutSessionId);
        mListItem = clsItem;
    }

    public MultipartRequest(String action, RequestModel model, Class clazz,
                            ApiCallback callback, List<File> fileList) {
        // Uses false for bPutSessionId.
        this(action, model, clazz, callback, false, fileList);
    }

    @Override
    public String getBodyContentType() {//重写此方法时，注意值的key的大小写
        // Must name the same boundary that getBody writes, or the server cannot split the parts.
        return MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null or empty list produces the parent's body instead of a multipart body, even though
        // the content type still declares multipart.
        if (mListItem == null || mListItem.size() == 0) {
            return super.getBody();
        }
        ByteArrayOutputStream fos = new ByteArrayOutputStream();
        File file;
        int size = mListItem.size();
        for (int i = 0; i < size; i++) {
            file = mListItem.get(i);
            // Null entries are skipped, so only the remaining files produce parts; if every entry
            // is null, the body holds only the closing boundary line.
            if (file == null) continue;
            StringBuffer sb = new StringBuffer();
            sb.append("--" + BOUNDARY);
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data;");
            sb.append(" name=\"" + "UploadFile");
            sb.append("\"");
            sb.append("; filename=\"");
            sb.append(file.getName());//filename是文件的名字，包含后缀名的 比如:abc.png  
            sb.append("\"");
            sb.append("\r\n");
            sb.append("Content-Type: application/octet-stream; charset=" + "utf-8");
            sb.append("\"");
            sb.append("\r\n");
            sb.append("\r\n");

            try {
                fos.write(sb.toString().getBytes(CHARSET));
                fos.write(getFileBytes(file));
                fos.write("\r\n".getBytes(CHARSET));
            } catch (IOException e) {
                // A write failure is only logged and the loop goes on to the next file, so a part
                // can end up partly written.
                e.printStackTrace();
            }
        }
        //数据结束标志
        String endLine = "--" + BOUNDARY + "--\r\n";

        try {
            fos.write(endLine.toString().getBytes("utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Logs the whole body as text, file bytes included, so large uploads produce large log
        // output.
        DebugLog.d("=====formImage====\n" + fos.toString());
        return fos.toByteArray();
    }
    
    /**
     * Reads the whole file into memory in 1024-byte chunks. A null file gives an empty array; a
     * read failure is logged and the bytes read so far are returned, so a missing file yields an
     * empty part instead of an exception.
     */
    private byte[] getFileBytes(File file) {
        if (file == null)
            return new byte[0];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte b[] = new byte[1024];
            int n;
            while ((n = in.read(b)) != -1) {
                bos.write(b, 0, n);
            }
        } catch (Exception e) {
            DebugLog.e(e.getMessage());
        } finally {
            try {
                bos.close();
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                DebugLog.e(e.getMessage());
            }
        }
        return bos.toByteArray();
    }
}
