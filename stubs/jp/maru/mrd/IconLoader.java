// Plain stand-in for the icon ad SDK's loader: it fetches nothing; it keeps the handler of each
// slot and records whether it is loading and which slot was last touched.
package jp.maru.mrd;

import android.content.Context;

import java.util.HashMap;

public class IconLoader<T> {
	public final HashMap<T, IconHandler<T>> handlers = new HashMap<T, IconHandler<T>>();
	public boolean loading;
	public T touched;

	public IconLoader(String mediaCode, Context context) {
	}

	public void putIconHandler(T key, IconHandler<T> handler) {
		handlers.put(key, handler);
	}

	public void startLoading() {
		loading = true;
	}

	public void stopLoading() {
		loading = false;
	}

	public void processTouch(T key) {
		touched = key;
	}
}
