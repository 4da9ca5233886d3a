/*
 * Connects an AqiDetailFragment to its inflated layout: the constructor finds each required view
 * by id, checks its type and stores it in the fragment's matching field, and routes clicks on
 * backImg to clickBack. unbind reverses this, clearing every field and the listener, and works
 * once per binding; a second call throws IllegalStateException.
 */
package biz.obroza.newwind.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.views.textview.RadiusTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * The type parameter lets a subclass of AqiDetailFragment be bound through this same class.
 */
public class AqiDetailFragment_ViewBinding<T extends AqiDetailFragment> implements Unbinder {
  protected T target;

  /**
   * Kept because backImg has no field in the fragment, yet unbind must still reach it to remove
   * the listener.
   */
  private View viewBackImg;

  @UiThread
  public AqiDetailFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A lookup fails with an exception naming the field when the id is absent from source or the
    // view has another type, so dropping or renaming one of these ids in the layout breaks binding
    // at once. The fragment's fields are package-private so this class, in the same package, can
    // assign them.
    target.aqiDetailTitleTv = Utils.findRequiredViewAsType(source, R.id.aqiDetailTitleTv, "field 'aqiDetailTitleTv'", TextView.class);
    target.aqiDetailUpdateTimeTv = Utils.findRequiredViewAsType(source, R.id.aqiDetailUpdateTimeTv, "field 'aqiDetailUpdateTimeTv'", TextView.class);
    target.aqiDetailAqiValTv = Utils.findRequiredViewAsType(source, R.id.aqiDetailAqiValTv, "field 'aqiDetailAqiValTv'", TextView.class);
    target.aqiDetailAqiDescRtv = Utils.findRequiredViewAsType(source, R.id.aqiDetailAqiDescRtv, "field 'aqiDetailAqiDescRtv'", RadiusTextView.class);
    target.pm25ValTv = Utils.findRequiredViewAsType(source, R.id.pm25ValTv, "field 'pm25ValTv'", TextView.class);
    target.pm25ProgressBar = Utils.findRequiredViewAsType(source, R.id.pm25ProgressBar, "field 'pm25ProgressBar'", ProgressBar.class);
    target.pm10ValTv = Utils.findRequiredViewAsType(source, R.id.pm10ValTv, "field 'pm10ValTv'", TextView.class);
    target.pm10ProgressBar = Utils.findRequiredViewAsType(source, R.id.pm10ProgressBar, "field 'pm10ProgressBar'", ProgressBar.class);
    target.so2ValTv = Utils.findRequiredViewAsType(source, R.id.so2ValTv, "field 'so2ValTv'", TextView.class);
    target.so2ProgressBar = Utils.findRequiredViewAsType(source, R.id.so2ProgressBar, "field 'so2ProgressBar'", ProgressBar.class);
    target.no2ValTv = Utils.findRequiredViewAsType(source, R.id.no2ValTv, "field 'no2ValTv'", TextView.class);
    target.no2ProgressBar = Utils.findRequiredViewAsType(source, R.id.no2ProgressBar, "field 'no2ProgressBar'", ProgressBar.class);
    target.o3ValTv = Utils.findRequiredViewAsType(source, R.id.o3ValTv, "field 'o3ValTv'", TextView.class);
    target.o3ProgressBar = Utils.findRequiredViewAsType(source, R.id.o3ProgressBar, "field 'o3ProgressBar'", ProgressBar.class);
    target.coValTv = Utils.findRequiredViewAsType(source, R.id.coValTv, "field 'coValTv'", TextView.class);
    target.coProgressBar = Utils.findRequiredViewAsType(source, R.id.coProgressBar, "field 'coProgressBar'", ProgressBar.class);
    target.aqiDetailHintTv = Utils.findRequiredViewAsType(source, R.id.aqiDetailHintTv, "field 'aqiDetailHintTv'", TextView.class);
    target.apiHintImg = Utils.findRequiredViewAsType(source, R.id.apiHintImg, "field 'apiHintImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.backImg, "method 'clickBack'");
    viewBackImg = view;
    // The debouncing listener ignores repeat clicks that arrive before it re-enables itself, so a
    // quick double tap does not go back twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields lets the fragment drop its references to the old views once its layout is
    // gone.
    target.aqiDetailTitleTv = null;
    target.aqiDetailUpdateTimeTv = null;
    target.aqiDetailAqiValTv = null;
    target.aqiDetailAqiDescRtv = null;
    target.pm25ValTv = null;
    target.pm25ProgressBar = null;
    target.pm10ValTv = null;
    target.pm10ProgressBar = null;
    target.so2ValTv = null;
    target.so2ProgressBar = null;
    target.no2ValTv = null;
    target.no2ProgressBar = null;
    target.o3ValTv = null;
    target.o3ProgressBar = null;
    target.coValTv = null;
    target.coProgressBar = null;
    target.aqiDetailHintTv = null;
    target.apiHintImg = null;

    viewBackImg.setOnClickListener(null);
    viewBackImg = null;

    // Clearing target last is what makes the guard above trip on a repeat call.
    this.target = null;
  }
}
