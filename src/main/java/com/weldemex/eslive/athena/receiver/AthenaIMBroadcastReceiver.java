/*
 * Forwards IM broadcasts to the live view. Signal messages and ordinary messages each go to their
 * own view method. Connection callbacks become a network state of 1 when the result is true and 0
 * otherwise.
 */
package com.weldemex.eslive.athena.receiver;

import com.weldemex.eslive.athena.contract.LiveViewContract;
import com.weldemex.kuozhi.imserver.broadcast.IMBroadcastReceiver;
import com.weldemex.kuozhi.imserver.entity.MessageEntity;

public class AthenaIMBroadcastReceiver extends IMBroadcastReceiver {

    private LiveViewContract.View mLiveView;

    public AthenaIMBroadcastReceiver(LiveViewContract.View liveView) {
        mLiveView = liveView;
    }

    @Override
    protected void invokeReceiverSignal(MessageEntity object) {
        mLiveView.receiverSignal(object);
    }

    @Override
    protected void invokeReceiver(MessageEntity object) {
        mLiveView.receiverMessage(object);
    }

    @Override
    protected void invokeConnectReceiver(int state, boolean result, String[] reason) {
        // Only the boolean result decides the value: a result of false gives 0, whatever the state
        // code is.
        mLiveView.setNetworkState(result ? 1 : 0);
        switch (state) {

        }
    }

}
