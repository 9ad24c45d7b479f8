/*
 * Pairs a command with its string value and an index; getInteger converts the value through
 * Converter.
 */
package Gui.Plugins;

import Tools.Converter;

public class Pair {
	String value, command;
	int cutIndex;

	public String toString() {
		return "command=" + this.command + " value=" + this.value;
	}

	
	public int getInteger() {
		return Converter.getInt(this.value, 0);
	}
}
