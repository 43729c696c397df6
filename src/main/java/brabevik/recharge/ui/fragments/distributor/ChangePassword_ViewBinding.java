/*
 * Wires ChangePassword's views: the constructor looks up six input views by id into the target's
 * fields and routes the button's clicks to onClickChangePassword, and unbind undoes both. The
 * fields are assigned directly, so they cannot be private in ChangePassword, and unbind may run
 * only once.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import brabevik.recharge.R;

public class ChangePassword_ViewBinding<T extends ChangePassword> implements Unbinder {
  protected T target;

  private View btnChangePasswordView;

  @UiThread
  public ChangePassword_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type, naming the
    // field in the message, so a layout mismatch fails at bind time.
    target.txtCurrentPassword = Utils.findRequiredViewAsType(source, R.id.txtCurrentPassword, "field 'txtCurrentPassword'", TextInputEditText.class);
    target.inLayCurrentPassword = Utils.findRequiredViewAsType(source, R.id.inLayCurrentPassword, "field 'inLayCurrentPassword'", TextInputLayout.class);
    target.txtNewPassword = Utils.findRequiredViewAsType(source, R.id.txtNewPassword, "field 'txtNewPassword'", TextInputEditText.class);
    target.inLayNewPassword = Utils.findRequiredViewAsType(source, R.id.inLayNewPassword, "field 'inLayNewPassword'", TextInputLayout.class);
    target.txtConfirmPassword = Utils.findRequiredViewAsType(source, R.id.txtConfirmPassword, "field 'txtConfirmPassword'", TextInputEditText.class);
    target.inLayConfirmPassword = Utils.findRequiredViewAsType(source, R.id.inLayConfirmPassword, "field 'inLayConfirmPassword'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.btnChangePassword, "method 'onClickChangePassword'");
    // Kept so unbind can detach the listener from the button.
    btnChangePasswordView = view;
    // The debouncing listener drops a second tap that arrives before the first one has been
    // handled, so a double tap does not submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickChangePassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtCurrentPassword = null;
    target.inLayCurrentPassword = null;
    target.txtNewPassword = null;
    target.inLayNewPassword = null;
    target.txtConfirmPassword = null;
    target.inLayConfirmPassword = null;

    btnChangePasswordView.setOnClickListener(null);
    btnChangePasswordView = null;

    this.target = null;
  }
}
