/*
 * Vertical index bar that draws a fixed list of letters evenly over its height and reports which
 * one is under the finger. onDraw gives each entry a slice of height divided by letters.length and
 * highlights the chosen index. dispatchTouchEvent maps the touch y to an index, notifies the
 * listener and the optional TextView once per change, and clears the selection on release.
 */
package cn.com.lanrator.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gallelor.android.ActiveMeeting7.R;

/**
 * 通讯录右侧的字母索引条, ☆ 表示回到顶部
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/**
	 * Public and mutable; drawing and hit testing both use its current length, so the order here
	 * defines what each slice reports.
	 */
	public static String[] letters = { "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;// 选中的字母
	private Paint paint = new Paint();
	private TextView mTextDialog;
	private int textSize = 20;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	// 按屏幕宽度(像素)设置字母大小
	public void setTextSize(int screenWidth) {
		// Example: a screen 1080 pixels wide gives text 36 pixels high.
		this.textSize = screenWidth / 30;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float singleHeight = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.rgb(33, 65, 98));
			float x = width / 2 - paint.measureText(letters[i]) / 2;
			// y is the baseline at the bottom of slice i; for example, a height of 560 over 28
			// entries gives 20-pixel slices, so entry 0 sits at 20 and entry 3 at 80.
			float y = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], x, y, paint);
			// reset clears every paint setting, which is why each setting is applied again at the
			// top of the loop.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Example: height 560 and y 100 give 100 / 560 * 28 = 5, the sixth entry; touches above or
		// below the view give out-of-range indexes, which are ignored below.
		int c = (int) (event.getY() / getHeight() * letters.length);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setBackgroundColor(Color.TRANSPARENT);
			// Resetting choose lets the next press report the same letter again.
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else {
			setBackgroundResource(R.drawable.sidebar_background);
			// Reports only when the index changes, so dragging within one slice fires once.
			if (c != choose && c >= 0 && c < letters.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letters[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
			}
		}
		invalidate();
		// Consumes every event, so the bar keeps receiving the rest of the gesture.
		return true;
	}
}
