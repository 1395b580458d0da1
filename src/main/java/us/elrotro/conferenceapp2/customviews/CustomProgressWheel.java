/*
 * Fits a square circle inside the view and draws a faint full rim on it. On the rim it draws
 * either a clockwise arc from twelve o'clock sweeping progress degrees or, while spinning, a fixed
 * 60-degree arc whose start advances 6 degrees each frame. The fields read by onDraw are volatile,
 * so values set on other threads are seen when drawing. While spinning, each frame requests the
 * next one, and stopSpinning ends that loop and zeroes progress.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rim, an arc of progress degrees (0-360) and centred text. Setters are called off the main
 * thread, so they use postInvalidate().
 */
public class CustomProgressWheel extends View {

    /**
     * In ARGB, alpha 0x33 makes the rim white at about one-fifth opacity.
     */
    private static final int RIM_COLOR = 0x33FFFFFF;
    private static final int BAR_COLOR = 0xFFFFFFFF;
    private static final float BAR_WIDTH_DP = 6f;
    private static final float TEXT_SIZE_SP = 20f;
    private static final int SPIN_ARC = 60;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private volatile int progress;
    private volatile String text = "";
    private volatile boolean spinning;

    public CustomProgressWheel(Context context) {
        this(context, null);
    }

    public CustomProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Converts dp to pixels: at density 2.0 the stroke is 12 px.
        paint.setStrokeWidth(BAR_WIDTH_DP * getResources().getDisplayMetrics().density);
        textPaint.setColor(BAR_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity also follows the user's font size setting.
        textPaint.setTextSize(TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so its width is subtracted to keep it inside the view.
        // For example, a 200x100 view with a 12 px stroke gives an 88 px square.
        float size = Math.min(getWidth(), getHeight()) - paint.getStrokeWidth();
        bounds.set(0, 0, size, size);
        // Centres the square: for 200x100 with an 88 px square the offsets are 56 and 6.
        bounds.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        paint.setColor(RIM_COLOR);
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(BAR_COLOR);
        if (spinning) {
            // a short arc, moved on each frame
            canvas.drawArc(bounds, progress - 90, SPIN_ARC, false, paint);
            // progress doubles as the spin position and wraps at 360, so 354 becomes 0.
            progress = (progress + 6) % 360;
            // Requests the next frame, so the wheel keeps turning until stopSpinning clears the
            // flag.
            postInvalidate();
        } else {
            // Sweeps clockwise from twelve o'clock, so 90 degrees draws a quarter circle.
            canvas.drawArc(bounds, -90, progress, false, paint);
        }
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the text is centred vertically.
        float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.centerX(), y, textPaint);
    }

    public void setProgress(int degrees) {
        // Not clamped, and while the wheel spins onDraw overwrites it with the spin position.
        progress = degrees;
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    public String getText() {
        return text;
    }

    public void spin() {
        spinning = true;
        postInvalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void stopSpinning() {
        spinning = false;
        // Zeroed so the next determinate draw does not start from the last spin position.
        progress = 0;
        postInvalidate();
    }
}
