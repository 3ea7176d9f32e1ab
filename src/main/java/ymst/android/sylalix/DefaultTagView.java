/*
 * Fills one default tag tile inside a given FrameLayout. bind looks up the tile's layout, image
 * and name views by id and applies the background, icon and text colour resources. It also
 * attaches a DefaultTagClickListener, so a tap opens the tag through
 * SocialDiscoverActivity.openTag.
 */
package ymst.android.sylalix;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class DefaultTagView
{
    final SocialDiscoverActivity activity;

    DefaultTagView(SocialDiscoverActivity activity){
        this.activity = activity;
    }

    
    private String tagName;
            
    private LinearLayout layout;
    private ImageView icon;
    private TextView nameView;
    
    
    /**
     * Every argument ending in _res is a resource id; text_color_res is resolved to a colour
     * through the activity's resources and is not itself a colour value. Calling bind again points
     * the same holder at another tile.
     */
    public void bind(final FrameLayout layout, final int icon_res, final int bg_res, final int text_color_res, final String name)
    {
        this.tagName = name;
        
        // init
        this.layout = (LinearLayout)layout.findViewById(R.id.social_default_tag_layout);
        this.layout.setBackgroundResource(bg_res);
        this.layout.setOnClickListener(new DefaultTagClickListener(this, name));
        
        // binding
        this.icon = (ImageView)layout.findViewById(R.id.social_default_tag_image);
        this.icon.setImageResource(icon_res);
        
        this.nameView = (TextView)layout.findViewById(R.id.social_default_tag_name);
        this.nameView.setText(this.tagName);
        this.nameView.setTextColor(this.activity.getResources().getColor(text_color_res));
    }
}
