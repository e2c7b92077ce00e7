/*
 * Composite tab view inflated from tab_indicator, with an icon, a bold title and a counter badge
 * that stays hidden until the order has items. initTabButton sets the label and icon and then
 * calls refreshCarrinhoTab. refreshCarrinhoTab reads the host BaseActivity's shared order and
 * shows its item count, but only on the tab titled Carrinho. Click and focus listeners set from
 * outside are registered on the View and also stored in an internal adapter, which forwards them
 * and reports the TabButton as the clicked view.
 */
package br.com.solvovia.ifood.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.solvovia.ifood.BaseActivity;
import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.model.Pedido;

public class TabButton extends RelativeLayout {
	
	private ImageView icon;
	private TextView title;
	/**
	 * The badge image and count text use INVISIBLE rather than GONE when hidden, so the badge
	 * keeps its space in the layout.
	 */
	private ImageView counterImage;
	private TextView resultSize;
		
	/**
	 * This is created at field initialization, before the constructors call inflateTabButton, so
	 * it already exists when it is registered there.
	 */
	private final InternalListener listenerAdapter = new InternalListener();
	/**
	 * The context must be a BaseActivity, because refreshCarrinhoTab casts it to read the current
	 * order.
	 */
	private Context context;

	// ==============================================
	// Constructors
	// ==============================================

	public TabButton(Context context) {
		super(context);
		this.context = context;
		inflateTabButton();
	}

	public TabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateTabButton();
	}
	
	public TabButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflateTabButton();
	}

	// ==============================================
	// Navigation
	// ==============================================

	public void inflateTabButton() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.tab_indicator, this);
		
		title = (TextView) findViewById(R.id.title);
		title.setText("");
		// The font is loaded from assets each time the view is inflated, and createFromAsset
		// throws if the file is absent.
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeueLTCom-Bd.ttf");
		title.setTypeface(tf);
		
		icon = (ImageView) findViewById(R.id.icon);
		
		counterImage = (ImageView) findViewById(R.id.ic_results_no);
		counterImage.setVisibility(RelativeLayout.INVISIBLE);
		
		resultSize = (TextView) findViewById(R.id.result_no);
		resultSize.setTextColor(Color.parseColor("#FFFFFFFF"));

		setFocusable(true);
		// The adapter is registered directly so it never forwards clicks to itself
		super.setOnClickListener(listenerAdapter);
		setClickable(true);

		setOnFocusChangeListener(listenerAdapter);
	}
	
	public void initTabButton(String label, int resImage) {
		title.setText(label);
		icon.setImageDrawable(getResources().getDrawable(resImage));
		
		// This runs after setText because refreshCarrinhoTab decides by the title text, and with
		// an empty label it would skip the badge.
		refreshCarrinhoTab();
	}
	
	public void refreshCarrinhoTab() {

		Pedido p = ((BaseActivity)context).getAplicacao().getPedido();
		// The title is trimmed and lowercased, so "Carrinho" or " CARRINHO " both match, and any
		// other tab is left untouched. For example, an order with 3 items shows the badge with
		// "3", while a null order, a null list or 0 items hides it and clears the text.
		if ("carrinho".equals(title.getText().toString().toLowerCase().trim())) {
			if (p != null && p.getItens() != null && p.getItens().size() > 0) {
				counterImage.setVisibility(RelativeLayout.VISIBLE);
				counterImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_results_no));
				
				resultSize.setVisibility(RelativeLayout.VISIBLE);
				resultSize.setText(new Integer(p.getItens().size()).toString());
			} else {
				counterImage.setVisibility(RelativeLayout.INVISIBLE);
				
				resultSize.setVisibility(RelativeLayout.INVISIBLE);
				resultSize.setText("");
			}
		}
	}

	// ==============================================
	// Focus
	// ==============================================

	// Overriding default framework behavior
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		// Without a super call, View's own focus handling is skipped, including notifying the
		// OnFocusChangeListener. Focus leaves the selected state alone, since that marks the
		// current screen's tab, whose clicks TabBar ignores; the background's state_focused item
		// shows the focus.
		refreshDrawableState();
	}

	// ==============================================
	// Listeners
	// ==============================================
	@Override
	public void setOnClickListener(View.OnClickListener newListener) {
		// Registering with super replaces whatever click listener the View held before, including
		// the adapter, and the adapter also keeps the new listener for forwarding.
		super.setOnClickListener(newListener);
		listenerAdapter.setOnClickListener(newListener);
	}

	@Override
	public void setOnFocusChangeListener(View.OnFocusChangeListener newListener) {
		super.setOnFocusChangeListener(newListener);
		listenerAdapter.setOnFocusChangeListener(newListener);
	}

	/**
	 * Forwards clicks and focus changes to the listeners set from outside.
	 */
	private class InternalListener implements View.OnClickListener, View.OnFocusChangeListener {

		/**
		 * Each field is null until set from outside, and while it is null the matching event is
		 * dropped.
		 */
		private View.OnClickListener clickListener = null;
		private View.OnFocusChangeListener focusListener = null;

		public void setOnClickListener(OnClickListener newListener) {
			this.clickListener = newListener;
		}

		public void setOnFocusChangeListener(OnFocusChangeListener newListener) {
			focusListener = newListener;
		}

		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				// The listener receives the TabButton itself as the source, not the view argument
				// passed in.
				clickListener.onClick(TabButton.this);
			}
		}

		@Override
		public void onFocusChange(View v, boolean gainFocus) {
			if (focusListener != null) {
				focusListener.onFocusChange(v, gainFocus);
			}
		}
	}
}
