/*
 * Counts down for 60 seconds after a code is sent. startCountdown disables the button and starts a
 * background thread that sends a message each second to a main-looper Handler. That Handler
 * rewrites the text and, at the end, re-enables the button and calls the TimeListener. running,
 * secondsLeft and tickerThread are volatile because the thread reads them while the UI thread
 * changes them. resetWithText and release stop the loop by clearing running.
 */
package com.quavafen.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import com.quavafen.quavafen.R;

/**
 * 获取验证码按钮（计时器）
 */
public class VerifyCodeButton extends Button
{
    private static final int defaultSeconds = 60;

    private static final int tickMessage = 1;
    private static final int finishMessage = 2;

    private volatile boolean running;
    private volatile int secondsLeft = defaultSeconds;
    /**
     * Identifies the current ticker. An older thread leaves its loop at its next check once
     * startCountdown replaces it.
     */
    private volatile Thread tickerThread;

    private boolean timedOut = false;

    private TimeListener timeListener;

    public VerifyCodeButton(Context context)
    {
        super(context);
    }

    public VerifyCodeButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void startCountdown()
    {
        // Resets the timeout flag and the count to 60 before each new thread starts.
        setEnabled(false);
        running = true;
        timedOut = false;
        secondsLeft = defaultSeconds;
        Thread thread = new Thread(ticker);
        tickerThread = thread;
        thread.start();
    }

    public boolean isTimedOut()
    {
        return timedOut;
    }

    public void setIsTimeOut(boolean timedOut)
    {
        this.timedOut = timedOut;
    }

    public TimeListener getTimeListener()
    {
        return timeListener;
    }

    public void setTimeListener(TimeListener timeListener)
    {
        this.timeListener = timeListener;
    }

    private Runnable ticker = new Runnable()
    {
        @Override
        public void run()
        {
            // Only sends messages. The tick handler on the UI thread decrements secondsLeft, so
            // from 60 the thread sends about 60 ticks, then one finish, and then stops.
            while (running && Thread.currentThread() == tickerThread)
            {
                if (secondsLeft > 0)
                {
                    if (uiHandler != null)
                    {
                        uiHandler.sendEmptyMessage(tickMessage);
                    }
                }
                else
                {
                    running = false;
                    if (uiHandler != null)
                    {
                        uiHandler.sendEmptyMessage(finishMessage);
                    }
                }
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            
        }
    };

    public void resetWithText(String text)
    {
        // Re-enables the button at once. The ticker stops at its next check, and no TimeListener
        // call is made.
        running = false;
        secondsLeft = defaultSeconds;
        setEnabled(true);
        setText(text);
        timedOut = false;
    }
    
    private Handler uiHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case tickMessage:
                    // Shows the current value and then decrements it, so 60 is shown and 59 is
                    // left for the next tick.
                    setText(String.format(getContext().getString(R.string.account_resend_verify_code_time), secondsLeft--));
                    break;
                
                case finishMessage:
                    // Marks the timeout and restores 60, then calls the listener that
                    // LoginActivity uses to switch to voice codes.
                    timedOut = true;
                    setEnabled(true);
                    setText(R.string.account_resend_verify_code);
                    secondsLeft = defaultSeconds;
                    if (timeListener != null)
                    {
                        timeListener.onTimeout();
                    }
                    break;
                
                default:
                    break;
            }
        }
    };
    
    public void release()
    {
        // With uiHandler null the ticker sends nothing, and clearing running ends its loop.
        running = false;
        timeListener = null;
        uiHandler = null;
    }

    public interface TimeListener
    {
        void onTimeout();
    }
}
