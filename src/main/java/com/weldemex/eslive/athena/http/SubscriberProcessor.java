/*
 * Adapts an RxJava subscriber so that callers override onNext and a string-based onError instead
 * of handling raw throwables. The final onError(Throwable) turns JSON parse failures and network
 * connection failures into helper messages and passes them to onError(String).
 */
package com.weldemex.eslive.athena.http;

import com.google.gson.JsonSyntaxException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

import rx.Subscriber;

public class SubscriberProcessor<T> extends Subscriber<T> {

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public final void onError(Throwable e) {
        // If building a mapped message throws, the catch block still reports the helper's default
        // message through onError(String).
        try {
            if (e instanceof JsonSyntaxException) {
                onError(ErrorHelper.getMessage(100));
            }  else if(e instanceof UnknownHostException
                    || e instanceof SocketTimeoutException
                    || e instanceof ConnectException) {
                onError(ErrorHelper.getMessage(8));
            } else if(e instanceof HttpException && ((HttpException) e).code() == 401){

            }
        } catch (Exception ex) {
            onError(ErrorHelper.getMessage());
        }
    }

    public void onError(String e) {

    }
}
