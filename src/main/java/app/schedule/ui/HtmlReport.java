/*
 * Builds a weekly timetable as an absolutely positioned HTML page, saves it as a dated file in an
 * HTML folder under the configured backup path, and opens it in an HTML viewer activity.
 * createReport opens the writer and copies two raw-resource templates. writeDayHeaders then draws
 * seven weekday columns starting on Monday. writeSlots walks the schedule records, gathers one
 * ScheduleCell per weekday column for each start time, and hands each finished row to drawRow.
 * Header and slot code share one column geometry: x starts at 88px and moves 141px per day, with
 * 132px-wide boxes; a running y position is passed into and returned by each step.
 */
package app.schedule.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.LinearLayout;

import gmin.app.lib.modcsappcommon.ActHtmlViewerCL;
import gmin.app.weekplan.schoolplan.lt.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Locale;

import storage.FileShareHelper;

public class HtmlReport {

    //######################################################################################
    private static int drawRow(Activity act, DbHelper _dbHelper, FileWriter fw, int nextRowTop, int hhmm, ScheduleCell[] arrScheduleCells) {
        // Writes one time row: a horizontal rule with the time label at the left, then a colored
        // box with a label for each filled weekday column, and returns the y for the next row,
        // 33px lower (for example 104 becomes 137).
        String timeLabel = DateTimeFormats.formatHourMinuteCode(act, hhmm);

        int [] arrCellHasContent = new int [] {0, 0, 0, 0, 0, 0, 0};
        for (int cc = 0; cc < arrScheduleCells.length; cc++) { if (arrScheduleCells[cc] != null && arrScheduleCells[cc].profileId != -1) { arrCellHasContent[cc] = 1; } }

        ContentValues cv;

        //=== Line, Line Label ===
        int rT = 0; //vertical offset ('top')
        try {
            // Rule and label share the row's top; the label sits 4px lower so its text falls
            // inside the row.
            fw.append("<div class=\"hr\" style=\"position: absolute; top: " + (nextRowTop + rT) +"px; left: 5px; \"></div>");
            fw.append("<div class=\"lbl\" style=\"position: absolute; top: " + (nextRowTop + rT + 4) +"px; left: 20px;\">" + timeLabel + "</div>");
        } catch (IOException e) { throw new RuntimeException(e); }

        //== Slots ===
        int curDayX = 88;
        // Column i is drawn at x = 88 + 141*i, so Monday is at 88 and the seventh column at 934,
        // matching the day headers.
        for (int i = 0; i < arrScheduleCells.length; i++) {
            ScheduleCell cell = arrScheduleCells[i];
            // An empty column still advances x, keeping later columns under their headers.
            if  ((cell == null) || (cell.id == -1)) { curDayX += 70+71; continue; }
            cv = ProfileQuery.getProfile(cell.profileId, act, _dbHelper);
            if ((cv == null) || cv.size() == 0) {
                continue;
            }

            //----
            try {
                int red = Color.red(cell.color);
                red += 0;
                if (red >= 256) red = 254;

                int green = Color.green(cell.color);
                green += 0;
                if (green >= 256) green = 254;

                int blue = Color.blue(cell.color);
                blue += 0;
                if (blue >= 256) blue = 254;

                // Color.rgb always sets alpha to 255, so %x yields eight hex digits; dropping the
                // first two leaves the RGB part, e.g. rgb(18, 52, 86) gives ff123456 and then
                // 123456.
                String col = String.format("%x", Color.rgb(red, green, blue));
                if (col.length() > 6) {
                    col = col.substring(2, col.length());
                }
                // The hex color feeds the four borders of an empty div below, which together form
                // a solid 132 by 28 px block in the profile color.
                String colHex = "#" + col + "";

                //-- profile color slot --
                fw.append("<div class=\"gc3\" style=\"position: absolute; " +
                        "border-top: 14px solid " + colHex + "; " +
                        "border-bottom: 14px solid " + colHex + "; " +
                        "border-left: 66px solid " + colHex + "; " +
                        "border-right: 66px solid " + colHex + "; " +
                        "top: " + (nextRowTop + rT) +"px; " +
                        "left: " + curDayX +"px;\">" +
                        "</div>");

                //-- text label --
                // The label div has the same top, left and 132px width as the colored box, so the
                // text is centered over it.
                fw.append("<div class=\"lbl\" style=\"position: absolute; top: " + (nextRowTop + rT + 0) +"px; left: " + (curDayX + 0) +"px; width: " + (66*2 - 0) + "px; height: 28px; padding-top: 4px;  color: #ffffff; text-align: center;\">" +
                        getSlotLabel(act, _dbHelper, cell.id, cell.profileId) +
                        "</div>");
            } catch (IOException e) { throw new RuntimeException(e); }

            curDayX += 70+71;
        }//for v
        return nextRowTop + 33;
    }

    //######################################################################################
    public static String createReport(Activity act, DbHelper _dbHelper) {
        // Returns the file name on success. If the file could not be opened, it returns the 'not
        // saved' text instead; a write error is thrown as a RuntimeException.
        String fName = "";

        // Only the current date is used, to name the file.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);

        // A blank configured path falls back to the root of external storage; the HTML folder is
        // created under whichever path is used.
        String bkPath = AppConfigs.getValue(act, _dbHelper, act.getString(R.string.appCfg_bcp_path));
        if (bkPath.trim().equals("")) {
            bkPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        // The name is Rpt_ plus the four-digit year, two-digit month and two-digit day, so
        // FileWriter replaces a report written earlier on the same day.
        fName = "Rpt_" + String.format(Locale.getDefault(), "%tY%tm%td", cal, cal, cal) + ".html";
        FileWriter fw = null; try {
            final File htmlDir = new File(bkPath + "/HTML");
            if (!htmlDir.exists()) { htmlDir.mkdirs(); }
            File dataFile = new File(htmlDir, fName);
            // Any failure to create the folder or open the file is swallowed and leaves fw null,
            // which is handled just below.
            fw = new FileWriter(dataFile);
        } catch (Exception e) { }

        // On failure the user sees the not-saved dialog and the caller gets the not-saved text
        // instead of a file name, so the return value is not always a file name.
        if (fw == null) {
            showSaveResult(act, false, "");
            return act.getResources().getString(R.string.text_file_not_saved);
        }

        //------------
        // The writer is closed even when a write fails.
        try {
            try {
                // The two raw templates form the start of the page; if one cannot be read,
                // readRawResource returns null and Writer.append writes the text null in its
                // place.
                fw.append(readRawResource(act, R.raw.tc1));
                fw.append(readRawResource(act, R.raw.rpt_hdr1));
            } catch (IOException e) { throw new RuntimeException(e); }

            // Content starts 66px from the top; the day header row takes 38px, so the first slot
            // row starts at 104.
            int currentYPosition = 66;
            currentYPosition = writeDayHeaders(act, _dbHelper, fw, currentYPosition);
            writeSlots(act, _dbHelper, fw, currentYPosition);

            //-- footer --
            try {
                // The footer is placed at a fixed 368px, whatever number of rows was drawn.
                fw.append("<div class=\"lbl\" style=\" position: absolute; top: "+ (368) +"px; left: "+ (20) +"px; text-align: center; color: #000;\">" +
                        "'" + act.getString(R.string.app_name) + "' " +
                        act.getResources().getString(R.string.text_fotterLogoSuffix) +
                        "</div>");
                fw.append("</body></html>");

                fw.flush(); fw.close();
            } catch (IOException e) { throw new RuntimeException(e); }
        } finally {
            // Closing again in finally covers the path where an append threw; any error from this
            // close is ignored.
            try { fw.close(); } catch (IOException e) { }
        }

        //------------
        Uri fileUri = new FileShareHelper().getFileUri(act, bkPath + File.separator + "HTML", fName);
        Intent intent = new Intent(act, ActHtmlViewerCL.class);
        intent.putExtra("thx", ThemeHelper.getThemeId(act));
        intent.putExtra("fp", fileUri.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        act.startActivity(intent);

        return fName;

    } //end createReport

    //######################################################################################
    private static String getSlotLabel(Context ctx, DbHelper _dbHelper, long scheduleId, long profileId) {
        // Builds the text shown in a slot: the schedule's own name, or the profile's name when
        // that is null or empty, cut to its first 12 characters; if either record is missing the
        // result is null.
        ContentValues cv;
        cv = ScheduleQuery.getById(scheduleId, ctx, _dbHelper);
        if ((cv == null) || cv.size() == 0) { return null; }

        String scheduleName = cv.getAsString(ctx.getString(R.string.tc_sch_name));

        //-- profile name as fallback --
        cv = ProfileQuery.getProfile(profileId, ctx, _dbHelper);
        if ((cv == null) || cv.size() == 0) { return null; }

        String slotLabel = "";
        if ((scheduleName == null) || scheduleName.isEmpty()) {
            slotLabel = cv.getAsString(ctx.getString(R.string.tc_vp_name));
        } else {
            slotLabel = scheduleName;
        }
        // A 20-character name keeps only characters 0 to 11.
        if (slotLabel.length() > 12) {
            slotLabel = slotLabel.substring(0, 12);
        }
        return slotLabel;
    }

    private static int writeSlots(Activity act, DbHelper _dbHelper, FileWriter fw, int currentYPosition) {
        // Reads all schedules and emits one row per start time. Records are grouped only while
        // consecutive ones share a time, so if records of one time are not adjacent in the query
        // result, that time gets more than one row.
        Calendar cal = Calendar.getInstance();

        int itemW = act.getResources().getDimensionPixelSize(R.dimen.absence_date_btn_width);
        int vSpace = act.getResources().getDimensionPixelSize(R.dimen.absence_date_btn_rightMargin);
        int rowH = 0;
        rowH = act.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight);
        int hMain = act.getResources().getDimensionPixelSize(R.dimen.employeeScheduleRowLabel_width);
        int topPadding = act.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH);

        final String _hrmin = act.getString(R.string.tc_sch_hrmin);

        final String _prof_id = act.getString(R.string.tc_sch_profile_id);
        ContentValues cv;

        final String _color_b = act.getString(R.string.tc_vp_color_b);

        final String _sun = act.getString(R.string.tc_sch_sun);
        final String _mon = act.getString(R.string.tc_sch_mon);
        final String _tue = act.getString(R.string.tc_sch_tue);
        final String _wed = act.getString(R.string.tc_sch_wed);
        final String _thu = act.getString(R.string.tc_sch_thu);
        final String _fri = act.getString(R.string.tc_sch_fri);
        final String _sat = act.getString(R.string.tc_sch_sat);

        // hhmm holds the time of the row being collected; -1 marks that no record has been placed
        // yet.
        int hhmm = -1; final String _hrmin_text = act.getString(R.string.tc_sch_hrmin);
        ScheduleCell[] arrScheduleCells = new ScheduleCell[7]; for (int s = 0; s < arrScheduleCells.length; s++) { arrScheduleCells[s] = null; }

        for (QueryRow qr : ScheduleQuery.getSchedules(0, 0, act, _dbHelper)) {
            //-- save values every change ('till 24:00')--
            if ((hhmm != qr.getValues().getAsInteger(_hrmin_text)) && (hhmm != -1)) {
                // A new time closes the previous row: it is drawn and the seven columns are
                // cleared before this record is placed.
                currentYPosition = drawRow(act, _dbHelper, fw, currentYPosition, hhmm, arrScheduleCells);
                for (int s = 0; s < arrScheduleCells.length; s++) { arrScheduleCells[s] = null; }
            }

            //---
            cv = ProfileQuery.getProfile(qr.getValues().getAsLong(_prof_id), act, _dbHelper);
            // Records whose profile is missing are skipped and do not update hhmm.
            if ((cv == null) || cv.size() == 0) { continue; }

            cv.getAsInteger(_color_b).intValue();

            // Moving to Monday makes i = 0 the Monday column; adding one day per step walks to
            // Sunday at i = 6, the same order as the headers.
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY ); // Monday <2> calendar sunday <1>

            for (int i = 0; i < 7; i++) {
                boolean writeCell = false;

                // The record's flag for the current weekday decides whether it fills column i; any
                // value other than 1 leaves it unfilled.
                switch (cal.get(Calendar.DAY_OF_WEEK)) {
                    //=== Sunday ===
                    case Calendar.SUNDAY:
                        if (qr.getValues().getAsInteger(_sun) == 1) { writeCell = true; } else { writeCell = false; }
                        break;

                    case Calendar.MONDAY:
                        if (qr.getValues().getAsInteger(_mon) == 1) { writeCell = true; } else { writeCell = false; }
                        break;

                    case Calendar.TUESDAY:
                        if (qr.getValues().getAsInteger(_tue) == 1) { writeCell = true; } else { writeCell = false; }
                        break;

                    case Calendar.WEDNESDAY:
                        if (qr.getValues().getAsInteger(_wed) == 1) { writeCell = true; } else { writeCell = false; }
                        break;

                    case Calendar.THURSDAY:
                        if (qr.getValues().getAsInteger(_thu) == 1) { writeCell = true; } else { writeCell = false; }
                        break;

                    case Calendar.FRIDAY:
                        if (qr.getValues().getAsInteger(_fri) == 1) { writeCell = true; } else { writeCell = false; }
                        break;

                    case Calendar.SATURDAY:
                        if (qr.getValues().getAsInteger(_sat) == 1) { writeCell = true; } else { writeCell = false; }
                        break;
                }

                // Within one time the first record to claim a column wins; later records for the
                // same day and time are dropped.
                if (writeCell && arrScheduleCells[i] != null) { writeCell = false; }

                if (writeCell) {
                    arrScheduleCells[i] = new ScheduleCell(qr.getId(),
                            qr.getValues().getAsLong(_prof_id),
                            cv.getAsInteger(_color_b), cv.getAsInteger(_color_b),
                            qr.getValues().getAsInteger(_hrmin),
                            qr.getValues().getAsInteger(act.getString(R.string.tc_sch_rtcalarm_hrmin)));
                }
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }

            // Stored after the cells are placed so that the next record's time is compared against
            // it.
            hhmm = qr.getValues().getAsInteger(_hrmin_text);
        }

        //== LAST ROW (after for loop end) ==
        if ((hhmm >= 0) && (hhmm < 2400)) {
            currentYPosition = drawRow(act, _dbHelper, fw, currentYPosition, hhmm, arrScheduleCells);
            for (int s = 0; s < arrScheduleCells.length; s++) { arrScheduleCells[s] = null; }
        }

        return currentYPosition;
    }

    //######################################################################################
    private static int writeDayHeaders(Activity act, DbHelper _dbHelper, FileWriter fw, int currentYPosition) {
        // Draws seven header boxes, Monday through Sunday of the current week, at the same x
        // positions as the slot columns, each with the locale's short weekday name, and returns a
        // y 38px lower.
        Calendar cal = Calendar.getInstance();

        int dayN = cal.get(Calendar.DAY_OF_WEEK); //Calendar.MONDAY <2> <1> calendar sunday
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        //=== DATE HEADER ===
        int curDayX = 88;
        int itemW = act.getResources().getDimensionPixelSize(R.dimen.absence_date_btn_width);
        int hSep = act.getResources().getDimensionPixelSize(R.dimen.absence_date_btn_rightMargin);

        //-- date header items --
        for (int i = 0; i < 7; i++) {
            LinearLayout containerLinearLayout = new LinearLayout(act);
            containerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            final int vMarginText = act.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV);
            containerLinearLayout.setPadding(0, vMarginText, 0, vMarginText);

            cal.get(Calendar.DAY_OF_WEEK);
            Locale loc = Locale.getDefault();

            try {
                //-- Background as border
                String col = "#ececec";
                String textCol = "color: #000; font-weight:normal;";

                int labelTopOffset = 5;

                if (i < 7 & ("1,2,3,4,5,6,7".matches(".*[0-9].*"))) {
                    String[] dayNumbers = "1,2,3,4,5,6,7".split(",");
                    for (String dayNumber : dayNumbers) {
                        int d = Integer.parseInt(dayNumber.trim());
                        if (d == 7) {
                            d = 0;
                        }
                        if (d + 1 == cal.get(Calendar.DAY_OF_WEEK)) {
                            break;
                        }
                    }
                }

                // Sunday gets a pink box and bold red text, other days a light grey box with
                // normal black text; the box is 132 by 32 px, made from borders.
                if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) { col = "#ffdddd"; textCol = "color: #cc0000; font-weight:bold;"; }
                fw.append("<div class=\"\" style=\"position: absolute; " +
                        "border-top: 16px solid " + col + "; " +
                        "border-bottom: 16px solid " + col + "; " +
                        "border-left: 66px solid " + col + "; " +
                        "border-right: 66px solid " + col + "; " +
                        "top: " + (currentYPosition) +"px; " +
                        "left: " + curDayX +"px;\">" +
                        "</div>");

                // The Sunday text color is set again, to a darker red, before the label is
                // written.
                if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) { textCol = "color: #AA0000; font-weight:bold;"; }

                //-- text day --
                fw.append("<div class=\"lbl\" style=\"position: absolute; top: " + (currentYPosition + labelTopOffset) +"px; left: " + (curDayX) +"px; width: " + 134 + "px; height: " + 33 + "px; padding-top: 4px;  text-align: center; " + textCol + " \">" +
                        String.format(loc, "%ta", cal) +
                        "</div>");

                curDayX += 70+71;
            } catch (IOException e) { throw new RuntimeException(e); }

            // Advancing one day keeps the weekday name and the Sunday check in step with column i.
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        return currentYPosition + 33 + 5;
    }

    /**
     * read raw resource file
    */
    private static String readRawResource(Context ctx, int resourceId) {
        // Reads the resource as UTF-8 line by line and ends every line with a newline, the last
        // one included and CRLF endings converted; an IOException returns null instead of partial
        // text.
        StringBuilder body = new StringBuilder();
        try (InputStream inputStream = ctx.getResources().openRawResource(resourceId)) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String nextLine;
            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
                body.append('\n');
            }
        }
        catch (IOException e) {
            return null;
        }

        return body.toString();
    }

    //##############################################################################################
    public static void showSaveResult(final Activity act, boolean saved, String fileName) {
        // Nothing is shown when there is no activity or it is finishing, since the dialog needs a
        // live window.
        if (act != null && !act.isFinishing()) { } else { return; }
        final AlertDialog alertDialog = new AlertDialog.Builder(act).create();

        DialogInterface.OnClickListener okListener;
        if (saved) { //all OK, result is a file name
            alertDialog.setTitle("OK");
            // Every /mnt in the path is removed from the message.
            alertDialog.setMessage(act.getResources().getString(R.string.text_file_saved) + ":\n" + fileName.replace("/mnt", ""));
            okListener = new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { dialog.cancel(); } };
        } else {
            alertDialog.setTitle("!");
            alertDialog.setMessage(act.getResources().getString(R.string.text_file_not_saved));
            okListener = new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { dialog.cancel(); } };
        }
        alertDialog.setButton("OK", okListener);
        // Failures of show are ignored, so a dialog that cannot be shown never surfaces as an
        // error.
        try { alertDialog.show(); } catch (Exception e) { }
    }

} //class
