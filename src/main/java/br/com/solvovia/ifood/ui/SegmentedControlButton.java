/*
 * A RadioButton with its check circle hidden, so it looks like one segment of a grouped control.
 */
package br.com.solvovia.ifood.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Opção de um grupo segmentado (as bandeiras de cartão): o fundo é a imagem da opção.
 */
public class SegmentedControlButton extends RadioButton {

	public SegmentedControlButton(Context context) {
		super(context);
		// Both constructors clear the button drawable, so a button inflated from XML loses the
		// circle just like one built in code.
		setButtonDrawable(android.R.color.transparent);
	}

	public SegmentedControlButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(android.R.color.transparent);
	}
}
