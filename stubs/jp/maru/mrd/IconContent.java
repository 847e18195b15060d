// Plain stand-in for one icon ad as the icon ad SDK hands it over: an image and a title.
package jp.maru.mrd;

import android.graphics.Bitmap;

public class IconContent {
	private final Bitmap icon;
	private final String title;

	public IconContent(Bitmap icon, String title) {
		this.icon = icon;
		this.title = title;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}
}
