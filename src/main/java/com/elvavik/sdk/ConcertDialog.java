/*
 * A dialog with no title bar that fills the window with a single WebView and loads the uri given
 * to the constructor when the dialog is first created.
 */
package com.elvavik.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;

/**
 * Shows an event page in a WebView.
 */
public class ConcertDialog extends Dialog {
	private String mUri;

	public ConcertDialog(Context context, String uri) {
		super(context);
		mUri = uri;
		// Window features can only be requested before any content is added, so this call runs
		// here, ahead of the setContentView in onCreate.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(getContext());
		setContentView(webView);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webView.loadUrl(mUri);
	}
}
