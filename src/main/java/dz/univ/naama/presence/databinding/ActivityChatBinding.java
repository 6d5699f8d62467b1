/*
 * Binds the chat screen's layout so callers reach its eleven views through typed final fields
 * instead of repeated lookups. inflate builds the view tree from the activity_chat layout and
 * passes its root to bind, which finds each view by ID and either builds the binding or throws,
 * naming the first view it could not find. The fields are set once, so one binding always refers
 * to one view tree.
 */
package dz.univ.naama.presence.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import dz.univ.naama.presence.R;

public final class ActivityChatBinding implements ViewBinding {
   /**
    * The view handed to bind, cast to LinearLayout; getRoot returns it.
    */
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final ImageButton btnAttach;
   @NonNull
   public final ImageButton btnBack;
   @NonNull
   public final MaterialButton btnSend;
   @NonNull
   public final EditText etMessage;
   @NonNull
   public final LinearLayout inputBar;
   @NonNull
   public final LinearLayout messages;
   @NonNull
   public final ScrollView scroll;
   @NonNull
   public final TextView tvAvatar;
   @NonNull
   public final TextView tvLocked;
   @NonNull
   public final TextView tvRoom;
   @NonNull
   public final TextView tvRoomSub;

   /**
    * Private, so bind is the only way to build one, and every field is non-null by the time the
    * object exists.
    */
   private ActivityChatBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnAttach, @NonNull ImageButton btnBack, @NonNull MaterialButton btnSend, @NonNull EditText etMessage, @NonNull LinearLayout inputBar, @NonNull LinearLayout messages, @NonNull ScrollView scroll, @NonNull TextView tvAvatar, @NonNull TextView tvLocked, @NonNull TextView tvRoom, @NonNull TextView tvRoomSub) {
      this.rootView = rootView;
      this.btnAttach = btnAttach;
      this.btnBack = btnBack;
      this.btnSend = btnSend;
      this.etMessage = etMessage;
      this.inputBar = inputBar;
      this.messages = messages;
      this.scroll = scroll;
      this.tvAvatar = tvAvatar;
      this.tvLocked = tvLocked;
      this.tvRoom = tvRoom;
      this.tvRoomSub = tvRoomSub;
   }

   @NonNull
   public LinearLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
      // With a null parent the root stays detached, and LayoutInflater has no parent to build
      // layout parameters from, so the caller must add the root itself.
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // The inflater is never told to attach, even when attachToParent is true; passing parent
      // still lets it build fitting layout parameters, and the view is added by hand below.
      View root = inflater.inflate(R.layout.activity_chat, parent, false);
      if (attachToParent) {
         // Asking to attach with a null parent throws NullPointerException here, so a parent is
         // required whenever attachToParent is true.
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static ActivityChatBinding bind(@NonNull View rootView) {
      // id is overwritten before each lookup, so when one returns null the nested ifs fall through
      // with id still naming that view. For example, if btnAttach and btnBack are found but
      // btnSend is not, id ends as R.id.btnSend and the exception names it. A view of the wrong
      // type fails its cast with ClassCastException instead.
      int id = R.id.btnAttach;
      ImageButton btnAttach = (ImageButton)ViewBindings.findChildViewById(rootView, id);
      if (btnAttach != null) {
         id = R.id.btnBack;
         ImageButton btnBack = (ImageButton)ViewBindings.findChildViewById(rootView, id);
         if (btnBack != null) {
            id = R.id.btnSend;
            MaterialButton btnSend = (MaterialButton)ViewBindings.findChildViewById(rootView, id);
            if (btnSend != null) {
               id = R.id.etMessage;
               EditText etMessage = (EditText)ViewBindings.findChildViewById(rootView, id);
               if (etMessage != null) {
                  id = R.id.inputBar;
                  LinearLayout inputBar = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
                  if (inputBar != null) {
                     id = R.id.messages;
                     LinearLayout messages = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
                     if (messages != null) {
                        id = R.id.scroll;
                        ScrollView scroll = (ScrollView)ViewBindings.findChildViewById(rootView, id);
                        if (scroll != null) {
                           id = R.id.tvAvatar;
                           TextView tvAvatar = (TextView)ViewBindings.findChildViewById(rootView, id);
                           if (tvAvatar != null) {
                              id = R.id.tvLocked;
                              TextView tvLocked = (TextView)ViewBindings.findChildViewById(rootView, id);
                              if (tvLocked != null) {
                                 id = R.id.tvRoom;
                                 TextView tvRoom = (TextView)ViewBindings.findChildViewById(rootView, id);
                                 if (tvRoom != null) {
                                    id = R.id.tvRoomSub;
                                    TextView tvRoomSub = (TextView)ViewBindings.findChildViewById(rootView, id);
                                    if (tvRoomSub != null) {
                                       // The layout's top view must be a LinearLayout, or this
                                       // cast throws ClassCastException.
                                       return new ActivityChatBinding((LinearLayout)rootView, btnAttach, btnBack, btnSend, etMessage, inputBar, messages, scroll, tvAvatar, tvLocked, tvRoom, tvRoomSub);
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Turns the numeric ID into its full resource name, of the form package:id/entry, so the
      // message says which view is absent.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
