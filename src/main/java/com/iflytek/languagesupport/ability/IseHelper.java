/*
 * Wraps a speech evaluator for pronunciation scoring behind one lazily created shared instance.
 * init() creates the evaluator and applies the default parameters. startIse() then picks a
 * category and recording path from the file name and starts a session. The inner listener parses
 * the final XML result into a Result and passes it, or an error, to the one registered
 * OnIseListener. startIse() evaluates only after init() has run; if the evaluator is missing it
 * only initializes it, and the caller must call startIse() again.
 */
package com.iflytek.languagesupport.ability;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.core.utils.ApplicationUtils;
import com.iflytek.languagesupport.utils.ise.result.Result;
import com.iflytek.languagesupport.utils.ise.xml.XmlResultParser;

public class IseHelper {

    /**
     * Created on the first getInstance() call and shared by all callers after that.
     */
    private static IseHelper INSTANCE;

    /**
     * Stays null until init() runs; startIse, stopIse and cancelIse check for null before using
     * it.
     */
    private SpeechEvaluator mIse;

    private IseHelper() {
    }

    public static IseHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new IseHelper();
        }

        return INSTANCE;
    }

    /**
     * Calling this again replaces the evaluator and resets it to the defaults in setIseParams,
     * dropping any category or path set by earlier startIse calls.
     */
    public void init() {
        mIse = SpeechEvaluator.createEvaluator(ApplicationUtils.getContext(), null);

        setIseParams();
    }

    /**
     * An empty name records to the default file as read_sentence. A name starting with "talk"
     * records as read_sentence to its own file, so "talk3" becomes
     * .../LanguageSupport/talk/msc/talk3.wav. Other names record to the default file, and the
     * category stays as the previous call left it.
     */
    public void startIse(String text, String filename) {
        if (mIse != null) {
            if (TextUtils.isEmpty(filename)) {
                mIse.setParameter("category", "read_sentence");
                mIse.setParameter("ise_audio_path",
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/LanguageSupport/ise/msc/ise.wav");
            } else {
                if (filename.startsWith("talk")) {
                    mIse.setParameter("category", "read_sentence");
                    mIse.setParameter("ise_audio_path",
                            Environment.getExternalStorageDirectory().getAbsolutePath() + "/LanguageSupport/talk/msc/" + filename + ".wav");
                } else {
                    // Any other name records to the default file again, so a talk recording from an
                    // earlier session is kept. Only "word" changes the category.
                    mIse.setParameter("ise_audio_path",
                            Environment.getExternalStorageDirectory().getAbsolutePath() + "/LanguageSupport/ise/msc/ise.wav");
                    if (filename.equals("word")) {
                        mIse.setParameter("category", "read_syllable");
                        Log.d("ISE", "readStyllable");
                    }
                }

            }
            // The score is not returned here; it comes back later through mEvaluatorListener to
            // mListener.
            mIse.startEvaluating(text, null, mEvaluatorListener);
        } else {
            // Only sets up the evaluator; the text passed in is not evaluated.
            init();
        }
    }

    public void stopIse() {
        // Stops only a session that is still running, so calling this while idle does nothing.
        if (mIse != null && mIse.isEvaluating()) {
            mIse.stopEvaluating();
        }
    }

    public void cancelIse() {
        if (mIse != null) {
            mIse.cancel();
        }
    }

    /**
     * Turns the evaluator's callbacks into OnIseListener calls; each forward is skipped when no
     * listener is set.
     */
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
        @Override
        public void onResult(EvaluatorResult evaluatorResult, boolean isLast) {
            // Partial results are ignored, and only the last one is parsed.
            if (isLast) {
                StringBuilder sb = new StringBuilder();
                sb.append(evaluatorResult.getResultString());
                // An empty result string is reported as error code -1, not as a result.
                if (!TextUtils.isEmpty(sb)) {
                    String xmlResult = sb.toString();
                    Log.d("ISE", xmlResult);

                    XmlResultParser xmlResultParser = new XmlResultParser();
                    Result result = xmlResultParser.parse(xmlResult);

                    // A result that fails to parse also comes back as code -1 with the same
                    // message as an empty string.
                    if (result != null) {
                        Log.d("ISE", result.total_score + "");
                        if (mListener != null) {
                            mListener.onIseResult(result);
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onIseError(-1, "解析结果为空");
                        }
                    }
                } else {
                    if (mListener != null) {
                        mListener.onIseError(-1, "解析结果为空");
                    }
                }
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            // A null error still reaches the listener, as code -1 with its own message.
            if (speechError != null) {
                if (mListener != null) {
                    mListener.onIseError(speechError.getErrorCode(), speechError.getErrorDescription());
                }
            } else {
                if (mListener != null) {
                    mListener.onIseError(-1, "评测异常");
                }
            }
        }

        @Override
        public void onBeginOfSpeech() {
            if (mListener != null) {
                mListener.onIseStart();
            }
        }

        @Override
        public void onEndOfSpeech() {
            if (mListener != null) {
                mListener.onIseEnd();
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            if (mListener != null) {
                mListener.onVolumeChanged(volume);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
            // 20001: 会话 ID 事件
            if (20001 == eventType) {
                // The session id is only written to the log and not kept.
                String sid = bundle.getString("session_id");
                Log.d("ISE", bundle.toString() + "\n sid:" + sid);
            }
        }
    };

    /**
     * onIseError gets the evaluator's own error code, or -1 for failures detected in this class.
     */
    public interface OnIseListener {
        void onIseStart();

        void onIseEnd();

        void onIseError(int code, String description);

        void onIseResult(Result result);

        void onVolumeChanged(int vol);
    }

    /**
     * Holds one listener only; setting a new one replaces the old, and null turns off all
     * callbacks.
     */
    private OnIseListener mListener;

    public void setmListener(OnIseListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Applied once from init(); startIse later overwrites category and ise_audio_path for each
     * session, while the other values stay fixed.
     */
    private void setIseParams() {
        if (mIse != null) {
            // 设置子应用，ise
            mIse.setParameter("sub", "ise");
            // 设置评测题型
            mIse.setParameter("category", "read_sentence");
            mIse.setParameter("res_id", "");
            // 设置结果编码格式
            mIse.setParameter("rse", "utf-8");
            // 设置语言
            mIse.setParameter("language", "zh_cn");
            // 设置语音前端点、后端点
            mIse.setParameter("vad_bos", "300000");
            mIse.setParameter("vad_eos", "300000");
            mIse.setParameter("auto_tracking", "enable");
            mIse.setParameter("track_type", "easy");
            mIse.setParameter("ent", "see_ch");
            mIse.setParameter("vad_enable", "false");
            // 设置音频编码、格式与采样率
            mIse.setParameter("aue", "speex-wb;7");
            mIse.setParameter("auf", "audio/L16");
            mIse.setParameter("rate", "16000");
            mIse.setParameter("timeout", "300000");
            // 设置录音最长时间
            mIse.setParameter("speech_timeout", "300000");
            // 设置结果等级
            mIse.setParameter("result_level", "complete");
            mIse.setParameter("plev", "0");
            mIse.setParameter("skip_type", "easy");
            // 设置音频保存格式与路径
            mIse.setParameter("audio_format", "wav");
            mIse.setParameter("ise_audio_path",
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/LanguageSupport/ise/msc/ise.wav");
        }
    }
}
