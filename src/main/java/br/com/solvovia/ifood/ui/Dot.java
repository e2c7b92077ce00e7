/*
 * Draws one round page indicator: an ImageView sized from dimension resources, wrapped in a
 * RelativeLayout. Select and unselect swap the image background between a white oval and a
 * dark-gray oval.
 */
package br.com.solvovia.ifood.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.solvovia.ifood.R;

/**
 * Bolinha da barra de navegação.
 * 
 * @see PageControl
 */
public class Dot extends RelativeLayout {

	private ImageView image;
	private Context context;
	/**
	 * These drawables are static and are recreated by every constructor. Each new Dot therefore
	 * replaces them, and later select and unselect calls on older dots use the newest instances,
	 * one drawable shared by several views.
	 */
	private static ShapeDrawable selectedDrawable;
	private static ShapeDrawable unselectedDrawable;

	public Dot(Context context) {
		super(context);
		this.context = context;
		setDot();

	}

	public Dot(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		setDot();
	}

	public Dot(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		this.context = context;
		setDot();
	}

	private void setDot() {
		// Seta a cor da bolinha selecionada.
		selectedDrawable = new ShapeDrawable(new OvalShape());
		selectedDrawable.getPaint().setColor(Color.WHITE);

		// Seta a cor da bolinha não selecionada.
		unselectedDrawable = new ShapeDrawable(new OvalShape());
		unselectedDrawable.getPaint().setColor(Color.DKGRAY);

		// Imagem da bolinha.
		image = new ImageView(getContext());
		// Every dot starts unselected; the owner decides which one to highlight.
		image.setBackgroundDrawable(unselectedDrawable);

		// Tamanho e margens da bolinha.
		int dotSize = (int) context.getResources().getDimension(
				R.dimen.dot_size);
		int dotMargin = (int) context.getResources().getDimension(
				R.dimen.dot_margin);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				dotSize, dotSize);
		lp.setMargins(dotMargin, 0, dotMargin, 0);
		image.setLayoutParams(lp);

		// Configurações da bolinha.
		LayoutParams l = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The container margin is twice the image margin. With dot_margin at 4 px, each image has
		// 4 px beside it and its container 8 px, so adjacent dot images sit 24 px apart.
		l.setMargins(dotMargin * 2, 0, dotMargin * 2, 0);
		setLayoutParams(l);

		addView(image);
	}

	public void select() {
		image.setBackgroundDrawable(selectedDrawable);
	}

	public void unselect() {
		image.setBackgroundDrawable(unselectedDrawable);
	}

}
