/*
 * Binds the main screen, whose root is a CoordinatorLayout, to eight views, among them a bottom
 * navigation bar, a SwipeRefreshLayout, a logout button and two LinearLayout containers. inflate
 * builds the tree from activity_main and passes it to bind, which looks up each view by ID in a
 * fixed order. The binding is created only when all eight are present; otherwise bind throws,
 * naming the first one missing. Fields are final, so a binding refers to one view tree for good.
 */
package dz.univ.naama.presence.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import dz.univ.naama.presence.R;

public final class ActivityMainBinding implements ViewBinding {
   /**
    * The top view given to bind, typed as CoordinatorLayout; getRoot returns it.
    */
   @NonNull
   private final CoordinatorLayout rootView;
   @NonNull
   public final BottomNavigationView bottomNav;
   @NonNull
   public final ImageButton btnLogout;
   @NonNull
   public final LinearLayout content;
   @NonNull
   public final LinearLayout hero;
   @NonNull
   public final SwipeRefreshLayout refresh;
   @NonNull
   public final TextView tvSubtitle;
   @NonNull
   public final TextView tvTitle;
   @NonNull
   public final TextView tvUser;

   /**
    * Only bind calls this, after every lookup succeeded, so no field is ever null.
    */
   private ActivityMainBinding(@NonNull CoordinatorLayout rootView, @NonNull BottomNavigationView bottomNav, @NonNull ImageButton btnLogout, @NonNull LinearLayout content, @NonNull LinearLayout hero, @NonNull SwipeRefreshLayout refresh, @NonNull TextView tvSubtitle, @NonNull TextView tvTitle, @NonNull TextView tvUser) {
      this.rootView = rootView;
      this.bottomNav = bottomNav;
      this.btnLogout = btnLogout;
      this.content = content;
      this.hero = hero;
      this.refresh = refresh;
      this.tvSubtitle = tvSubtitle;
      this.tvTitle = tvTitle;
      this.tvUser = tvUser;
   }

   @NonNull
   public CoordinatorLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
      // Produces a detached root with no parent-derived layout parameters; whoever calls it must
      // add the root to a window or parent.
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Attaching is always done by hand below rather than by the inflater; parent here only
      // shapes the layout parameters.
      View root = inflater.inflate(R.layout.activity_main, parent, false);
      if (attachToParent) {
         // parent must be non-null when attachToParent is true, since addView is called on it
         // directly.
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static ActivityMainBinding bind(@NonNull View rootView) {
      // id is reassigned before each lookup, so after a null result it still holds the failing ID.
      // For example, with bottomNav, btnLogout and content present but hero missing, id ends as
      // R.id.hero, no later views are searched for, and the exception names hero. A view whose
      // type differs from its cast, such as refresh not being a SwipeRefreshLayout, throws
      // ClassCastException.
      int id = R.id.bottomNav;
      BottomNavigationView bottomNav = (BottomNavigationView)ViewBindings.findChildViewById(rootView, id);
      if (bottomNav != null) {
         id = R.id.btnLogout;
         ImageButton btnLogout = (ImageButton)ViewBindings.findChildViewById(rootView, id);
         if (btnLogout != null) {
            id = R.id.content;
            LinearLayout content = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
            if (content != null) {
               id = R.id.hero;
               LinearLayout hero = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
               if (hero != null) {
                  id = R.id.refresh;
                  SwipeRefreshLayout refresh = (SwipeRefreshLayout)ViewBindings.findChildViewById(rootView, id);
                  if (refresh != null) {
                     id = R.id.tvSubtitle;
                     TextView tvSubtitle = (TextView)ViewBindings.findChildViewById(rootView, id);
                     if (tvSubtitle != null) {
                        id = R.id.tvTitle;
                        TextView tvTitle = (TextView)ViewBindings.findChildViewById(rootView, id);
                        if (tvTitle != null) {
                           id = R.id.tvUser;
                           TextView tvUser = (TextView)ViewBindings.findChildViewById(rootView, id);
                           if (tvUser != null) {
                              // ClassCastException here unless the layout's top view is a
                              // CoordinatorLayout.
                              return new ActivityMainBinding((CoordinatorLayout)rootView, bottomNav, btnLogout, content, hero, refresh, tvSubtitle, tvTitle, tvUser);
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Runs only after a failed lookup; the full resource name identifies which view is missing.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
