/*
 * Base for the gift fragments: subclasses supply a layout id and an initViews hook, and the final
 * onCreateView inflates that layout and hands its root to initViews. The host activity is cached
 * at attach time, with a getActivity fallback, and getContext returns it. viewDestroyed is false
 * only between view creation and onDestroyView, so subclasses can drop callbacks that arrive after
 * the view is gone.
 */
package app.gift;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseGiftFragment extends Fragment {
    public FragmentActivity activity;
    public View rootView;
    /**
     * Starts true, so callbacks that arrive before the first onCreateView are ignored.
     */
    public boolean viewDestroyed = true;

    public abstract int getLayoutResId();

    public abstract void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState);

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Activity activity) {
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.activity == null) {
            this.activity = getActivity();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.activity == null) {
            this.activity = getActivity();
        }
        // Inflating with a null parent means layout params set on the layout's root are not
        // applied.
        this.rootView = inflater.inflate(getLayoutResId(), null);
        this.viewDestroyed = false;
        initViews(this.rootView, inflater, savedInstanceState);
        return this.rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        this.viewDestroyed = true;
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public Context getContext() {
        return this.activity;
    }
}
