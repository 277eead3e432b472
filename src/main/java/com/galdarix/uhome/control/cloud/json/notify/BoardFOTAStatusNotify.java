/*
 * Deserialised form of a board upgrade status message. devId, errNo and status are filled by their
 * @JsonField names, and getNotifyHandler supplies a new BoardFotaStatusHandler on every call.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.cloud.notify.BoardFotaStatusHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * device_board_fota_status_notify: a board upgrade's status and error number.
 */
public class BoardFOTAStatusNotify extends BasicNotify {
    @JsonField(name = "devId")
    private String devId;

    /**
     * The JSON key is errNo, while the field and its getter use the name errNum.
     */
    @JsonField(name = "errNo")
    private int errNum;

    @JsonField(name = "status")
    private int status;

    public String getDevId() {
        return devId;
    }

    public int getErrNum() {
        return errNum;
    }

    public int getStatus() {
        return status;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        // Returns a new handler per call, so no handler object is shared between notifications
        // through this method.
        return new BoardFotaStatusHandler();
    }

    @Override
    public String toString() {
        return "BoardFOTAStatusNotify{" + super.toString() + ", devId=" + devId + ", errNum=" + errNum + ", status=" + status + '}';
    }
}
