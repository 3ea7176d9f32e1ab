/*
 * Click handler for a tag tile built by DefaultTagView; a click opens the tag name fixed at
 * construction through that view's discover activity.
 */
package ymst.android.sylalix;

import android.view.View;

class DefaultTagClickListener implements View.OnClickListener
{
    final DefaultTagView holder;
    final String tag;
    DefaultTagClickListener(DefaultTagView holder, final String tag){
        this.holder = holder;
        this.tag = tag;
    }
    
    @Override
    public void onClick(View view)
    {
        this.holder.activity.openTag(this.tag);
    }
}
