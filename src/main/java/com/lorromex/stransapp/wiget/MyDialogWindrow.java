package com.lorromex.stransapp.wiget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A notice dialog with a title, a message or a view, a confirm button and an optional second
 * button.
 */
public class MyDialogWindrow {

    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context).setCancelable(false);
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** A view shown in the dialog's body. */
        public Builder setView(View view) {
            builder.setView(view);
            return this;
        }

        /** The second button is shown only when show is true. */
        public Builder setNegativeButton(boolean show, String text, DialogInterface.OnClickListener listener) {
            if (show) {
                builder.setNegativeButton(text, listener);
            }
            return this;
        }

        public Dialog create() {
            return builder.create();
        }
    }
}
