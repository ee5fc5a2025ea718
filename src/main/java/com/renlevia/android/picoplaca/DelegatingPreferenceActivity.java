/*
 * Adds AppCompat support, including an AppCompat action bar, to a framework PreferenceActivity by
 * forwarding content, menu, title and lifecycle calls to an AppCompatDelegate. The delegate is
 * created on first use, and subclasses use setContentView and getActionBarCompat as usual. Its
 * onCreate must run before super.onCreate, while most teardown and post hooks run after super.
 */
package com.renlevia.android.picoplaca;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * A preference activity that implements appcompat constructs via delegation
 */
public abstract class DelegatingPreferenceActivity extends PreferenceActivity {

    /**
     * One delegate per activity instance, created lazily by getDelegate.
     */
    private AppCompatDelegate delegate;

    private AppCompatDelegate getDelegate(){
        if(delegate == null){
            // The null second argument means no AppCompatCallback is supplied.
            delegate = AppCompatDelegate.create(this,null);
        }
        return delegate;
    }


    @Override
    public void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        getDelegate().addContentView(view,layoutParams);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory has to be installed before super.onCreate, so that any views inflated
        // afterwards get the AppCompat versions.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the AppCompat action bar title in step with the activity title.
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        getDelegate().setContentView(view,layoutParams);
    }

    /**
     * Returns the delegate's support action bar, which can be null, so callers check it first.
     */
    ActionBar getActionBarCompat(){
        return getDelegate().getSupportActionBar();
    }
}
