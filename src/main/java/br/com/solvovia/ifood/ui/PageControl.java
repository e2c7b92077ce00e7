/*
 * Keeps a row of Dot indicators and highlights exactly one by index.
 */
package br.com.solvovia.ifood.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Representa a página de navegação da barra de navegação.
 * 
 * <p/>
 * Os dots ficam dentro deste objeto.
 */
public class PageControl extends LinearLayout {
	private List<Dot> dots;

	public PageControl(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public PageControl(Context context) {
		super(context);
	}

	/**
	 * setPoints must run before select or unselect, because the list is null until then.
	 */
	public void setPoints(int count) {
		dots = new ArrayList<Dot>();
		for (int i=0; i < count; i++) {
			Dot d = new Dot(getContext());
			dots.add(d);
			addView(d);
			// The first dot is highlighted as soon as it exists; a count of zero leaves nothing
			// selected.
			if (i==0)
				select(i);
		}
	}
	
	public void select(int position) {
		// An out-of-range position, such as 5 with 3 dots, leaves every dot unselected.
		for (int i=0; i < dots.size(); i++) {
			if (position == i) {
				dots.get(i).select();
			} else {
				dots.get(i).unselect();
			}
		}
	}
	
	/**
	 * Unlike select, this throws for an out-of-range position.
	 */
	public void unselect(int position) {
		dots.get(position).unselect();
	}
}
