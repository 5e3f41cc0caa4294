package com.jalvovia.metromanbj.arrival;

import com.jalvovia.metromanbj.data.AppSettings;

import app.util.DateUtils;
import app.util.StringUtils;
import app.util.FormatUtils;

public class ArrivalInfo {
    public Integer arrivalMinutes;
    public Integer departureMinutes;
    public String name;
    public Long timestamp;

    public ArrivalInfo() {
    }

    /**
     * Expects at least three fields: name, departure minutes and a numeric timestamp. A shorter or
     * non-numeric input throws. Arrival is always left null here, so the parsed object is
     * departure-only.
     */
    public ArrivalInfo(String data) {
        String[] parts = StringUtils.splitFields(data);
        this.name = parts[0];
        this.arrivalMinutes = null ;
        this.departureMinutes = Integer.parseInt(parts[1]);
        this.timestamp = Long.parseLong(parts[2]);
    }

    public boolean isDepartureOnly() {
        return arrivalMinutes == null && departureMinutes != null;
    }

    public boolean isEmpty() {
        return arrivalMinutes == null && departureMinutes == null;
    }

    public boolean isArrived() {
        // An arrival with no departure, or an arrival not earlier than the departure, counts as
        // arrived. It is exclusive with isArriving.
        return arrivalMinutes != null && (departureMinutes == null || arrivalMinutes.intValue() >= departureMinutes.intValue());
    }

    public boolean isArriving() {
        return arrivalMinutes != null && departureMinutes != null && arrivalMinutes.intValue() < departureMinutes.intValue();
    }

    /**
     * Returns an empty string when both values are null. With only an arrival, it shows just the
     * arrival time. With a departure, it shows the departure time plus the formatted timestamp on
     * a second line, ignoring any arrival.
     */
    public String getDisplayText() {
        if (departureMinutes == null) {
            if (arrivalMinutes == null) return "";
            return DateUtils.reformatCompactDate(String.valueOf(arrivalMinutes));
        }

        return StringUtils.format("%s\n%s",
                DateUtils.reformatCompactDate(String.valueOf(departureMinutes)),
                FormatUtils.formatFileSize(timestamp));
    }

    public String getDisplayName() {
        return AppSettings.getCityLabel(name);
    }

    public String getFullDescription() {
        return StringUtils.format("%s %s %s", getDisplayName(), getTimeText(), FormatUtils.formatFileSize(timestamp));
    }

    public String getTimeText() {
        if (departureMinutes == null) {
            if (arrivalMinutes == null) return "";
            return DateUtils.reformatCompactDate(String.valueOf(arrivalMinutes));
        }
        // The later of the two values is shown; on a tie the departure is used.
        if (arrivalMinutes != null && arrivalMinutes.intValue() > departureMinutes.intValue()) {
            return DateUtils.reformatCompactDate(String.valueOf(arrivalMinutes));
        }
        return DateUtils.reformatCompactDate(String.valueOf(departureMinutes));
    }
}
