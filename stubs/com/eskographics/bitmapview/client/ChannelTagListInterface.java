package com.eskographics.bitmapview.client;

import java.util.Vector;

/**
 * Stand-in for the maker's bitmap viewer's interface, which can't be had here: the viewer hands a
 * channel's size (mm), advance (mm per line), vertical advance (dots per mm) and tags
 * (ChannelTagData) to TagInfo.init.
 */
public interface ChannelTagListInterface {
	public float getHorizontalSize();
	public float getVerticalSize();
	public float getHorizontalAdvance();
	public float getVerticalAdvance();
	public Vector getTags();
}
