/*
 * Wraps an array of packages together with a boolean result flag.
 */
package de.ixvoza.mobiletv.model.dnsnet;

public class Packages {

    private boolean result;
    private Package[] packages;

    public Packages() {
    }

    public Packages(boolean result, Package[] packages) {
        this.result = result;
        this.packages = packages;
    }

    /**
     * Returns the result field under the name isSuccess.
     */
    public boolean isSuccess() {
        return result;
    }

    public Package[] getPackages() {
        return packages;
    }

}
