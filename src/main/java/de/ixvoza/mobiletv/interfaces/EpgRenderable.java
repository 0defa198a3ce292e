/*
 * Contract for EPG list rows, adding row types, content refresh, channel changes and clicks.
 */
package de.ixvoza.mobiletv.interfaces;

import de.ixvoza.mobiletv.model.Channel;

public interface EpgRenderable extends Renderable {
	enum EpgViewType {
		TITLE,
		MORE_INFO,
		EPG_TITLE,
		EPG,
		MARGIN
	}

	void updateContent();
	void onChannelChanged(Channel target);
	void onItemClick();
}
