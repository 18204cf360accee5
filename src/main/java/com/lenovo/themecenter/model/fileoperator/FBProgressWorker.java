/*
 * Holds the reporting and waiting parts that file jobs share. Progress and end notices go out as
 * handler messages, and a state guarded by a lock lets the worker thread wait for an answer from
 * another thread. attachHandler must run before any report, because every report goes through
 * mHandler.
 */
package com.lenovo.themecenter.model.fileoperator;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Base of the file jobs that FBProgressThread runs: work, then onFinish, on that thread. A worker
 * reports to the handler given to attachHandler with messages whose data holds one String under a
 * key: progress under LocalUtils.UPDATE_MAX, UPDATE_MSG and UPDATE_VALUE, the result under the
 * key the worker's sendOverState picks. A worker that asks the user sets state 1 and blocks in
 * waitUntilFinish until the answer sets the state back to 0.
 */
public abstract class FBProgressWorker {
    protected Handler mHandler;
    private final Object mStateLock = new Object();
    /**
     * 0 means the worker may go on; setState(1) before asking the user makes waitUntilFinish
     * block.
     */
    private int mState;

    public void attachHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * The job itself, run on the worker thread. Subclasses call this first.
     */
    public void work(Context context) {
    }

    public abstract void onFinish();

    public abstract void onCancel();

    public abstract void onBackgroud();

    /**
     * Reports the end of the job under LocalUtils.UPDATE_OVER.
     */
    protected void sendOverState() {
        // The key alone marks the end; the receiver should look at which key is present, not at
        // this value.
        sendBundle(LocalUtils.UPDATE_OVER, "");
    }

    public void updateProgressMax(int max) {
        // Numbers travel as strings, so the receiver must parse them; a max of 100 arrives as
        // "100".
        sendBundle(LocalUtils.UPDATE_MAX, String.valueOf(max));
    }

    public void updateProgressText(String text) {
        sendBundle(LocalUtils.UPDATE_MSG, text);
    }

    public void updateProgressValue(int value) {
        sendBundle(LocalUtils.UPDATE_VALUE, String.valueOf(value));
    }

    /**
     * Sends the handler a message whose data holds value under key.
     */
    public void sendBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        // Throws NullPointerException when attachHandler has not run.
        Message msg = mHandler.obtainMessage();
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    public void setState(int state) {
        synchronized (mStateLock) {
            mState = state;
            // notifyAll wakes every thread in waitUntilFinish so that each one checks the state
            // again.
            mStateLock.notifyAll();
        }
    }

    /**
     * Blocks while the state is not 0, or until the thread is interrupted.
     */
    public void waitUntilFinish() {
        synchronized (mStateLock) {
            try {
                // A loop rather than a single wait, so a wakeup while the state is still non-zero
                // goes back to waiting.
                while (mState != 0) {
                    mStateLock.wait();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns, even though the state may still be
                // non-zero.
                Thread.currentThread().interrupt();
            }
        }
    }
}
