/*
 * A tag editor. The user types tags, picks from a paged list of suggested or searched tags, and
 * returns the chosen tags to the caller. Selected tags live in selectedTags, keyed by lower-cased
 * name in insertion order, and each key owns a button view in the flow layout. The tags-root
 * container is visible only while at least one tag is selected. Tag pages load through
 * tagsResource with tagsCallback. The first load resets the offset and pins a "created_at_lt"
 * time. onScroll asks for the next page when the last row becomes visible, using pendingTagOffset
 * so the same offset is not requested twice. On close or back, the keys go back under "tag_names"
 * with RESULT_OK.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import com.sylalix.social.api.Tag;
import com.sylalix.social.api.TagList;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DateTimeUtils;
import ymst.android.sylalix.util.ToastUtils;
import ymst.android.sylalix.view.FlowLayout;

public class SocialTaggingActivity
    extends FxBaseActivity
    implements View.OnClickListener, View.OnKeyListener, AbsListView.OnScrollListener
{
    private ImageView closeButton;
    private FrameLayout tagButtonsRoot;
    private FlowLayout tagButtonsLayout;
    private ListView searchListView;

    EditText tagInput;

    LayoutInflater inflater;
    private Handler handler;

    /**
     * In the code shown here, this value is only written to the log.
     */
    int tagPaginationTotal;

    TaggingListAdapter searchAdapter;
    List<DataSetObserver> dataSetObservers;
    List<Tag> searchResults;

    // Hold tag info
    LinkedHashMap<String, TagViewHolder2> selectedTags;


    private TagList tagsResource = null;
    /**
     * tagOffset is the offset sent with the next page request. pendingTagOffset is the offset
     * already requested by scrolling, or -1 for none. onScroll skips a load while the two are
     * equal.
     */
    int tagOffset = 0;
    int pendingTagOffset = -1;
    private int tagPageSize = 20;
    private ResponseCallback<TagList> tagsCallback;
    /**
     * This map is static, so every instance shares the same query parameters, including the
     * "created_at_lt" time set on a first load.
     */
    private static final HashMap<String, String> queryParams = new HashMap<String, String>();


    /**
     * These fields are filled in the constructor, before onCreate. tagsResource is assigned only
     * here, so in this class the null checks in loadTags do not trigger.
     */
    public SocialTaggingActivity(){
        this.selectedTags = new LinkedHashMap<String, TagViewHolder2>();
        this.tagsResource = new TagList();
        this.dataSetObservers = new ArrayList<DataSetObserver>();
        this.tagsCallback = new TaggingLoadCallback(this);
    }


    /**
     * Searches tags matching the query. When loadFirst is true, the offset and pending offset
     * reset, the loaded list is cleared, and "created_at_lt" is set to the current time, so later
     * pages are counted from the same moment. The request is skipped once everything is loaded.
     * For example, with 40 tags loaded out of 40 no request is sent, but after a clear the count
     * is 0 and a request goes out.
     */
    void loadTags(String query, boolean loadFirst) {
        AppLog.flush();
        if(this.tagsResource == null){
            AppLog.logWarning("mTagsResource is null");
        }else{
            if(loadFirst == true){
                tagOffset = 0;
                pendingTagOffset = -1;
                tagsResource.clear();
                // 今現在の時間でフィルタかける
                queryParams.put("created_at_lt", DateTimeUtils.formatIso8601(new Date()));
            }

            if(this.tagsResource.getTagCount() != 0 && this.tagsResource.getTagCount() == this.tagsResource.getTotalCount()){
                AppLog.logInfo("Reached max value");
            }else{
                this.tagsResource.searchPublicTags(
                        this.getApplicationContext(), query, this.tagOffset, tagPageSize, queryParams, this.tagsCallback);
            }
        }
    }


    /**
     * Same reset and end-of-data rules as the query overload, but it asks for suggested tags
     * instead of searching for a string.
     */
    void loadTags(boolean loadFirst){
        AppLog.flush();
        if(this.tagsResource == null){
            AppLog.logWarning("mTagsResource is null");
        }else{
            if(loadFirst == true){
                tagOffset = 0;
                pendingTagOffset = -1;
                tagsResource.clear();
                // 今現在の時間でフィルタかける
                queryParams.put("created_at_lt", DateTimeUtils.formatIso8601(new Date()));
            }

            if(this.tagsResource.getTagCount() != 0 && this.tagsResource.getTagCount() == this.tagsResource.getTotalCount()){
                AppLog.logInfo("Reached max value");
            }else{
                this.tagsResource.suggestTags(this.getApplicationContext(), this.tagOffset, this.tagPageSize, queryParams, this.tagsCallback);
            }
        }
    }


    /**
     * The name is lower-cased with Locale.US, so "Cat" and "cat" share one key. A null name, an
     * empty name or a name already present is ignored. The holder is stored first and then bound
     * to a button inflated with the flow layout as its parent but not attached. addView then
     * places it, and the container visibility is refreshed.
     */
    final void addTag(String tagName) {
        if (tagName != null) {
            tagName = tagName.toLowerCase(Locale.US);

            if (tagName.length() > 0) {
                if (this.selectedTags.containsKey(tagName) == false) {
                    this.selectedTags.put(tagName, new TagViewHolder2(this));
                    LinearLayout buttonView = (LinearLayout) this.inflater.inflate(
                            R.layout.social_tagging_tag_button,
                            this.tagButtonsLayout,
                            false);
                    this.selectedTags.get(tagName).bindTag(buttonView, tagName);
                    this.tagButtonsLayout.addView(this.selectedTags.get(tagName).getLayout());
                    this.updateTagButtonsVisibility();
                }
            }
        }
    }

    /**
     * Uses the same lower-casing as addTag, so any casing of a name removes the same key and its
     * button view.
     */
    final void removeTag(String tagName) {
        if (tagName != null) {
            tagName = tagName.toLowerCase(Locale.US);
            if (tagName.length() > 0) {
                if (this.selectedTags.containsKey(tagName)) {
                    this.tagButtonsLayout.removeView(this.selectedTags.get(tagName).getLayout());
                    this.selectedTags.remove(tagName);
                    this.updateTagButtonsVisibility();
                }
            }
        }
    }


    private void findViews() {
        this.tagInput = (EditText)findViewById(R.id.social_tagging_form);
        this.closeButton = (ImageView)findViewById(R.id.social_tagging_close);

        this.tagButtonsLayout = (FlowLayout)findViewById(R.id.social_tagging_item_tag_buttons_layout);
        this.tagButtonsRoot = (FrameLayout)findViewById(R.id.social_tagging_item_tag_buttons_root);
        this.searchListView = (ListView)findViewById(R.id.social_search_listview);
    }


    /**
     * Focus is requested so typing can start at once. The adapter and the scroll listener are set
     * before loadTags(true), so the first page has somewhere to go.
     */
    private void setupListeners() {
        this.closeButton.setOnClickListener(this);

        this.tagInput.setFocusableInTouchMode(true);
        this.tagInput.setFocusable(true);
        this.tagInput.requestFocus();

        this.tagInput.setOnKeyListener(this);
        this.tagInput.addTextChangedListener(new TagSearchWatcher(this));

        this.searchAdapter = new TaggingListAdapter(this);
        this.searchListView.setAdapter(searchAdapter);
        this.searchListView.setOnScrollListener(this);
        this.loadTags(true);
    }


    /**
     * The text is lower-cased and trimmed, runs of spaces become commas, and it is split on runs
     * of commas. For example, "Foo  bar,,baz" becomes "foo,bar,,baz" and then foo, bar and baz. If
     * validateTag throws an ApiException, tags already added stay added and the rest are skipped.
     */
    private void commitTagInput() throws ApiException {
        // spaces and commas both separate tags
        String[] newTags = this.tagInput.getText().toString().toLowerCase(Locale.US).trim().replaceAll(" +", ",").split(",+");

        for (String tag : newTags) {
            AppLog.logInfo("--- tag : " + tag + " (length=" + tag.length() + ")");
            tag = tag.trim();
            TagList.validateTag(this.getApplicationContext(), tag);
            this.addTag(tag);
        }
        this.showKeyboard();
    }


    // only visible if tags exist
    private void updateTagButtonsVisibility() {
        if (this.selectedTags.size() > 0) {
            this.tagButtonsRoot.setVisibility(View.VISIBLE);
        }
        else {
            this.tagButtonsRoot.setVisibility(View.GONE);
        }
    }


    /**
     * Empty input does nothing. On success the field is cleared. On a validation error the
     * exception's message appears as a long toast, and the text stays so it can be corrected.
     */
    private void submitTagInput() {
        if (this.tagInput.getText().length() > 0) {
            try {
                this.commitTagInput();
                this.clearInput();
            }
            catch (ApiException apiException) {
                ToastUtils.showToast(this.getApplicationContext(), apiException.getLocalizedMessage(), Toast.LENGTH_LONG);
            }
        }
    }


    /**
     * Clears the field and any shown search results, then restarts the suggestion list from offset
     * 0.
     */
    final void clearInput(){
        this.tagInput.setText("");
        if(this.searchResults != null){
           this.searchResults.clear();
           this.searchAdapter.updateTags(this.searchResults);
        }

        this.loadTags(true);
    }


    /**
     * keySet of the LinkedHashMap keeps the order in which tags were added, and it holds
     * lower-cased names. RESULT_OK is sent even when no tag is selected.
     */
    private void finishWithTags() {

        Intent resIntent = new Intent();
        if(this.selectedTags != null){
            resIntent.putStringArrayListExtra(
                    "tag_names", new ArrayList<String>(this.selectedTags.keySet()));
        }
        this.setResult(Activity.RESULT_OK, resIntent);

        this.finish();
    }


    /**
     * Asks for the soft keyboard twice: once after a 1000 ms delay through the posted runnable,
     * and once right away with the input's window token.
     */
    private void showKeyboard() {
        this.handler.postDelayed(new ShowKeyboardRunnable(this), 1000);
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInputFromInputMethod(this.tagInput.getWindowToken(), InputMethodManager.SHOW_FORCED);
    }


    /**
     * Returns the trimmed text, or null when the field or its editable is missing. Input of "  "
     * gives "".
     */
    final String getInputText(){
        if(this.tagInput == null || this.tagInput.getEditableText() == null){
            return null;
        }else{
            return this.tagInput.getEditableText().toString().trim();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.social_tagging_close:
                this.finishWithTags();
                break;
            default:
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.social_tagging);
        this.inflater = this.getLayoutInflater();
        this.handler = new Handler();
        this.findViews();
        this.setupListeners();

        Intent intent = this.getIntent();
        // Tags passed in also go through addTag, so they are lower-cased and duplicates are
        // dropped. The first suggestion load has already started from setupListeners.
        if (intent != null && intent.hasExtra("tag_names")) {
            ArrayList<String> tags = intent.getStringArrayListExtra("tag_names");
            if (tags != null && tags.size() > 0) {
                for (String tag : tags) {
                    this.addTag(tag);
                }
            }

        }
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean reaction = false;
        // Only the down event of Enter submits the input. Returning true consumes it so the
        // EditText does not handle that key itself; every other key passes through.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    this.submitTagInput();
                    reaction = true;
                    break;
                default:
            }
        }

        return reaction;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back returns the selected tags the same way the close button does, instead of the
        // default finish without a result.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finishWithTags();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount){
        AppLog.logInfo("firstVisibleItem " + firstVisibleItem);
        AppLog.logInfo("visibleItemCount " + visibleItemCount);
        AppLog.logInfo("totalItemCount " + totalItemCount);
        AppLog.logInfo("mTagPaginationTotalNumberOfItems " + this.tagPaginationTotal);

        // Acts only when real rows are visible beyond the list's headers and footers.
        if(visibleItemCount > searchListView.getFooterViewsCount()
                + searchListView.getHeaderViewsCount()){

                // load the next page once the last item is visible
                if(((totalItemCount == firstVisibleItem + visibleItemCount))
                        && (this.tagsResource != null)
                        && (this.tagsResource.getTagCount() != 0)
                        && (this.tagsResource.getTagCount() != this.tagsResource.getTotalCount())
                        && (this.tagOffset != this.pendingTagOffset)){

                    this.pendingTagOffset = this.tagOffset;
                    String inputText = this.getInputText();
                    // Non-empty trimmed input continues the search for that text; otherwise the
                    // suggestions continue.
                    if(inputText != null && inputText.length() > 0){
                        this.loadTags(inputText, false);
                    }else{
                        this.loadTags(false);
                    }
                }else{
                    // This is logged whenever no page is requested, not only when all tags are
                    // loaded.
                    AppLog.logInfo("max reached");
                }
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}
