// Stand-in for AndroidX's ViewModelProvider.Factory; kind 1 makes the loader manager's view model.
package factories;

import app.loader.LoaderViewModel;

public final class IndexedFactory {
    public final int kind;

    public IndexedFactory(int kind) {
        this.kind = kind;
    }

    public Object create(Class modelClass) {
        if (kind == 1) {
            return new LoaderViewModel();
        }
        throw new IllegalStateException("Unknown kind " + kind);
    }
}
