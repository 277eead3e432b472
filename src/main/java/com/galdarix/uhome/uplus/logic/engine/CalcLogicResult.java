/*
 * Result of a logic calculation that, on top of the error code and info from OperationResult,
 * collects the attributes that changed, the cautions raised and a count of visible attributes. The
 * getters hand out the live collections, so calculation code fills them in place.
 */
package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.Caution;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalcLogicResult extends OperationResult {

    /**
     * A HashSet, so an attribute added twice is kept once, as judged by Attribute's equals and
     * hashCode.
     */
    private final Set<Attribute> changedAttrList = new HashSet<>();

    private final List<Caution> cautionList = new ArrayList<>();

    private int visibleAttrCount;

    public CalcLogicResult(UpDeviceResult.ErrorCode errorCode, String errorInfo) {
        super(errorCode, errorInfo);
    }

    public Set<Attribute> getChangedAttrSet() {
        return changedAttrList;
    }

    public List<Caution> getCautionList() {
        return cautionList;
    }

    public int getVisibleAttrCount() {
        return visibleAttrCount;
    }

    public void setVisibleAttrCount(int count) {
        this.visibleAttrCount = count;
    }

    /**
     * True as soon as at least one caution has been added.
     */
    public boolean isWarning() {
        return !cautionList.isEmpty();
    }

    /**
     * visibleAttrCount is not included in the output.
     */
    @Override
    public String toString() {
        return "CalcLogicResult{" +
                "changedAttrList=" + changedAttrList +
                ", cautionList=" + cautionList +
                "} " + super.toString();
    }
}
