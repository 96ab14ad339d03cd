/*
 * A process-wide registry that sends an error message and its ReactContext to every registered
 * page exception listener, in the order they were added. Callers get the shared instance from
 * getInstance, register with addOnPageExceptionListener and unregister with removeListener.
 */
package com.facebook.xmilecustom.exception;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

public class RnFrameworkCrashManager
{
    private List<onPageExceptionListener> mPageExceptionListenerList = new ArrayList<>();

    private static RnFrameworkCrashManager sExceptionMessageHandler;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static RnFrameworkCrashManager getInstance(){
        if(sExceptionMessageHandler == null){
            synchronized (RnFrameworkCrashManager.class){
                sExceptionMessageHandler = new RnFrameworkCrashManager();
            }
        }
        return sExceptionMessageHandler;
    }

    /**
     * Listeners run synchronously on the caller's thread and receive a null message as is. A
     * listener that adds or removes listeners during this loop makes the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    public void sendExceptionMessage(ReactContext context, @Nullable String errorMessage) {
        for(onPageExceptionListener listener: mPageExceptionListenerList){
            listener.onPageException(context, errorMessage);
        }
    }

    public void removeListener(onPageExceptionListener listener) {
        // Null is ignored; removal matches by equals and drops only the first match.
        if(listener != null){
            mPageExceptionListenerList.remove(listener);
        }
    }

    public void addOnPageExceptionListener(onPageExceptionListener listener){
        if(mPageExceptionListenerList != null) {
            // The same listener added twice is stored twice and called twice per message.
            mPageExceptionListenerList.add(listener);
        }
    }

    public interface onPageExceptionListener{
        void onPageException(ReactContext context, String errorExceptionMessage);
    }
}
