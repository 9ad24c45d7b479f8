package com.eskographics.bitmapview.client;

/**
 * Stand-in for the maker's bitmap viewer's tag record, which can't be had here: the tag's bytes
 * are data[offset] to data[offset+size-1].
 */
public class ChannelTagData {
	public int size;
	public String tagName;
	public byte[] data;
	public int offset;
}
