/*
 * On a(), passes the owner's c and b fields to FlurryAgent.access$4900.
 */
package com.flurry.android;

final class s extends bk {
    private a O;
    
    s(a owner) {
        this.O = owner;
    }
    
    @Override
    public final void a() {
        FlurryAgent.access$4900(this.O.c, this.O.b);
    }
}
