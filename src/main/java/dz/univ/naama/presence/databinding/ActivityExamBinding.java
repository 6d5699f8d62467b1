/*
 * Gives typed access to the exam screen's five views: a submit button, a content container, a
 * progress bar and two text views. inflate creates the tree from activity_exam, and bind checks
 * each view before the binding exists, so a layout missing any of them fails at once rather than
 * later.
 */
package dz.univ.naama.presence.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import dz.univ.naama.presence.R;

public final class ActivityExamBinding implements ViewBinding {
   /**
    * The root passed to bind, typed as LinearLayout; getRoot returns it.
    */
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final MaterialButton btnSubmit;
   @NonNull
   public final LinearLayout examContent;
   @NonNull
   public final ProgressBar progress;
   @NonNull
   public final TextView tvExamTitle;
   @NonNull
   public final TextView tvTimer;

   private ActivityExamBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnSubmit, @NonNull LinearLayout examContent, @NonNull ProgressBar progress, @NonNull TextView tvExamTitle, @NonNull TextView tvTimer) {
      this.rootView = rootView;
      this.btnSubmit = btnSubmit;
      this.examContent = examContent;
      this.progress = progress;
      this.tvExamTitle = tvExamTitle;
      this.tvTimer = tvTimer;
   }

   @NonNull
   public LinearLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static ActivityExamBinding inflate(@NonNull LayoutInflater inflater) {
      // Leaves the new root detached; with no parent, LayoutInflater applies no layout parameters
      // to it.
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivityExamBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // false is passed here no matter what attachToParent is; attaching happens below, and it
      // needs a non-null parent or addView throws.
      View root = inflater.inflate(R.layout.activity_exam, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static ActivityExamBinding bind(@NonNull View rootView) {
      // The lookups run in a fixed order and stop at the first null, with id recording the ID that
      // was tried last. If btnSubmit and examContent exist but progress does not, the failure
      // message names progress and the later views are never searched for.
      int id = R.id.btnSubmit;
      MaterialButton btnSubmit = (MaterialButton)ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit != null) {
         id = R.id.examContent;
         LinearLayout examContent = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
         if (examContent != null) {
            id = R.id.progress;
            ProgressBar progress = (ProgressBar)ViewBindings.findChildViewById(rootView, id);
            if (progress != null) {
               id = R.id.tvExamTitle;
               TextView tvExamTitle = (TextView)ViewBindings.findChildViewById(rootView, id);
               if (tvExamTitle != null) {
                  id = R.id.tvTimer;
                  TextView tvTimer = (TextView)ViewBindings.findChildViewById(rootView, id);
                  if (tvTimer != null) {
                     // Fails with ClassCastException unless the layout's top view is a
                     // LinearLayout.
                     return new ActivityExamBinding((LinearLayout)rootView, btnSubmit, examContent, progress, tvExamTitle, tvTimer);
                  }
               }
            }
         }
      }

      // Reached only when some lookup returned null; the resource name makes the error readable.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
