/*
 * Two-state switch whose cursor image rests at the left (checked) or right (unchecked) end of a
 * container. Tapping the switch toggles it, and dragging the cursor then releasing snaps it to the
 * nearer half. An animated change runs changeChecked, then cursorMove's 100 ms slide, then a
 * handler message that lays the cursor out at its target. Ten milliseconds later another message
 * flips isChecked and notifies the listener, and after changeInterval a third message clears the
 * isChanging lock. With customControl set, the caller must end the change with
 * setIsChanging(false), while setChecked switches state at once without animation.
 */
package com.lenovo.themecenter.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.themecenter.R;

/**
 * 类描述：开关组件
 */
public class SwitchView extends LinearLayout implements View.OnClickListener {
	
	/**
	 * True means the cursor rests on the left, checked side. It changes only through setChecked or
	 * the HANDLE_CHANGE message, never during the slide itself.
	 */
	private boolean isChecked = true;
	/**
	 * Set by changeChecked when the requested state differs from the current one. HANDLE_CHANGE
	 * flips isChecked only when it is true, and the automatic unlock is scheduled only then.
	 */
	private boolean checkedChange = false;
	
	private Context context;
	/**
	 * Gap in pixels kept between the cursor and each container edge.
	 */
	private int margin = 1;
	private int currentFlag = FLAG_MOVE_TRUE;
	
	/**
	 * Lock held while a state change runs; it blocks clicks and new drags.
	 */
	private boolean isChanging = false;
	/**
	 * Delay in milliseconds from the cursor's final layout to the automatic unlock.
	 */
	private long changeInterval = 1000;
	/**
	 * When true, the automatic unlock is skipped and setIsChanging(false) must end the change.
	 */
	private boolean customControl = false;
	
	/**
	 * -1 means not yet computed. layoutCursor fills each pair once from the container bounds and
	 * reuses it afterwards.
	 */
	private int cursor_left_checked = -1;
	private int cursor_left_unchecked = -1;
	private int cursor_right_checked = -1;
	private int cursor_right_unchecked = -1;
	
	private RelativeLayout sv_container;
	private TextView switch_text_true,switch_text_false;
	private ImageView iv_switch_cursor;
	private OnCheckedChangeListener onCheckedChangeListener;
	
	private Animation animation;

	private static final int FLAG_MOVE_TRUE = 1;
	private static final int FLAG_MOVE_FALSE = 2;
	
	private static final int HANDLE_LAYOUT_CURSOR = 100;
	private static final int HANDLE_CHANGE = 101;
	private static final int HANDLE_ENABLE = 102;

	/**
	 * 景框的坐标
	 */
	private int bg_left, bg_right;
	/**
	 * 游标的坐标
	 */
	private int cursor_top, cursor_left, cursor_right, cursor_bottom;
	

	public SwitchView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Container and cursor coordinates are refreshed after each layout pass, so drags and
		// slides start from the laid-out positions.
		super.onLayout(changed, l, t, r, b);
		bg_left = sv_container.getLeft();
		bg_right = sv_container.getRight();
		cursor_left = iv_switch_cursor.getLeft();
		cursor_top = iv_switch_cursor.getTop();
		cursor_right = iv_switch_cursor.getRight();
		cursor_bottom = iv_switch_cursor.getBottom();
		// A layout pass can return the cursor to its layout position. An unchecked switch is
		// snapped back to the off side.
		if(!isChecked && cursor_left != cursor_left_unchecked){
			layoutCursor();
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		// The click listener is set on the inflated root, which is this view, so taps on the
		// switch body toggle it. Taps are ignored while a change is running.
		if(!isChanging && v == this){
			changeChecked(!isChecked);
		}
	}

	/**
	 * 描述：初始化开关组件
	 * 
	 */
	private void initView() {

		LayoutInflater lip = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = lip.inflate(R.layout.switch_view, this);
		view.setOnClickListener(this);

		sv_container = (RelativeLayout) view
				.findViewById(R.id.switch_container);

		switch_text_true = (TextView) view
				.findViewById(R.id.switch_text_on);
		switch_text_false = (TextView) view
				.findViewById(R.id.switch_text_off);

		changeTextColor();

		iv_switch_cursor = (ImageView) view.findViewById(R.id.switch_button);

		iv_switch_cursor.setClickable(false);
		iv_switch_cursor
				.setOnTouchListener(new android.view.View.OnTouchListener() {

					// Raw screen x of the finger at the previous event. Raw coordinates keep the
					// reference point fixed while the cursor itself moves.
					int lastX;

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) {
						
						case MotionEvent.ACTION_DOWN: {
							// The parent is told not to intercept before the lock is checked, so
							// enclosing scrolling views do not take the drag. Returning false
							// while changing drops the rest of the gesture.
							attemptClaimDrag();
							if(isChanging){
								return false;
							}
							lastX = (int) event.getRawX();
							cursor_left = iv_switch_cursor.getLeft();
							cursor_top = iv_switch_cursor.getTop();
							cursor_right = iv_switch_cursor.getRight();
							cursor_bottom = iv_switch_cursor.getBottom();
							break;
						}

						case MotionEvent.ACTION_MOVE: {
							// Example with a container from 0 to 100, margin 1 and a 40 pixel
							// cursor: a drag to left -5 is clamped to 1..41, and one to right 105
							// is clamped to 59..99.
							int dx = (int) event.getRawX() - lastX;
							cursor_left = iv_switch_cursor.getLeft() + dx;
							cursor_right = iv_switch_cursor.getRight() + dx;
							if(cursor_left <= bg_left + margin){
								cursor_left = bg_left + margin;
								cursor_right = cursor_left + iv_switch_cursor.getWidth();
							}
							if(cursor_right >= bg_right - margin){
								cursor_right = bg_right - margin;
								cursor_left = cursor_right - iv_switch_cursor.getWidth();
							}
							v.layout(cursor_left, cursor_top, cursor_right,
									cursor_bottom);
							// lastX advances on every move, so dx is the step since the previous
							// event, added to the cursor's current layout position.
							lastX = (int) event.getRawX();
							break;
						}

						case MotionEvent.ACTION_UP: {
							calculateIscheck();
							break;
						}

						}
						invalidate();
						return true;
					}
				});

	}
	
	private void attemptClaimDrag() {
		final ViewParent mParent = getParent();
		if (mParent != null) {
			mParent.requestDisallowInterceptTouchEvent(true);
		}
	}
	
	/**
	 * 描述：参照系坐标与游标坐标计算开关组件的勾选状态
	 */
	public void calculateIscheck() {

		// The midline is half the container width, and the cursor's centre is its left plus half
		// its width. With a container from 0 to 100 the midline is 50, so a 40 pixel cursor at
		// left 10 (centre 30) goes checked and one at left 35 (centre 55) goes unchecked.
		float center = (float) ((bg_right - bg_left) / 2.);
		float cursor_center = (float) ((cursor_right - cursor_left) / 2.);

		if (cursor_left + cursor_center <= center) {
			changeChecked(true);
		} else {
			changeChecked(false);
		}

	}
	
	/**
	 * 描述：切换自动选择
	 * @param goalChecked 勾选状态
	 * 
	 */
	private void changeChecked(boolean goalChecked){
		// Only a real change takes the lock. Dropping the cursor on its current side still slides
		// it back but leaves the state and the lock alone.
		if(isChecked != goalChecked){
			checkedChange = true;
			setChanging(true);
		}else{
			checkedChange = false;
		}
		if(goalChecked){
			currentFlag = FLAG_MOVE_TRUE;
		}else{
			currentFlag = FLAG_MOVE_FALSE;
		}
		cursorMove();
	}

	/**
	 * 描述：以动画移动游标到目标位置
	 */
	private void cursorMove() {

		// TranslateAnimation only shifts where the cursor is drawn, not its layout, so the end
		// callback stores the target rectangle and the handler lays the cursor out there. Example:
		// cursor_left 30, bg_left 0 and margin 1 give endOffset 29, a slide to -29 and a final
		// left of 1.
		animation = null;
		int endOffset;
		
		if (currentFlag == FLAG_MOVE_TRUE) {
			endOffset = cursor_left - bg_left - margin;
			animation = new TranslateAnimation(0, -endOffset, 0, 0);
		} else {
			endOffset = bg_right - margin - cursor_right;
			animation = new TranslateAnimation(0, endOffset, 0, 0);
		}
		animation.setDuration(100);
		animation.setInterpolator(new LinearInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) {
				if (currentFlag == FLAG_MOVE_TRUE) {
					cursor_left -= endOffset;
					cursor_right = cursor_left + iv_switch_cursor.getWidth();
				} else {
					cursor_right = bg_right - margin;
					cursor_left = cursor_right - iv_switch_cursor.getWidth();
				}
				mHandler.sendEmptyMessage(HANDLE_LAYOUT_CURSOR);
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});
		iv_switch_cursor.startAnimation(animation);
		
		
	}

	/**
	 * 描述：切换开关组件文字颜色
	 */
	private void changeTextColor() {
		// The label for the current state is drawn white and the other one grey.
		if (isChecked) {
			switch_text_true.setTextColor(Color.WHITE);
			switch_text_false.setTextColor(Color.GRAY);
		} else {
			switch_text_true.setTextColor(Color.GRAY);
			switch_text_false.setTextColor(Color.WHITE);
		}
	}
	
	/**
	 * 描述：修正游标位置
	 */
	private void layoutCursor(){
		// Returns without moving the cursor until the container has width and the cursor has been
		// measured.
		if(bg_right <= bg_left || iv_switch_cursor.getWidth() == 0){
			return;
		}
		if(cursor_left_checked == -1){
			cursor_left_checked = bg_left + margin;
			cursor_right_checked = bg_left + margin + iv_switch_cursor.getWidth();
		}
		if(cursor_left_unchecked == -1){
			cursor_left_unchecked = bg_right - margin - iv_switch_cursor.getWidth();
			cursor_right_unchecked = bg_right - margin;
		}
		cursor_left = isChecked ? cursor_left_checked : cursor_left_unchecked;
		cursor_right = isChecked ? cursor_right_checked : cursor_right_unchecked;
		setLayout(cursor_left, cursor_top, cursor_right, cursor_bottom);
	}
	
	public boolean isChecked() {
		return isChecked;
	}
	
	/**
	 * Positions the cursor directly, outside the parent's layout pass, and requests a redraw.
	 */
	private void setLayout(int left, int top, int right, int buttom){
		iv_switch_cursor.layout(left, top, right, buttom);
		iv_switch_cursor.postInvalidate();
	}

	/**
	 * 描述：设置勾选状态
	 * @param isChecked 勾选状态
	 * 
	 */
	public void setChecked(boolean isChecked) {
		// Sets the state at once, with no slide and no lock, and notifies the listener only when
		// the value actually changes.
		if(this.isChecked != isChecked){
			this.isChecked = isChecked;
			changeTextColor();
			if (onCheckedChangeListener != null) {
				onCheckedChangeListener.onCheckedChanged(isChecked);
			}
			layoutCursor();
		}
	}

	public void setOnCheckedChangeListener(
			OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}

	/**
	 * 描述：状态回调接口
	 */
	public interface OnCheckedChangeListener {
		/**
		 * 描述：状态回调
		 */
		public void onCheckedChanged(boolean isChecked);
	}

	/**
	 * 描述：设置【On】状态的文字
	 */
	public void setTextOn(int resID) {
		switch_text_true.setText(resID);
	}

	/**
	 * 描述：设置【Off】状态的文字
	 */
	public void setTextOff(int resID) {
		switch_text_false.setText(resID);
	}
	
	/**
	 * Carries out the rest of an animated change. HANDLE_LAYOUT_CURSOR lays the cursor out at its
	 * target, HANDLE_CHANGE follows 10 ms later, and HANDLE_ENABLE follows after changeInterval
	 * when the automatic unlock applies.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case HANDLE_LAYOUT_CURSOR:
				setLayout(cursor_left, cursor_top, cursor_right, cursor_bottom);
				sendEmptyMessageDelayed(HANDLE_CHANGE, 10);
				if(!customControl && checkedChange){
					sendEmptyMessageDelayed(HANDLE_ENABLE, changeInterval);
				}
				invalidate();
				break;
			case HANDLE_CHANGE:
				if(checkedChange){
					// isChecked flips only here, after the cursor already sits on the new side, so
					// between the two messages isChecked still reports the old state.
					isChecked = !isChecked;
					changeTextColor();
					if (onCheckedChangeListener != null) {
						onCheckedChangeListener.onCheckedChanged(isChecked);
					}
				}
				break;
			case HANDLE_ENABLE:
				setChanging(false);
				break;
			}
			
		}
		
	};
	
	/**
	 * Acts only on a real transition. On unlock it snaps the cursor to the side that isChecked now
	 * names.
	 */
	private void setChanging(boolean changing){
		if(this.isChanging != changing){
			this.isChanging = changing;
			if(!isChanging){
				layoutCursor();
			}
		}
	}
	
	/**
	 * 描述：设置状态
	 * @param isChanging 状态改变中
	 */
	public void setIsChanging(boolean isChanging){
		// Locking takes effect at once, while unlocking is delayed by changeInterval, as the
		// automatic unlock is.
		if(isChanging){
			setChanging(true);
		}else{
			mHandler.sendEmptyMessageDelayed(HANDLE_ENABLE, changeInterval);
		}
	}
	
	/**
	 * 描述：设置状态改变时间间隔（自动模式有效）
	 * @param changeInterval 状态切换时间间隔，单位：毫秒
	 * 
	 */
	public void setChangeInterval(long changeInterval){
		this.changeInterval = changeInterval;
	}
	
	/**
	 * 描述：设置是否由外部控制状态切换的结束
	 * @param isCustomized 是否由外部控制
	 * 
	 */
	public void setIsCustomControll(boolean isCustomized){
		this.customControl = isCustomized;
	}
}
