/*
 * Flattens an evaluation Result into one EvaluatingBean per word, in reading order. It walks
 * sentences, then words, then syllables, then phones. The Result is only read, and the returned
 * list is newly built. That list is empty when there are no sentences or no words.
 */
package com.iflytek.languagesupport.utils.ise.util;

import android.util.Log;

import com.iflytek.languagesupport.utils.ise.entity.EvaluatingBean;
import com.iflytek.languagesupport.utils.ise.entity.Phone;
import com.iflytek.languagesupport.utils.ise.entity.Sentence;
import com.iflytek.languagesupport.utils.ise.entity.Syll;
import com.iflytek.languagesupport.utils.ise.entity.Word;
import com.iflytek.languagesupport.utils.ise.result.Result;

import java.util.ArrayList;

/**
 * 结果处理工具
 */


public class ResultEvaluatingUtils {

    /**
     * 处理数据，把评测结果转换成逐词的显示实体
     */
    public static ArrayList<EvaluatingBean> dealResult(Result result) {

        // Logs a summary first. The result itself must be non-null because its fields are read
        // directly, while a null sentences list is logged as length 0.
        Log.e("结果", "总得分：" + result.total_score + "\n异常信息：" + result.except_info + "\n是否乱读：" + result.is_rejected + "\n列表长度：" + (result.sentences == null ? 0 : result.sentences.size()));

        ArrayList<EvaluatingBean> resultList = new ArrayList<>();
        // 句子列表
        if (null != result.sentences && result.sentences.size() > 0) {
            for (int k = 0; k < result.sentences.size(); k++) {
                Sentence sent = result.sentences.get(k);
                // Null sentences and sentences without words add nothing, so the list size equals
                // the number of non-null words.
                if (null == sent) {
                    continue;
                }
                if (sent.words == null || sent.words.size() <= 0) {
                    continue;
                }
                // 单词列表
                for (int i = 0; i < sent.words.size(); i++) {
                    Word word = sent.words.get(i);
                    if (null == word) {
                        continue;
                    }
                    // A new bean starts with both flags false, so a word with no problems found
                    // below is added as read correctly.
                    final EvaluatingBean bean = new EvaluatingBean();
                    bean.setContent(word.content);
                    // dp_message为16表示漏读，其他非0值表示错误
                    if (word.dp_message > 0) {
                        // A word-level dp_message decides on its own and its syllables are never
                        // examined. For example, 16 gives missed only, while 1 gives error only.
                        if (word.dp_message == 16) {
                            bean.setMissed(true);
                        } else {
                            bean.setError(true);
                        }
                    } else {
                        // Only words with dp_message of 0 or less reach here. Flags are set but
                        // never cleared, so one missed syllable and another wrong syllable leave
                        // both flags true.
                        if (word.sylls != null && word.sylls.size() > 0) {
                            for (int j = 0; j < word.sylls.size(); j++) {

                                Syll syll = word.sylls.get(j);
                                if (null == syll) {
                                    continue;
                                }
                                if (syll.dp_message > 0) {
                                    if (syll.dp_message == 16) {
                                        bean.setMissed(true);
                                    } else {
                                        bean.setError(true);
                                    }
                                } else {
                                    // A syllable with no dp_message of its own and no phones
                                    // contributes nothing.
                                    if (syll.phones == null || syll.phones.size() <= 0) {
                                        continue;
                                    }
                                    // 音素列表
                                    for (int m = 0; m < syll.phones.size(); m++) {
                                        // The first phone with a positive perr_msg marks an error.
                                        // The break only leaves this syllable's phone loop, so
                                        // later syllables are still checked and may set missed.
                                        Phone phone = syll.phones.get(m);
                                        //音素错误
                                        if (phone != null && phone.perr_msg > 0) {
                                            //设置错误
                                            bean.setError(true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The bean is added whatever its flags, giving exactly one entry per non-null
                    // word.
                    resultList.add(bean);
                }
            }
        }
        return resultList;
    }
}
