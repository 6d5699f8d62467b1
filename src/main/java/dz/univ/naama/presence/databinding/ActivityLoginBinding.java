/*
 * Binds the login screen, whose root is a ScrollView, to six typed fields: two Material buttons,
 * two TextInputEditText inputs, a progress bar and an error text. inflate builds the tree from
 * activity_login and calls bind, which finds each view by ID in turn; if all six are found it
 * returns the binding, and otherwise it throws, naming the missing view.
 */
package dz.univ.naama.presence.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import dz.univ.naama.presence.R;

public final class ActivityLoginBinding implements ViewBinding {
   /**
    * Held as a ScrollView, the top view of this layout; getRoot hands it back.
    */
   @NonNull
   private final ScrollView rootView;
   @NonNull
   public final MaterialButton btnLogin;
   @NonNull
   public final MaterialButton btnScan;
   @NonNull
   public final TextInputEditText etMatricule;
   @NonNull
   public final TextInputEditText etPassword;
   @NonNull
   public final ProgressBar progress;
   @NonNull
   public final TextView tvError;

   private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnLogin, @NonNull MaterialButton btnScan, @NonNull TextInputEditText etMatricule, @NonNull TextInputEditText etPassword, @NonNull ProgressBar progress, @NonNull TextView tvError) {
      this.rootView = rootView;
      this.btnLogin = btnLogin;
      this.btnScan = btnScan;
      this.etMatricule = etMatricule;
      this.etPassword = etPassword;
      this.progress = progress;
      this.tvError = tvError;
   }

   @NonNull
   public ScrollView getRoot() {
      return this.rootView;
   }

   @NonNull
   public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
      // Same as the three-argument form with no parent and no attaching, so the caller must place
      // the returned root.
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // The inflater only uses parent to build layout parameters, since attaching is never left to
      // it.
      View root = inflater.inflate(R.layout.activity_login, parent, false);
      if (attachToParent) {
         // When attaching is requested, parent must not be null, or addView throws
         // NullPointerException.
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static ActivityLoginBinding bind(@NonNull View rootView) {
      // Each nested check runs only if the previous view was found, and id always holds the last
      // ID tried. Example: if etMatricule is absent, id stays R.id.etMatricule, etPassword,
      // progress and tvError are never looked up, and the exception names etMatricule. A view
      // found with a different type than expected throws ClassCastException at its cast.
      int id = R.id.btnLogin;
      MaterialButton btnLogin = (MaterialButton)ViewBindings.findChildViewById(rootView, id);
      if (btnLogin != null) {
         id = R.id.btnScan;
         MaterialButton btnScan = (MaterialButton)ViewBindings.findChildViewById(rootView, id);
         if (btnScan != null) {
            id = R.id.etMatricule;
            TextInputEditText etMatricule = (TextInputEditText)ViewBindings.findChildViewById(rootView, id);
            if (etMatricule != null) {
               id = R.id.etPassword;
               TextInputEditText etPassword = (TextInputEditText)ViewBindings.findChildViewById(rootView, id);
               if (etPassword != null) {
                  id = R.id.progress;
                  ProgressBar progress = (ProgressBar)ViewBindings.findChildViewById(rootView, id);
                  if (progress != null) {
                     id = R.id.tvError;
                     TextView tvError = (TextView)ViewBindings.findChildViewById(rootView, id);
                     if (tvError != null) {
                        // The cast requires the layout's top view to be a ScrollView.
                        return new ActivityLoginBinding((ScrollView)rootView, btnLogin, btnScan, etMatricule, etPassword, progress, tvError);
                     }
                  }
               }
            }
         }
      }

      // getResourceName expands the ID to package:id/entry form for the error message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
