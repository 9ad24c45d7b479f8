package Gui.Plugins;

import Tools.Converter;

public class Pair {
	String value, command;
	int cutIndex;

	public String toString() {
		String x = "command=" + this.command + " value=" + this.value;
		return x;
	}

	
	/**
	 * Parses value, with 0 passed to Converter as the default.
	 */
	public int getInteger() {
		int ret = Converter.getInt(this.value, 0);
		return ret;
	}
}
