// Stand-in for Glide's ModelLoaderFactory.
package loading;

public interface LoaderFactoryProvider {
    /** build: makes the loader, asking the registry for any loader it delegates to. */
    Loader createFactory(LoaderRegistry registry);
}
