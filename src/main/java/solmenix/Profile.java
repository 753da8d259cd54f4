package solmenix;

/**
 * Two texts and two values of a profile entry
 */
final class Profile {

    String title;

    String subtitle;

    int relation;

    int mark;

    /**
     * The owner is not stored, and all fields keep their default values.
     */
    Profile(MessageFolderScreen owner) {
    }
}
