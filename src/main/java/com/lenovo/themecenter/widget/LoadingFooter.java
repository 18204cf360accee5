/*
 * A footer view for lists, holding a progress bar and a text line that are switched by a small
 * state machine. The constructor inflates the layout, loads the two message strings, and calls
 * setState(Idle). Because mState already starts as Idle, that call returns early and leaves the
 * inflated visibility unchanged. Loading shows only the spinner, TheEnd and EMPTY show their
 * message with a fade, NoMoreContent keeps the space but shows nothing, and Idle removes the
 * footer. The delayed overload posts the change to the footer view's queue.
 */
package com.lenovo.themecenter.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.themecenter.R;

public class LoadingFooter {
     protected View mLoadingFooter;
     protected State mState = State.Idle;
     protected TextView mLoadingText;
     private ProgressBar mProgress;
     private long mAnimationDuration;
     private String noMoreString;
     private String emptyString;
     
     public enum State {
         Idle, TheEnd, Loading, EMPTY,NoMoreContent
     }
     private static final String TAG = "LoadingFooter";
     public LoadingFooter(Context context) {
         mLoadingFooter = LayoutInflater.from(context).inflate(R.layout.loading_footer, null);
         noMoreString = context.getResources().getString(R.string.comment_nomore);
         emptyString = context.getResources().getString(R.string.comment_empty);
         // The empty listener makes the footer clickable, so a tap on it is taken and does
         // nothing.
         mLoadingFooter.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
             }
         });
         mProgress = (ProgressBar) mLoadingFooter.findViewById(R.id.progressBar);
         mLoadingText = (TextView) mLoadingFooter.findViewById(R.id.textView);
         // The platform's short animation time, used for the text fade-in.
         mAnimationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
         setState(State.Idle);
     }

     public View getView() {
         return mLoadingFooter;
     }

     public State getState() {
         return mState;
     }
     
     public void setState(final State state, long delay) {
         Log.d(TAG, "set state as " + state);
         // The state is logged now but applied only after the delay, where the same-state check
         // runs. Any setState call made in between can therefore be overwritten.
         mLoadingFooter.postDelayed(new Runnable() {
             public void run() {
                 setState(state);
             }
         }, delay);
     }
     
     @SuppressLint("NewApi")
     public void setState(State status) {
         Log.d(TAG, "set state as " + status);
         // Repeating the current state does nothing, so the views and any running fade are not
         // touched.
         if (mState == status) {
             return;
         }
         mState = status;
         mLoadingFooter.setVisibility(View.VISIBLE);

         switch (status) {
             case Loading:
                 mLoadingText.setVisibility(View.GONE);
                 mProgress.setVisibility(View.VISIBLE);
                 break;
             case TheEnd:
                 mLoadingText.setText(noMoreString);
                 mLoadingText.setVisibility(View.VISIBLE);
                 // The fade only shows if the text's alpha was lowered earlier. Otherwise it stays
                 // at 1.
                 mLoadingText.animate().withLayer().alpha(1).setDuration(mAnimationDuration);
                 mProgress.setVisibility(View.GONE);
                 break;
             case EMPTY:
                 mLoadingText.setText(emptyString);
                 mLoadingText.setVisibility(View.VISIBLE);
                 mLoadingText.animate().withLayer().alpha(1).setDuration(mAnimationDuration);
                 mProgress.setVisibility(View.GONE);
                 break;
             case NoMoreContent:
                 mLoadingText.setText("");
                 // INVISIBLE keeps the footer's height, unlike Idle, which uses GONE.
                 mLoadingText.setVisibility(View.INVISIBLE);
                 mProgress.setVisibility(View.GONE);
                 break;
             // Idle lands here, and the footer takes no space in the layout.
             default:
                 mLoadingFooter.setVisibility(View.GONE);
                 break;
         }
     } 
}
