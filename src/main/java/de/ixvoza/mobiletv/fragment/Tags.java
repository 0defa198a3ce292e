/*
 * Tag strings for fragments and dialogs, each computed once when the interface is first loaded;
 * interface fields are implicitly public, static and final.
 */
package de.ixvoza.mobiletv.fragment;

public interface Tags {

    /**
     * Each tag is the package name plus a suffix, e.g. de.ixvoza.mobiletv.fragment.Settings, so
     * fragment tags stay distinct from tags in other packages.
     */
    public static final String LiveStandings = Tags.class.getPackage().getName() + ".LiveStandings";
    public static final String Content = Tags.class.getPackage().getName() + ".Content";
    public static final String Settings = Tags.class.getPackage().getName() + ".Settings";
    public static final String ShowDetails = Tags.class.getPackage().getName() + ".ShowDetails";
    public static final String FloatingPlayer = Tags.class.getPackage().getName() + ".FloatingPlayer";
    public static final String PlayerControls = Tags.class.getPackage().getName() + ".PlayerControls";
    public static final String InfoContent = Tags.class.getPackage().getName() + ".InfoContent";
    public static final String Player = Tags.class.getPackage().getName() + ".Player";

    /**
     * The dialog tags are built the same way as the screen tags above.
     */
    public static final String ErrorDialog = Tags.class.getPackage().getName() + ".ErrorDialog";
    public static final String TermsDialog = Tags.class.getPackage().getName() + ".TermsDialog";
    public static final String ConnectivityDialog = Tags.class.getPackage().getName() + ".ConnectivityDialog";
    /**
     * The suffix here is part of the stored tag value, so a fragment added under this tag is found
     * only by using this constant, not a string rebuilt from the field name.
     */
    public static final String ShowDetailsDialog = Tags.class.getPackage().getName() + ".ShowDetailsDiaog";
}
