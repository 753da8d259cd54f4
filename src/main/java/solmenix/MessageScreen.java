package solmenix;

import unnamed.BaseItem;
import unnamed.BaseScreen;
import unnamed.CompositeItem;
import unnamed.Counter;
import unnamed.GfxImage;
import unnamed.ItemField;
import unnamed.ItemLayout;
import unnamed.Painter;
import unnamed.ScreenPainter;
import unnamed.TextMetrics;

public class MessageScreen extends BaseScreen implements ScreenPainter {
    private Object lock;
    private boolean finished;
    private int result;
    protected App app;
    private MessageScreen nextScreen;

    public void paint(Painter g, Counter caller) {
        // Icons are placed right to left starting 3 px in from the edge. For example, at width 176
        // a 20 px status bar is drawn at 153 and x becomes 152.
        int x = getWidth() - 3;
        if(app.logo != null) {
            g.drawImage(app.logo, 1, 1);
        }

        if(app.statusBar != null && app.isOnline()) {
            g.drawImage(app.statusBar, x - app.statusBar.getWidth(), 2);
            x -= app.statusBar.getWidth() + 1;
        }

        GfxImage icon = null;
        // Any status outside -2..2 draws no icon.
        switch(app.getStatus()) {
            case -2:
                // MoFoe
                icon = app.moFoeIcon;
                break;

            case -1:
                // MoMate
                icon = app.momateIcon;
                break;

            case 0:
            case 1:
            case 2:
                icon = app.defaultIcon;
                break;
        }
        if(icon != null) {
            g.drawImage(icon, x - icon.getWidth(), 2);
        }
    }

    /** Returns the current MessageScreen result */
    public final int getResult() {
        return result;
    }

    /** Returns whether the given result ends the run loop */
    protected boolean shouldContinue(int result) {
        // Any nonzero result ends the loop by default. A false return resets result to 0 and the
        // loop keeps waiting.
        return true;
    }

    public MessageScreen(App app, String title) {
        super(title);
        lock = new Object();
        nextScreen = null;
        finished = false;
        this.app = app;

        result = 0;
        setPainter(this);
        addSpacer();
        addSpacer();
    }

    /** Sets the next screen to run */
    public final void setNext(MessageScreen screen) {
        // runLoop polls every 250 ms, so a new screen is picked up within that time even if this
        // notify is missed.
        nextScreen = screen;
        synchronized(lock) {
            lock.notify();
        }
    }

    /** Marks this screen as finished */
    protected final void stop() {
        finished = true;
    }

    /** Sets the result and wakes up the run loop. */
    protected final void setResult(int res) {
        synchronized(lock) {
            result = res;
            lock.notify();
        }
    }

    /** Adds a line of text to the screen. */
    protected final void addText(String text) {
        ItemField title = new ItemField(text);
        title.setLayoutMode(1);
        title.setLabelPosition(3);
        this.addItem(title);
    }

    /** Adds a titled item */
    protected final void addTitledText(String title, BaseItem field, int fixedwidth) {
        CompositeItem item = new CompositeItem(new ItemLayout());
        ItemField info = new ItemField(title);
        info.setLayoutMode(1);
        info.setLabelPosition(2);

        item.add(info);
        item.add(field);
        this.addItem(item);
    }

    /** Adds an item to the command list promoted or demoted */
    public final void addMenuItem(String text, GfxImage icon, int index, int type) {
        ProfileIndexCommand menuCmd = new ProfileIndexCommand(this, text, icon, index);
        registerCommand(menuCmd);
        // Any other type registers the command without promoting or demoting it.
        switch(type) {
            case 1: {
                // promote
                promoteCommand(menuCmd);
                break;
            }

            case 2: {
                // demote
                demoteCommand(menuCmd);
                break;
            }
        }
    }

    /** Adds text to the screen, with wrapping */
    public final void addWrappedText(String text, boolean multiColumns) {
        int allowableTextWidth, addedNewLines, maxAddedNewLines;
        String tempStr, remainingStr;
        ItemField tempI;
        int end, offset;

        // 30 px of the width is kept free for the item's margins.
        allowableTextWidth = this.getWidth() - 30;
        // half the number of rows that fit on the screen
        maxAddedNewLines = (this.getHeight() / TextMetrics.getFontHeight()) >> 1;
        tempStr = "";
        // A CRLF becomes a space followed by a newline, so only the newline breaks the line.
        remainingStr = text.replace('\r', ' ');

        if(maxAddedNewLines < 1) {
            maxAddedNewLines = 1;
        }
        // Starting at the maximum means the first non-blank line resets the counter.
        addedNewLines = maxAddedNewLines;

        while(remainingStr.length() > 0) {
            tempStr = remainingStr;
            // Go to maximum currently possible width
            for(offset=1; offset<tempStr.length() && tempStr.charAt(offset-1) != '\n' && TextMetrics.getTextWidth(tempStr, 0, offset) < allowableTextWidth; ++offset);
            if (offset < tempStr.length()) {
                // The newline itself is dropped and the text after it starts the next line.
                if(tempStr.charAt(offset-1) == '\n')
                {
                    remainingStr = tempStr.substring(offset);
                    tempStr = tempStr.substring(0, offset-1);
                } else if(TextMetrics.getTextWidth(tempStr, 0, offset) >= allowableTextWidth)
                {
                    // The line breaks at the last space at or before offset-1, the character that
                    // overflows, or breaks hard at offset if there is no space. The rest is trimmed
                    // so the next line does not start with a space.
                    end = tempStr.lastIndexOf(' ', offset-1);
                    if(end < 0) {
                        end = offset;
                    }
                    remainingStr = (tempStr.substring(end)).trim();
                    tempStr = tempStr.substring(0, end);
                } else {
                    remainingStr = "";
                }
            } else {
                remainingStr = "";
            }

            tempI = new ItemField(tempStr);
            addedNewLines++;
            // reset the row counter once enough rows were added (or no text is left)
            if(tempStr.trim().length() > 0 && (addedNewLines >= maxAddedNewLines || remainingStr.length() < 1)) {
                addedNewLines = 0;
            }
            this.addItem(tempI);
        }
    }

    /** Override this method to have a callback when the screen ends. */
    protected void onFinished(MessageScreen newScreen) {
    }

    /** Runs this screen until a result is set that shouldContinue() accepts.
    A screen set with setNext() is run in between, after which onFinished() is called. */
  public final void runLoop() {
   // Zero means no result, so setResult(0) never ends the loop.
   result = 0;
   app.currentScreen = this;
   show();
    synchronized(lock) {
        while(result == 0) {
           try {
                lock.wait(250);
                if(nextScreen != null) {
                    // The nested screen runs on this thread while this screen's lock is still
                    // held; it waits on its own lock.
                    nextScreen.runLoop();
                    onFinished(nextScreen);
                    // A setNext() call made inside onFinished() is cleared here.
                    nextScreen = null;
                    show();
                }
            } catch(Exception e) {
                // Errors are shown to the user and the loop carries on waiting.
                showAlert("Error", e.toString(), true);
            }
            if(result != 0) {
                // A result handled here may have shown menus and dialogs, which restore the screen
                // they found shown, and lcdui may show it late, so this screen is shown again.
                if(!shouldContinue(result)) {
                    result = 0;
                    show();
                }
            }
        }
    }
  }

    /** Helper function to show an alert to the user through the app. */
    public final void showAlert(String title, String text, boolean mostImportantAlert) {
        app.showAlert(title, text, mostImportantAlert);
    }

    public boolean needsRefresh() {
        boolean isOnline = app.isOnline();
        // The online state is compared first, so if status changes at the same time it is only
        // reported on the next call.
        if(cachedState != isOnline) {
            cachedState = isOnline;
            return true;
        } else {
            int curStatus = app.getStatus();
            if(curStatus != lastStatus) {
                lastStatus = curStatus;
                return true;
            } else
                return false;
        }
    }

    /**
     * With these defaults, the first call returns true only if the app is online or the status is
     * nonzero.
     */
    private boolean cachedState = false;
    private int lastStatus = 0;

    public final void showFullError(boolean fullMomate) {
        String msg = "Unable to add to your " + (fullMomate ? "MoMate" : "MoFoe's") + " list. You must delete some " + "MoMate" + " or " + "MoFoe's" + " first.";
        app.showAlert("Full", msg, true);
    }
}
