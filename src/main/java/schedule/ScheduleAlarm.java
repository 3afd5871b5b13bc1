package schedule;

/**
 * One alarm time of a schedule entry on one weekday, as ServiceHpAv collects them per day.
 */
public class ScheduleAlarm {

    // schedule table row id
    public long scheduleId;
    // profile id of the entry
    public long profileId;
    // day index, 0 = Sunday to 6 = Saturday
    public int dayIndex;
    // alarm time as hhmm, 24-hour (e.g. 1405), -1 when the entry has no alarm
    public int hourMinute;

    public ScheduleAlarm(long scheduleId, long profileId, int dayIndex, int hourMinute) {
        this.scheduleId = scheduleId;
        this.profileId = profileId;
        this.dayIndex = dayIndex;
        this.hourMinute = hourMinute;
    }
}
