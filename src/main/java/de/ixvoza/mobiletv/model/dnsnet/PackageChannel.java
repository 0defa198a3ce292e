/*
 * Holds one channel entry inside a package: its id, name and position.
 */
package de.ixvoza.mobiletv.model.dnsnet;

public class PackageChannel {

    private String cid;
    private String name;
    /**
     * The position is a boxed Integer, so it may be null, and callers that unbox it must check
     * first.
     */
    private Integer pos;

    public PackageChannel() {}

    public PackageChannel(String cid, String name, Integer pos) {
        this.cid = cid;
        this.name = name;
        this.pos = pos;
    }

    public String getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public Integer getPos() {
        return pos;
    }
}
