package gr.belbefen.android.utils.controls.powerlistview;

import android.graphics.Point;
import android.view.View;

import com.mobeta.android.dslv.DragSortController;

/**
 * Touch listener and moving-view manager for a PowerListView, built on DragSortController. By
 * default the moving view is a snapshot of the dragged row. Drag init modes: 0 on down, 1 on
 * drag, 2 on long press.
 */
public class DragController extends DragSortController implements PowerListView.MovingViewManager {

    public DragController(PowerListView powerListView) {
        super(powerListView);
    }

    public DragController(PowerListView powerListView, int dragHandleId, int dragInitMode, int removeMode) {
        super(powerListView, dragHandleId, dragInitMode, removeMode);
    }

    @Override
    public View onCreateMovingView(int position) {
        return super.onCreateFloatView(position);
    }

    @Override
    public void onDragMovingView(View view, Point movingPoint, Point touchPoint) {
        super.onDragFloatView(view, movingPoint, touchPoint);
    }

    @Override
    public void onDestroyMovingView(View view) {
        super.onDestroyFloatView(view);
    }
}
