package androidx.lifecycle;

/*
 * Stand-in for androidx ViewModelStoreOwner (served only as an AAR).
 */
public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
