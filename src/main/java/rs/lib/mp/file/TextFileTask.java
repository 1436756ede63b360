/*
 * Base for tasks that produce text. Subclasses store the text with the protected setText and
 * callers read it through getText. A noFileOk flag is held with a public getter and setter.
 */
package rs.lib.mp.file;

import rs.lib.mp.task.Task;

public abstract class TextFileTask extends Task {
    private String text;
    private boolean noFileOk;

    protected final void setText(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }

    public final boolean isNoFileOk() {
        return noFileOk;
    }

    public final void setNoFileOk(boolean noFileOk) {
        this.noFileOk = noFileOk;
    }
}
