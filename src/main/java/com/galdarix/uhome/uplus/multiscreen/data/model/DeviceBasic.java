package com.galdarix.uhome.uplus.multiscreen.data.model;

/**
 * What the user's device list says of a device beside its base info: the name the user gave it,
 * the room it stands in, whether the cloud sees it online, and its app type name.
 */
public class DeviceBasic {

    private String displayName;
    private String position;
    private String roomId;
    private boolean online;
    private String apptypeName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The room's name.
     */
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getRoomId() {
        return roomId;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setApptypeName(String apptypeName) {
        this.apptypeName = apptypeName;
    }
}
