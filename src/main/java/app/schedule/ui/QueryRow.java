package app.schedule.ui;

import android.content.ContentValues;

/**
 * One row of a query: its id and its columns.
 */
public class QueryRow {
    private final long id;
    private final ContentValues values;

    public QueryRow(long id, ContentValues values) {
        this.id = id;
        this.values = values;
    }

    public long getId() {
        return id;
    }

    public ContentValues getValues() {
        return values;
    }
}
