/*
 * Sets per-item offsets for a grid RecyclerView whose adapter positions mix grid cells with other
 * items. getItemOffsets picks gridLen from the orientation flag and returns with no offsets at
 * positions the flags mark as extras. Every other position goes to a helper that subtracts the
 * extras before it to find the column. The column then sets the left and right insets, either
 * spread evenly from spacing or as fixed pixels.
 */
package com.prirara.finger.gp.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prirara.finger.gp.utils.AdConfig;
import com.prirara.finger.gp.utils.EditorResourceManager;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
	private int spanCount;
	private int spacing;
	private boolean includeEdge;
	private boolean isPortrait = false;
	private boolean hasHeader = false;
	private boolean startsWithHeader = false;
	private boolean endsWithFooter = false;

	public SpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
		this.spanCount = spanCount;
		this.spacing = spacing;
		this.includeEdge = includeEdge;
	}

	public SpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, boolean isPortrait) {
		this.spanCount = spanCount;
		this.spacing = spacing;
		this.includeEdge = includeEdge;
		this.isPortrait = isPortrait;
	}

	public SpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, boolean isPortrait, boolean hasHeader) {
		this.spanCount = spanCount;
		this.spacing = spacing;
		this.includeEdge = includeEdge;
		this.isPortrait = isPortrait;
		this.hasHeader = hasHeader;
	}

	public SpacingItemDecoration(int spanCount, int spacing, boolean includeEdge,
			boolean isPortrait, boolean hasHeader, boolean startsWithHeader, boolean endsWithFooter) {
		this.spanCount = spanCount;
		this.spacing = spacing;
		this.includeEdge = includeEdge;
		this.isPortrait = isPortrait;
		this.hasHeader = hasHeader;
		this.startsWithHeader = startsWithHeader;
		this.endsWithFooter = endsWithFooter;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view); // item position
		int column;

		// ENUM_CODE_78 in portrait and ENUM_CODE_79 otherwise; each helper recomputes the same
		// value.
		int gridLen = isPortrait ? EditorResourceManager.ENUM_CODE_78 : EditorResourceManager.ENUM_CODE_79;

		if (isPortrait) {
			if (hasHeader) {
				if (position == 0) {
					return;
				}
				//是否有header和footer，是否排除在外
				if (startsWithHeader && !endsWithFooter) {
					// Skips multiples of gridLen up to gridLen times the count, here
					// HEADER_AD_COUNT + 1. Position 0 was already skipped above.
					if (position % gridLen == 0 && position <= gridLen * (AdConfig.HEADER_AD_COUNT + 1)) {
						return;
					}
					column = computeColumn(position, (AdConfig.HEADER_AD_COUNT + 1));
				} else if (!startsWithHeader && endsWithFooter) {
					if (position % gridLen == 0 && position <= gridLen * (AdConfig.FOOTER_AD_COUNT + 1)) {
						return;
					}
					column = computeColumn(position, (AdConfig.FOOTER_AD_COUNT + 1));
				} else if (startsWithHeader && endsWithFooter) {
					if (position % gridLen == 0 && position <= gridLen * (AdConfig.HEADER_AD_COUNT + AdConfig.FOOTER_AD_COUNT + 1)) {
						return;
					}
					column = computeColumn(position, (AdConfig.HEADER_AD_COUNT + AdConfig.FOOTER_AD_COUNT + 1));
				} else {
					// With neither flag set, only position gridLen is skipped.
					if (position == gridLen) {
						return;
					}
					column = computeColumn(position, 1);
				}

			} else {
				if (position == 0) {
					return;
				}
				//是否有header和footer，是否排除在外
				if (startsWithHeader && !endsWithFooter) {
					if (position % gridLen == 0 && position <= gridLen * (AdConfig.HEADER_AD_COUNT)) {
						return;
					}
					column = computeColumn(position, (AdConfig.HEADER_AD_COUNT));
				} else if (!startsWithHeader && endsWithFooter) {
					if (position % gridLen == 0 && position <= gridLen * (AdConfig.FOOTER_AD_COUNT)) {
						return;
					}
					column = computeColumn(position, (AdConfig.FOOTER_AD_COUNT));
				} else if (startsWithHeader && endsWithFooter) {
					if (position % gridLen == 0 && position <= gridLen * (AdConfig.HEADER_AD_COUNT + AdConfig.FOOTER_AD_COUNT)) {
						return;
					}
					column = computeColumn(position, (AdConfig.HEADER_AD_COUNT + AdConfig.FOOTER_AD_COUNT));
				} else {
					// Position 0 is skipped, so each later position shifts back by one, and
					// position 1 lands in column 0.
					column = (position - 1) % spanCount;
				}
			}
		} else {
			if (hasHeader) {
				//是否有header和footer，是否排除在外
				if (startsWithHeader && !endsWithFooter) {
					if (isSeparatorPosition(position, (AdConfig.HEADER_AD_COUNT + 1))) {
						return;
					}
					column = computeColumnOffset(position, (AdConfig.HEADER_AD_COUNT + 1));
				} else if (!startsWithHeader && endsWithFooter) {
					if (isSeparatorPosition(position, (AdConfig.FOOTER_AD_COUNT + 1))) {
						return;
					}
					column = computeColumnOffset(position, (AdConfig.FOOTER_AD_COUNT + 1));
				} else if (startsWithHeader && endsWithFooter) {
					if (isSeparatorPosition(position, (AdConfig.HEADER_AD_COUNT + AdConfig.FOOTER_AD_COUNT + 1))) {
						return;
					}
					column = computeColumnOffset(position, (AdConfig.HEADER_AD_COUNT + AdConfig.FOOTER_AD_COUNT + 1));
				} else {
					// Nothing is skipped here. Positions below gridLen keep their index and later
					// ones shift back by one, so position gridLen lands in column (gridLen - 1) %
					// spanCount.
					if (position < gridLen) {
						column = position % spanCount;
					} else {
						column = (position - 1) % spanCount;
					}
				}
			} else {
				//是否有header和footer，是否排除在外
				if (startsWithHeader && !endsWithFooter) {
					if (isSeparatorPosition(position, (AdConfig.HEADER_AD_COUNT))) {
						return;
					}
					// A count of 0 makes no position a separator, and the column is then position
					// % spanCount.
					column = computeColumnOffset(position, (AdConfig.HEADER_AD_COUNT));
				} else if (!startsWithHeader && endsWithFooter) {
					if (isSeparatorPosition(position, (AdConfig.FOOTER_AD_COUNT))) {
						return;
					}
					column = computeColumnOffset(position, (AdConfig.FOOTER_AD_COUNT));
				} else if (startsWithHeader && endsWithFooter) {
					if (isSeparatorPosition(position, (AdConfig.HEADER_AD_COUNT + AdConfig.FOOTER_AD_COUNT))) {
						return;
					}
					column = computeColumnOffset(position, (AdConfig.HEADER_AD_COUNT + AdConfig.FOOTER_AD_COUNT));
				} else {
					column = position % spanCount;
				}
			}
		}

		if (includeEdge) {
			// Integer division rounds down: spacing 10, spanCount 3 and column 1 give left 10 - 3
			// = 7 and right 20 / 3 = 6.
			outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
			outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

			// Tested on the raw adapter position, not the shifted one.
			if (position < spanCount) { // top edge
				outRect.top = spacing;
			}
			outRect.bottom = spacing; // item bottom
		} else {
			if (isPortrait || hasHeader || startsWithHeader || endsWithFooter) {
				//重新调整LEFT和RIGHT，防止贴边
				if (column == 0) {
					outRect.left = 8;
					outRect.right = 2;
				} else if (column == 1) {
					outRect.left = 2;
					outRect.right = 8;
				}
				outRect.top = spacing; // item top

			} else {
				// Outer edges get no spacing: with spacing 10 and spanCount 2, column 0 gets left
				// 0 and right 5, and column 1 gets left 5 and right 0.
				outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
				outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
				if (position >= spanCount) {
					outRect.top = spacing; // item top
				}
			}
		}
	}

	//分隔位置迭代计算
	private int computeColumn(int position, int count) {
		int gridLen = isPortrait ? EditorResourceManager.ENUM_CODE_78 : EditorResourceManager.ENUM_CODE_79;
		int end = 0;
		// end becomes the first band i, from 1 to count, with the position below i * gridLen, or
		// count + 1 if the position is past all of them.
		for (int i = 1; i <= count; i++) {
			if (position < i * gridLen) {
				end = i;
				break;
			}
			end = i + 1;
		}
		// Odd bands shift by one and even bands by two, which with spanCount 2 equals subtracting
		// end. A position 5 in band 1 gives (5 - 1) % 2 = 0, and a position 13 in band 2 gives (13
		// - 2) % 2 = 1.
		int column = end % 2 == 1 ? (position - 1) % spanCount : (position - 2) % spanCount;

		return column;
	}

	//分隔位置迭代计算
	private int computeColumnOffset(int position, int count) {
		int gridLen = isPortrait ? EditorResourceManager.ENUM_CODE_78 : EditorResourceManager.ENUM_CODE_79;
		int end = 0;
		for (int i = 0; i < count; i++) {
			// Band i ends just before (i + 1) * gridLen + i, which is the separator tested by
			// isSeparatorPosition, so end counts the separators before the position.
			if (position < (i + 1) * gridLen + i) {
				end = i;
				break;
			}
			end = i + 1;
		}
		// An even count keeps position % spanCount and an odd one subtracts one; with spanCount 2
		// this equals subtracting end.
		int column = end % 2 == 0 ? (position) % spanCount : (position - 1) % spanCount;

		return column;
	}

	/**
	 * 判断是否是广告的位置
	 */
	private boolean isSeparatorPosition(int position, int count) {
		int gridLen = isPortrait ? EditorResourceManager.ENUM_CODE_78 : EditorResourceManager.ENUM_CODE_79;

		boolean isSeparator = false;
		for (int i = 0; i < count; i++) {
			// Separators sit at gridLen, 2 * gridLen + 1, 3 * gridLen + 2 and so on, count of them
			// in all.
			if (position == (i + 1) * gridLen + i) {
				isSeparator = true;
				break;
			}
		}
		return isSeparator;
	}
}
