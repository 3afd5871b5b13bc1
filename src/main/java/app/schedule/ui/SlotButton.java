package app.schedule.ui;

import android.content.Context;
import android.widget.Button;

/**
 * Button that carries the year, month and day of its date cell for click handlers.
 */
public class SlotButton extends Button {
    public int year;
    public int month, day;

    public SlotButton(Context ctx, int year, int month, int day) {
        super(ctx); this.year = year; this.month = month; this.day = day;
    }
}
