/*
 * Translates signal type codes into readable log labels. A static map is filled once when the
 * class loads, and pairs each known code with a label: a symbolic name and a Chinese description
 * joined by "|". getString looks a code up and falls back to the code itself, so callers always
 * get a printable string.
 */
package com.weldemex.eslive.athena.util;

import java.util.HashMap;

public class LogUtils {

    /**
     * Keyed by the code string, filled only in the static block and never changed afterwards.
     */
    private static HashMap<String, String> mSignalList;

    static {
        mSignalList = new HashMap<>();
        mSignalList.put("0102000000001", "JOIN_SOCKET_SUCCESS_BROADCAST|加入socket广播");
        mSignalList.put("0102000400011", "RECEIVE_SOCKET_SUCCESS_BROADCAST|收到socket广播");
        mSignalList.put("0102000000011", "LEAVE_SOCKET_SUCCESS_BROADCAST|断开广播、客户端关闭");
        mSignalList.put("0101000000001", "JOIN_SOCKET_SUCCESS_SELF|用户加入房间成功");
        mSignalList.put("0102000100001", "UPDATE_ROOM_SUCCESS_BROADCAST|更新房间状态广播");
        mSignalList.put("0102000000031", "ELEVATE_CLIENT_SUCCESS_BROADCAST|提权，成为主讲、助教");
        mSignalList.put("0102000500011", "CHAT_SUCCESS_BROADCAST|接受到群聊消息");
        mSignalList.put("0102000500021", "SILENCE_CLIENT_SUCCESS_BROADCAST|学员禁言");
        mSignalList.put("0102000500031", "SILENCE_ROOM_SUCCESS_BROADCAST|聊天室禁言");
        mSignalList.put("0102000100011", "SWITCH_VIEW_SUCCESS_BROADCAST|切换主界面（录像存储、直播存储");
        mSignalList.put("0102000300041", "COURSE_WARE_ADD_SUCCESS_BROADCAST|添加课件");
        mSignalList.put("0102000300051", "COURSE_WARE_OPEN_SUCCESS_BROADCAST|打开课件");
        mSignalList.put("0102000300031", "COURSE_WARE_SCROLL_SUCCESS_BROADCAST|滚动课件");
        mSignalList.put("0102000300011", "COURSE_WARE_SUCCESS_BROADCAST|课件绘制");
        mSignalList.put("0102000300021", "COURSE_WARE_CLEAR_SUCCESS_BROADCAST|清屏");
        mSignalList.put("0102000200011", "BLACKBOARD_SUCCESS_BROADCAST|黑板绘制");
        mSignalList.put("0102000200031", "BLACKBOARD_CLEAR_SUCCESS_BROADCAST|黑板清屏");
    }

    public static String getString(String type){
        String value = mSignalList.get(type);
        // Unknown codes, null included, are returned unchanged, so an unmapped code still shows in
        // the log as it is.
        if (value == null) {
            value = type;
        }
        return value;
    }

}
