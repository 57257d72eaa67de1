/*
 * Binds workspace items to desktop item views and turns taps and long presses into workspace
 * actions. getView reuses or inflates a view, tags it with its ItemInfo, applies the colors from
 * the last setTheme call and the current edit mode, and registers only folder views as drag drop
 * targets. Clicks act on the tagged item, and a long press starts a drag of it.
 */
package org.sytenia.android.apps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.sytenia.android.status.Theme;
import org.smartrobot.sytenia.launcher.R;

final class DesktopItemAdapter extends ArrayAdapter implements
			View.OnClickListener, View.OnLongClickListener {

	final Workspace workspace;
	
	private int editMode;
	private int textColor, textShadowColor;
	/**
	 * Built once, on the first bind in edit mode 1, then shared by every item view.
	 */
	private AnimationSet wobbleAnimation;
	
	private final LayoutInflater inflater;
	
    DesktopItemAdapter(Workspace host, Context context, ArrayList list) {
    	super(context, 0, list);
    	workspace = host;
    	inflater = LayoutInflater.from(context);
    }
    
    private void animateItem(DesktopItemView view) {
    	// Edit mode 1 wobbles the items.
    	if (editMode == 1) {
    		if (wobbleAnimation == null) {
    			AnimationSet animSet = new AnimationSet(true);
    			
    			Animation anim = new CircleTranslateAnimation(1.0F);
    			anim.setDuration(200);
    			anim.setRepeatCount(Animation.INFINITE);
    			animSet.addAnimation(anim);
    			
    			// Swings between -5 and 5 degrees about the view's centre, reversing every 200 ms
    			// so it rocks back and forth.
    			anim = new RotateAnimation(
    					-5.0F, 5.0F,
    					Animation.RELATIVE_TO_SELF, 0.5F,
    					Animation.RELATIVE_TO_SELF, 0.5F);
    			anim.setDuration(200);
    			anim.setRepeatCount(Animation.INFINITE);
    			anim.setRepeatMode(Animation.REVERSE);
    			animSet.addAnimation(anim);
    			
    			animSet.setInterpolator(getContext(), android.R.anim.linear_interpolator);
    			wobbleAnimation = animSet;
    		}
    		
    		view.startAnimation(wobbleAnimation);
    	} else {
    		view.stopAnimation();
    	}
    }
    
    void setEditMode(int mode) { editMode = mode; }
    
    /**
     * The colors are only read in getView, so views already shown keep the old colors until the
     * adapter rebinds them.
     */
    void setTheme(Theme theme) {
    	textColor = theme.getTextColor();
    	textShadowColor = theme.getTextShadowColor();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = convertView;
    	if (view == null) {
    		view = inflater.inflate(R.layout.desktop_item, parent, false);
    	}
    	
    	ItemInfo info = (ItemInfo) getItem(position);
        // onClick and onLongClick read the item back from this tag.
        view.setTag(info);
        
        DesktopItemView finalView = (DesktopItemView) view;
        finalView.bindItem(info, textColor, textShadowColor);
        
        animateItem(finalView);
        finalView.setDimmed(false);
        finalView.setEditMode(editMode);
        
        // A recycled view may have shown a folder before, so non-folder views are explicitly
        // removed as drop targets.
        if (info.isFolder()) {
        	workspace.dragController.addDropTarget(finalView);
        } else {
        	workspace.dragController.removeDropTarget(finalView);
        }
        
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return view;
    }
	
	/**
	 * Default callback for a click event of a view.
	 */
	@Override
	public void onClick(View v) {
		// Taps on the desktop are ignored while the folder view is open.
		if(workspace.folder.isOpen())
			return;
		
		Object tag = v.getTag();
        if (tag instanceof AppItem) {
        	AppItem item = (AppItem) tag;
        	if (editMode == 1) {
        		workspace.fragment.uninstallApp(item);
        	} else {
        		workspace.fragment.launchApp(item, v);
        	}
        } else if (tag instanceof FolderInfo) {
        	FolderInfo folder = (FolderInfo) tag;
        	// In edit mode 1 a folder is removed only when it is removable; otherwise the tap
        	// opens it.
        	if (editMode == 1 &&
        			folder.isRemovable()) {
        		workspace.removeItem(folder, v);
        	} else {
        		workspace.folder.bind(folder);
        	}
        }
	}

	/**
	 * Callback for on-long-click events for a child view in a workspace.
	 */
	@Override
	public boolean onLongClick(View v) {
		ItemInfo info = (ItemInfo) v.getTag();
		// The dragged item is recorded before the drag starts. The item is then hidden and the
		// list rebound, so its slot looks empty during the drag. Returning true consumes the
		// event.
		workspace.draggedItem = info;
		
		workspace.setEditMode(2);
		workspace.dragController.startDrag(workspace, v);
		info.setVisible(false);
		notifyDataSetChanged();
		return true;
	}
}
