package com.galdarix.uhome.uplus.resource.source.oms;

/**
 * Asks for the resources of one type that belong to a device, named by its model, type id,
 * product number and type code (the server's "deviceTypeIndex").
 */
public class UpOmsDevReqBody {

    private final String resType;
    private final String model;
    private final String typeId;
    private final String prodNo;
    private final String deviceTypeIndex;

    public UpOmsDevReqBody(String resType, String model, String typeId, String prodNo, String typeCode) {
        this.resType = resType;
        this.model = model;
        this.typeId = typeId;
        this.prodNo = prodNo;
        this.deviceTypeIndex = typeCode;
    }
}
