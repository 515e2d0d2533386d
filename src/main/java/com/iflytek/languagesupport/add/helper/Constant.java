/*
 * Holds shared compile-time constants: storage and extra keys, evaluation and learning type codes,
 * role codes, validation patterns and login settings. Java copies these values into the code that
 * uses them. regex_login accepts 4 to 18 ASCII letters or digits, so "abc123" passes and "ab1"
 * fails.
 */
package com.iflytek.languagesupport.add.helper;

public class Constant {

    /**
     * Being a compile-time constant, any branch that tests it is fixed when the calling code is
     * compiled.
     */
    public static final boolean isRecordWav = false;
    public static final String UserInfo = "user_info_iflytek_mandarin_test";
    /*set_password*/
    public static final String FLAG_SET_PSW_REMINDED = "flag_set_password_reminded";

    /*advertisement guide*/
    public static final String FLAG_ADVERTISEMENT_GUIDE = "flag_advertisement_guide_01";

    public static final String FLAG_REMIND_NOTIFICATION = "flag_remind_notification";
    /**
     * The youth read keys have no suffix. Every pupil key ends in ".pupil", and the youth retell
     * and topic keys end in ".youth".
     */
    public static final String YOUTH_EVAL_READ_WORD = "read_word";
    public static final String YOUTH_EVAL_READ_SYLLABLE = "read_syllable";
    public static final String YOUTH_EVAL_READ_CHAPTER = "read_chapter";

    public static final String PUPIL_EVAL_READ_WORD = "read_word.pupil";
    public static final String PUPIL_EVAL_READ_SYLLABLE = "read_syllable.pupil";
    public static final String PUPIL_EVAL_READ_CHAPTER = "read_chapter.pupil";
    public static final String PUPIL_EVAL_RETELL = "retell.pupil";

    public static final String PaperCode = "paperCode";

    public static final String PUPIL_EVAL_TOPIC_B = "topic_b.pupil";
    public static final String PUPIL_EVAL_TOPIC_C = "topic_c.pupil";
    public static final String[] FREE_STUDY_CONTENT_KEY = new String[]{"b", "a", "\u03b1", "\u02c9"};
    public static final String YOUTH_EVAL_RETELL = "retell.youth";
    public static final String YOUTH_EVAL_TOPIC_B = "topic_b.youth";
    public static final String YOUTH_EVAL_TOPIC_C = "topic_c.youth";
    /*compare variable*/
    public static final String FLAG_COMPARE = "flag_compare";
    /**
     * An OAuth2 redirect address, which must match the one registered for the login service.
     */
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public static final String IFLYTEK_APPID = "=your_iflytek_appid";
    public static final String RamdomKey = "your_random_key";
    /**
     * A dotted action-style string, usable wherever an action name is compared by exact value.
     */
    public static final String finishACTION = "com.iflytek.mandarin_simulation_test.finishall.activity";
    /*login*/
    public static final String regex_login = "[[a-zA-Z][0-9]]{4,18}$";
    /**
     * Accepts "1" followed by exactly ten digits. For example, "13800000000" (11 digits) matches
     * and "1380000000" (10 digits) does not.
     */
    public static final String regex_phone = "^(1\\d{10})$";
    /**
     * Needs at least one character, and every character must be in the given Unicode range, so an
     * empty string or any Latin letter fails.
     */
    public static final String REGEX_NAME = "^[\u4e00-\u9fa5]+$";
    public static final String FLAG_LIST = "flaglist";
    public static final String FLAG_DETAIL = "flag_detail";
    public static final String FLAG_DATA = "flag_data";
    public static final String FLAG_LEVEL = "flag_level";
    public static final String FLAG_POSITION = "flag_position";
    public static final String FLAG_TYPE = "flag_type";
    public static final String FLAG_TAB_TYPE = "flag_tab_type";
    public static final String FLAG_STR_DATA = "flag_str_data";
    public static final String FLAG_PLAY_CHARACTER = "flag_play_character";
    public static final String FLAG_NAME = "flag_name";
    public static final String FLAG_ID = "flag_id";
    public static final String FLAG_ISFREE = "isfree";
    public static final String FLAG_AUDIO_URL = "flag_audio_url";
    public static final String FLAG_PHONE = "flag_phone";
    public static final String FLAG_SENTENCE = "flag_sentence";
    public static final String FLAG_PARAGRAPH = "flag_paragraph";
    public static final String FLAG_PRIVACY = "flag_privacy";
    public static final String FLAG_PARTICULAR = "flag_particular";
    public static final String FLAG_ISEXAMPLE = "flag_isexample";
    public static final String FLAG_REPORT_DATA = "reportlist";
    //key of the last login type
    public static final String SP_LAST_LOGIN_TYPE = "flag_last_login_type";

    public static final String FLAG_NET_ERROR = "网络异常，请检查网络";
    /**
     * The escaped quotes belong to the value, so the string itself starts and ends with a
     * double-quote character.
     */
    public static final String DOWNLOAD_DIRECTORY = "\"/iflytek_madenWav/\"";
    public static final String DOWNLOAD_FOLDER = "download_files";


    /*general constant variable*/
    /**
     * double click space
     */
    public static final int DOUBLE_CLICK_SPACING = 2000;
    public static final int REMAIN_SPEECH_TIME = 50;
    public static final int TOTAL_SPEECH_TIME = 60000;
    public static final int LEARN_TYPE = 1;
    public static final int EXAM_TYPE = 2;
    /**
     * These role codes equal LEARN_TYPE_CHAPTER ("2") and LEARN_TYPE_WORD ("1"), so a value alone
     * cannot tell which group it came from.
     */
    public static final String STUDENT_ROLE = "2";
    public static final String TEACHER_ROLE = "1";

    // ======================================================================================================
    public static final String WeiXin_OPEN_ID = "weixin_open_id";
    public static final int REQUEST_LOGIN = 123111789;
    public static final String AliPay = "com.eg.android.AlipayGphone";
    public static final String WeiXin = "com.tencent.mm";
    /**
     * A comma-separated permission list sent as one string.
     */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
    public static final String Get_WeiBo_User = "https://api.weibo.com/2/users/show.json";
    /**
     * Six consecutive string codes from "0" to "5". They are compared as text, not as numbers.
     */
    public static final String LEARN_TYPE_SYLLABLE = "0";
    public static final String LEARN_TYPE_WORD = "1";
    public static final String LEARN_TYPE_CHAPTER = "2";
    public static final String LEARN_TYPE_TOPIC = "3";
    public static final String LEARN_TYPE_SENTENCE = "4";
    public static final String LEARN_TYPE_TONGUE_TWISTER = "5";
    //exam shared
    public static final String exam_three_count = "exam_three_count";
    /**
     * Each count, question and result key comes in a set of four, numbered one to four, so code
     * that handles one question uses the key with the matching number.
     */
    public static final String exam_two_count = "exam_two_count";
    public static final String exam_one_count = "exam_one_count";
    public static final String file_name_save = "file_name_save";
    public static final String exam_sid_save = "exam_sid_save";
    public static final String exam_code = "exam_code";
    public static final String two_question = "subject_two";
    public static final String four_question = "subject_four";
    public static final String three_question = "subject_three";
    public static final String one_question = "subject_one";
    public static final String last_four_result = "last_four_result";
    public static final String last_three_result = "last_three_result";
    public static final String last_two_result = "last_two_result";
    public static final String last_one_result = "last_one_result";

    public static final String change_score1 = "change_score1";
    public static final String change_score2 = "change_score2";
    public static final String change_score3 = "change_score3";
    public static final String change_score4 = "change_score4";

    public static final String yingdao1 = "yingdao1";
    public static final String yingdao2 = "yingdao2";
    public static final String yingdao3 = "yingdao3";
    public static final String yingdao4 = "yingdao4";


    public static final String instance_s1 = "instance_s1";
    public static final String instance_s2 = "instance_s2";
    public static final String instance_s3 = "instance_s3";
    public static final String instance_s4 = "instance_s4";

    /**
     * The three topic codes run from "3001" to "3003", but they are declared out of numeric order.
     */
    public static final String IMAGE_EXPRESS = "3002";
    public static final String STORY_REPEAT = "3001";
    public static final String ASSIGN_TOPIC = "3003";

    /**
     * Accepts "1", then one digit from 2 to 9, then nine more digits, for 11 in all. For example,
     * "15912345678" matches and "10912345678" fails on the second digit.
     */
    public static final String REGEX_MOBILE = "^1[23457689](\\d{9})$";

    /**
     * The local part is alphanumeric runs joined by single separators and ending in a letter or
     * digit. After the "@" come one or more dotted labels and a final part of at least two
     * letters. For example, "a.b@x-y.com" matches.
     */
    public static final String MAIL_COMPARE = "^([a-z0-9A-Z]+[-|\\.|_]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
}
