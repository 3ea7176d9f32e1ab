package ymst.android.sylalix;

class PageWindow2 {
  final SocialProfileBoardPhotoSelectorActivity activity;
  /**
   * Offset.
   */
  public int offset;
  public int pageSize;
  public int total;
  
  PageWindow2(final SocialProfileBoardPhotoSelectorActivity activity2) {
    this.activity = activity2;
    offset = 0;
    pageSize = 8;
    total = 0;
  }
  
  /**
   * @return true if offset plus page size reaches the total.
   */
  public boolean hasMore() {
    // Example: offset 0 and pageSize 8 give true for total 5, and false for total 20.
    return offset + pageSize >= total;
  }
}
