/*
 * Groups the SDK's fixed values into nested static classes that callers reference by group. The
 * groups cover activity request and result codes, server roots and path fragments, and socket
 * message names. They also cover chat codes and states, database column metadata, storage keys,
 * and JSON field names for page, title bar, bottom bar and icon config. Every static final
 * primitive or String set from a literal is a compile-time constant, so Java copies its value into
 * each reading class, and changing one means recompiling those readers. CACHE's two strings and
 * pageId are not final; they start as null and 0 and are shared mutable state.
 */
package com.elvano.yzplaysdk.constant;

public class Constant {

    /**
     * Values are distinct within this class (0, 1, 2) but overlap REQUEST_CODE, where IMAGE_SELECT
     * is also 0, so a bare number cannot tell which group it came from.
     */
    public static final class RESULT_CODE {
        public static final int IMAGE_SELECT = 0;
        public static final int IMAGE_CHECK = 1;
        public static final int DISMISS_AND_RUN = 2;
    }

    /**
     * Nothing here ties COUNT to the set of names under PREFIX, so a change to that set needs
     * COUNT edited by hand.
     */
    public static final class EMOJI{
        public static final int COUNT = 79;
        public static final String PREFIX = "yzc_emoji_";
    }

    /**
     * Codes 0 and 1 are unique only within this class.
     */
    public static final class REQUEST_CODE {
        public static final int IMAGE_SELECT = 0;
        public static final int PUSH_PAGE = 1;
    }

    // 接口地址
    public static final class URL {

        /**
         * Roots have no trailing slash while every path fragment below begins with one, so root
         * plus path joins with exactly one separator; roots and socket endpoints each come in
         * domestic, overseas and QA forms.
         */
        public static final String ROOT_DOMESTIC = "https://community.example";
        public static final String ROOT_OVERSEA = "https://community-global.example";
        public static final String ROOT_QA = "http://qa-community.example";

        /**
         * Unlike the roots, each socket constant is a complete address with scheme, port and path
         * of its own.
         */
        public static final String SOCKET_URL_DOMESTIC = "wss://chat.example:51601/websocket";
        public static final String SOCKET_URL_OVERSEAS = "wss://chat-global.example:45879/websocket";
        public static final String SOCKET_URL_QA = "wss://qa-chat.example:48317/websocket";

        /**
         * Fragments ending in '?' are ready for a query string appended straight after them; the
         * others carry no separator and need one added before any parameters.
         */
        public static final String MORE_IMAGE = "/home/imgsMore?";
        public static final String IMAGE_UPLOAD_THREAD = "/post/thread?";
        public static final String IMAGE_UPLOAD_REPLYS = "/post/replys?";
        public static final String VIDEO_UPLOAD = "/post/postVideo?";

        public static final String LOGIN_THIRD = "/account/login/thirdpart?";
        public static final String LOGOUT = "/user/auth/logout";
        public static final String LOGIN = "/user/auth/login?";
        public static final String LOGIN_ELVANO = "/community/login?";
        public static final String UPDATE = "/community/statusV2/update?";
        public static final String UPLOAD_OPEN = "/community/open/statistics?";

        public static final String AVATAR_DEFAULT = "/resource/avatar/default.png";
        public static final String SHARE = "/share.html";
        public static final String VIDEO_SHARE = "/post_video.html";
        public static final String REPORT = "/state/sdk";

        public static final String CHAT_SEND_IMAGE = "/chat/upload";
        public static final String CHAT_HISTORY = "/yzchat/chat";
        public static final String CHAT_UNREAD = "/yzchat/chat/message";
        public static final String CHAT_GET_UNREAD = "/message/details";
    }

    // SDK版本号
    public static final String SDK_VERSION = "2.3";

    // 聊天聊天协议
    public static final class SOCKET {
        /**
         * Each live message name has a counterpart with a History suffix, so the six strings form
         * three live/history pairs.
         */
        public static final String CHAT_MSG = "chatMsg";
        public static final String WEB_MSG = "webMsg";
        public static final String PROFILE_MSG = "profileMsg";
        public static final String CHAT_MSG_HISTORY = "chatMsgHistory";
        public static final String WEB_MSG_HISTORY = "webMsgHistory";
        public static final String PROFILE_MSG_HISTORY = "profileMsgHistory";
    }

    // 聊天类型
    public static final class CHAT_TYPE {
        /**
         * The four codes pair direction (send or receive) with content (text or image); they are
         * strings, so values read from outside must be compared with equals.
         */
        public static final String SEND_TEXT = "rt";
        public static final String SEND_IMAGE = "ri";
        public static final String RECEIVE_TEXT = "lt";
        public static final String RECEIVE_IMAGE = "li";
    }

    public static final class CHAT{
        /**
         * The value is a key name, not a height.
         */
        public static final String SOFT_INPUT_HEIGHT = "softInputHeight";

        public static final class MSG_TYPE{
            /**
             * Direction here uses word values, separate from the short codes of CHAT_TYPE.
             */
            public static final String SEND = "right";
            public static final String RECEIVE = "left";
        }

        public static final class CONTENT_TYPE{
            /**
             * Content types are ints, unlike the string codes of CHAT_TYPE.
             */
            public static final int TEXT = 0;
            public static final int IMAGE = 1;
        }

        public static final class STATE{
            /**
             * SENDING is -1 so a pending message sits below every settled state (0 success, 1
             * failed, 2 error); only SUCCESS is zero.
             */
            public static final int SENDING = -1;
            public static final int SUCCESS = 0;
            public static final int FAILED = 1;
            public static final int ERROR = 2;
        }
    }

    // DB数据库的表
    public static final class DB {
        /**
         * Column types and execution results are Strings, not ints, so an int 1 never matches
         * TYPE_INT; compare with equals.
         */
        public static final String COLUMNNAME = "columnName";
        public static final String COLUMNTYPE = "columnType";
        public static final String TYPE_STRING = "2";
        public static final String TYPE_INT = "1";
        /**
         * EXECSQL_SUCCESS is "1" and EXECSQL_FALIED is "-1", so a result of "0" matches neither.
         */
        public static final String EXECSQL_SUCCESS = "1";
        public static final String EXECSQL_FALIED = "-1";
    }

    // 轮训信息
    public static final class SAVE {
        /**
         * The values are key names, not the counts or callbacks themselves.
         */
        public static final String UNREAD_MSG_COUNT = "unreadMsgCount";
        public static final String UNREAD_UPDATE_CALLBACK = "unreadUpdateCallback";
        public static final String UNREAD_UPDATE_PAGES = "unreadUpdatePages";
    }

    // 打钩
    public static final class ICON {
        /**
         * ICON_SELECTED is 1 and ICON_UNSELECTED 0, so an int field left at its default reads as
         * unselected.
         */
        public static final String MULTIPLE_ICON_ID = "multiple_icon";
        public static final int ICON_SELECTED = 1;
        public static final int ICON_UNSELECTED = 0;
    }

    // JSONObject
    public static final class JSON {
        public static final class NODE {
            /**
             * TITLE_TEXT_COLOR and WEBVIEW_BACK_COLOR carry the same strings as DOT's
             * TITLEBAR_TITLE_COLOR and WEBVIEW_BACKCOLOR, so either constant reads the same JSON
             * field, and changing one leaves the other as it was.
             */
            public static final String PAGE_TITLES = "pageNaviConfig";

            public static final String TITLE_TEXT_COLOR = "titleFontColor";

            public static final String WEBVIEW_BACK_COLOR = "webviewBackColor";
        }

        public static final class DOT {
            /**
             * TITLEBAR_TITLE_TEXT and BUTTON_NAME are both "menuName", so they name the same JSON
             * field.
             */
            public static final String TITLEBAR_TITLE_TEXT = "menuName";

            public static final String WEBVIEW_BACKCOLOR = "webviewBackColor";

            public static final String TITLEBAR_TITLE_COLOR = "titleFontColor";

            public static final String TITLEBAR_BACKGROUND = "naviBackground";

            public static final String TITLEBAR_BACKCOLOR = "naviBackcolor";

            public static final String BOTTOMBAR_BACKCOLOR = "backcolor";

            public static final String BOTTOMBAR_BACKGROUND = "background";

            public static final String BUTTON_NAME = "menuName";

            public static final String BUTTON_IMAGE_URL = "menuIcon";

            public static final String BUTTON_IMAGE_URL_SELECTED = "selectedMenuIcon";

            public static final String BUTTON_ID = "menuId";

            public static final String PAGE_URL = "menuUrl";

            public static final String ICON_OPTION = "option";

            public static final String ICON_TYPE = "type";

            public static final String ICON_IMAGE_URL = "icon";

            public static final String ICON_IMAGE_URL_SELECTED = "selectedIcon";

            public static final String ICON_EVENT = "event";

            public static final String PAGE_IDENTIFIER = "pageKeyName";

            public static final String BUTTON_SELECTED_BACKGROUND = "menuBackground";

            public static final String BUTTON_SELECTED_BACKCOLOR = "menuBackcolor";

            /**
             * The two ERROR_IMAGE values use snake_case, unlike the camelCase keys above them.
             */
            public static final String ERROR_IMAGE_NET = "error_net_image";

            public static final String ERROR_IMAGE_LOADING = "error_loading_image";
        }
    }

    // 取值方式
    public static final class SP {
        public static final class COOKIE {
            /**
             * Cookie keys share the yzplay_ prefix, keeping them apart from the DISK_ and MEMERY_
             * keys below.
             */
            public static final String CONTENT = "yzplay_cookie";

            public static final String YZP_TOKEN = "yzplay_token";

            public static final String YZP_GAME_ID = "yzplay_game_id";

            public static final String YZP_APP_ID = "yzplay_app_id";
        }

        // 本地数据标识键
        public static final class LOCAL {
            /* 方式：DISK**/
            public static final String VER = "DISK_YZPLAY_VER";

            public static final String UID = "DISK_YZPLAY_UID";

            public static final String SESSIONID = "DISK_YZPLAY_SESSIONID";

            /**
             * VER and VERSION are separate keys with different values, so data stored under one is
             * not found under the other.
             */
            public static final String VERSION = "DISK_YZPLAY_VERSION";

            public static final String GROUP_ID = "DISK_YZPLAY_USER_GROUPID";
        }

        // 内存数据标识键
        public static final class MEMORY {
            /* 方式：MEMORY**/
            public static final String UID = "MEMERY_YZPLAY_UID";

            public static final String SESSIONID = "MEMERY_YZPLAY_SESSIONID";

            public static final String VER = "MEMERY_YZPLAY_VER";

            public static final String OPID = "MEMERY_YZPLAY_OPID";

            public static final String APPID = "MEMERY_YZPLAY_APPID";

            public static final String GAMEID = "MEMERY_YZPLAY_GAMEID";

            public static final String IS_QA = "MEMERY_YZPLAY_IS_QA";

            public static final String ORIENTATION = "MEMERY_YZPLAY_ORIENTATION";

            public static final String LANGUAGE = "MEMERY_YZPLAY_LANGUEGE";

            public static final String LOCATION = "MEMERY_YZPLAY_LOCATION";

            /**
             * Guest and regular session ids use separate keys.
             */
            public static final String GUEST_SESSIONID = "MEMERY_YZPLAY_GUEST_SESSIONID";

            /**
             * Same value as LOCAL.GROUP_ID, DISK_ prefix included, so both constants address one
             * entry; every other MEMORY key starts with MEMERY_.
             */
            public static final String GROUP_ID = "DISK_YZPLAY_USER_GROUPID";
        }

        /**
         * Sits directly in SP, outside both LOCAL and MEMORY.
         */
        public static final String ERROR_IMAGE_BASE64 = "error_image_base64";
    }

    /**
     * Neither field is final or initialised, so each reads as null until some caller assigns it,
     * and every user of the class sees the same value.
     */
    public static final class CACHE {
        public static String MAIN;
        public static String FRESH_PAGEID_ARRAY;
    }

    public static final String SP_MAIN = "main";
    public static final String SP_IMAGE = "image";
    public static final String SP_PAGE = "page";
    public static final String SP_UPDATE_MSG = "updateMsg";

    public static final String YZC_TAG = "Play Community";

    // 屏幕方向
    public static final class ORIENTATION {
        /**
         * Orientation has two encodings, words and digit strings; a word never equals a digit
         * code, so convert between forms rather than comparing across them.
         */
        public static final String LANDSCAPE = "landscape";
        public static final String PORTRAIT = "portrait";
        public static final String LAND = "1"; // 横屏
        public static final String PORT = "0"; // 竖屏
    }

    /**
     * Not final, so it is shared mutable state starting at 0.
     */
    public static int pageId;
}
