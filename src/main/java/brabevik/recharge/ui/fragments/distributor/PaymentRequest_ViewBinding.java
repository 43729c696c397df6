/*
 * Wires the views of a PaymentRequest layout into the target's fields and routes their events to
 * it, then undoes that wiring in unbind. The constructor looks up each required view in the source
 * hierarchy and casts it to the field's type. For the button and both spinners it also keeps the
 * raw view, so that unbind can detach their listeners. Both spinners report selections to the same
 * target method and pass the spinner itself, so the target can tell them apart. unbind may run
 * only once, because a second call throws.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import brabevik.recharge.R;

public class PaymentRequest_ViewBinding<T extends PaymentRequest> implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  protected T target;

  /**
   * This field and the two spinner view fields hold the same objects the target receives, so
   * listeners can still be removed after the target's fields are nulled.
   */
  private View btnPaymentRequestView;

  private View spinnerPaymentModeView;

  private View spinnerPaymentTypeView;

  @UiThread
  public PaymentRequest_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the quoted description if the id is missing from the source
    // or the view is not of the requested type.
    target.lnrRoot = Utils.findRequiredViewAsType(source, R.id.lnrRoot, "field 'lnrRoot'", LinearLayout.class);
    target.txtRequestAmount = Utils.findRequiredViewAsType(source, R.id.txtRequestAmount, "field 'txtRequestAmount'", EditText.class);
    target.txtRequestNumber = Utils.findRequiredViewAsType(source, R.id.txtRequestNumber, "field 'txtRequestNumber'", EditText.class);
    target.txtRemarks = Utils.findRequiredViewAsType(source, R.id.txtRemarks, "field 'txtRemarks'", EditText.class);
    target.txtNotes = Utils.findRequiredViewAsType(source, R.id.txtNotes, "field 'txtNotes'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnPaymentRequest, "field 'btnPaymentRequest' and method 'OnbtnClick'");
    target.btnPaymentRequest = Utils.castView(view, R.id.btnPaymentRequest, "field 'btnPaymentRequest'", AppCompatButton.class);
    btnPaymentRequestView = view;
    // The debouncing listener drops extra clicks that arrive in quick succession, so OnbtnClick
    // runs once per burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnbtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.spinnerPaymentMode, "field 'spinnerPaymentMode' and method 'onItemSelected'");
    target.spinnerPaymentMode = Utils.castView(view, R.id.spinnerPaymentMode, "field 'spinnerPaymentMode'", Spinner.class);
    spinnerPaymentModeView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // The AdapterView is cast to AppCompatSpinner and passed with the selected position p2;
        // the row view and id are discarded.
        target.onItemSelected(Utils.<AppCompatSpinner>castParam(p0, "onItemSelected", 0, "onItemSelected", 0), p2);
      }

      // Clearing a selection is ignored; the target is only told about actual selections.
      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.spinnerPaymentType, "field 'spinnerPaymentType' and method 'onItemSelected'");
    target.spinnerPaymentType = Utils.castView(view, R.id.spinnerPaymentType, "field 'spinnerPaymentType'", Spinner.class);
    spinnerPaymentTypeView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemSelected(Utils.<AppCompatSpinner>castParam(p0, "onItemSelected", 0, "onItemSelected", 0), p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a double unbind, which would otherwise hit the already-nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lnrRoot = null;
    target.txtRequestAmount = null;
    target.txtRequestNumber = null;
    target.txtRemarks = null;
    target.txtNotes = null;
    target.btnPaymentRequest = null;
    target.spinnerPaymentMode = null;
    target.spinnerPaymentType = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // target reachable after unbinding.
    btnPaymentRequestView.setOnClickListener(null);
    btnPaymentRequestView = null;
    ((AdapterView<?>) spinnerPaymentModeView).setOnItemSelectedListener(null);
    spinnerPaymentModeView = null;
    ((AdapterView<?>) spinnerPaymentTypeView).setOnItemSelectedListener(null);
    spinnerPaymentTypeView = null;

    // Clearing target last makes any later unbind call fail the guard above.
    this.target = null;
  }
}
