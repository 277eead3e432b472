package com.galdarix.uhome.uplus.resource.source.oms;

/**
 * Asks for the resources of one type ("" for all types).
 */
public class UpOmsResReqBody {

    private final String resType;

    public UpOmsResReqBody(String resType) {
        this.resType = resType;
    }
}
