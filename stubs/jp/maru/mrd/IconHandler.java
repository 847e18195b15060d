// Plain stand-in for the icon ad SDK's callback interface.
package jp.maru.mrd;

public interface IconHandler<T> {
	void iconLoaderDidReceiveContent(IconLoader<T> loader, T key, IconContent content);

	void iconLoaderDidFailToLoad(IconLoader<T> loader, T key);

	void iconLoaderClearContent(IconLoader<T> loader, T key);
}
