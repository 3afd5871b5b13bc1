package app.schedule.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;

/**
 * Button drawn as a coloured swatch for one schedule entry or profile. The background drawable is
 * filled with the entry's colour (the second colour, darkened, while highlighted), the text shows
 * the title in mode 0, and an entry with a reminder gets a dot in its top right corner. It keeps
 * the database id of the row it shows.
 */
public class ColorSwatchButton extends Button {

    private final long dbId;
    private final int color;
    private final int secondColor;
    private final boolean alarmMark;
    private final Drawable swatch;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean highlighted = false;

    /**
     * width and height are minimum sizes in pixels; the layout params given by the caller decide
     * the real size (a caller inside MATCH_PARENT params may pass a tiny width).
     */
    public ColorSwatchButton(Context context, long dbId, int width, int height, int color, int secondColor,
                             int backgroundRes, String title, boolean alarmMark, int mode) {
        super(context);
        this.dbId = dbId;
        this.color = color;
        this.secondColor = secondColor;
        this.alarmMark = alarmMark;

        setMinWidth(width);
        setMinimumWidth(width);
        setMinHeight(height);
        setMinimumHeight(height);
        int pad = (int) (2 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setAllCaps(false);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER);

        swatch = context.getResources().getDrawable(backgroundRes, context.getTheme()).mutate();
        setBackground(swatch);
        applyColor();

        // Mode 0 shows calendar entries with their title; other modes show the colour only.
        if (mode == 0 && title != null)
            setText(title);
    }

    public long getDbID() {
        return dbId;
    }

    /** Marks the swatch (all cells of one entry are marked together while one is pressed). */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        setSelected(highlighted);
        applyColor();
    }

    private void applyColor() {
        int c = highlighted ? darker(secondColor) : color;
        swatch.setColorFilter(new PorterDuffColorFilter(c, PorterDuff.Mode.SRC_IN));
        // dark text on light colours, light text on dark ones
        int textColor = luminance(c) < 140 ? Color.WHITE : Color.BLACK;
        setTextColor(textColor);
        markPaint.setColor(textColor);
        invalidate();
    }

    private static int darker(int c) {
        return Color.argb(Color.alpha(c), Color.red(c) * 3 / 5, Color.green(c) * 3 / 5, Color.blue(c) * 3 / 5);
    }

    private static int luminance(int c) {
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (alarmMark) {
            float r = 3 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() - 2 * r, 2 * r, r, markPaint);
        }
    }
}
