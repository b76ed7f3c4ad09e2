package app.base;

/** Marks an object that gathers views while ToastUtils.collectViews walks a view tree. */
public interface ViewVisitor {
}
