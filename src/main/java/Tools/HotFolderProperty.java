package Tools;

/**
 * Settings of a hot folder run; the autoplacement only hands it on to the action after placement.
 */
public class HotFolderProperty {
}
