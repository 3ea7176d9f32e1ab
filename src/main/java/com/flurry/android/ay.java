/*
 * When run, posts the owner's ar through the owner's post method, but only if
 * ac.access$4500(owner) returns true.
 */
package com.flurry.android;

final class ay implements Runnable {
    private ac n;
    
    ay(ac owner) {
        this.n = owner;
    }
    
    @Override
    public final void run() {
        if (ac.access$4500(this.n)) {
            this.n.post(this.n.ar);
        }
    }
}
