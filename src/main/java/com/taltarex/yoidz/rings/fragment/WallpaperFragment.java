/*
 * Runs the wallpaper tab. lazyInit styles the top bar and calls setupList, which loads paths from
 * DatabaseHelper on a worker thread and hands them to the adapter on the UI thread. selectedPath
 * is the only state shared between the item-click listener, which writes it, and onAdFinished,
 * which reads it for the preview, so the preview shows whatever was tapped last. Views are reached
 * through findCachedView, whose map is emptied in onDestroyView so that a recreated view is not
 * served children from the old one.
 */
package com.taltarex.yoidz.rings.fragment;

import android.graphics.Typeface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cc.shinichi.library.ImagePreview;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.taltarex.yoidz.rings.R;
import com.taltarex.yoidz.rings.ads.BaseAdFragment;
import com.taltarex.yoidz.rings.adapters.ImageTabAdapter;
import com.taltarex.yoidz.rings.media.DatabaseHelper;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;

/**
 * Wallpaper tab. It fills a two-column staggered grid off the UI thread. A tap records the item's
 * path and requests an ad, and the full-screen preview opens from onAdFinished.
 */
public final class WallpaperFragment extends BaseAdFragment {
	
	/**
	 * Maps a view id, boxed as an Integer, to the View found for it. It is created on the first
	 * lookup.
	 */
	private HashMap viewCache;

	/**
	 * Starts empty and holds the path of the last tapped item until the next tap overwrites it.
	 */
	private String selectedPath = "";

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_tab2;
	}

	@Override
	protected void lazyInit() {
		super.lazyInit();
		((QMUITopBarLayout) this.findCachedView(R.id.topBar)).setTitle("壁纸")
				.setTypeface(Typeface.createFromAsset(this.requireActivity().getAssets(), "猫啃什锦黑.ttf"));
		this.setupList();
	}

	private void setupList() {
		final ImageTabAdapter tabAdapter = new ImageTabAdapter();
		RecyclerView list = (RecyclerView) this.findCachedView(R.id.list);
		// Uses two columns with vertical scrolling, so items of differing heights are packed
		// column by column.
		list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
		list.setAdapter(tabAdapter);
		tabAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public final void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, View view, int position) {
				setSelectedPath(WallpaperFragment.this, tabAdapter.getItem(position));

				applySelection(WallpaperFragment.this);
			}
		});
		class LoadWallpapersAction implements Function0<Unit> {

			public final void load() {
				final List<String> contents = DatabaseHelper.loadContents();
				// Null once the fragment has been detached before loading finishes; then there is
				// no grid left to fill.
				android.app.Activity activity = WallpaperFragment.this.getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						tabAdapter.setNewData(contents);
					}
				});
			}

			@Override
			public Unit invoke() {
				this.load();
				return Unit.INSTANCE;
			}
		}

		// Load on a background thread; the adapter is filled on the UI thread
		ThreadsKt.thread(true, false, null, null, -1, new LoadWallpapersAction());
	}

	@Override
	protected void onAdFinished() {
		// The preview is posted to the top bar's message queue, so it runs on the UI thread. It
		// reads selectedPath when the runnable runs, not when it is posted.
		super.onAdFinished();
		((QMUITopBarLayout) this.findCachedView(R.id.topBar)).post(new Runnable() {
			@Override
			public final void run() {
				ImagePreview preview = ImagePreview.getInstance();
				preview.setContext(WallpaperFragment.this.requireContext());
				preview.setImage(getSelectedPath(WallpaperFragment.this));
				preview.setShowDownButton(true);
				preview.setShowIndicator(true);
				preview.start();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.clearViewCache();
	}

	public void clearViewCache() {
		HashMap cache = this.viewCache;
		if (cache != null) {
			cache.clear();
		}

	}

	public View findCachedView(int id) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}

		// A cached null counts as a miss, so an id that the layout lacks is searched again on
		// every call.
		View view = (View) this.viewCache.get(id);
		if (view == null) {
			View root = this.getView();
			// Before the view exists, or after it is gone, this returns null and caches nothing.
			if (root == null) {
				return null;
			}

			view = root.findViewById(id);
			this.viewCache.put(id, view);
		}

		return view;
	}


	/**
	 * These static accessors let the anonymous listener and runnable read and write selectedPath.
	 */
	public static final String getSelectedPath(WallpaperFragment fragment) {
		return fragment.selectedPath;
	}

	public static final void setSelectedPath(WallpaperFragment fragment, String path) {
		fragment.selectedPath = path;
	}

	/**
	 * This only asks for an ad. The preview itself is opened later, in onAdFinished.
	 */
	public static final void applySelection(WallpaperFragment fragment) {
		fragment.requestAd();
	}
}
