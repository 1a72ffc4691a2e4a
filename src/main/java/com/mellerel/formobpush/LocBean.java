/*
 * Holds one local notification's data as five strings (title, body, fire date, identifier and
 * alarm flag), each read and written through a plain getter and setter with no parsing or checks.
 */
package com.mellerel.formobpush;

class LocBean {
    private String alertTitle;

    private String alertBody;

    private String fireDate;

    private String identifier;

    /**
     * The alarm flag is kept as text rather than a boolean; the setter stores any string as given.
     */
    private String isAlarm;

    public String getAlertBody() {
        return alertBody;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public String getFireDate() {
        return fireDate;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getIsAlarm() {
        return isAlarm;
    }

    public void setAlertBody(String alertBody) {
        this.alertBody = alertBody;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public void setFireDate(String fireDate) {
        this.fireDate = fireDate;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setIsAlarm(String isAlarm) {
        this.isAlarm = isAlarm;

    }
}
