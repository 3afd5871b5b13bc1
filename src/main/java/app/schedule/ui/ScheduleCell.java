package app.schedule.ui;

/**
 * One entry placed in the week grid (or the report) at one start time: the entry's row id, its
 * profile, the colours it is drawn in and its hour-minute codes (alarmHrMin -1 = no reminder).
 */
public class ScheduleCell {
    public long id;
    public long profileId;
    public int color;
    public int secondColor;
    public int hrMin;
    public int alarmHrMin;

    public ScheduleCell(long id, long profileId, int color, int secondColor, int hrMin, int alarmHrMin) {
        this.id = id;
        this.profileId = profileId;
        this.color = color;
        this.secondColor = secondColor;
        this.hrMin = hrMin;
        this.alarmHrMin = alarmHrMin;
    }
}
