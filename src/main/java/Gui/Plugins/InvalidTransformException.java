/*
 * Checked exception that carries only a message string.
 */
package Gui.Plugins;

public class InvalidTransformException extends Exception {
	public InvalidTransformException(String e) {
		super(e);
	}
}
