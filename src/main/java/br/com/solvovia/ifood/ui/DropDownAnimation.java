/*
 * On each frame it sets the view's layout height linearly between minHeight and maxHeight and
 * requests a new layout, so surrounding views follow the size change.
 */
package br.com.solvovia.ifood.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Abre ou fecha uma view mudando a sua altura entre a mínima e a máxima.
 * Com down, a view está aberta e fecha; senão, abre.
 */
public class DropDownAnimation extends Animation {
	private View view;
	private int maxHeight;
	private int minHeight;
	private boolean down;

	public DropDownAnimation(View view, int maxHeight, boolean down) {
		this(view, maxHeight, down, 0);
	}

	public DropDownAnimation(View view, int maxHeight, boolean down, int minHeight) {
		this.view = view;
		this.maxHeight = maxHeight;
		this.down = down;
		this.minHeight = minHeight;
	}

	public void setDown(boolean down) {
		this.down = down;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// delta grows from 0 to the full range as interpolatedTime goes from 0 to 1; with
		// maxHeight 200, minHeight 50 and time 0.4, delta is 60, giving 140 when closing and 110
		// when opening.
		int delta = (int) ((maxHeight - minHeight) * interpolatedTime);
		view.getLayoutParams().height = down ? maxHeight - delta : minHeight + delta;
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		// True tells the animation framework that the view's bounds change while it runs.
		return true;
	}
}
