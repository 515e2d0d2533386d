/*
 * Exercises speech evaluation through the iflyapp bridge. iseFunction starts the evaluator on the
 * given text, and the app tells the page startIse. stopIse ends the recording, and the result
 * comes back as dealResult, with one entry and its flags per character, followed by dealScore.
 * Recordings go under LanguageSupport on external storage: ise/msc/ise.wav by default, or
 * talk/msc/ plus the name given. The later tests take IseHelper's listener by reflection, feed it
 * results, and call XmlResultParser and ResultEvaluatingUtils directly to check how empty, cut-off
 * and marked results are read.
 */
package com.iflytek.languagesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.languagesupport.ability.IseHelper;
import com.iflytek.languagesupport.utils.ise.entity.EvaluatingBean;
import com.iflytek.languagesupport.utils.ise.result.FinalResult;
import com.iflytek.languagesupport.utils.ise.result.Result;
import com.iflytek.languagesupport.utils.ise.util.ResultEvaluatingUtils;
import com.iflytek.languagesupport.utils.ise.xml.XmlResultParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** Speech evaluation from the bridge to the evaluator and back, and the result's reading. */
@RunWith(RobolectricTestRunner.class)
public class IseTest {
    @Rule
    public final Backend backend = new Backend();
    private Backend.Page page;
    private final File root = new File(Environment.getExternalStorageDirectory(), "LanguageSupport");

    @Before
    public void setUp() throws Exception {
        page = new Backend.Page();
    }

    @Test
    public void evaluationStartsRecordsAndItsResultReachesThePage() {
        page.call("iseFunction", "你好");
        assertEquals("startIse(\"\")", page.await("startIse"));
        // More than 44 bytes means audio was written after the standard 44-byte WAV header.
        assertTrue(new File(root, "ise/msc/ise.wav").length() > 44);
        page.call("stopIse", "");
        assertEquals("endIse(\"\")", page.await("endIse"));
        // The page receives a JSON array escaped as a JS string literal, one object per character
        // with isMissed and isError. A clean reading scores 100.0.
        assertEquals("dealResult(\"[{\\\"content\\\":\\\"你\\\",\\\"isMissed\\\":false,\\\"isError\\\":false},"
                + "{\\\"content\\\":\\\"好\\\",\\\"isMissed\\\":false,\\\"isError\\\":false}]\")", page.await("dealResult"));
        assertEquals("dealScore(\"100.0\")", page.await("dealScore"));
    }

    @Test
    public void aTalkNameRecordsToItsOwnFileAndWordReadsSyllables() {
        // The third argument names the recording file. The value word, however, selects syllable
        // reading and still records to the default file, as the check below shows.
        page.call("iseFunction", "谢谢", "talk1");
        page.await("startIse");
        assertTrue(new File(root, "talk/msc/talk1.wav").isFile());
        page.call("stopIse", "");
        assertTrue(page.await("dealResult").contains("谢"));

        page.call("iseFunction", "好", "word");
        page.await("startIse");
        assertTrue("word records to the default file, not over talk1", new File(root, "ise/msc/ise.wav").isFile());
        page.call("stopIse", "");
        assertTrue(page.await("dealResult").contains("好"));
    }

    @Test
    public void cancelEndsWithNoResultAndAnEvaluatorErrorReachesThePage() {
        page.call("iseFunction", "你好");
        page.await("startIse");
        // After cancelIse, the following stopIse must produce no endIse.
        page.call("cancelIse");
        page.call("stopIse", "");
        Backend.await(() -> true);
        // page.calls holds page calls that earlier awaits noted but did not take. None of them may
        // be endIse.
        for (String call : page.calls) {
            assertFalse(call, call.contains("endIse"));
        }
        // Empty text makes the evaluator fail. Its code, 10109 here, reaches the page as a string
        // in onIseError.
        page.call("iseFunction", "");
        assertEquals("onIseError(\"10109\")", page.await("onIseError"));
    }

    @Test
    public void anEmptyOrUnparsableResultIsErrorMinusOne() throws Exception {
        // IseHelper's private listener is read by reflection, so results can be fed in without any
        // recording.
        Field field = IseHelper.class.getDeclaredField("mEvaluatorListener");
        field.setAccessible(true);
        EvaluatorListener listener = (EvaluatorListener) field.get(IseHelper.getInstance());
        // An empty result, truncated XML and a null error each reach the page as onIseError("-1").
        listener.onResult(new EvaluatorResult(""), true);
        assertEquals("onIseError(\"-1\")", page.await("onIseError"));
        listener.onResult(new EvaluatorResult("<xml_result><read_sentence"), true);
        assertEquals("onIseError(\"-1\")", page.await("onIseError"));
        listener.onError(null);
        assertEquals("onIseError(\"-1\")", page.await("onIseError"));
    }

    @Test
    public void missedWrongAndMispronouncedWordsAreMarked() {
        // 们 has dp_message 16, the word 学 has dp_message 1, and 习 has a phone with perr_msg 1; 我
        // has no marks.
        String xml = "<?xml version=\"1.0\" ?><xml_result><read_sentence lan=\"cn\" type=\"study\"><rec_paper>"
                + "<read_chapter content=\"我们学习\" except_info=\"28676\" is_rejected=\"true\" total_score=\"62.5\">"
                + "<sentence content=\"我们学习\" index=\"0\" total_score=\"62.5\" word_count=\"4\">"
                + word("我", "0", "0") + word("们", "16", "0") + word("学", "0", "0").replace("dp_message=\"0\"", "dp_message=\"1\"")
                + word("习", "0", "1")
                + "</sentence></read_chapter></rec_paper></read_sentence></xml_result>";
        Result result = new XmlResultParser().parse(xml);
        assertEquals("read_sentence", result.category);
        assertEquals("cn", result.language);
        assertEquals(62.5f, result.total_score, 0f);
        // Score, except_info and is_rejected come from the read_chapter element; category and
        // language come from read_sentence.
        assertEquals(28676, result.except_info);
        assertTrue(result.is_rejected);

        // From these marks, dp_message 16 gives missed without an error, while a word dp_message
        // of 1 and a phone perr_msg of 1 each give an error.
        List<EvaluatingBean> beans = ResultEvaluatingUtils.dealResult(result);
        assertEquals(4, beans.size());
        assertFlags(beans.get(0), "我", false, false);
        assertFlags(beans.get(1), "们", true, false);
        assertFlags(beans.get(2), "学", false, true);
        assertFlags(beans.get(3), "习", false, true);
    }

    @Test
    public void theShortFinalFormAndNoPaperAreRead() {
        // The short FinalResult form parses to a FinalResult with ret and total_score. An
        // xml_result with no paper parses to null, and an empty Result gives no beans.
        Result result = new XmlResultParser().parse("<FinalResult><ret value=\"0\"/><total_score value=\"3.5\"/></FinalResult>");
        assertEquals(0, ((FinalResult) result).ret);
        assertEquals(3.5f, ((FinalResult) result).total_score, 0f);
        assertNull(new XmlResultParser().parse("<xml_result></xml_result>"));
        assertEquals(0, ResultEvaluatingUtils.dealResult(new Result()).size());
    }

    /**
     * Builds one word with one syllable and two phones. perrMsg goes on the second phone only, and
     * the syllable's dp_message is always 0.
     */
    private static String word(String content, String dpMessage, String perrMsg) {
        return "<word content=\"" + content + "\" dp_message=\"" + dpMessage + "\"><syll content=\"" + content
                + "\" dp_message=\"0\"><phone content=\"x\" perr_msg=\"0\"/><phone content=\"y\" perr_msg=\""
                + perrMsg + "\"/></syll></word>";
    }

    /**
     * The messages name the character, so a failure shows which one was wrong.
     */
    private static void assertFlags(EvaluatingBean bean, String content, boolean missed, boolean error) {
        assertEquals(content, bean.getContent());
        assertEquals(content + " missed", missed, bean.isMissed());
        assertEquals(content + " error", error, bean.isError());
    }
}
