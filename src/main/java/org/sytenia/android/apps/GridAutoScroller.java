/*
 * Scrolls the workspace grid one small step per frame while an item is dragged near its edge.
 * startScroll records the direction and the edge position of the first or last child, plus the
 * padded edge it must reach. It then posts itself. run scrolls by Workspace.scrollMargin, moves
 * offset one unit toward limit and reposts until they meet or stopScroll clears the flag.
 */
package org.sytenia.android.apps;

import android.annotation.SuppressLint;
import android.widget.GridView;

import org.sytenia.android.compat.VersionUtils;

/**
 * Move a grid view smoothly when items dragged over it.
 */
final class GridAutoScroller implements Runnable {

	final Workspace workspace;
	
	private boolean scrolling;
	private int direction;
	private int offset;
	private int limit;
	
    GridAutoScroller(Workspace host) {
    	workspace = host;
    }
    
    @SuppressLint("NewApi")
    private void postFrame(Runnable r) {
    	if (VersionUtils.isJellyBean())
    	    workspace.postOnAnimation(r);
    	else
    		workspace.post(r);
    }

    void stopScroll() { scrolling = false; }
    
    void startScroll(int dir) {
    	// A second call during a scroll is ignored and keeps the first direction.
    	if (scrolling) return;
    	
    	GridView grid = workspace.gridView;
    	int count = grid.getChildCount();
    	if (count > 0) {
    		scrolling = true;
    		direction = dir;
    		
    		// Direction 0 scrolls up; anything else scrolls down.
    		if (dir == 0) {
    			offset = grid.getChildAt(0).getTop();
    			limit = grid.getPaddingTop();
    		} else {
    			offset = grid.getChildAt(count-1).getBottom();
    			limit = grid.getHeight() - grid.getPaddingBottom();
    		}
    		
    		postFrame(this);
    	}
    }
    
    @Override
    public void run() {
        if (!scrolling) return;
        
        GridView grid = workspace.gridView;
        
        if (direction == 0) {
        	// offset moves one unit per frame, so offset 0 and limit 8 give eight scroll steps
        	// before the loop ends.
        	if (offset < limit) {
        		grid.smoothScrollBy(-Workspace.scrollMargin, 1);
        		offset++;
        		postFrame(this);
        	}
        } else {
        	if (offset > limit) {
        		grid.smoothScrollBy(Workspace.scrollMargin, 1);
        		offset--;
        		postFrame(this);
        	}
        }
    }
}
