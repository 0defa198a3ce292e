package de.ixvoza.mobiletv.activity;

/**
 * Action bar setup and navigation drawer control, implemented by MainActivity.
 */
public interface MainActivityContract {
    void setupActionbar(int navigationScreen, boolean showFavoriteButton) ;
    boolean isDrawerOpen();
    void closeDrawer();
}
