/*
 * Menu action built from a label and icon; the owner argument is not kept.
 */
package solmenix;

final class ActionCommand extends unnamed.ActionItem2 {
    ActionCommand(AppUi owner, String label, unnamed.GfxImage icon) {
        super(label, icon);
    }
}
