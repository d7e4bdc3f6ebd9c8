// 代替会议引擎库里的电子白板视图：保存画笔线宽，并按该线宽画出画笔样例。
package stub.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class EwbView extends View {

	private Paint mPaint = new Paint();

	public EwbView(Context context) {
		super(context);
		mPaint.setColor(Color.WHITE);// 会议界面背景为深色
		mPaint.setStrokeWidth(1);
	}

	public void setLineWidth(int width) {
		mPaint.setStrokeWidth(width);
		invalidate();
	}

	public int getLineWidth() {
		return (int) mPaint.getStrokeWidth();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, mPaint);
	}
}
