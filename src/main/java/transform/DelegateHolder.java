/*
 * Wraps one Renderer, built once from a layout item and an image cache and kept in a final field.
 */
package transform;

import grid.LayoutItem;
import render.ImageLoader;
import render.Renderer;

public final class DelegateHolder
{
	public final Renderer delegate;


	public DelegateHolder(LayoutItem item, ImageLoader.Cache imageCache) {
		delegate = new Renderer(item, imageCache);
	}
}
