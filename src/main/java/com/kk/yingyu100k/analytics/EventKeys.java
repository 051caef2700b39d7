/*
 * Holds the string identifiers the app reports to analytics: event ids passed as eventId to
 * AnalyticsHelper's onEvent family and to reportError, plus parameter keys and values sent with
 * them. The class has no behaviour, and a constant matters only through the exact text of its
 * value, which is what reaches the services. Most values repeat the constant's name in lower case,
 * so editing a value, even its spelling, reports under a new id while the name in code stays the
 * same. As compile-time String constants, the values are copied into calling classes when those
 * compile, so an edited value reaches a caller only after that caller is rebuilt.
 */
package com.kk.yingyu100k.analytics;

/**
 * Only the static constants are used; nothing here needs an instance.
 */
public class EventKeys {

    /**
     * Shares the ERROR_DB_KEY prefix with the database error group at the end of the class.
     * Whether it acts as an event id or a key depends only on which argument of reportError or
     * onEventWithParam it is passed as.
     */
    public static final String ERROR_DB_KEY_NULL = "error_db_key_null";

    /**
     * For example, reportError(tag, msg, ERROR_REPORT_DOWNLOAD, ERROR_DOWNLOAD_KEY) records the
     * event error_report_download with one parameter, error_download_key, whose value joins the
     * tag, version and message.
     */
    public static final String ERROR_REPORT_DOWNLOAD = "error_report_download";
    public static final String ERROR_DOWNLOAD_KEY = "error_download_key";

    /**
     * Three keys follow this id (plain, setting and download). One event id can take any of them
     * as keyId, so reports from different call sites stay under one event but land under different
     * parameters.
     */
    public static final String ERROR_REPORT_PROVIDER = "error_report_provider";
    public static final String ERROR_PROVIDER_KEY = "error_provider_key";
    public static final String ERROR_PROVIDER_KEY_SETTING = "error_provider_key_setting";
    public static final String ERROR_PROVIDER_KEY_DOWNLOAD = "error_provider_key_download";
    /**
     * The service pair works like the download pair above: the first string is the event id and
     * the second the key that holds reportError's composed text.
     */
    public static final String ERROR_REPORT_SERVICE = "error_report_service";
    public static final String ERROR_SERVICE_KEY = "error_service_key";

    /**
     * ERROR_ACTIVITY_KEY and ERROR_ACTIVITY_KEY_NULL are distinct keys under the same event, so
     * counts for the two are kept apart.
     */
    public static final String ERROR_REPORT_ACTIVITY = "error_report_activity";
    public static final String ERROR_ACTIVITY_KEY = "error_activity_key";
    public static final String ERROR_ACTIVITY_KEY_NULL = "error_activity_key_null";
    public static final String ERROR_REPORT_VIEW = "error_report_view";
    public static final String ERROR_VIEW_KEY = "error_view_key";
    /**
     * Unlike its neighbours it has no ERROR_REPORT_/_KEY partner, so its role is set entirely by
     * the argument it is passed as.
     */
    public static final String ERROR_GSON_EXCEPTION = "error_gson_exception";
    public static final String ERROR_REPORT_LOGIN = "error_report_login";
    public static final String ERROR_LOGIN_KEY = "error_login_key";
    public static final String ERROR_LOGIN_KEY_EXCEPTION = "error_login_key_exception";
    /**
     * ERROR_REPORT_OTHER comes with four keys (user, utils, view, page). Each call picks one of
     * them as keyId.
     */
    public static final String ERROR_REPORT_OTHER = "error_report_other";
    public static final String ERROR_OTHER_USER = "error_other_user";
    public static final String ERROR_OTHER_UTILS = "error_other_utils";
    public static final String ERROR_OTHER_VIEW = "error_other_view";
    public static final String ERROR_OTHER_PAGE = "error_other_page";

    /**
     * These three ids have no dedicated key constant, so a call reporting them has to take its
     * keyId from another group.
     */
    public static final String ERROR_REPORT_OTHER_PUSH = "error_report_other_push";
    public static final String ERROR_REPORT_OTHER_PLAY = "error_report_other_play";
    public static final String ERROR_REPORT_IO = "error_report_io";


    public static final String PACKAGE_SIGNATURE4 = "package_signature4";

    // WXZONE SHARE start
    public static final String SHARE_WXZONE_SUCCESS = "share_wxzone_success";
    /**
     * The plain SHARE_WXZONE id is declared further down, inside the QQ block, not beside these
     * outcome strings.
     */
    public static final String SHARE_WXZONE_FAILD = "share_wxzone_faild";
    public static final String SHARE_WXZONE_CANCEL = "share_wxzone_cancel";

    // WXFriend SHARE start
    public static final String SHARE_WXFRIEND = "share_wxfriend";
    /**
     * The outcome strings are linked to SHARE_WXFRIEND only by their shared prefix, so the
     * reporting code must send the right one itself.
     */
    public static final String SHARE_WXFRIEND_SUCCESS = "share_wxfriend_success";
    public static final String SHARE_WXFRIEND_FAILD = "share_wxfriend_faild";
    public static final String SHARE_WXFRIEND_CANCEL = "share_wxfriend_cancel";

    // SINAWEIBO start
    public static final String SHARE_SINAWEIBO = "share_sinaweibo";
    /**
     * Same four-string layout as the other share targets: one attempt id and success, failed and
     * cancel outcomes.
     */
    public static final String SHARE_SINAWEIBO_SUCCESS = "share_sinaweibo_success";
    public static final String SHARE_SINAWEIBO_FAILD = "share_sinaweibo_faild";
    public static final String SHARE_SINAWEIBO_CANCEL = "share_sinaweibo_cancel";

    //系统设置界面
    public static final String SYSTEM_SETTING_RESUME = "system_setting_resume";
    // 欢迎界面
    public static final String SPLASH_RESUME = "splash_resume";
    /**
     * For example, onEventWithParam(ctx, SPLASH_UPDATE_DATABASE, SPLASH_KEY_RESULT,
     * SPLASH_VALUE_SUCC) gives both Umeng maps the single entry
     * splash_key_result=splash_value_succ.
     */
    public static final String SPLASH_UPDATE_DATABASE = "splash_update_database";
    // keys
    public static final String SPLASH_KEY_RESULT = "splash_key_result";
    //values
    public static final String SPLASH_VALUE_SUCC = "splash_value_succ";
    /**
     * These outcome strings are reported as parameter values, so keeping their text unchanged
     * keeps earlier counts comparable. A new outcome needs a new constant here.
     */
    public static final String SPLASH_VALUE_SDCARD_FULL = "splash_value_sdcard_full";
    public static final String SPLASH_VALUE_UPDATE_DELETE_ERROR = "splash_value_update_delete_error";
    public static final String SPLASH_VALUE_UPDATE_EXCEPTION = "splash_value_update_exception";
    public static final String SPLASH_VALUE_UPDATE_CRC_ERROR = "splash_value_update_crc_error";

    // 模式界面
    public static final String MODE_RESUME = "mode_resume";
    /**
     * The CHOOSE_ ids are declared under the mode screen's label but use their own prefix.
     */
    public static final String CHOOSE_BOOK_RESUME = "choose_book_resume";
    public static final String CHOOSE_GRIDE_PHOTO_CLICK = "choose_gride_photo_click";
    public static final String CHOOSE_PRESS_CAMERA_CLICK = "choose_press_camera_click";
    public static final String CHOOSE_FEEDBACK_CLICK = "choose_feedback_click";
    /**
     * Its counterpart CHOOSE_GRADE_DOWNLOAD_YUWEN_CLICK is declared in the download block below.
     */
    public static final String CHOOSE_GRADE_DOWNLOAD_YINGYU_CLICK = "choose_grade_download_yingyu_click";

    // 数据库损坏
    public static final String DATABASE_CORRUPTION3 = "database_corruption3";
    /**
     * The trailing digits are part of the reported strings, so database_corruption3 and
     * database_corruption_key1 must be matched exactly.
     */
    public static final String DATABASE_CORRUPTION_KEY1 = "database_corruption_key1";
    /**
     * Name and value both use the spelling errer, so a text search for "error" will not find these
     * two.
     */
    public static final String DEBUG_ERRER = "debug_errer";
    public static final String ERRER_KEY_1 = "errer_key_1";

    /**
     * The UMENG_ and XIAOMI_ push ids come in parallel TIME/OPEN pairs; PUSH_TIME_KEY below is the
     * one generic key in this stretch.
     */
    public static final String UMENG_PUSH_NOTIFICATION_TIME = "umeng_push_notification_time";
    public static final String UMENG_PUSH_NOTIFICATION_OPEN = "umeng_push_notification_open";

    public static final String XIAOMI_PUSH_NOTIFICATION_TIME = "xiaomi_push_notification_time";
    public static final String XIAOMI_PUSH_NOTIFICATION_OPEN = "xiaomi_push_notification_open";

    /**
     * The custom-message set has four ids: arrive, time, open and cancel.
     */
    public static final String UMENG_PUSH_CUSTOM_ARRIVE = "umeng_push_custom_arrive";
    public static final String UMENG_PUSH_CUSTOM_TIME = "umeng_push_custom_time";
    public static final String UMENG_PUSH_CUSTOM_OPEN = "umeng_push_custom_open";
    public static final String UMENG_PUSH_CUSTOM_CANCEL = "umeng_push_custom_cancel";

    /**
     * The pass-through set mirrors the custom set, but its last value ends in cannel, so a filter
     * on a _cancel suffix misses it.
     */
    public static final String XIAOMI_PUSH_PASS_THROUGH_ARRIVE = "xiaomi_push_pass_through_arrive";
    public static final String XIAOMI_PUSH_PASS_THROUGH_TIME = "xiaomi_push_pass_through_time";
    public static final String XIAOMI_PUSH_PASS_THROUGH_OPEN = "xiaomi_push_pass_through_open";
    public static final String XIAOMI_PUSH_PASS_THROUGH_CANNEL = "xiaomi_push_pass_through_cannel";

    /**
     * Shared by both push families rather than defined once per family.
     */
    public static final String PUSH_TIME_KEY = "push_time_key";

    // QQ SHARE 开始
    public static final String SHARE_QQ = "share_qq";

    /**
     * The QQ outcome strings use the same success, failed and cancel suffixes as the other share
     * targets.
     */
    public static final String SHARE_QQ_SUCCESS = "share_qq_success";
    public static final String SHARE_QQ_FAILD = "share_qq_faild";
    public static final String SHARE_QQ_CANCEL = "share_qq_cancel";
    public static final String SHARE_QQZONE = "share_qqzone";
    public static final String SHARE_QQZONE_SUCCESS = "share_qqzone_success";
    public static final String SHARE_QQZONE_FAILD = "share_qqzone_faild";
    public static final String SHARE_QQZONE_CANCEL = "share_qqzone_cancel";
    /**
     * Belongs by prefix to the WXZONE outcomes declared near the top of the class, even though it
     * sits in this block.
     */
    public static final String SHARE_WXZONE = "share_wxzone";
    /**
     * Related package ids are spread out: PACKAGE_CHANNEL and PACKAGE_CHANNEL_KEY appear much
     * further down.
     */
    public static final String PACKAGE_INFO = "package_info";

    // 摄像头界面
    public static final String CAMERA_FLASH_CLICK = "camera_flash_click";
    /**
     * Book and page clicks from the camera screen; the CAMERA_ ids for the bar code and cover come
     * in a later block.
     */
    public static final String CAMERA_SET_BOOK_CLICK = "camera_set_book_click";
    public static final String CAMERA_SET_PAGE_CLICK = "camera_set_page_click";

    // 截图放大界面
    public static final String SCREEN_SHOT_IMAGE_RESUME = "screen_shot_image_resume";

    // 单词查询列表
    public static final String BOOK_WORD_RESUME = "book_word_resume";
    /**
     * Word list clicks; the list's own resume id BOOK_WORD_RESUME sits just above them.
     */
    public static final String BOOK_WORD_VOICE_CLICK = "book_word_voice_click";
    public static final String BOOK_WORD_ITEM_CLICK = "book_word_item_click";

    // 单词详细列表
    public static final String WORD_DETAIL_RESUME = "word_detail_resume";
    /**
     * The two voice clicks have separate ids, so each pronunciation button is counted on its own.
     */
    public static final String WORD_DETAIL_USA_VOICE_CLICK = "word_detail_usa_voice_click";
    public static final String WORD_DETAIL_ENG_VOICE_CLICK = "word_detail_eng_voice_click";
    public static final String WORD_DETAIL_DOWNLOAD_CLICK = "word_detail_download_click";
    /**
     * A generic name inside the word-detail block; DOWNLOAD_DICT_NAME further down is a separate
     * string.
     */
    public static final String DOWNLOAD_NAME = "download_name";
    public static final String WORD_DETAIL_OPEN_CLICK = "word_detail_open_click";
    public static final String WORD_DETAIL_CLOSE_CLICK = "word_detail_close_click";

    // 软件登录界面
    public static final String LOGIN_RESUME = "login_resume";
    /**
     * LOGIN_TYPE and LOGIN_TYPE_KEY differ only by the _key suffix, so passing one where the other
     * is meant gives a wrong but well-formed report.
     */
    public static final String LOGIN_TYPE = "login_type";
    public static final String LOGIN_TYPE_KEY = "login_type_key";

    // 账号登录注册界面
    public static final String KKC_LOGIN_RESUME = "kkc_login_resume";
    /**
     * One resume id per account screen: register, reset password, set password and validation.
     */
    public static final String KKC_REGISTER_RESUME = "kkc_register_resume";
    public static final String KKC_RESETPWD_RESUME = "kkc_resetpwd_resume";
    public static final String KKC_SETPWD_RESUME = "kkc_setpwd_resume";
    public static final String KKC_VALIDATION_RESUME = "kkc_validation_resume";

    // 离线包下载页面
    public static final String OFFLINE_PACKAGE_RESUME = "offline_package_resume";

    // 下载管理
    public static final String DOWNLOAD_PAGE_RESUME = "download_page_resume";
    //存储路径修改次数
    public static final String DOWNLOAD_STORAGE_PATH_UPDATE_COUNT = "download_storage_path_update_count";
    /**
     * These download clicks sit with CHOOSE_GRADE_DOWNLOAD_YUWEN_CLICK, whose CHOOSE_ prefix
     * matches the mode-screen block instead.
     */
    public static final String DOWNLOAD_BOOK_DOWNLOAD_CLICK = "download_book_download_click";
    public static final String CHOOSE_GRADE_DOWNLOAD_YUWEN_CLICK = "choose_grade_download_yuwen_click";
    public static final String CHOOSE_BOOK_DOWNLOAD_CLICK = "choose_book_download_click";

    //点击在线使用
    public static final String CHOOSE_BOOK_ONLINE_USE_CLICK = "choose_book_online_use_click";
    /**
     * Background and card clicks in the book download screen.
     */
    public static final String DOWNLOAD_BOOK_BACKGROUD_CLICK = "download_book_backgroud_click";
    public static final String DOWNLOAD_BOOK_CARD_CLICK = "download_book_card_click";

    //主界面
    public static final String MAIN_RESUME = "main_resume";
    //查词
    public static final String MAIN_WORD_SEARCH_CLICK = "main_word_search_click";
    public static final String MAIN_BOOK_CLICK = "main_book_click";
    //拍照阅读
    public static final String MAIN_CAMERA_CLICK = "main_camera_click";
    //单词卡片
    public static final String MAIN_WORD_CARD_CLICK = "main_word_card_click";
    //同步视频
    public static final String MAIN_VEDIO_CLICK = "main_vedio_click";
    //分享
    public static final String MAIN_SHARE_CLICK = "main_share_click";
    //图片
    public static final String MAIN_PICTURE_CLICK = "main_picture_click";
    //设置
    public static final String MAIN_SETTING_CLICK = "main_setting_click";

    // 搜索界面
    public static final String SEARCH_RESUME = "search_resume";
    /**
     * SEARCH_CONTENT_TYPE and CONTENT_TYPE are separate strings; only the exact one passed is
     * reported.
     */
    public static final String SEARCH_INPUT_CLEAR_CLICK = "search_input_clear_click";
    public static final String SEARCH_DETAIL_SHOW_COUNT = "search_detail_show_count";
    public static final String SEARCH_CONTENT_TYPE = "search_content_type";
    public static final String CONTENT_TYPE = "content_type";
    public static final String SEARCH_CLEAR_HISTORY_CLICK = "search_clear_history_click";

    /**
     * A second CAMERA_ block; the flash and set-book clicks are declared earlier under the camera
     * screen label.
     */
    public static final String CAMERA_RESUME = "camera_resume";
    public static final String CAMERA_BAR_CODE = "camera_bar_code";
    public static final String CAMERA_COVER = "camera_cover";
    public static final String CAMERA_PAGE = "camera_page";
    public static final String CAMERA_BAR_CODE_CLICK = "camera_bar_code_click";
    public static final String CAMERA_COVER_CLICK = "camera_cover_click";
    /**
     * PACKAGE_CHANNEL_KEY, declared under the channel-version label further down, is its separate
     * key string.
     */
    public static final String PACKAGE_CHANNEL = "package_channel";

    // setting start
    public static final String SETTING_ABOUT_CLICK = "setting_about_click";
    /**
     * QQGROUP_NUM is a separate string from the click id SETTING_ADD_QQGROUP_CLICK.
     */
    public static final String SETTING_ADD_QQGROUP_CLICK = "setting_add_qqgroup_click";
    public static final String QQGROUP_NUM = "qqgroup_num";
    public static final String SETTING_PUSH_RESUME = "setting_push_resume";

    // about start
    public static final String ABOUT_RESUME = "about_resume";
    /**
     * The about and user-protocol screens each have their own resume id.
     */
    public static final String USER_PROTOCOL_RESUME = "user_protocol_resume";

    // mine start
    public static final String MINE_LOGIN_CLICK = "mine_login_click";
    /**
     * Clicks from the mine screen, one id per entry.
     */
    public static final String MINE_DOWNLOAD_CLICK = "mine_download_click";
    public static final String MINE_SETTING_CLICK = "mine_setting_click";
    public static final String MINE_OTHER_APP_CLICK = "mine_other_app_click";
    public static final String MINE_SHARE_CLICK = "mine_share_click";
    public static final String MINE_SHARE_CODE_CLICK = "mine_share_code_click";

    // user_info start
    public static final String USER_INFO_RESUME = "user_info_resume";

    // trade_page start
    public static final String TRADE_PAGE_RESUME = "trade_page_resume";
    /**
     * TRADE_ITEM_CLICK_KEY differs from TRADE_ITEM_CLICK only by its suffix.
     */
    public static final String TRADE_ITEM_CLICK = "trade_item_click";
    public static final String TRADE_ITEM_CLICK_KEY = "trade_item_click_key";

    /**
     * Three book-related strings with no screen label, unlike most blocks here.
     */
    public static final String CURRENT_BOOK_ID = "current_book_id";
    public static final String CURRENT_BOOK_KEY = "current_book_key";
    public static final String CURRENT_PRESS_KEY = "current_press_key";

    // display_mode_animation start
    public static final String DISPLAY_MODE_ANIMATION_RESUME = "display_mode_animation_resume";

    // word_card start
    public static final String WORD_CARD_RESUME = "word_card_resume";
    /**
     * Card actions counted apart from WORD_CARD_RESUME.
     */
    public static final String WORD_CARD_AUDIO_PLAY = "word_card_audio_play";
    public static final String WORD_CARD_LOOK_DETAIL = "word_card_look_detail";
    public static final String WORD_CARD_CATALOG_CLICK = "word_card_catalog_click";

    // vedio_list start
    public static final String VEDIO_LIST_RESUME = "vedio_list_resume";

    /**
     * LOW here has its HIGH and ALL counterparts declared among the video ids further down.
     */
    public static final String VEDIOLIST_LOW_CLICK = "vediolist_low_click";

    // 下载管理start
    public static final String DOWNLOAD_BOOK_UPDATE_CLICK = "download_book_update_click";
    /**
     * Update and delete clicks for downloaded books, declared apart from the first download block.
     */
    public static final String DOWNLOAD_BOOK_DELETE_CLICK = "download_book_delete_click";

    // 课文界面start
    public static final String PAGE_RESUME = "page_resume";
    /**
     * Clicks on the text page; PAGE_BACKGROUND_PLAY shares the prefix but has no _click suffix.
     */
    public static final String PAGE_GENDU_CLICK = "page_gendu_click";
    public static final String PAGE_LIANDU_CLICK = "page_liandu_click";
    public static final String PAGE_FANYI_CLICK = "page_fanyi_click";
    public static final String PAGE_SEARCH_CLICK = "page_search_click";
    public static final String PAGE_BACKGROUND_PLAY = "page_background_play";

    // 单元目录start
    public static final String UNIT_CATALOG_RESUME = "unit_catalog_resume";
    /**
     * Catalog clicks use the CATALOG_ prefix, not the UNIT_CATALOG_ prefix of the resume id.
     */
    public static final String CATALOG_WORD_TABLE_CLICK = "catalog_word_table_click";
    public static final String CATALOG_DOWNLOAD_CLICK = "catalog_download_click";
    public static final String CATALOG_UPDATE_CLICK = "catalog_update_click";
    public static final String CATALOG_CHANGE_BOOK_CLICK = "catalog_change_book_click";

    // 设置界面start
    public static final String SETTING_RESUME = "setting_resume";
    // 流量下载模式
    public static final String SETTING_MOBILE_VOICE = "setting_mobile_voice";
    /**
     * The key string for SETTING_MOBILE_VOICE.
     */
    public static final String SETTING_MOBILE_VOICE_KEY = "setting_mobile_voice_key";
    // 推送消息开关
    public static final String SETTING_PUSH_MESSAGE_CLICK = "setting_push_message_click";
    /**
     * The push-message and clean-cache clicks have no key strings of their own.
     */
    public static final String SETTING_CLEAN_CACHE_CLICK = "setting_clean_cache_click";
    // sys_prompt
    public static final String SETTING_SYS_PROMPT_CLICK = "setting_sys_prompt_click";
    /**
     * SETTING_SYS_PROMPT_TIME and SETTING_SYS_PROMPT_KEY differ in suffix only.
     */
    public static final String SETTING_SYS_PROMPT_TIME = "setting_sys_prompt_time";
    public static final String SETTING_SYS_PROMPT_KEY = "setting_sys_prompt_key";

    // 切换词本
    public static final String SETTING_BOOK_CLICK = "setting_book_click";
    // 反馈意见
    public static final String SETTING_FEEDBACK_CLICK = "setting_feedback_click";
    /**
     * Shares the SETTING_ prefix with the book and feedback clicks above.
     */
    public static final String SETTING_GULI_CLICK = "setting_guli_click";

    /**
     * SETTING_SHARE_CLICK_KEY differs from SETTING_SHARE_CLICK only by its suffix.
     */
    public static final String SETTING_SHARE_CLICK = "setting_share_click";
    public static final String SETTING_SHARE_CLICK_KEY = "setting_share_click_key";

    // 渠道版本号
    public static final String PACKAGE_CHANNEL_KEY = "package_channel_key";

    // 图片管理界面
    // 已下载图片
    public static final String PICTURE_MANAGER_DOWNLOADED_CLICK = "picture_manager_downloaded_click";
    // 正在下载
    public static final String PICTURE_MANAGER_DOWNLOADING_CLICK = "picture_manager_downloading_click";
    /**
     * Pause and continue clicks from the picture manager.
     */
    public static final String PICTURE_MANAGER_PAUSE_CLICK = "picture_manager_pause_click";
    public static final String PICTURE_MANAGER_CONTINUE_CLICK = "picture_manager_continue_click";

    // 设置课文朗读
    public static final String PAGE_READ_SETTING = "page_read_setting";
    /**
     * With onEventWithThreeParams, PAGE_READ_SETTING can carry all three keys in one event: speed,
     * interval and read count.
     */
    public static final String PAGE_READ_SETTING_SPEED_KEY = "page_read_setting_speed_key";
    public static final String PAGE_READ_SETTING_INTERVAL_KEY = "page_read_setting_interval_key";
    public static final String PAGE_READ_SETTING_READ_COUNT_KEY = "page_read_setting_read_count_key";

    // 设置单词表朗读
    public static final String BOOKWORD_READ_SETTING = "bookword_read_setting";
    /**
     * ENGLISH and AMERICA have capitalized values ("English", "America"), unlike the lower-case
     * strings around them. String comparison is case-sensitive, so "english" would be a different
     * value.
     */
    public static final String BOOKWORD_READ_SETTING_FAYIN_KEY = "bookword_read_setting_fayin_key";
    public static final String ENGLISH = "English";
    public static final String AMERICA = "America";
    /**
     * The interval and read-count keys mirror those of PAGE_READ_SETTING under their own prefix,
     * so the two settings screens are reported apart.
     */
    public static final String BOOKWORD_READ_SETTING_INTERVAL_KEY = "bookword_read_setting_interval_key";
    public static final String BOOKWORD_READ_SETTING_READ_COUNT_KEY = "bookword_read_setting_read_count_key";

    /**
     * Its NETWORK_TYPE prefix matches NETWORK_TYPE and NETWORK_TYPE_KEY, declared elsewhere.
     */
    public static final String NETWORK_TYPE_CHOOSE_BOOK = "network_type_choose_book";

    // 下载管理-词典
    public static final String DOWNLOAD_DICT_RESUME = "download_dict_resume";
    /**
     * Download, update and delete clicks for dictionaries, with DOWNLOAD_DICT_NAME as their name
     * string.
     */
    public static final String DOWNLOAD_DICT_DOWNLOAD_CLICK = "download_dict_download_click";
    public static final String DOWNLOAD_DICT_NAME = "download_dict_name";
    public static final String DOWNLOAD_DICT_UPDATE_CLICK = "download_dict_update_click";
    public static final String DOWNLOAD_DICT_DELETE_CLICK = "download_dict_delete_click";

    // 单元单词表
    public static final String PAGE_UNIT_WORD_TABLE = "page_unit_word_table";

    //在线点播视频播放的视频id和用户点击的次数
    public static final String VEDIO_ONLINE_PLAY_COUNT = "vedio_online_play_count";
    /**
     * Id, key and grade strings for online video play, alongside VEDIO_ONLINE_PLAY_COUNT.
     */
    public static final String VEDIO_ONLINE_PLAY_ID = "vedio_online_play_id";
    public static final String VEDIO_ONLINE_PLAY_KEY = "vedio_online_play_key";
    public static final String VEDIO_ONLINE_GRADE_ID = "vedio_online_grade_id";
    public static final String VEDIO_CATALOG_GRADE_ID = "vedio_catalog_grade_id";

    /**
     * Counterparts of VEDIOLIST_LOW_CLICK, which is declared in the video list block above.
     */
    public static final String VEDIOLIST_HIGH_CLICK = "vediolist_high_click";
    public static final String VEDIOLIST_ALL_CLICK = "vediolist_all_click";
    public static final String VEDIOLIST_DWONLOAD_CLICK = "vediolist_dwonload_click";
    public static final String VEDIOLIST_DWONLOAD_GRADE_ID = "vediolist_dwonload_grade_id";
    public static final String DWONLOAD_VEDIO_KEY = "dwonload_vedio_key";

    /**
     * Resume ids for the play and manager screens, followed by their clicks.
     */
    public static final String VEDIO_PLAY_RESUME = "vedio_play_resume";
    public static final String VEDIO_MANAGER_RESUME = "vedio_manager_resume";
    public static final String VEDIO_DOWNLOADING_CLICK = "vedio_downloading_click";
    public static final String VEDIO_DOWNLOADED_CLICK = "vedio_downloaded_click";
    public static final String VEDIO_EDIT_CLICK = "vedio_edit_click";
    public static final String VEDIO_DELETE_CLICK = "vedio_delete_click";

    /**
     * PICTURE_LIST_DOWNLOAD_KEY and PICTURE_LIST_DWONLOAD_COUNT use different spellings of
     * download, so each must be copied exactly.
     */
    public static final String PICTURE_LIST_RESUME = "picture_list_resume";
    public static final String PICTURE_LIST_DOWNLOAD_CLICK = "picture_list_download_click";
    public static final String PICTURE_LIST_DOWNLOAD_RESUME = "picture_list_download_resume";
    public static final String PICTURE_LIST_DIALOG_DOWNLOAD_CLICK = "picture_list_dialog_download_click";
    public static final String PICTURE_LIST_DWONLOAD_COUNT = "picture_list_dwonload_count";
    public static final String PICTURE_LIST_DOWNLOAD_KEY = "picture_list_download_key";
    public static final String PICTURE_LIST_PAUSE_CLICK = "picture_list_pause_click";
    public static final String PICTURE_LIST_CONTINUE_CLICK = "picture_list_continue_click";

    /**
     * Translate and replay clicks for the picture book.
     */
    public static final String PICTURE_BOOK_RESUME = "picture_book_resume";
    public static final String PICTURE_BOOK_FANYI_CLICK = "picture_book_fanyi_click";
    public static final String PICTURE_BOOK_REPLAY_CLICK = "picture_book_replay_click";

    /**
     * Edit, cancel and delete clicks for the picture manager.
     */
    public static final String PICTURE_MANAGER_RESUME = "picture_manager_resume";
    public static final String PICTURE_MANAGER_EDIT_CLICK = "picture_manager_edit_click";
    public static final String PICTURE_MANAGER_CANCEL_CLICK = "picture_manager_cancel_click";
    public static final String PICTURE_MANAGER_DELETE_CLICK = "picture_manager_delete_click";
    // 网络类型
    public static final String NETWORK_TYPE = "network_type";
    /**
     * ADS_VEDIO_PAUSE and ADS_PICTURE_START sit apart from ADS_VEDIO_START further down.
     */
    public static final String ADS_VEDIO_PAUSE = "ads_vedio_pause";
    public static final String ADS_PICTURE_START = "ads_picture_start";
    // 停止视频或是图片
    public static final String ADS_PICTURE_PAUSE = "ads_picture_pause";
    // 软件安装
    public static final String APK_INSTALL = "apk_install";
    /**
     * Grade key strings for the catalog and online video views.
     */
    public static final String VEDIO_MORE_VEDIO_RESUME = "vedio_more_vedio_resume";
    public static final String VEDIO_CATALOG_GRADE_KEY = "vedio_catalog_grade_key";
    public static final String VEDIO_ONLINE_GRADE_KEY = "vedio_online_grade_key";
    public static final String VEDIO_CATALOG_RESUME = "vedio_catalog_resume";
    /**
     * Its value is upper case, "PRESS_LEVEL", while PRESS_LEVEL_CAMERA and PRESS_LEVEL_CHOOSE_BOOK
     * are lower case, so the three do not share a case-sensitive prefix.
     */
    public static final String PRESS_LEVEL = "PRESS_LEVEL";
    public static final String LEVEL_KEY = "level_key";
    public static final String LEVEL_CATALOG_ITEM = "level_catalog_item";
    public static final String LEVEL_CATALOG_DOWNLOAD = "level_catalog_download";
    public static final String LEVEL_CATALOG_WORD_TABLE = "level_catalog_word_table";
    public static final String LEVEL_DOWNLOAD_PAGE = "level_download_page";
    public static final String LEVEL_MIAN_WORD = "level_mian_word";
    public static final String PRESS_LEVEL_CAMERA = "press_level_camera";
    public static final String PRESS_LEVEL_CHOOSE_BOOK = "press_level_choose_book";
    /**
     * Separate success, failure and blank-space strings let each chaci-mode outcome be reported as
     * its own event.
     */
    public static final String PAGE_DIANDU_MODE_CLICK = "page_diandu_mode_click";
    public static final String PAGE_CHACI_MODE_CLICK = "page_chaci_mode_click";
    public static final String PAGE_CHACI_MODE_FAILED = "page_chaci_mode_failed";
    public static final String PAGE_CHACI_MODE_CLICK_SPACE = "page_chaci_mode_click_space";
    public static final String PAGE_CHACI_MODE_SUCCESS = "page_chaci_mode_success";
    // 查看详情
    public static final String PAGE_CHACI_MODE_LOOK_DETAIL_CLICK = "page_chaci_mode_look_detail_click";
    // 点击播放 英式发音
    public static final String PAGE_CHACI_MODE_PLAY_ENGLISH_CLICK = "page_chaci_mode_play_english_click";
    // 点击A/B跟读
    public static final String PAGE_AB_READ_CLICK = "page_ab_read_click";
    // 点击单句跟读
    public static final String PAGE_SINGLE_READ_CLICK = "page_single_read_click";

    // 点击切换显示类型
    public static final String PAGE_ANCHOR_SHOW_BUTTON_CLICK = "page_anchor_show_button_click";


    /**
     * ADS_VEDIO_START is declared here, apart from ADS_VEDIO_PAUSE above.
     */
    public static final String ADS_MINE = "ads_mine";
    public static final String ADS_WORD_LIST = "ads_word_list";
    public static final String ADS_VEDIO_START = "ads_vedio_start";
    /**
     * The key string paired by name with NETWORK_TYPE.
     */
    public static final String NETWORK_TYPE_KEY = "network_type_key";

    /**
     * NETWORK_REQUEST_TRADE_KEY differs from NETWORK_REQUEST only by its suffix.
     */
    public static final String NETWORK_REQUEST = "network_request";
    public static final String NETWORK_REQUEST_TRADE_KEY = "network_request_trade_key";

    /**
     * NETWORK_MOBILE_TYPE_KEY differs from NETWORK_MOBILE_TYPE only by its suffix.
     */
    public static final String NETWORK_MOBILE_TYPE = "network_mobile_type";
    public static final String NETWORK_MOBILE_TYPE_KEY = "network_mobile_type_key";

    // 设备信息cpu
    public static final String MACHINE_CPU = "machine_cpu";
    /**
     * MACHINE_CPU_KEY differs from MACHINE_CPU only by its suffix.
     */
    public static final String MACHINE_CPU_KEY = "machine_cpu_key";

    // 界面
    public static final String ACTIVITY_RESUME = "activity_resume";
    /**
     * AnalyticsHelper's resume hooks send ACTIVITY_RESUME on their own but never use
     * TRUE_ACTIVITY_RESUME, so any count under this id comes only from explicit calls.
     */
    public static final String TRUE_ACTIVITY_RESUME = "true_activity_resume";
    /**
     * Both pause hooks in AnalyticsHelper send this id, so sending it again by hand would count
     * each pause twice.
     */
    public static final String ACTIVITY_PAUSE = "activity_pause";

    // 论坛
    public static final String BBS_LOGIN_ERROR = "bbs_login_error";

    // 下载情况
    public static final String DOWNLOAD_START = "download_start";
    /**
     * DOWNLOAD_START_KEY and DOWNLOAD_START_KEY_P are distinct keys that can be used under
     * DOWNLOAD_START.
     */
    public static final String DOWNLOAD_START_KEY = "download_start_key";
    public static final String DOWNLOAD_START_KEY_P = "download_start_key_p";

    /**
     * The database error event; ERROR_DB_KEY_NULL, declared at the top of the class, shares this
     * group's prefix.
     */
    public static final String ERROR_REPORT_DB = "error_report_db";
    public static final String ERROR_DB_KEY = "error_db_key";
    public static final String ERROR_DB_KEY_MATERIAL = "error_db_key_material";

    /**
     * Voice, book, zero and dict are further keys for database errors. Choosing one as keyId sorts
     * reports under error_report_db by cause.
     */
    public static final String ERROR_DB_KEY_VOICE = "error_db_key_voice";
    public static final String ERROR_DB_KEY_BOOK = "error_db_key_book";
    public static final String ERROR_DB_KEY_ZERO = "error_db_key_zero";
    public static final String ERROR_DB_KEY_DICT = "error_db_key_dict";
}
