package com.elnorix.smittyloader.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** Draws the D-pad cursor over the page; starts in the middle. */
public class CursorOverlay extends View {

	/** An edge the cursor is pushed against. */
	public enum CursorZone {
		TOP, BOTTOM, LEFT, RIGHT;

		private boolean consumed;

		/** True after the zone's first report, until the cursor leaves it. */
		public boolean isConsumed() {
			return consumed;
		}
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private float cursorX = -1;
	private float cursorY = -1;

	public CursorOverlay(Context context) {
		super(context);
		radius = 8 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (cursorX < 0 || cursorX >= w || cursorY < 0 || cursorY >= h) {
			setCursor(w / 2f, h / 2f);
		}
	}

	public float getCursorX() {
		return cursorX;
	}

	public float getCursorY() {
		return cursorY;
	}

	/** Moves the cursor; it has then left every zone. */
	public void setCursor(float x, float y) {
		cursorX = x;
		cursorY = y;
		for (CursorZone zone : CursorZone.values()) {
			zone.consumed = false;
		}
		invalidate();
	}

	/** Marks the zone as reported, so the next report at that edge is consumed. */
	public void consumeZone(CursorZone zone) {
		zone.consumed = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cursorX, cursorY, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(radius / 4);
		paint.setColor(Color.BLACK);
		canvas.drawCircle(cursorX, cursorY, radius, paint);
	}
}
