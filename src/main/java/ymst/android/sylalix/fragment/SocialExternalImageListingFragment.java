/*
 * Builds a search box above a three-column grid. An editor action runs search, which empties the
 * cache and the list and asks ExternalImageCache for the first 60 results, which SearchCallback
 * appends. Each cell shows the small file from the image's cache and starts a download once when
 * the file is missing; ThumbnailCallback's redraw binds it when it lands. A tap downloads the
 * large size, and ImportCallback opens the editor on that file with the image as JSON.
 */
package ymst.android.sylalix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylalix.social.api.ExternalImage;
import com.sylalix.social.api.ExternalImageCache;
import com.sylalix.social.api.ImageSize;
import com.sylalix.social.error.ApiException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ymst.android.sylalix.PhotoEditorActivity;
import ymst.android.sylalix.R;
import ymst.android.sylalix.util.ToastUtils;

/**
 * 画像取り込みの「画像検索」タブ. Searches external images through ExternalImageCache and shows the
 * small versions in three columns; a tap downloads the large one and opens the editor on it.
 */
public class SocialExternalImageListingFragment extends AbstractBaseFragment implements
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

	/**
	 * Results asked for per search, from offset 0.
	 */
	private static final int SEARCH_COUNT = 60;

	private final ExternalImageCache imageCache = new ExternalImageCache();
	private final List<ExternalImage> images = new ArrayList<ExternalImage>();
	/**
	 * Images whose small download has already been started, so getView starts it once per image;
	 * membership relies on ExternalImage's equals and hashCode.
	 */
	private final Set<ExternalImage> requestedThumbnails = new HashSet<ExternalImage>();
	private final BaseAdapter adapter = new ExternalImageAdapter();
	private GridView gridView;
	private int thumbnailSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Cells are squares a third of the screen wide, e.g. 360 px on a 1080 px screen.
		thumbnailSize = getResources().getDisplayMetrics().widthPixels / 3;
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		EditText queryText = new EditText(getActivity());
		queryText.setSingleLine(true);
		queryText.setHint(R.string.import_photos_tab_search_photos_title);
		queryText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		queryText.setOnEditorActionListener(this);
		root.addView(queryText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView = new GridView(getActivity());
		gridView.setNumColumns(3);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		root.addView(gridView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		return root;
	}

	public void scrollToTop() {
		if (gridView != null) {
			gridView.setSelection(0);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any editor action searches, an empty query included, and returning true consumes the
		// action.
		search(v.getText().toString());
		return true;
	}

	/**
	 * A new search replaces the shown results.
	 */
	void search(String query) {
		imageCache.clearImages();
		images.clear();
		// The grid is told at once, so old results vanish before the new ones arrive.
		adapter.notifyDataSetChanged();
		imageCache.search(getApplicationContext(), 0, SEARCH_COUNT, query, new SearchCallback());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ExternalImage image = images.get(position);
		// The editor opens only after the large file is downloaded; a failed download just shows a
		// toast.
		image.download(getActivity(), ImageSize.LARGE, new ImportCallback(image));
	}

	final void openEditor(ExternalImage image, File file) {
		Intent intent = new Intent(getActivity(), PhotoEditorActivity.class);
		// The editor gets the downloaded file's path and, in external_image_json, the image
		// itself.
		intent.putExtra("URI_FROM_TAKEPICMAIN", file.getPath());
		intent.putExtra("after_share", true);
		intent.putExtra("external_image_json", image.toJsonString());
		// The profile-board action is forwarded; otherwise the editor learns it holds an external
		// image.
		Intent hostIntent = getActivity().getIntent();
		if (hostIntent != null && "com.sylalix.action.ADD_PHOTO_TO_PROFILE_BOARD".equals(hostIntent.getAction())) {
			intent.setAction("com.sylalix.action.ADD_PHOTO_TO_PROFILE_BOARD");
		} else {
			intent.setAction("com.sylalix.action.IMPORT_EXTERNAL_IMAGE");
		}
		startActivity(intent);
	}

	/**
	 * Hands a result on to onResult and shows a failure's message, while the fragment is added.
	 */
	abstract class FragmentCallback<T> extends RestApiEventHandlerForFragment<T> {
		FragmentCallback() {
			super(SocialExternalImageListingFragment.this);
		}

		abstract void onResult(T result);

		@Override
		public void onPrepareInternal() {
		}

		@Override
		public void onSuccessInternal(T result) {
			// A null result is dropped, so onResult never sees null.
			if (result != null) {
				onResult(result);
			}
		}

		@Override
		public void onFailureInternal(ApiException exception) {
			// The failure's localized message is shown as a long toast; nothing else is undone.
			ToastUtils.showToast(getApplicationContext(), exception.getLocalizedMessage(), Toast.LENGTH_LONG);
		}

		@Override
		public void onCancelledInternal() {
		}
	}

	class SearchCallback extends FragmentCallback<ExternalImageCache> {
		@Override
		void onResult(ExternalImageCache result) {
			// Appended, not replaced: search already emptied the list.
			images.addAll(result.getImages());
			adapter.notifyDataSetChanged();
		}
	}

	class ThumbnailCallback extends FragmentCallback<File> {
		@Override
		void onResult(File result) {
			// Only redraws; getView then finds the cached small file and decodes it.
			adapter.notifyDataSetChanged();
		}
	}

	class ImportCallback extends FragmentCallback<File> {
		final ExternalImage image;

		ImportCallback(ExternalImage image) {
			this.image = image;
		}

		@Override
		void onResult(File result) {
			// image is the one tapped, kept by the constructor because the result is only the
			// file.
			openEditor(image, result);
		}
	}

	class ExternalImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(parent.getContext());
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setLayoutParams(new AbsListView.LayoutParams(thumbnailSize, thumbnailSize));
			}
			// The small image is downloaded once; its arrival redraws the grid.
			ExternalImage image = images.get(position);
			// The small file's cache location; its existence tells whether the download has
			// finished.
			File file = image.getCacheFile(getApplicationContext(), ImageSize.SMALL);
			if (file.exists()) {
				view.setImageBitmap(RecentPhotosFragment.decodeThumbnail(file, thumbnailSize));
			} else {
				view.setImageBitmap(null);
				// add returns false for an image already requested, so scrolling past it again
				// doesn't start a second download.
				if (requestedThumbnails.add(image)) {
					image.download(getActivity(), ImageSize.SMALL, new ThumbnailCallback());
				}
			}
			return view;
		}
	}
}
