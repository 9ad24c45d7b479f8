package iwt.event;

/**
 * Tells a window listener that its window was closed or resized. ColorChooser takes it as the
 * parameter of windowClosed and windowResized and reads nothing from it.
 */
public class WindowChangeEvent {
}
