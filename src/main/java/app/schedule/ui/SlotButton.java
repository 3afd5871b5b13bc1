package app.schedule.ui;

import android.content.Context;
import android.widget.Button;

/**
 * Button that carries its slot index and start and end positions for click handlers.
 */
public class SlotButton extends Button {
    public int index;
    public int startPos, endPos;

    public SlotButton(Context ctx, int index, int startPos, int endPos) {
        super(ctx); this.index = index; this.startPos = startPos; this.endPos = endPos;
    }
}
