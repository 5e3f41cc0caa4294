package com.jalvovia.metromanbj.arrival;

import com.jalvovia.metromanbj.data.AppSettings;

import app.util.DateUtils;
import app.util.StringUtils;
import app.util.FormatUtils;

public class ArrivalInfo {
    public Integer installedVersion;
    public Integer offeredVersion;
    public String name;
    public Long fileSize;

    public ArrivalInfo() {
    }

    /**
     * Expects at least three fields: name, offered version and a numeric file size. A shorter or
     * non-numeric input throws. The installed version is always left null here, so the parsed
     * object is offered-only.
     */
    public ArrivalInfo(String data) {
        String[] parts = StringUtils.splitFields(data);
        this.name = parts[0];
        this.installedVersion = null ;
        this.offeredVersion = Integer.parseInt(parts[1]);
        this.fileSize = Long.parseLong(parts[2]);
    }

    public boolean isOfferedOnly() {
        return installedVersion == null && offeredVersion != null;
    }

    public boolean isEmpty() {
        return installedVersion == null && offeredVersion == null;
    }

    public boolean isUpToDate() {
        // An installed version with no offered one, or one not older than the offered one, counts
        // as up to date. It is exclusive with isUpdateAvailable.
        return installedVersion != null && (offeredVersion == null || installedVersion.intValue() >= offeredVersion.intValue());
    }

    public boolean isUpdateAvailable() {
        return installedVersion != null && offeredVersion != null && installedVersion.intValue() < offeredVersion.intValue();
    }

    /**
     * Returns an empty string when both values are null. With only an installed version, it shows
     * just that version. With an offered version, it shows that version plus the formatted file
     * size on a second line, ignoring any installed version.
     */
    public String getDisplayText() {
        if (offeredVersion == null) {
            if (installedVersion == null) return "";
            return DateUtils.reformatCompactDate(String.valueOf(installedVersion));
        }

        return StringUtils.format("%s\n%s",
                DateUtils.reformatCompactDate(String.valueOf(offeredVersion)),
                FormatUtils.formatFileSize(fileSize));
    }

    public String getDisplayName() {
        return AppSettings.getCityLabel(name);
    }

    public String getFullDescription() {
        return StringUtils.format("%s %s %s", getDisplayName(), getVersionText(), FormatUtils.formatFileSize(fileSize));
    }

    public String getVersionText() {
        if (offeredVersion == null) {
            if (installedVersion == null) return "";
            return DateUtils.reformatCompactDate(String.valueOf(installedVersion));
        }
        // The later of the two versions is shown; on a tie the offered one is used.
        if (installedVersion != null && installedVersion.intValue() > offeredVersion.intValue()) {
            return DateUtils.reformatCompactDate(String.valueOf(installedVersion));
        }
        return DateUtils.reformatCompactDate(String.valueOf(offeredVersion));
    }
}
