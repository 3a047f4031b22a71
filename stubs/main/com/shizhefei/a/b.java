package com.shizhefei.a;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A stand-in for the indicator library's lazy fragment, not that library, under the short names
 * its callers override. Its view is built only once the page is shown to the user, which a pager
 * tells through setUserVisibleHint:
 * b(Bundle) builds it, calling a(int) to set the layout and b(int) to find views in it;
 * c() and d() tell that the built page is shown or no longer shown (started and visible);
 * e() and f() follow onResume and onPause, g() onDestroyView, each only once the page is built.
 */
public class b extends Fragment {
    private LayoutInflater inflater;
    private FrameLayout root;
    private Bundle savedState;
    private boolean built;
    private boolean shown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.savedState = savedInstanceState;
        root = new FrameLayout(inflater.getContext());
        if (getUserVisibleHint()) build();
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (root == null) return;
        boolean first = isVisibleToUser && !built;
        if (first) build();
        show(isVisibleToUser && isResumed());
        if (first && isResumed()) e();
    }

    private void build() {
        built = true;
        b(savedState);
    }

    private void show(boolean visible) {
        if (!built || visible == shown) return;
        shown = visible;
        if (visible) c(); else d();
    }

    @Override
    public void onStart() {
        super.onStart();
        show(getUserVisibleHint());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (built) e();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (built) f();
    }

    @Override
    public void onStop() {
        super.onStop();
        show(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (built) g();
        built = false;
        root = null;
    }

    /** Builds the page's view: the first time the page is shown. */
    protected void b(Bundle savedInstanceState) {
    }

    /** Sets the page's layout. */
    protected void a(int layoutResId) {
        root.removeAllViews();
        root.addView(inflater.inflate(layoutResId, root, false));
    }

    /** Finds a view in the page's layout. */
    protected View b(int id) {
        return root.findViewById(id);
    }

    protected void c() {
    }

    protected void d() {
    }

    protected void e() {
    }

    protected void f() {
    }

    protected void g() {
    }
}
