/*
 * Base for AsyncTask work tied to an object held only weakly, so a running task does not keep that
 * object alive. The final lifecycle methods fetch the target each time and forward to the
 * target-taking hooks only while it still exists. Subclasses implement doInBackground(target,
 * params) and may override the pre and post hooks.
 */
package com.lenovo.themecenter.util.tools;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends
        AsyncTask<Params, Progress, Result> {
    protected WeakReference<WeakTarget> mTarget;

    public WeakAsyncTask(WeakTarget target) {
        mTarget = new WeakReference<WeakTarget>(target);
    }

    @Override
    protected final void onPreExecute() {
        WeakTarget target = mTarget.get();

        if (target != null) {
            onPreExecute(target);
        }
    }

    @Override
    protected final Result doInBackground(Params... params) {
        WeakTarget target = mTarget.get();

        if (target != null) {
            return doInBackground(target, params);
        }

        // If the target was already collected, the work is skipped and null becomes the result.
        return null;
    }

    @Override
    protected final void onPostExecute(Result result) {
        WeakTarget target = mTarget.get();

        if (target != null) {
            onPostExecute(target, result);
        }
    }

    protected void onPreExecute(WeakTarget target) {
    }

    protected abstract Result doInBackground(WeakTarget target, Params... params);

    protected void onPostExecute(WeakTarget target, Result result) {
    }
}
