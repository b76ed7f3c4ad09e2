/*
 * SnapHelper that settles a RecyclerView so that a child's decorated start edge lines up with the
 * middle of the padded area. findSnapView picks the child whose start is nearest that middle, and
 * calculateDistanceToFinalSnap gives the pixels still to scroll. findTargetSnapPosition turns a
 * fling into a number of items to skip from the current snap child. OrientationHelpers are cached
 * per axis and rebuilt when the layout manager changes; when both axes scroll, the vertical one
 * decides the snap view and the fling target.
 */
package app.mix.ui.touch;

import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.SnapHelper;

public class CenterSnapHelper extends SnapHelper {
    public OrientationHelper horizontalHelper;
    public OrientationHelper verticalHelper;

    // converts the fling distance into a number of items, using the average child size
    public final int estimateSnapDistance(RecyclerView.LayoutManager layoutManager, OrientationHelper helper, int velocityX, int velocityY) {
        // calculateScrollDistance is SnapHelper's estimate of how far the fling would travel, as
        // {x, y} pixels.
        int[] distances = calculateScrollDistance(velocityX, velocityY);
        int childCount = layoutManager.getChildCount();
        float distancePerChild = 1.0f;
        if (childCount != 0) {
            View minPositionView = null;
            View maxPositionView = null;
            int minPosition = Integer.MAX_VALUE;
            int maxPosition = Integer.MIN_VALUE;
            for (int index = 0; index < childCount; index++) {
                View childAt = layoutManager.getChildAt(index);
                int position = layoutManager.getPosition(childAt);
                if (position != -1) {
                    if (position < minPosition) {
                        minPosition = position;
                        minPositionView = childAt;
                    }
                    if (position > maxPosition) {
                        maxPosition = position;
                        maxPositionView = childAt;
                    }
                }
            }
            if (minPositionView != null && maxPositionView != null) {
                // Example: visible positions 4 to 7 with starts 0 to 300 and ends 100 to 400 span
                // 400 px over 4 items, which is 100 px per child. Taking min/max of both edges
                // keeps this correct in reverse layouts, where the highest position comes first.
                int start = Math.min(helper.getDecoratedStart(minPositionView), helper.getDecoratedStart(maxPositionView));
                int distance = Math.max(helper.getDecoratedEnd(minPositionView), helper.getDecoratedEnd(maxPositionView)) - start;
                if (distance != 0) {
                    distancePerChild = (((float) distance) * 1.0f) / ((float) ((maxPosition - minPosition) + 1));
                }
            }
        }
        // With no positioned child or a zero span, distancePerChild stays 1.0 and the pixel
        // distance is used as it is.
        if (distancePerChild <= 0.0f) {
            return 0;
        }
        // The axis with the larger absolute distance wins, and its sign is kept; for example {0,
        // 950} at 100 px per child rounds 9.5 to 10 items.
        return Math.round((Math.abs(distances[0]) > Math.abs(distances[1]) ? distances[0] : distances[1]) / distancePerChild);
    }

    public final OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        OrientationHelper current = horizontalHelper;
        // The cached helper is rebuilt when there is none yet or it refers to another
        // layout manager.
        if (current == null || current.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    public final OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        OrientationHelper current = verticalHelper;
        if (current == null || current.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * Returns the child whose decorated start is closest to the center, or null when there are no
     * children. On a tie, the earlier child wins.
     */
    public final View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }
        View view = null;
        // Middle of the area inside the padding, with integer division: start padding 16 and total
        // space 1000 give 516. This is the same point calculateDistanceToFinalSnap aligns to.
        int center = helper.getStartAfterPadding() + (helper.getTotalSpace() / 2);
        int minDistance = Integer.MAX_VALUE;
        for (int index = 0; index < childCount; index++) {
            View childAt = layoutManager.getChildAt(index);
            if (childAt != null) {
                int abs = Math.abs(helper.getDecoratedStart(childAt) - center);
                if (abs < minDistance) {
                    view = childAt;
                    minDistance = abs;
                }
            }
        }
        return view;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            OrientationHelper helper = getHorizontalHelper(layoutManager);
            out[0] = helper.getDecoratedStart(targetView) - (helper.getStartAfterPadding() + (helper.getTotalSpace() / 2));
        } else {
            out[0] = 0;
        }
        if (layoutManager.canScrollVertically()) {
            OrientationHelper helper2 = getVerticalHelper(layoutManager);
            out[1] = helper2.getDecoratedStart(targetView) - (helper2.getStartAfterPadding() + (helper2.getTotalSpace() / 2));
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        OrientationHelper helper;
        if (layoutManager.canScrollVertically()) {
            helper = getVerticalHelper(layoutManager);
        } else if (layoutManager.canScrollHorizontally()) {
            helper = getHorizontalHelper(layoutManager);
        } else {
            return null;
        }
        return findCenterView(layoutManager, helper);
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int jump;
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return -1;
        }
        int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return -1;
        }
        View snapView = findSnapView(layoutManager);
        if (snapView == null) {
            return -1;
        }
        int position = layoutManager.getPosition(snapView);
        if (position == -1) {
            return -1;
        }
        // The vector toward the last item shows the layout direction: a negative component means
        // positions grow toward the start, so the item count for that axis is negated.
        PointF vector = ((RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager).computeScrollVectorForPosition(itemCount - 1);
        if (vector == null) {
            return -1;
        }
        if (layoutManager.canScrollHorizontally()) {
            jump = estimateSnapDistance(layoutManager, getHorizontalHelper(layoutManager), velocityX, 0);
            if (vector.x < 0.0f) {
                jump = -jump;
            }
        } else {
            jump = 0;
        }
        int verticalJump = 0;
        if (layoutManager.canScrollVertically()) {
            verticalJump = estimateSnapDistance(layoutManager, getVerticalHelper(layoutManager), 0, velocityY);
            if (vector.y < 0.0f) {
                verticalJump = -verticalJump;
            }
        }
        // When both axes scroll, the vertical jump replaces the horizontal one.
        if (layoutManager.canScrollVertically()) {
            jump = verticalJump;
        }
        // A fling shorter than half an average item rounds to 0 and gives no target.
        if (jump == 0) {
            return -1;
        }
        // The target is clamped to [0, itemCount - 1]; for example, snap position 2 with a jump of
        // -5 gives 0.
        int targetPosition = position + jump;
        if (targetPosition < 0) {
            targetPosition = 0;
        }
        return targetPosition >= itemCount ? itemCount - 1 : targetPosition;
    }
}
