/*
 * Holds a half-open range of positions [offset, offset + length), starting at 0 to 12, so
 * contains(11) is true and contains(12) is false.
 */
package ymst.android.sylalix;

class PageWindow {
   final SocialAccountActivity activity;
   public int count;
   public int length;
   public int offset;

   PageWindow(final SocialAccountActivity activity2) {
      activity = activity2;

      offset = 0;
      length = 12;
      count = 0;
   }

   public boolean contains(final int pos) {
      return (offset <= pos) && (pos < (offset + length));
   }
}
