/*
 * Binds AppItems into folder_item views for a Folder. In edit mode 1 a tap uninstalls the item and
 * the item wobbles; otherwise a tap launches it. A long press drags the item out of the folder and
 * closes the folder.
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

import org.smartrobot.sytenia.launcher.R;

final class FolderAdapter extends ArrayAdapter implements View.OnClickListener, View.OnLongClickListener {
	private final LayoutInflater inflater;
	private AnimationSet wobbleAnimation;
	final Folder folder;
	private int editMode;

	FolderAdapter(Folder folder, Context context, ArrayList objects) {
		super(context, 0, objects);
		this.folder = folder;
		this.inflater = LayoutInflater.from(context);
	}

	private void applyWobble(FolderItemView itemView) {
		if (editMode == 1) {
			// Built once and shared by every item view, so all items wobble in step.
			if (wobbleAnimation == null) {
				wobbleAnimation = new AnimationSet(true);

				CircleTranslateAnimation translateAnim = new CircleTranslateAnimation(1.0F);
				translateAnim.setDuration(200L);
				translateAnim.setRepeatCount(Animation.INFINITE);
				wobbleAnimation.addAnimation(translateAnim);

				RotateAnimation rotateAnim = new RotateAnimation(-5.0F, 5.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				rotateAnim.setDuration(200L);
				rotateAnim.setRepeatCount(Animation.INFINITE);
				// REVERSE swings the rotation from -5 to 5 degrees and back, each way taking 200
				// ms, while the translation repeats alongside it.
				rotateAnim.setRepeatMode(Animation.REVERSE);
				wobbleAnimation.addAnimation(rotateAnim);

				wobbleAnimation.setInterpolator(getContext(), android.R.anim.linear_interpolator);
			}

			itemView.startAnimation(wobbleAnimation);
		} else {
			itemView.stopAnimation();
		}
	}

	void setEditMode(int mode) {
		editMode = mode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		if (convertView == null) {
			itemView = inflater.inflate(R.layout.folder_item, parent, false);
		} else {
			itemView = convertView;
		}

		AppItem item = (AppItem) getItem(position);
		// The tag carries the item so the click handlers can get it back from the view.
		itemView.setTag(item);
		FolderItemView iconItem = (FolderItemView) itemView;
		int labelColor = -1;
		int backColor = -13290187;
		iconItem.bindItem(item, labelColor, backColor);
		// Applied on every bind because a recycled view may still carry the animation state of an
		// earlier mode.
		applyWobble(iconItem);
		iconItem.setDimmed(false);
		iconItem.setEditMode(editMode);
		itemView.setOnClickListener(this);
		itemView.setOnLongClickListener(this);
		return itemView;
	}

	@Override
	public void onClick(View view) {
		AppItem item = (AppItem) view.getTag();
		if (editMode == 1) {
			folder.fragment.uninstallApp(item);
		} else {
			folder.fragment.launchApp(item, view);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		AppItem item = (AppItem) view.getTag();
		// The dragged item is recorded and hidden before the folder closes, so the drag continues
		// over the workspace.
		folder.draggedItem = item;
		folder.workspace.setEditMode(2);
		folder.dragController.startDrag(folder, view);
		item.setVisible(false);
		folder.workspace.refresh();
		folder.close();
		return true;
	}
}
