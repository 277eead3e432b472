package com.galdarix.uhome.upcloud.helper;

/**
 * Asks the resource server for an upload address for one file.
 */
public class ApplyResourceUrlRequest {

    private final String resourceName;
    private final String resourceType;
    private final String fileType;

    public ApplyResourceUrlRequest(String resourceName, String resourceType, String fileType) {
        this.resourceName = resourceName;
        this.resourceType = resourceType;
        this.fileType = fileType;
    }
}
