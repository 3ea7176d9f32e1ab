/*
 * Base for prompts that decide in shouldShow whether to appear, holding the context subclasses
 * read and an int kind.
 */
package ymst.android.sylalix;

import android.content.Context;

abstract class PromptCondition {

    private Context context;
    private int kind;

    public PromptCondition(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    public Context getContext() {
        return this.context;
    }

    public int getKind() {
        return this.kind;
    }

    public abstract boolean shouldShow();
}
