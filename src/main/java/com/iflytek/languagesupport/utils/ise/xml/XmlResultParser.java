/*
 * Pulls an assessment XML string into a Result tree in one pass. Local pointers to the latest
 * sentence, word and syllable let each child tag attach to the most recent parent before it. Only
 * start tags are acted on, and any parse or number error makes the whole result null.
 */
package com.iflytek.languagesupport.utils.ise.xml;

import android.util.Xml;

import com.iflytek.languagesupport.utils.ise.entity.Phone;
import com.iflytek.languagesupport.utils.ise.entity.Sentence;
import com.iflytek.languagesupport.utils.ise.entity.Syll;
import com.iflytek.languagesupport.utils.ise.entity.Word;
import com.iflytek.languagesupport.utils.ise.result.FinalResult;
import com.iflytek.languagesupport.utils.ise.result.Result;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * 解析评测服务返回的XML结果
 */
public class XmlResultParser {

    /**
     * 返回解析出的结果；没有试卷或FinalResult、或XML无法解析时返回null
     */
    public Result parse(String xml) {
        // These four variables are the parser's only state. Each holds the last element seen at
        // its level, and a child tag is ignored until its parent level has been seen.
        Result result = null;
        Sentence sentence = null;
        Word word = null;
        Syll syll = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                // A FinalResult tag replaces whatever result was built so far. ret and total_score
                // are read only while the result is a FinalResult.
                if ("FinalResult".equals(tag)) {
                    result = new FinalResult();
                } else if (result instanceof FinalResult && "ret".equals(tag)) {
                    ((FinalResult) result).ret = readInt(parser, "value");
                } else if (result instanceof FinalResult && "total_score".equals(tag)) {
                    ((FinalResult) result).total_score = readFloat(parser, "value");
                } else if ("read_sentence".equals(tag) || "read_syllable".equals(tag)
                        || "read_word".equals(tag) || "read_chapter".equals(tag)) {
                    // 外层试卷给出题型与语种，rec_paper内的试卷给出得分
                    if (result == null) {
                        // The first read_* tag creates the result and fixes category and language;
                        // later read_* tags do not change them. For example, read_sentence with
                        // lan="cn" sets category read_sentence and language cn.
                        result = new Result();
                        result.category = tag;
                        result.language = parser.getAttributeValue(null, "lan");
                        result.sentences = new ArrayList<>();
                    }
                    // Scores come from any read_* tag that carries a total_score attribute, so a
                    // later tag with scores overwrites earlier ones.
                    if (parser.getAttributeValue(null, "total_score") != null) {
                        result.total_score = readFloat(parser, "total_score");
                        result.except_info = readInt(parser, "except_info");
                        result.is_rejected = Boolean.parseBoolean(parser.getAttributeValue(null, "is_rejected"));
                    }
                } else if (result != null && result.sentences != null && "sentence".equals(tag)) {
                    // Sentences are collected only while the result has a sentence list. No list
                    // is set here for a FinalResult.
                    sentence = new Sentence();
                    sentence.content = parser.getAttributeValue(null, "content");
                    sentence.index = readInt(parser, "index");
                    sentence.beg_pos = readInt(parser, "beg_pos");
                    sentence.end_pos = readInt(parser, "end_pos");
                    sentence.time_len = readInt(parser, "time_len");
                    sentence.total_score = readFloat(parser, "total_score");
                    sentence.word_count = readInt(parser, "word_count");
                    sentence.words = new ArrayList<>();
                    // Each sentence is appended in document order. Its words list starts empty and
                    // fills from the word tags that follow.
                    result.sentences.add(sentence);
                } else if (sentence != null && "word".equals(tag)) {
                    word = new Word();
                    word.content = parser.getAttributeValue(null, "content");
                    word.index = readInt(parser, "index");
                    word.global_index = readInt(parser, "global_index");
                    word.beg_pos = readInt(parser, "beg_pos");
                    word.end_pos = readInt(parser, "end_pos");
                    word.time_len = readInt(parser, "time_len");
                    word.total_score = readFloat(parser, "total_score");
                    word.dp_message = readInt(parser, "dp_message");
                    word.symbol = parser.getAttributeValue(null, "symbol");
                    word.sylls = new ArrayList<>();
                    // A word goes to the most recent sentence, even if that sentence's end tag has
                    // already passed.
                    sentence.words.add(word);
                } else if (word != null && "syll".equals(tag)) {
                    syll = new Syll();
                    syll.dp_message = readInt(parser, "dp_message");
                    syll.phones = new ArrayList<>();
                    word.sylls.add(syll);
                } else if (syll != null && "phone".equals(tag)) {
                    Phone phone = new Phone();
                    // perr_msg defaults to 0 when the attribute is absent.
                    phone.perr_msg = readInt(parser, "perr_msg");
                    syll.phones.add(phone);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    private static int readInt(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // Missing or empty attributes read as 0. Other text goes through Integer.parseInt, and its
        // NumberFormatException is caught in parse, which then returns null.
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value.trim());
    }

    private static float readFloat(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null || value.isEmpty() ? 0f : Float.parseFloat(value.trim());
    }
}
