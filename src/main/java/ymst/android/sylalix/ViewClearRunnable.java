/*
 * Runnable posted by FocusDelayThread to the main handler. It clears the focus image, reaching
 * TakePictureMain through the thread's main field.
 */
package ymst.android.sylalix;

import android.graphics.drawable.Drawable;

    class ViewClearRunnable implements Runnable {
        private FocusDelayThread thead;

        ViewClearRunnable(FocusDelayThread thread) {
            super();
            this.thead = thread;
        }

        @Override
        public void run() {
            this.thead.main.focusIndicator.setImageDrawable(((Drawable)null));
        }
    }
