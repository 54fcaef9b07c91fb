package render

import grid.LayoutItem

/** Draws one layout item, taking its images from the given cache. */
class Renderer(val item: LayoutItem, val imageCache: ImageLoader.Cache)
