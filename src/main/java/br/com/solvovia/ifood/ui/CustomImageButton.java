/*
 * Adds nothing to ImageButton; the three constructors only pass through, covering creation from
 * code, from XML inflation, and from XML with a default style.
 */
package br.com.solvovia.ifood.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Botão de imagem usado nas telas e nos diálogos.
 */
public class CustomImageButton extends ImageButton {

	public CustomImageButton(Context context) {
		super(context);
	}

	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
