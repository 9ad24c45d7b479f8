package Gui.com;

/**
 * A connection to a merge server (EnvironmentObject keeps a list of them). The code only carries
 * it.
 */
public class MergeConnection {
}
