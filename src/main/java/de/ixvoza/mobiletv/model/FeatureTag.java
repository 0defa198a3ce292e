package de.ixvoza.mobiletv.model;

/**
 * A feature of a product, identified by its tag.
 */
public enum FeatureTag {
    STREAM_LINKS("streamLinks"),
    INSTANT_RESTART("instantRestart"),
    TIME_SHIFT("timeshift"),
    NPVR("npvr");

    private final String mTag;

    /**
     * The tag can differ from the constant name, e.g. TIME_SHIFT has the tag "timeshift".
     */
    FeatureTag(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }
}
