/*
 * Binds SplashActivity's retry button and no-internet message fields to their views by resource ID
 * when ButterKnife.inject runs, and sets both fields back to null on reset. Each lookup is
 * required, so a layout missing either ID makes injection fail with an error naming the field.
 */
package com.brivotia.mallakydriver;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

/** InjectViewProcessor for SplashActivity */
@SuppressWarnings("unchecked")
public class SplashActivity$$ViewInjector<T extends com.brivotia.mallakydriver.SplashActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.try_again_button, "field '_try_again_button'");
    target._try_again_button = finder.castView(view, R.id.try_again_button, "field '_try_again_button'");

    view = (View) finder.findRequiredView(source, R.id.no_internet_message, "field '_no_internet_message'");
    target._no_internet_message = finder.castView(view, R.id.no_internet_message, "field '_no_internet_message'");

  }

  @Override public void reset(T target) {
    target._try_again_button = null;
    target._no_internet_message = null;
  }
}
