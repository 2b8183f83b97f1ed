/*
 * Plain record of one weekday slot; the times stay strings and are never parsed here.
 */
package com.elrolin.lenie.service.dto;

/**
 * One opening slot of a library on one weekday. The times are text like "9:00" or "13:30".
 */
public class OpeningTime {

  /**
   * Starts at MONDAY, so ordinal() runs 0 to 6 from Monday, unlike Calendar, whose DAY_OF_WEEK
   * starts with SUNDAY at 1.
   */
  public enum Day {
    MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
  }

  private Day day;
  private String timeOpen;
  private String timeClosed;

  public Day getDay() {
    return day;
  }

  public void setDay(Day day) {
    this.day = day;
  }

  public String getTimeOpen() {
    return timeOpen;
  }

  public void setTimeOpen(String timeOpen) {
    this.timeOpen = timeOpen;
  }

  public String getTimeClosed() {
    return timeClosed;
  }

  public void setTimeClosed(String timeClosed) {
    this.timeClosed = timeClosed;
  }

}
