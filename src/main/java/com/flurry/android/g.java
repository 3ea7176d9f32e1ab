/*
 * On a(), calls ac.access$4700 on the owner only when ac.access$4500 returns true for it.
 */
package com.flurry.android;

final class g extends bk {
    private ac n;
    
    g(ac owner) {
        this.n = owner;
    }
    
    @Override
    public final void a() {
        if (ac.access$4500(this.n)) {
            ac.access$4700(this.n);
        }
    }
}
