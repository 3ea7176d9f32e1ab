/*
 * Thread started after each autofocus result. It sleeps 2.5 seconds and then posts
 * ViewClearRunnable to TakePictureMain's handler to clear the focus image, unless it was
 * interrupted first.
 */
package ymst.android.sylalix;

class FocusDelayThread extends Thread {
        TakePictureMain main;

        FocusDelayThread(TakePictureMain main) {
            super();
            this.main = main;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(2500);
            }
            catch(InterruptedException e) {
                return;
            }

            if(!interrupted()) {
                this.main.handler.post(new ViewClearRunnable(this));
            }
        }
    }
