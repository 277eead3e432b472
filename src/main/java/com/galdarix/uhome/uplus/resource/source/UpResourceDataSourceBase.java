/*
 * Base for resource sources that fixes, once at construction, whether subclasses query test data
 * instead of normal data.
 */
package com.galdarix.uhome.uplus.resource.source;

public abstract class UpResourceDataSourceBase implements UpResourceDataSource {

    private final boolean testDataEnabled;

    public UpResourceDataSourceBase(boolean testDataEnabled) {
        this.testDataEnabled = testDataEnabled;
    }

    public boolean isTestDataEnabled() {
        return testDataEnabled;
    }
}
