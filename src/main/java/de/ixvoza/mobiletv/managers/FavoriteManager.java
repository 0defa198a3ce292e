/*
 * Lazily created single holder for the favorite channels, loaded once from private preferences
 * under one key when first requested. Adding or removing a favorite changes the in-memory list and
 * then saves the whole list back; setFavorites only replaces it in memory until save is called.
 * The changed flag starts true, is set on every modification and is cleared only when a caller
 * calls setChanged.
 */
package de.ixvoza.mobiletv.managers;

import android.content.Context;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.ChannelFav;
import de.ixvoza.mobiletv.util.ComplexPreferences;

import java.util.Iterator;
import java.util.List;

public class FavoriteManager {

	private static final String SHARED_PREF = "shared-pref";
	private static final String FAVORITES = "favorites";
	private List<ChannelFav> favorites;
	private ComplexPreferences complexPreferences;

	private static FavoriteManager instance;

	private boolean changed = true;

	private FavoriteManager() {
		complexPreferences = ComplexPreferences.getComplexPreferences(BaseApplication.Instance, SHARED_PREF, Context.MODE_PRIVATE);

		favorites = complexPreferences.get(FAVORITES);
	}

	public static FavoriteManager getInstance() {
		if (instance == null)
			instance = new FavoriteManager();
		return instance;
	}

	public List<ChannelFav> getFavorites() {
		return favorites;
	}

	/**
	 * Returns the position of the favorite whose id matches the channel, or 0 when none matches.
	 */
	public int getIndex(Channel target) {
		for(int i = 0; i < favorites.size(); i++) {
			if (favorites.get(i).id.equals(target.id)) {
				return i;
			}
		}
		return 0;
	}

	public void setFavorites(List<ChannelFav> list) {
		this.favorites = list;
		setChanged(true);
	}

	public boolean hasFavorite() {
		return favorites.size() > 0;
	}

	/**
	 * Uses equals, so boxed ids are compared by value rather than by reference.
	 */
	public boolean isFavorite(Integer id) {
		for (ChannelFav channelFav : favorites) {
			if (channelFav.id.equals(id)) {
				return true;
			}
		}
		return false;
	}

	public void addFavorite(Channel channel) {
		// New favorites go to the front, so the list runs newest first.
		favorites.add(0, new ChannelFav(channel.id, channel.name, channel.channelLogo));
		setChanged(true);
		save();
	}

	public void removeFavorite(Channel target) {
		Iterator<ChannelFav> iterator = favorites.iterator();
		while (iterator.hasNext()) {
			ChannelFav f = iterator.next();
			// Only the first matching entry is removed; the changed flag is set only when
			// something was removed, while save runs in either case.
			if (f.id.equals(target.id)) {
				iterator.remove();
				setChanged(true);
				break;
			}
		}
		save();
	}

	public void save() {
		complexPreferences.putObject(FAVORITES, favorites);
		complexPreferences.commit();
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}
}
