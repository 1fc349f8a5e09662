/*
 * Maps numeric result codes to localized message strings from Android resources. The nested Code
 * class builds every code from two bases: 800 for client-side conditions (801–807) and 1000 for
 * server results, grouped by hundreds. getCodeDesc(int) switches over those constants and returns
 * the matching string, or an empty string when no case matches.
 */
package com.zennono.hula.core.api2;

import android.content.Context;

import com.zennono.hula.core.App;
import com.zennono.hula.core.R;

/**
 * 功能描述：HTTP常量
 */
public class HttpConst {

    /**
     * 状态码描述
     */
    public static String getCodeDesc(int code) {
        // Supplies an empty fallback, so any code without a case comes back as an empty string
        // rather than null. Examples are CODE_NEW_USER (1115), a gap value such as 808, or an HTTP
        // status such as 200.
        return HttpConst.getCodeDesc(code, "");
    }

    /**
     * The desc parameter doubles as the default result. Each matching case overwrites it and
     * breaks, and because there is no default branch, an unmatched code returns it untouched.
     */
    private static String getCodeDesc(int code, String desc) {
        // The context is fetched before the switch even for unmatched codes but is used only
        // inside a matching case. getString resolves the text for the current locale.
        Context context = App.getContext();
        // Every label is a compile-time constant from Code, and all the values are distinct across
        // groups, as a switch requires. The order of the cases therefore has no effect on which
        // one matches.
        switch (code) {

            /**
             * 错误码范围 800~
             * 自定义客户端错误码区域
             */

            case Code.NETWORK_ERROR:
                // NETWORK_ERROR = CLIENT_BASE + 1 = 801, the first client-side code; that range
                // runs through 807.
                desc = context.getString(R.string.connect_network_error);
                break;
            case Code.SERVER_ERROR:
                // SERVER_ERROR = 802. HttpResult assigns it when a call fails without being
                // cancelled or when the HTTP response is not successful.
                desc = context.getString(R.string.connect_server_error);
                break;
            case Code.DATA_PARSE_ERROR:
                // DATA_PARSE_ERROR = 803. HttpResult assigns it when the response has no body,
                // reports a length of 11 or less, or is shorter than the declared body length plus
                // 11.
                desc = context.getString(R.string.data_parse_error);
                break;
            case Code.INTERNAL_ERROR:
                // INTERNAL_ERROR = 800 + 4 = 804, below the server range that starts at 1000.
                desc = context.getString(R.string.internal_error);
                break;
            case Code.UNKNOW_ERROR:
                // UNKNOW_ERROR = 800 + 5 = 805.
                desc = context.getString(R.string.unkown_error);
                break;
            case Code.OOMM_ERROR:
                // OOMM_ERROR = 800 + 6 = 806.
                desc = context.getString(R.string.oomm_error);
                break;
            case Code.TIME_OUT:
                // TIME_OUT = 807, the last client code; no constant or case covers 808 through
                // 999.
                desc = context.getString(R.string.connect_time_out);
                break;

            /**
             * 错误码范围 1000~
             * 服务端错误码区域
             */
            case Code.SUCCESS:
                // SUCCESS is SERVER_BASE itself, 1000, with no offset added.
                desc = context.getString(R.string.success);
                break;
            case Code.FAILED:
                // FAILED = 1000 + 1 = 1001.
                desc = context.getString(R.string.failed);
                break;
            case Code.RES_CODE_1002:
                // RES_CODE_1002 = SERVER_BASE + 2. Each numbered constant's name matches its
                // computed value; for example, RES_CODE_1216 = 1000 + 216.
                desc = context.getString(R.string.res_code_1002);
                break;
            case Code.LOGIN_OVERDUE:
                // LOGIN_OVERDUE = 1000 + 3 = 1003, which is why it reads the res_code_1003
                // resource even though the constant has a word name.
                desc = context.getString(R.string.res_code_1003);
                break;
            case Code.LOGIN_OTHER:
                // LOGIN_OTHER = 1004, paired with res_code_1004 in the same way.
                desc = context.getString(R.string.res_code_1004);
                break;
            case Code.RES_CODE_1005:
                // Codes 1005 through 1010 (SERVER_BASE + 5 to + 10) each read the resource with
                // the same number.
                desc = context.getString(R.string.res_code_1005);
                break;
            case Code.RES_CODE_1006:
                desc = context.getString(R.string.res_code_1006);
                break;
            case Code.RES_CODE_1007:
                desc = context.getString(R.string.res_code_1007);
                break;
            case Code.RES_CODE_1008:
                desc = context.getString(R.string.res_code_1008);
                break;
            case Code.RES_CODE_1009:
                desc = context.getString(R.string.res_code_1009);
                break;
            case Code.RES_CODE_1010:
                desc = context.getString(R.string.res_code_1010);
                break;



            /**
             * 注册登录
             */

            case Code.REGISTER_SUCCESS:
                // REGISTER_SUCCESS = SERVER_BASE + 110 = 1110.
                desc = context.getString(R.string.register_success);
                break;
            case Code.LOGIN_SUCCESS:
                // LOGIN_SUCCESS = SERVER_BASE + 111 = 1111.
                desc = context.getString(R.string.login_success);
                break;
            case Code.RES_CODE_1112:
                // Codes 1112 to 1114 follow. CODE_NEW_USER = 1115 lies in this block but has no
                // case, so it yields the fallback string.
                desc = context.getString(R.string.res_code_1112);
                break;
            case Code.RES_CODE_1113:
                desc = context.getString(R.string.res_code_1113);
                break;
            case Code.RES_CODE_1114:
                desc = context.getString(R.string.res_code_1114);
                break;
            case Code.RES_CODE_1104:
                // Codes 1104 to 1107 are listed after 1112 to 1114. Because the labels are
                // distinct constants, this order does not change any result.
                desc = context.getString(R.string.res_code_1104);
                break;
            case Code.RES_CODE_1105:
                desc = context.getString(R.string.res_code_1105);
                break;
            case Code.RES_CODE_1106:
                desc = context.getString(R.string.res_code_1106);
                break;
            case Code.RES_CODE_1107:
                desc = context.getString(R.string.res_code_1107);
                break;

            /**
             * 好友关系链
             */


            case Code.RES_CODE_1116:
                // This block runs from 1116 to 1126 (SERVER_BASE + 116 to + 126): eleven
                // consecutive cases, each reading its same-numbered resource.
                desc = context.getString(R.string.res_code_1116);
                break;
            case Code.RES_CODE_1117:
                desc = context.getString(R.string.res_code_1117);
                break;
            case Code.RES_CODE_1118:
                desc = context.getString(R.string.res_code_1118);
                break;
            case Code.RES_CODE_1119:
                desc = context.getString(R.string.res_code_1119);
                break;
            case Code.RES_CODE_1120:
                desc = context.getString(R.string.res_code_1120);
                break;
            case Code.RES_CODE_1121:
                desc = context.getString(R.string.res_code_1121);
                break;
            case Code.RES_CODE_1122:
                desc = context.getString(R.string.res_code_1122);
                break;
            case Code.RES_CODE_1123:
                desc = context.getString(R.string.res_code_1123);
                break;
            case Code.RES_CODE_1124:
                desc = context.getString(R.string.res_code_1124);
                break;
            case Code.RES_CODE_1125:
                desc = context.getString(R.string.res_code_1125);
                break;
            case Code.RES_CODE_1126:
                desc = context.getString(R.string.res_code_1126);
                break;

            /**
             * 群组
             */

            case Code.RES_CODE_1200:
                // Seventeen consecutive cases, from 1200 to 1216 (SERVER_BASE + 200 to + 216).
                desc = context.getString(R.string.res_code_1200);
                break;
            case Code.RES_CODE_1201:
                desc = context.getString(R.string.res_code_1201);
                break;
            case Code.RES_CODE_1202:
                desc = context.getString(R.string.res_code_1202);
                break;
            case Code.RES_CODE_1203:
                desc = context.getString(R.string.res_code_1203);
                break;
            case Code.RES_CODE_1204:
                desc = context.getString(R.string.res_code_1204);
                break;
            case Code.RES_CODE_1205:
                desc = context.getString(R.string.res_code_1205);
                break;
            case Code.RES_CODE_1206:
                desc = context.getString(R.string.res_code_1206);
                break;
            case Code.RES_CODE_1207:
                desc = context.getString(R.string.res_code_1207);
                break;
            case Code.RES_CODE_1208:
                desc = context.getString(R.string.res_code_1208);
                break;
            case Code.RES_CODE_1209:
                desc = context.getString(R.string.res_code_1209);
                break;
            case Code.RES_CODE_1210:
                desc = context.getString(R.string.res_code_1210);
                break;
            case Code.RES_CODE_1211:
                desc = context.getString(R.string.res_code_1211);
                break;
            case Code.RES_CODE_1212:
                desc = context.getString(R.string.res_code_1212);
                break;
            case Code.RES_CODE_1213:
                desc = context.getString(R.string.res_code_1213);
                break;
            case Code.RES_CODE_1214:
                desc = context.getString(R.string.res_code_1214);
                break;
            case Code.RES_CODE_1215:
                desc = context.getString(R.string.res_code_1215);
                break;
            case Code.RES_CODE_1216:
                desc = context.getString(R.string.res_code_1216);
                break;

            /**
             * 设置
             */
            case Code.RES_CODE_1601:
                // Nine cases, from 1601 to 1609 (SERVER_BASE + 601 to + 609); 1600 has no case and
                // gets the fallback.
                desc = context.getString(R.string.res_code_1601);
                break;
            case Code.RES_CODE_1602:
                desc = context.getString(R.string.res_code_1602);
                break;
            case Code.RES_CODE_1603:
                desc = context.getString(R.string.res_code_1603);
                break;
            case Code.RES_CODE_1604:
                desc = context.getString(R.string.res_code_1604);
                break;
            case Code.RES_CODE_1605:
                desc = context.getString(R.string.res_code_1605);
                break;
            case Code.RES_CODE_1606:
                desc = context.getString(R.string.res_code_1606);
                break;
            case Code.RES_CODE_1607:
                desc = context.getString(R.string.res_code_1607);
                break;
            case Code.RES_CODE_1608:
                desc = context.getString(R.string.res_code_1608);
                break;
            case Code.RES_CODE_1609:
                desc = context.getString(R.string.res_code_1609);
                break;

            /**
             * 礼物
             */
            case Code.RES_CODE_1800:
                // Codes 1800 to 1803 are SERVER_BASE + 800 to + 803. They do not collide with the
                // client codes 801 to 807, which start from CLIENT_BASE.
                desc = context.getString(R.string.res_code_1800);
                break;
            case Code.RES_CODE_1801:
                desc = context.getString(R.string.res_code_1801);
                break;
            case Code.RES_CODE_1802:
                desc = context.getString(R.string.res_code_1802);
                break;
            case Code.RES_CODE_1803:
                desc = context.getString(R.string.res_code_1803);
                break;


            /**
             * 其他
             */

            case Code.RES_CODE_1017:
                // RES_CODE_1017 = SERVER_BASE + 17, handled here rather than beside the 1000–1010
                // block.
                desc = context.getString(R.string.res_code_1017);
                break;
            case Code.RES_CODE_1300:
                // RES_CODE_1300 = SERVER_BASE + 300 = 1300.
                desc = context.getString(R.string.res_code_1330);
                break;
            case Code.RES_CODE_1353:
                // RES_CODE_1353 = SERVER_BASE + 353.
                desc = context.getString(R.string.res_code_1353);
                break;
            case Code.RES_CODE_1700:
                // RES_CODE_1700 = SERVER_BASE + 700, the last case in the switch.
                desc = context.getString(R.string.res_code_1700);
                break;

        }
        // This is either the resource text from the matching case or, unchanged, the fallback the
        // caller passed in.
        return desc;
    }


    /**
     * Every public constant is CLIENT_BASE (800) or SERVER_BASE (1000) plus an offset; for
     * example, LOGIN_OVERDUE = 1000 + 3 = 1003. As static final ints initialized from constants,
     * they are compile-time constants and so valid case labels in getCodeDesc.
     */
    public class Code {
        /** 自定义客户端基点 */
        private final static int CLIENT_BASE = 800;
        /** 自定义服务器基点 */
        private final static int SERVER_BASE = 1000;
        /** 无网络 */
        public final static int NETWORK_ERROR = CLIENT_BASE + 1;
        /** 服务器错误 */
        public final static int SERVER_ERROR = CLIENT_BASE + 2;
        /** 返回值解析错误 */
        public final static int DATA_PARSE_ERROR = CLIENT_BASE + 3;
        /** 内部错误，一般是代码错误 */
        public final static int INTERNAL_ERROR = CLIENT_BASE + 4;
        /** 未知错误 */
        public final static int UNKNOW_ERROR = CLIENT_BASE + 5;
        /** 内存过低异常 */
        public final static int OOMM_ERROR = CLIENT_BASE + 6;
        /** 超时错误 */
        public final static int TIME_OUT = CLIENT_BASE + 7;

        /** 成功 */
        public final static int SUCCESS = SERVER_BASE;
        /** 失败 */
        public final static int FAILED = SERVER_BASE + 1;
        /** 参数错误 */
        public final static int RES_CODE_1002 = SERVER_BASE + 2;
        /** 登录凭证已过期,请重新登录 */
        public final static int LOGIN_OVERDUE = SERVER_BASE + 3;
        /** 被迫登录，请重新登录 */
        public final static int LOGIN_OTHER = SERVER_BASE + 4;
        /** 登录凭证失败，请重新登录 */
        public final static int RES_CODE_1005 = SERVER_BASE + 5;
        /** 用户未注册 */
        public final static int RES_CODE_1006 = SERVER_BASE + 6;
        /** 该账号已注册 */
        public final static int RES_CODE_1007 = SERVER_BASE + 7;
        /** 该账号已被注销 */
        public final static int RES_CODE_1008 = SERVER_BASE + 8;
        /** 该用户不存在 */
        public final static int RES_CODE_1009 = SERVER_BASE + 9;
        /** 网络错误 */
        public final static int RES_CODE_1010 = SERVER_BASE + 10;

        /** 注册成功 */
        public final static int REGISTER_SUCCESS = SERVER_BASE + 110;
        /** 登录成功 */
        public final static int LOGIN_SUCCESS = SERVER_BASE + 111;
        /** 新用户 */
        public static final int CODE_NEW_USER = SERVER_BASE + 115;
        /** 用户账号已被使用 */
        public final static int RES_CODE_1112 = SERVER_BASE + 112;
        /** 用户启动参数错误 */
        public final static int RES_CODE_1113 = SERVER_BASE + 113;
        /** 用户不存在 */
        public final static int RES_CODE_1114 = SERVER_BASE + 114;
        /** 注册参数错误 */
        public final static int RES_CODE_1104 = SERVER_BASE + 104;
        /** 密码不能为空 */
        public final static int RES_CODE_1105 = SERVER_BASE + 105;
        /** 用户名不能为空 */
        public final static int RES_CODE_1106 = SERVER_BASE + 106;
        /** 验证码错误 */
        public final static int RES_CODE_1107 = SERVER_BASE + 107;


        /** 关系链参数错误 */
        public final static int RES_CODE_1116 = SERVER_BASE + 116;
        /** 增加好友参数错误 */
        public final static int RES_CODE_1117 = SERVER_BASE + 117;
        /** 增加好友的用户不存在或已删除 */
        public final static int RES_CODE_1118 = SERVER_BASE + 118;
        /** 增加好友关系已建立 */
        public final static int RES_CODE_1119 = SERVER_BASE + 119;
        /** 删除好友参数错误 */
        public final static int RES_CODE_1120 = SERVER_BASE + 120;
        /** 建立关系链请求关系参数错误 */
        public final static int RES_CODE_1121 = SERVER_BASE + 121;
        /** 无法建立和被拉黑用户的关系 */
        public final static int RES_CODE_1122 = SERVER_BASE + 122;

        /** 黑名单参数错误 */
        public static final int RES_CODE_1123 = SERVER_BASE + 123;
        /** 拉黑和被拉黑关系已经存在 */
        public static final int RES_CODE_1124 = SERVER_BASE + 124;
        /** 对方为非好友状态 */
        public static final int RES_CODE_1125 = SERVER_BASE + 125;
        /** 更新关系链参数错误 */
        public static final int RES_CODE_1126 = SERVER_BASE + 126;


        /** 群组参数错误 */
        public static final int RES_CODE_1200 = SERVER_BASE + 200;
        /** 加入群组参数错误 */
        public static final int RES_CODE_1201 = SERVER_BASE + 201;
        /** 群主或管理员不能退出群组 */
        public static final int RES_CODE_1202 = SERVER_BASE + 202;
        /** 无权对群成员进行操作 */
        public static final int RES_CODE_1203 = SERVER_BASE + 203;
        /** 转让群组参数错误 */
        public static final int RES_CODE_1204 = SERVER_BASE + 204;
        /** 邀请加群参数错误 */
        public static final int RES_CODE_1205 = SERVER_BASE + 205;
        /** 不能邀请自己加群 */
        public static final int RES_CODE_1206 = SERVER_BASE + 206;
        /** 该用户未申请加入群组 */
        public static final int RES_CODE_1207 = SERVER_BASE + 207;
        /** 不能对自己或群主或管理员群成员进行操作 */
        public static final int RES_CODE_1208 = SERVER_BASE + 208;
        /** 不能接受未申请邀请别人入群  */
        public static final int RES_CODE_1209 = SERVER_BASE + 209;
        /** 群主或超管员不能退出群组  */
        public static final int RES_CODE_1210 = SERVER_BASE + 210;
        /** 已达到加群数量上限  */
        public static final int RES_CODE_1211 = SERVER_BASE + 211;
        /** 邀请的加群用户中包含群成员(需要去重)  */
        public static final int RES_CODE_1212 = SERVER_BASE + 212;
        /** 用户已申请过加入群组  */
        public static final int RES_CODE_1213 = SERVER_BASE + 213;
        /** 自己不能被邀请加入群  */
        public static final int RES_CODE_1214 = SERVER_BASE + 214;
        /** 群组已达人数上限  */
        public static final int RES_CODE_1215 = SERVER_BASE + 215;
        /** 用户未加入群组  */
        public static final int RES_CODE_1216 = SERVER_BASE + 216;

        /** 更新设置参数错误 */
        public static final int RES_CODE_1601 = SERVER_BASE + 601;
        /** 设置内容不能为空 */
        public static final int RES_CODE_1602 = SERVER_BASE + 602;
        /** 我的新粉丝设置错误 */
        public static final int RES_CODE_1603 = SERVER_BASE + 603;
        /** 钻石私聊设置错误 */
        public static final int RES_CODE_1604 = SERVER_BASE + 604;
        /** 主播私聊设置错误 */
        public static final int RES_CODE_1605 = SERVER_BASE + 605;
        /** 他们和我都是好友设置错误 */
        public static final int RES_CODE_1606 = SERVER_BASE + 606;
        /** 附近的人设置错误 */
        public static final int RES_CODE_1607 = SERVER_BASE + 607;
        /** 隐私设置错误 */
        public static final int RES_CODE_1608 = SERVER_BASE + 608;
        /** 手机通讯录设置错误 */
        public static final int RES_CODE_1609 = SERVER_BASE + 609;

        /** 赠送参数错误 */
        public static final int RES_CODE_1800 = SERVER_BASE + 800;
        /** 礼物已下架 */
        public static final int RES_CODE_1801 = SERVER_BASE + 801;
        /** 礼物不存在 */
        public static final int RES_CODE_1802 = SERVER_BASE + 802;
        /** 余额不足 */
        public static final int RES_CODE_1803 = SERVER_BASE + 803;

        /** 图片格式错误 */
        public static final int RES_CODE_1017 = SERVER_BASE + 17;
        /** 文件为空 */
        public static final int RES_CODE_1300 = SERVER_BASE + 300;
        /** 反馈参数错误 */
        public static final int RES_CODE_1353 = SERVER_BASE + 353;
        /** 房间参数错误 */
        public static final int RES_CODE_1700 = SERVER_BASE + 700;
    }
}
