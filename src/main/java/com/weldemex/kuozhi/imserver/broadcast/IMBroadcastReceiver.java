/*
 * Reads each IM client broadcast by the integer under TYPE and passes it to one of three abstract
 * hooks that a subclass implements. The string and int constants are what a sender has to use to
 * build the intent, as LiveRoomSignalsTest does when it fakes a connect change.
 */
package com.weldemex.kuozhi.imserver.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldemex.kuozhi.imserver.entity.MessageEntity;

/**
 * Receives the IM client's broadcasts and hands each kind to its hook: connect state, signal or
 * room message.
 */
public abstract class IMBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.weldemex.kuozhi.push.action.IM_MESSAGE";
    public static final String TYPE = "type";
    public static final String MESSAGE = "message";
    public static final String STATE = "state";
    public static final String RESULT = "result";
    public static final String REASON = "reason";

    public static final int CONNECT = 0;
    public static final int SIGNAL = 1;
    public static final int RECEIVER = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing TYPE extra reads as -1, which matches no case, so the intent is dropped
        // without calling any hook.
        switch (intent.getIntExtra(TYPE, -1)) {
            case CONNECT:
                // Absent extras fall back to state 0, result false and a null reason array, so a
                // sender that sets only STATE and RESULT delivers reason as null.
                invokeConnectReceiver(intent.getIntExtra(STATE, 0),
                        intent.getBooleanExtra(RESULT, false), intent.getStringArrayExtra(REASON));
                break;
            case SIGNAL:
                // The cast expects the MESSAGE extra to be a MessageEntity; a missing extra
                // reaches the hook as null.
                invokeReceiverSignal((MessageEntity) intent.getSerializableExtra(MESSAGE));
                break;
            case RECEIVER:
                invokeReceiver((MessageEntity) intent.getSerializableExtra(MESSAGE));
                break;
            default:
                break;
        }
    }

    protected abstract void invokeReceiverSignal(MessageEntity object);

    protected abstract void invokeReceiver(MessageEntity object);

    protected abstract void invokeConnectReceiver(int state, boolean result, String[] reason);
}
