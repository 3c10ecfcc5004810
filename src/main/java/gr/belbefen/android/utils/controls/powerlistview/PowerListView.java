package gr.belbefen.android.utils.controls.powerlistview;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.mobeta.android.dslv.DragSortListView;

/**
 * List view whose rows can be dragged to a new position, built on DragSortListView. A
 * MovingViewManager (usually a DragController) supplies the view that follows the finger, and
 * the DropListener is told where the row was dropped.
 */
public class PowerListView extends DragSortListView {

    public interface DropListener extends DragSortListView.DropListener {
    }

    public interface MovingViewManager {
        View onCreateMovingView(int position);

        void onDragMovingView(View view, Point movingPoint, Point touchPoint);

        void onDestroyMovingView(View view);
    }

    public PowerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovingViewManager(final MovingViewManager manager) {
        setFloatViewManager(new FloatViewManager() {
            @Override
            public View onCreateFloatView(int position) {
                return manager.onCreateMovingView(position);
            }

            @Override
            public void onDragFloatView(View floatView, Point location, Point touch) {
                manager.onDragMovingView(floatView, location, touch);
            }

            @Override
            public void onDestroyFloatView(View floatView) {
                manager.onDestroyMovingView(floatView);
            }
        });
    }

    public void setMovingViewAlpha(float alpha) {
        setFloatAlpha(alpha);
    }
}
