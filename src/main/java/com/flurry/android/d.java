/*
 * On a(), calls b(context) on the agent unless its aN flag is already set, then calls
 * FlurryAgent.access$4600 with the stored context and flag in either case.
 */
package com.flurry.android;

import android.content.Context;

final class d extends bk {
    private Context b;
    private boolean f;
    private FlurryAgent c;
    
    d(FlurryAgent flurryAgent, Context context, boolean z) {
        this.c = flurryAgent;
        this.b = context;
        this.f = z;
    }
    
    @Override
    public final void a() {
        if (!this.c.aN) {
            this.c.b(this.b);
        }
        FlurryAgent.access$4600(this.c, this.b, this.f);
    }
}
