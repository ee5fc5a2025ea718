package com.renlevia.android.picoplaca.model;

import android.content.Context;

import com.renlevia.android.picoplaca.TimePreference;

import java.util.UUID;

/**
 * A vehicle with its plate digit and its wake-up alarm. The alarm time is kept as TimePreference
 * writes it, unpadded "H:m" text such as "7:5".
 */
public class Vehicle {

    private final String id;
    private final int plate;
    private final String name;
    private String color;
    private String alarmTime;
    private String ringtone;
    private boolean alarmOn;

    /**
     * A new vehicle gets a fresh UUID as its id.
     */
    public Vehicle(int plate, String name) {
        this(UUID.randomUUID().toString(), plate, name);
    }

    public Vehicle(String id, int plate, String name) {
        this.id = id;
        this.plate = plate;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPlate() {
        return plate;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public int getHour() {
        return TimePreference.parseHour(alarmTime);
    }

    public int getMinute() {
        return TimePreference.parseMinute(alarmTime);
    }

    /**
     * The alarm time in the device's 12- or 24-hour format, as the settings screen shows it.
     */
    public String getAlarmTimeText(Context context) {
        return TimePreference.formatTime(context, alarmTime);
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public boolean isAlarmOn() {
        return alarmOn;
    }

    public void setAlarmOn(boolean alarmOn) {
        this.alarmOn = alarmOn;
    }
}
