/*
 * Stand-in for the iFLYTEK cloud speech evaluator and the microphone, which can't be had here.
 * It judges no pronunciation and makes no network call: starting reports the beginning of speech
 * and writes a short silent 16 kHz WAV at the ise_audio_path parameter; stopping reports the end
 * of speech and gives, as the last result, the service's XML for the given text with each
 * character a word read without fault, in the paper that the category parameter names; cancel
 * ends the session with no result. Callbacks come on the main thread, as the SDK's do.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SpeechEvaluator {

    /** Reported when there is no text to evaluate. */
    private static final int ERROR_EMPTY_TEXT = 10109;
    /** Reported when the recording can't be written. */
    private static final int ERROR_AUDIO_RECORD = 20006;

    private static final int SAMPLE_RATE = 16000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private EvaluatorListener listener;
    private String text;
    private boolean evaluating;

    private SpeechEvaluator() {
    }

    /**
     * Returns null until SpeechUtility.createUtility has run, as the SDK does.
     */
    public static SpeechEvaluator createEvaluator(Context context, Object initListener) {
        return SpeechUtility.isCreated() ? new SpeechEvaluator() : null;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startEvaluating(final String text, String params, final EvaluatorListener listener) {
        this.listener = listener;
        this.text = text;
        if (TextUtils.isEmpty(text)) {
            post(new SpeechError(ERROR_EMPTY_TEXT, "评测文本为空"));
            return ERROR_EMPTY_TEXT;
        }
        try {
            writeSilence(this.params.get("ise_audio_path"));
        } catch (IOException e) {
            post(new SpeechError(ERROR_AUDIO_RECORD, "录音失败：" + e.getMessage()));
            return ERROR_AUDIO_RECORD;
        }
        evaluating = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        return 0;
    }

    public boolean isEvaluating() {
        return evaluating;
    }

    public void stopEvaluating() {
        if (!evaluating) {
            return;
        }
        evaluating = false;
        final EvaluatorListener current = listener;
        final EvaluatorResult result = new EvaluatorResult(buildXml());
        handler.post(new Runnable() {
            @Override
            public void run() {
                current.onEndOfSpeech();
                current.onResult(result, true);
            }
        });
    }

    public void cancel() {
        evaluating = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void post(final SpeechError error) {
        final EvaluatorListener current = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                current.onError(error);
            }
        });
    }

    /** Half a second of 16-bit mono silence. */
    private static void writeSilence(String path) throws IOException {
        if (path == null) {
            return;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        int dataLength = SAMPLE_RATE;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataLength));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataLength));
            out.write(new byte[dataLength]);
        } finally {
            out.close();
        }
    }

    private String buildXml() {
        String category = params.containsKey("category") ? params.get("category") : "read_sentence";
        String lan = "zh_cn".equals(params.get("language")) ? "cn" : "en";
        String attrs = " beg_pos=\"0\" end_pos=\"" + text.length() * 20 + "\" content=\"" + escape(text)
                + "\" time_len=\"" + text.length() * 20 + "\" total_score=\"100.000000\"";
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String c = escape(text.substring(i, i + 1));
            words.append("<word beg_pos=\"").append(i * 20).append("\" end_pos=\"").append(i * 20 + 20)
                    .append("\" content=\"").append(c).append("\" index=\"").append(i)
                    .append("\" global_index=\"").append(i).append("\" dp_message=\"0\" total_score=\"100.000000\">")
                    .append("<syll content=\"").append(c).append("\" dp_message=\"0\">")
                    .append("<phone content=\"").append(c).append("\" perr_msg=\"0\"/></syll></word>");
        }
        return "<?xml version=\"1.0\" ?><xml_result><" + category + " lan=\"" + lan + "\" type=\"study\">"
                + "<rec_paper><" + category + attrs + " except_info=\"0\" is_rejected=\"false\">"
                + "<sentence index=\"0\" word_count=\"" + text.length() + "\"" + attrs + ">" + words
                + "</sentence></" + category + "></rec_paper></" + category + "></xml_result>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
