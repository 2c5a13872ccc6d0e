package emoji;

/*
 * Stand-in for androidx emoji2's font-request configuration (an AAR-only library): the loader that
 * fetches the emoji font of its request.
 */
public final class FontRequestConfig {
    public final FontLoaderTask loader;

    public FontRequestConfig(FontLoaderTask loader) {
        this.loader = loader;
    }
}
