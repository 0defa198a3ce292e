/*
 * Title and favorite flag for one page of a view pager, copyable through clone.
 */
package de.ixvoza.mobiletv.model;

/**
 * Item of a view pager.
 */
public class PagerItem implements Cloneable {

    public String title;
    public boolean isFavorite;

    public PagerItem(String title, boolean isFavorite) {
        this.title = title;
        this.isFavorite = isFavorite;
    }

    /**
     * Shallow copy; the empty fallback item is returned only if cloning throws.
     */
    @Override
    public PagerItem clone() {
        try {
            return (PagerItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return new PagerItem("", false);
        }
    }
}
