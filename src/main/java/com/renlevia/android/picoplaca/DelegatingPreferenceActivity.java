package com.renlevia.android.picoplaca;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.e_2;

/**
 * A preference activity that implements appcompat constructs via delegation
 */
public abstract class DelegatingPreferenceActivity extends PreferenceActivity {

    /**
     * Created lazily so every override, whichever runs first, uses the same instance.
     */
    private e_2 delegate;

    private e_2 getDelegate(){
        if(delegate == null){
            delegate = e_2.g(this,null);
        }
        return delegate;
    }


    @Override
    public void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        getDelegate().d(view,layoutParams);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().l();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().o();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().p(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The delegate calls come before super.onCreate, because content-view calls made from
        // there are routed to the delegate.
        getDelegate().n();
        getDelegate().q(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delegate is torn down only after the activity's own destroy work.
        getDelegate().r();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().s(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().t();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().w();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().F(title);
    }

    /**
     * All three setContentView forms go through the delegate instead of the platform activity.
     */
    @Override
    public void setContentView(int layoutResID) {
        getDelegate().A(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().B(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        getDelegate().C(view,layoutParams);
    }

    /**
     * Package-private accessor; VehicleSettingsActivity uses it to set its title and action bar
     * options.
     */
    androidx.appcompat.app.a getActionBarCompat(){
        return getDelegate().m();
    }
}
