/*
 * Connects a DmtTransferDistributor to its inflated layout. The constructor finds each required
 * view by id and stores it in the target's fields. It attaches listeners that forward spinner
 * selections to onSpinnerItemSelected and button taps to onClickbtnTranfer. unbind reverses this,
 * nulling the fields and detaching both listeners so the views no longer call into the fragment.
 * Construction must come before any use of those fields, and unbind works only once.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import brabevik.recharge.R;

public class DmtTransferDistributor_ViewBinding<T extends DmtTransferDistributor> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can still reach the spinner and button to detach their listeners after the
   * target's fields have been nulled.
   */
  private View spinnerUsersView;

  private View btnTransferView;

  @UiThread
  public DmtTransferDistributor_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string is quoted in the exception thrown when the view is missing or has the
    // wrong type.
    target.lnrRoot = Utils.findRequiredViewAsType(source, R.id.lnrRoot, "field 'lnrRoot'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.spinnerUsers, "field 'spinnerUsers' and method 'onSpinnerItemSelected'");
    target.spinnerUsers = Utils.castView(view, R.id.spinnerUsers, "field 'spinnerUsers'", Spinner.class);
    spinnerUsersView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        target.onSpinnerItemSelected(p0, p1, p2, p3);
      }

      // When nothing is selected, selectedUserName keeps its last value.
      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.btnTransfer, "field 'btnTransfer' and method 'onClickbtnTranfer'");
    target.btnTransfer = Utils.castView(view, R.id.btnTransfer, "field 'btnTransfer'", AppCompatButton.class);
    btnTransferView = view;
    // The debouncing listener drops a second tap that arrives before the first is handled, so a
    // quick double tap starts one transfer.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickbtnTranfer();
      }
    });
    target.txtTransferAmount = Utils.findRequiredViewAsType(source, R.id.txtTransferAmount, "field 'txtTransferAmount'", TextInputEditText.class);
    target.inLayTransferAmount = Utils.findRequiredViewAsType(source, R.id.inLayTransferAmount, "field 'inLayTransferAmount'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lnrRoot = null;
    target.spinnerUsers = null;
    target.btnTransfer = null;
    target.txtTransferAmount = null;
    target.inLayTransferAmount = null;

    ((AdapterView<?>) spinnerUsersView).setOnItemSelectedListener(null);
    spinnerUsersView = null;
    btnTransferView.setOnClickListener(null);
    btnTransferView = null;

    this.target = null;
  }
}
