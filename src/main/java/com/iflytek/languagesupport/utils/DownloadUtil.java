/*
 * Sends files and form fields as one multipart POST. uploadFile hands the work to the background
 * pool, and upload streams each part through one connection while posting progress. The outcome
 * goes back to the main thread as onSuccess or onFailed. One lazily created instance is shared.
 */
package com.iflytek.languagesupport.utils;

import com.iflytek.core.utils.ThreadUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 文件上传：multipart/form-data POST，在子线程执行，结果回到主线程
 */
public class DownloadUtil {

    private static final String BOUNDARY = "----LanguageSupportBoundary";
    private static final String LINE_END = "\r\n";

    private static DownloadUtil sInstance;

    public interface OnUploadListener {
        void onProgress(long totalBytes, long remainingBytes, boolean done, int process);

        void onSuccess(String response);

        void onFailed();
    }

    private DownloadUtil() {
    }

    public static synchronized DownloadUtil getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadUtil();
        }
        return sInstance;
    }

    /**
     * 表单字段来自params，每个文件作为名为file的部分
     */
    public void uploadFile(final String url, final Map<String, String> params, final List<File> files,
                           final OnUploadListener listener) {
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // onSuccess is posted after every onProgress post from the same thread, and
                    // the main Handler runs them in order, so success arrives after the last
                    // progress update.
                    final String body = upload(url, params, files, listener);
                    ThreadUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(body);
                        }
                    });
                } catch (IOException e) {
                    // Only IOException becomes onFailed. That covers connection errors, file read
                    // errors and the non-200 replies that upload throws.
                    ThreadUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed();
                        }
                    });
                }
            }
        });
    }

    private String upload(String url, Map<String, String> params, List<File> files,
                          final OnUploadListener listener) throws IOException {
        // File sizes are read before sending, and progress is measured against the sum of all
        // files, not each file on its own.
        final long total = totalLength(files);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // The boundary in this header must match the one written between parts, or the server
            // cannot split the body.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            for (Map.Entry<String, String> entry : params.entrySet()) {
                out.writeBytes("--" + BOUNDARY + LINE_END);
                out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END);
                // writeBytes keeps only the low byte of each char, so boundary lines, keys and
                // file names go out as single-byte text. Values are encoded as UTF-8.
                out.write(entry.getValue().getBytes("UTF-8"));
                out.writeBytes(LINE_END);
            }
            long sent = 0;
            byte[] buffer = new byte[8192];
            for (File file : files) {
                out.writeBytes("--" + BOUNDARY + LINE_END);
                out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
                out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
                InputStream in = new FileInputStream(file);
                try {
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                        sent += length;
                        // Example: with 20000 bytes in total, after the first 8192-byte read
                        // remaining is 11808 and the percentage is 8192 * 100 / 20000 = 40,
                        // rounded down. done becomes true only when remaining reaches 0.
                        final long remaining = total - sent;
                        ThreadUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(total, remaining, remaining == 0,
                                        (int) ((total - remaining) * 100 / total));
                            }
                        });
                    }
                } finally {
                    in.close();
                }
                // The line end after the file bytes separates this part's content from the next
                // boundary.
                out.writeBytes(LINE_END);
            }
            // The closing boundary with a trailing -- ends the multipart body.
            out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
            // Closing the stream finishes the request body before the response code is read.
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return read(connection.getInputStream());
        } finally {
            // disconnect runs after both success and failure, once the body has been read into a
            // string.
            connection.disconnect();
        }
    }

    private static long totalLength(List<File> files) {
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        return total;
    }

    /**
     * Reads the whole stream into memory as UTF-8 text.
     */
    private static String read(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        Reader reader = new InputStreamReader(in, "UTF-8");
        char[] chars = new char[1024];
        int length;
        while ((length = reader.read(chars)) != -1) {
            sb.append(chars, 0, length);
        }
        reader.close();
        return sb.toString();
    }
}
