package render

/** Loads the images a renderer draws. */
interface ImageLoader {
    /** Keeps loaded images for reuse. */
    interface Cache
}
