/*
 * Draws a dimmed full-window overlay with see-through holes over one or more target views, places
 * inflated hint layouts around those targets, and maps taps on the holes or on hint child views to
 * registered click listeners. A ShowcaseBuilder fills shared lists and maps (targets, pending
 * custom views and gravities) before build() groups the pending views under the current target.
 * show() then creates the paints and attaches the view, so drawing never runs before the paints
 * exist. Each onDraw recomputes target positions and the hole rectangles, and onTouch reads those
 * rectangles. dismiss() empties every collection and detaches from the decor view.
 */
package ru.gallarex.discount.showcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;

public class ShowcaseView extends View implements View.OnTouchListener {

	private static final String TAG = ShowcaseView.class.getSimpleName();

	private Activity activity;
	private View parentView;
	private Paint bgPaint;
	private Paint clearPaint;
	private Paint highlightPaint;
	private Paint extraPaint;
	private View targetView;
	private List<View> targetViews = new ArrayList<>();
	private List<Point> targetPoints = new ArrayList<>();
	private List<Rect> highlightRects = new ArrayList<>();
	/**
	 * Maps a target view to its custom views in insertion order, each with its gravity or
	 * placement code; build() writes one entry under whichever target was set last.
	 */
	private HashMap<View, LinkedHashMap<View, Integer>> customViewMap = new HashMap<>();
	private boolean dismissOnTouch;
	private int transparentColor, buttonColor, whiteColor;
	/**
	 * Rect keys compare by coordinates, so two views with identical bounds share one entry and the
	 * later id replaces the earlier one.
	 */
	private HashMap<Rect, Integer> rectIdMap = new HashMap<>();
	private HashMap<Integer, OnClickListener> clickListeners = new HashMap<>();

	private List<View> pendingViews = new ArrayList<>();
	private List<View> customViews = new ArrayList<>();
	private List<Integer> pendingGravities = new ArrayList<>();
	private int highlightPadding = 0;
	/**
	 * Only ever reset to 0 in the shown code, so the placement formulas below reduce to their
	 * offset-free form.
	 */
	private int offset;

	private Canvas overlayCanvas;

	private ShowcaseView(Activity _activity) {
		super(_activity);
		activity = _activity;
		transparentColor = ContextCompat.getColor(_activity, R.color.showcase_transparent);
		buttonColor = ContextCompat.getColor(_activity, R.color.greenBtn);
		whiteColor = ContextCompat.getColor(_activity, R.color.white);
	}

	/**
	 * Flattens a view tree, adding the group once before each child's subtree. For example, a
	 * group G with leaf children A and B yields [G, A, G, B], and a group with no children yields
	 * an empty list without itself.
	 */
	private ArrayList<View> collectChildViews(View view) {

		ArrayList<View> viewList;
		if (!(view instanceof ViewGroup)) {
			viewList = new ArrayList<>();
			viewList.add(view);
			return viewList;
		}

		viewList = new ArrayList<>();
		ViewGroup vg = (ViewGroup) view;
		for (int i = 0; i < vg.getChildCount(); ++i) {
			View child = vg.getChildAt(i);

			ArrayList<View> childViews = new ArrayList<>();
			childViews.add(view);
			childViews.addAll(collectChildViews(child));

			viewList.addAll(childViews);
		}

		return viewList;
	}

	/**
	 * setClickable is needed so the overlay receives the touch events handled in onTouch.
	 */
	public static ShowcaseBuilder builder(Activity _activity) {
		ShowcaseView view = new ShowcaseView(_activity);

		view.setClickable(true);
		return view.new ShowcaseBuilder();
	}

	/**
	 * Lays out each wrapper at (0,0) with a width or height derived from the target point, so the
	 * wrapper's CENTER gravity shifts the inflated content to the wanted spot, then draws it
	 * straight onto the overlay canvas.
	 */
	private void drawCustomViews(Canvas canvas) {
		Log2.verbose("addCustomView", " addCustomView");

		int targetX = 0;
		int targetY = 0;
		for (View targetKey : customViewMap.keySet()) {
			// A key not among the targets, such as null when build() ran without setTarget, reuses
			// the previous key's point, or 0,0 if it is the first key.
			if (targetViews.contains(targetKey)) {
				targetX = targetPoints.get(targetViews.indexOf(targetKey)).x;
				targetY = targetPoints.get(targetViews.indexOf(targetKey)).y;
			}

			Log2.verbose("XY", "X: " + targetX + " Y: " + targetY);

			LinkedHashMap<View, Integer> localMap = customViewMap.get(targetKey);
			List<View> localView = new ArrayList<>(localMap.keySet());

			Log2.verbose("local view", "local view: " + localView.size());
			List<Integer> localGravity = new ArrayList<>(localMap.values());

			Log2.verbose("local view", "local gravity: " + localGravity.size());
			Log2.verbose("local view", "=================================================================");
			if (localView.size() != 0) {
				for (int i = 0; i < localView.size(); i++) {
					// The division is integer before the cast, so an odd height of 301 gives 150,
					// not 150.5.
					float halfHeightChild = (float) (localView.get(i).getMeasuredHeight() / 2);
					float halfWidthChild = (float) (localView.get(i).getMeasuredWidth() / 2);

					int saveCount = canvas.save();
					// 111..116 are the app's own placement codes
					switch (localGravity.get(i)) {
						case Gravity.RIGHT:

							// The cast and getChildAt(0) hold because each custom view is the
							// LinearLayout wrapper from addCustomView, holding the inflated layout
							// as its only child.
							float childHeightR = ((ViewGroup) localView.get(i)).getChildAt(0).getMeasuredHeight();

							float childWidthR = ((ViewGroup) localView.get(i)).getChildAt(0).getMeasuredWidth();
							// The width becomes 2*targetX + childWidthR, so the centred content
							// starts at targetX; for targetX 200 and content width 300 the box is
							// 700 wide and the content spans 200 to 500.
							float offsetXR = halfWidthChild - targetX - offset * 2;

							localView.get(i).layout(0, 0,
									(int) (localView.get(i).getMeasuredWidth() - offsetXR * 2f + childWidthR),
									(int) (localView.get(i).getMeasuredHeight() - childHeightR + (targetY - halfHeightChild)));
							break;
						case Gravity.TOP:
							float childHeightTop = halfHeightChild;
							// With height h the box becomes h + 2*(targetY - h/2) = 2*targetY,
							// centring the content on targetY; for h 1920 and targetY 400 the box
							// is 800 high with its centre at 400.
							float offsetYTop = targetY - childHeightTop - offset * 2;
							float fVal = offsetYTop * 2.0f;
							localView.get(i).layout(0, 0,
									localView.get(i).getMeasuredWidth(),
									(int) (localView.get(i).getMeasuredHeight() + fVal));
							break;
						case Gravity.BOTTOM:

							float offsetYBottom = (float) (localView.get(i).getMeasuredHeight() / 2) - targetY - offset * 2;
							float fVal1 = offsetYBottom * 2.0f;

							localView.get(i).layout(0, 0,
									localView.get(i).getMeasuredWidth(),
									(int) (localView.get(i).getMeasuredHeight() - fVal1));
							break;
						case 111:
							float childHeightTR = ((ViewGroup) localView.get(i)).getChildAt(0).getMeasuredHeight();
							float offsetYTR = (float) (localView.get(i).getMeasuredHeight() / 2) - targetY - offset * 2;

							// Confines the content to the left half of the screen horizontally;
							// its vertical centre is targetY/2 + childHeightTR.
							localView.get(i).layout(0, 0,
									(int) halfWidthChild,
									(int) (targetY + 2 * childHeightTR));
							break;
						case 112:
							float childHeightBR = ((ViewGroup) localView.get(i)).getChildAt(0).getMeasuredHeight();
							float offsetYBR = (float) (localView.get(i).getMeasuredHeight() / 2) - targetY - offset * 2;

							localView.get(i).layout(0, 0,
									(int) halfWidthChild,
									(int) (targetY + 1.5 * childHeightBR));
							break;
						case 113:
							float offsetY1 = targetY - halfHeightChild - offset * 2;

							// Needs at least two views under the same target, since the first one
							// takes its height from the second; views after the second fall
							// through without a new layout.
							switch (i) {
								case 0:
									localView.get(i).layout(0, 0,
											localView.get(i).getMeasuredWidth(),
											localView.get(1).getMeasuredHeight());
									break;
								case 1:
									localView.get(i).layout(0, 0,
											(int) halfWidthChild,
											(int) (localView.get(i).getMeasuredHeight() + offsetY1 * 2.0f));
									break;
							}

							break;
						case 114:
							float childHeightBL = (float) (localView.get(i).getMeasuredHeight() / 2);
							float offsetYBL = childHeightBL - targetY - offset * 2;

							localView.get(i).layout(0, 0,
									(int) halfWidthChild * 2,
									(int) (localView.get(i).getMeasuredHeight() - offsetYBL * 2f));
							break;
						case 115:
							float childWidth = ((ViewGroup) localView.get(i)).getChildAt(0).getMeasuredWidth();
							float childHeight = ((ViewGroup) localView.get(i)).getChildAt(0).getMeasuredHeight();

							Log2.verbose("WH", "gW: " + getWidth() + " gH: " + getHeight());
							Log2.verbose("WH", "cW: " + canvas.getWidth() + " cH: " + canvas.getHeight());

							int WIDTH = (int) childWidth;
							int HEIGHT = (int) childHeight;
							Rect destRect = new Rect();
							// The rectangle is the content's own size anchored at the bottom-right
							// corner of this view.
							destRect.set(getWidth() - WIDTH, getHeight() - HEIGHT, getWidth(), getHeight());

							localView.get(i).layout(0, 0,
									destRect.width(),
									destRect.height());

							// The extra save is undone together with the translate by
							// restoreToCount(saveCount) below.
							canvas.save();

							canvas.translate(destRect.left, destRect.top);
							break;
						case 116:
							float childWidthF = ((ViewGroup) localView.get(i)).getMeasuredWidth();
							float childHeightF = ((ViewGroup) localView.get(i)).getMeasuredHeight();

							localView.get(i).layout(0, 0,
									(int) childWidthF,
									(int) childHeightF);
							break;
						default:
							localView.get(i).layout(0, 0,
									localView.get(i).getMeasuredWidth(),
									localView.get(i).getMeasuredHeight());
							break;
					}

					localView.get(i).draw(canvas);
					canvas.restoreToCount(saveCount);
				}
			} else {
				Log2.debug(TAG, "No Custom View defined");
			}
		}
	}

	/**
	 * Adds each ancestor's left offset until reaching a view whose parent is the root, or a null
	 * parent, which contributes 0.
	 */
	private int getAbsoluteLeft(View myView) {

		if (myView == null) {
			return 0;
		} else if (myView.getParent() == myView.getRootView()) {
			return myView.getLeft();
		} else {
			return myView.getLeft() + getAbsoluteLeft((View) myView.getParent());
		}

	}

	private int getAbsoluteTop(View myView) {

		if (myView == null) {
			return 0;
		} else if (myView.getParent() == myView.getRootView()) {
			return myView.getTop();
		} else {
			return myView.getTop() + getAbsoluteTop((View) myView.getParent());
		}

	}

	/**
	 * Runs once and then reuses the map, but rebuilds on each call while no view with a positive
	 * id has been found.
	 */
	private void buildClickableRects() {

		if (!rectIdMap.isEmpty()) {
			return;
		}

		for (View view : customViews) {
			List<View> allViews = collectChildViews(view);
			for (View v : allViews) {
				Rect rect = new Rect();

				rect.set(getAbsoluteLeft(v),
						getAbsoluteTop(v),
						getAbsoluteLeft(v) + v.getMeasuredWidth(),
						getAbsoluteTop(v) + v.getMeasuredHeight());

				if (v.getId() > 0) {
					rectIdMap.put(rect, v.getId());
				}
			}
		}
	}

	/**
	 * Positions are window coordinates stored in the same order as targetViews, so index i matches
	 * in setShowcase and onTouch.
	 */
	private void computeTargetLocations() {

		int[] xy = {0, 0};
		targetPoints.clear();

		for (View v : targetViews) {
			v.getLocationInWindow(xy);
			targetPoints.add(new Point(xy[0], xy[1]));
			xy[0] = 0;
			xy[1] = 0;
		}

	}

	public class ShowcaseBuilder {

		private ShowcaseBuilder() {
		}

		/**
		 * The wrapper is measured EXACTLY at the full display size, so its measured size is the
		 * screen size that drawCustomViews later resizes.
		 */
		public ShowcaseBuilder addCustomView(int res, int gravity) {
			View view = LayoutInflater.from(activity).inflate(res, null);
			LinearLayout linearLayout = new LinearLayout(activity);
			linearLayout.addView(view);
			linearLayout.setGravity(Gravity.CENTER);

			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			Rect bounds = new Rect();
			bounds.set(0, 0, metrics.widthPixels, metrics.heightPixels);

			linearLayout.measure(
					MeasureSpec.makeMeasureSpec(
							bounds.width(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY));
			pendingViews.add(linearLayout);
			pendingGravities.add(gravity);

			return this;
		}

		/**
		 * Each call appends another highlighted target, and the last one is also the key that
		 * build() uses.
		 */
		public ShowcaseBuilder setTarget(View target) {
			targetView = target;
			Log2.verbose("TARGET ID", String.valueOf(targetView.getId()));
			targetViews.add(target);
			Log2.verbose("TARGETVIEWLIST", String.valueOf(targetViews.size()));
			return this;
		}

		/**
		 * Moves the pending views and gravities into customViewMap and customViews, then clears
		 * them so the next target starts with an empty set.
		 */
		public ShowcaseView build() {

			LinkedHashMap<View, Integer> customMap = new LinkedHashMap<>();

			for (int i = 0; i < pendingViews.size(); i++) {
				customMap.put(pendingViews.get(i), pendingGravities.get(i));
			}
			customViewMap.put(targetView, customMap);
			Log2.verbose("TARGETCUSTMAP", String.valueOf(customViewMap.size()));
			customViews.addAll(pendingViews);
			pendingViews.clear();
			pendingGravities.clear();
			return ShowcaseView.this;
		}
	}

	/**
	 * Adds itself to the given parent when one is set, otherwise on top of the activity's decor
	 * view.
	 */
	private void attachToWindow() {
		if (parentView != null) {
			((ViewGroup) parentView).addView(this);
		} else {
			((ViewGroup) activity.getWindow().getDecorView()).addView(this);
		}
	}

	private void setShowcase(Canvas canvas) {

		computeTargetLocations();
		highlightRects.clear();

		// A fresh bitmap per draw fills the whole canvas with the dim colour before the holes are
		// cleared.
		Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		overlayCanvas = new Canvas(bitmap);
		bgPaint.setColor(transparentColor);
		bgPaint.setAntiAlias(true);
		clearPaint.setColor(ContextCompat.getColor(activity, android.R.color.transparent));
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		clearPaint.setAntiAlias(true);
		highlightPaint.setColor(buttonColor);
		highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
		highlightPaint.setAntiAlias(true);

		overlayCanvas.drawRect(0, 0, overlayCanvas.getWidth(), overlayCanvas.getHeight(), bgPaint);

		for (int i = 0; i < targetViews.size(); i++) {
			View targetView = targetViews.get(i);

			int left = targetPoints.get(i).x - highlightPadding;
			int top = targetPoints.get(i).y - highlightPadding;
			int right = targetPoints.get(i).x + targetView.getWidth() + highlightPadding;
			int bottom = targetPoints.get(i).y + targetView.getHeight() + highlightPadding;

			Rect rect = new Rect(left, top, right, bottom);
			highlightRects.add(rect);
			// CLEAR mode wipes the dim pixels inside the rectangle, leaving a see-through hole
			// over the target.
			overlayCanvas.drawRect(rect, clearPaint);
		}

		canvas.drawBitmap(bitmap, 0, 0, new Paint());
	}

	public void dismiss() {
		pendingViews.clear();
		pendingGravities.clear();
		clickListeners.clear();
		rectIdMap.clear();
		targetViews.clear();
		targetPoints.clear();
		customViewMap.clear();
		customViews.clear();
		highlightRects.clear();

		offset = 0;
		dismissOnTouch = false;
		((ViewGroup) activity.getWindow().getDecorView()).removeView(this);
	}

	public void setClickListener(int id, OnClickListener listener) {
		clickListeners.put(id, listener);
	}

	/**
	 * The paints are created here, so show() must run before any draw reaches setShowcase.
	 */
	public void show() {

		clearPaint = new Paint();
		highlightPaint = new Paint();
		bgPaint = new Paint();
		extraPaint = new Paint();

		if (targetView != null) {
			// A target not yet laid out has zero size, so attaching waits for the next global
			// layout; the listener then removes itself so the view is added once.
			if (targetView.getWidth() != 0 && targetView.getHeight() != 0) {
				invalidate();
				attachToWindow();
			} else {
				targetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						invalidate();
						attachToWindow();
						targetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
			}
		}
		// Set even when no target is set, in which case the view is never attached.
		setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Skipped until setTarget has been called at least once.
		if (!targetViews.isEmpty()) {
			Log2.verbose(TAG, "target view list not null");
			setShowcase(canvas);
			drawCustomViews(canvas);
		}
	}

	/**
	 * Hides the keyboard, then on a finger lift gives priority to target holes, then to hint views
	 * with ids, and finally to dismissing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}

		// Built on the first touch, after the views have been measured and laid out for drawing.
		buildClickableRects();

		try {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Log2.verbose("CLICK", "MotionEvent.ACTION_UP");
				float x = event.getX();
				float y = event.getY();
				Log2.verbose("CLICK", "X: " + x + " Y: " + y);

				for (int i = 0; i < targetViews.size(); i++) {
					// highlightRects stays empty until the first draw, so a lift before then
					// throws and is caught below.
					if (highlightRects.get(i).contains((int) x, (int) y)) {
						Log2.verbose("CLICK", "click on transparent rect");
						int targetId = targetViews.get(i).getId();
						if (clickListeners.get(targetId) != null) {
							Log2.verbose("CLICK", "click listener is not null");
							clickListeners.get(targetId).onClick(v);
							return true;
						} else {
							Log2.verbose("CLICK", "click listener is null");
						}
					}
				}

				// HashMap order is unspecified, so when rectangles overlap, which listener fires
				// is not fixed.
				Object[] rects = rectIdMap.keySet().toArray();
				for (int i = 0; i < rectIdMap.size(); i++) {
					Rect r = (Rect) rects[i];
					if (r.contains((int) x, (int) y)) {
						int id = rectIdMap.get(r);
						if (clickListeners.get(id) != null) {
							clickListeners.get(id).onClick(v);
							return true;
						}
					}
				}

				if (dismissOnTouch) {
					dismiss();
					return true;
				}
			}
		} catch (IndexOutOfBoundsException e) {
			Log2.verbose(TAG, "IndexOutOfBoundsException: " + e.getMessage());
		}

		return false;
	}
}
