/*
 * Walks a view tree depth first and clears the drawable of each ImageView it finds, so their
 * images can be released. Containers are only descended into, and a null view does nothing.
 * Exceptions are printed during the walk and silently discarded for single views.
 */
package br.com.solvovia.ifood.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import br.com.solvovia.ifood.ui.CustomImageButton;

public class ImageUtils {

	
	public static void nullViewDrawablesRecursive( View view ) {
		// ViewGroups are tested first, so only leaf views reach the image branches. Children are
		// read by index, so the tree must not change during the walk.
		if ( view != null && view instanceof ViewGroup  ) {
			try {
				ViewGroup viewGroup = (ViewGroup) view;
				int childCount = viewGroup.getChildCount();

				for (int index = 0; index < childCount; index++) {
					final View child = viewGroup.getChildAt(index);
					nullViewDrawablesRecursive(child);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (view != null && view instanceof ImageView) {
			nullImageViewDrawable(view);
		} else if (view != null && view instanceof ImageButton) {
			nullImageButtonDrawable(view);
		} else if (view != null && view instanceof CustomImageButton) {
			nullImageButtonDrawable(view);
		}
	}

	public static void nullImageViewDrawable(View view) {
		try {
			ImageView img = (ImageView)view;

			// Drops the view's drawable so its bitmap can be freed; the drawing cache, null unless
			// enabled, holds no image to release. Exceptions here are discarded silently.
			img.setImageDrawable(null);
		} catch (Exception e) {
		}
	}

	/**
	 * If the view is not an ImageButton, the cast fails and the exception is swallowed, leaving
	 * the view unchanged.
	 */
	public static void nullImageButtonDrawable(View view) {
		try {
			ImageButton img = (ImageButton)view;

			img.setImageDrawable(null);
		} catch (Exception e) {
		}
	}
}
